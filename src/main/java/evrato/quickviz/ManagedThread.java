package evrato.quickviz;

import javax.swing.SwingUtilities;

/**
 * Thread class with which it is easy to kill a group of threads in one statement.<br>
 * Threads are linked to a virtual group by executing 'ThreadManager.getInstance().add(this)' or by calling the 'this.start()' method.
 * Each thread of the same virtual group can be killed/managed by invoking the relative method of the ThreadManager singleton class.
 * 
 * <br><br><b>Example of implementation of a thread class</b><br>
 * <pre>
 * private class TaskThread extends ManagedThread
 * {
 * 	 TaskThread()
 * 	 {
 *   // Thread implementation
 * 	 }
 * 
 *   public void executeTask()
 *   {
 * 	   while (true)
 * 	   {
 * 		 // MANDATORY : Interrupted thread checking
 * 		 this.hasBeenInterrupted();
 * 	     // Thread task
 * 	   }
 *   }
 *   
 *   public void exceptionRaised(Throwable exception) { }
 *   
 *   // Methods to kill running threads
 *	 public final void killRunningTask()
 *	 {
 *		ThreadManager.getInstance().killThreads();
 * 	 }
 * }
 * </pre>
 */
public abstract class ManagedThread extends Thread
{	
	public ManagedThread() { super(); }

	// Methods
	/**
	 * Check if a thread has been killed/interrupted.<br>
	 * <b>Place a call to this method in the loop/task of a thread implementation to avoid a
	 * newly killed thread to continue its task.</b>
	 *
	 * @throws InterruptedException
	 */
	public void hasBeenInterrupted() throws InterruptedException
	{
		// Thread.interrupted clears the flag, so one interrupt raises this exception only once.
		if (Thread.interrupted())
			throw new InterruptedException();
	}
	
	/**
	 * Final so every managed thread registers and unregisters itself; a thread joins the group
	 * only once it is running.
	 */
	public final void run()
	{
		// Add the thread to the group of managed threads
		ThreadManager.getInstance().add(this);
		
		// Launch task
		try { executeTask(); }
		// Abnormal task ending
		catch (Throwable e)
		{
			try { exceptionRaised(e); }
			// An exception has been raised in the exception treatment
			catch (Throwable e1) { e1.printStackTrace(); }
		}
				
		// Delete the thread from the thread group
		ThreadManager.getInstance().remove(this);
		
		logInfo("number of remaining threads: " + ThreadManager.getInstance().threadNumber());
	}
	
	// Protected methods
	/**
	 * This method must contain the task that the thread must achieve.<br>
	 * <b>Don't forget to put a call to {@link ManagedThread#hasBeenInterrupted()} in the
	 * task to avoid a newly killed thread to continue its task.</b><br>
	 * 
	 * <br><i>Example</i><br>
	 * <pre>
	 * public void executeTask()
	 * {
	 *   while (i < 1000)
	 *   {
	 *     hasBeenInterrupted();
	 *     treat();
	 *   }
	 * }
	 * </pre>
	 * 
	 * @throws Throwable
	 */
	public abstract void executeTask() throws Throwable;
	
	/**
	 * Process/repair code that must be executed to recover a state in which
	 * an exception has been raised. <br>
	 * The exception comes from executeTask(). 
	 * 
	 * @param exception The exception that has been raised.
	 * @throws Throwable
	 */
	public abstract void exceptionRaised(Throwable exception) throws Throwable;
	
	// Just to set up threads in the EDT
	public static final void logInfo(String message)
	{
		// The logger ends in a Swing window, so records are posted to the event thread; they
		// appear later, in posting order.
		final String msg = message;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() { Constants.logger.info(msg); }
		});
	}
	
	public static final void logSevere(String message)
	{
		final String msg = message;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() { Constants.logger.severe(msg); }
		});
	}
}
