package evrato.quickviz;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the group of running {@link ManagedThread}s, so that they can all be killed
 * in one statement.
 */
public final class ThreadManager
{
	// Attributes
	private static final ThreadManager instance = new ThreadManager();
	private final List<ManagedThread> threads = new ArrayList<ManagedThread>();
	
	private ThreadManager() { }
	
	// Get the only instance of this object
	public static ThreadManager getInstance() { return instance; }
	
	/**
	 * Adds a thread to the group; null or an already registered thread is ignored.
	 */
	public synchronized void add(ManagedThread thread)
	{
		if (thread != null && !threads.contains(thread))
			threads.add(thread);
	}
	
	/**
	 * Removes a thread from the group.
	 * @return true if the thread was registered.
	 */
	public synchronized boolean remove(ManagedThread thread) { return threads.remove(thread); }
	
	/**
	 * Number of registered (running) threads.
	 */
	public synchronized int threadNumber() { return threads.size(); }
	
	/**
	 * Interrupts every registered thread. Threads stay registered until they end and remove
	 * themselves.
	 */
	public synchronized void killAll()
	{
		for (ManagedThread thread : threads)
			thread.interrupt();
	}
}
