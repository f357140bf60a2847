package evrato.quickviz;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Classe definissant un objet qui permet de gerer le telechargement de la derniere version de QuickViz.
 */
public class DownloadManager extends ManagedThread {
	// Fenetre principale de QuickViz appartenant a la classe QuickViz, et implicitement a la classe Jframe par l'heritage
	private QuickViz application;
	// Fenetre de suivi de la progression du telechargement
	private ProgressMonitor progressMonitor = null;
	/// Nom du fichier destination
	private String outputFilename;
	// tampon servant a la lecture des donnees a telecharger
	private InputStream input;
	// pointeur vers le fichier pour l'ecriture des donnees
	private FileOutputStream writeFile;
	// Dimension de ficher a telecharger
	private double fileSize;
	
	/**
	 * Constructeur.
	 * @param application la fenetre principale de QuickViz
	 * @param url URL du fichier JAR a telecharger
	 * @param outputFilename nom du fichier destination
	 * @exception Exception une erreur est apparue durant l'ouverture de la connexion
	 */
	public DownloadManager(QuickViz application, URL url, String outputFilename) throws Exception {
		this.application = application;
		this.outputFilename = outputFilename;
		URLConnection connection = url.openConnection();
		// Both limits are 1000 ms, so a stalled connect or read fails with a timeout instead of
		// blocking the thread.
		connection.setConnectTimeout(1000); // 1 seconde
		connection.setReadTimeout(1000);
		this.input = connection.getInputStream();
		this.fileSize = connection.getContentLength();
		
		// Creation de la fenetre de suivi de la progression
		this.progressMonitor = new ProgressMonitor(application, "Downloading new QuickViz version...", this.outputFilename, 0, 100);
		// The monitor appears after 50 ms, so even a short download shows its Cancel button.
		this.progressMonitor.setMillisToPopup(50);
		this.progressMonitor.setMillisToDecideToPopup(50);
	}
	
	/**
	 * Methode permettant de signaler une eventuelle interruption du thread par interruption de la fenetre de progression.
	 * @exception InterruptedException le thread a ete interrompu via l'interruption de sa fenetre de progression
	 */
	@Override
	public synchronized void hasBeenInterrupted() throws InterruptedException {
		// Two ways to stop: a thread interrupt, checked by the parent, and the Cancel button of
		// the progress monitor.
		super.hasBeenInterrupted(); // appel de la methode de l'heritage pour prendre en compte l'interruption du thread via la fonction interrupt()
		
		boolean progressCanceled = false;
		// Recupere si la fenetre de progression a ete interrompue par l'utilisateur
		if(this.progressMonitor != null)
			progressCanceled = this.progressMonitor.isCanceled();
		if(progressCanceled)
			throw new InterruptedException();
	}
	
	/**
	 * Execute le thread de telechargement de la nouvelle version du programme.
	 * @exception Throwable exception declenchee durant l'execution du thread
	 */
	@Override
	public void executeTask() throws Throwable {
		int progression = 0; // progression de la tache 
		this.writeFile = new FileOutputStream(this.outputFilename); // creation du flux en ecriture
		byte[] buffer = new byte[1024];
		int count, numRead = 0;
		count = 0;
		
		this.setProgress(progression);
		// read returns -1 at the end of the stream. Cancellation is checked after each chunk, so
		// it is seen at most one 1024-byte read late.
		while((numRead = this.input.read(buffer)) > 0) { // tant que des octets sont a telecharger 
			hasBeenInterrupted();
			count += numRead;
			this.writeFile.write(buffer, 0, numRead); // ecriture des donnees dans le fichier
			// Mise a jour de la progression du processus de telechargement
			progression = (int) (((double) count / this.fileSize) * 100.0);		
			this.setProgress(progression);
		}
		
		// Called here on normal completion. On an error exceptionRaised calls it instead.
		this.freeRessources();
	}
	
	/**
	 * Determine le niveau de progression de la tache.
	 * @param value progression de la tache
	 */
	public final void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// An update that arrives after the thread has ended closes the monitor instead of
				// moving it.
				if(DownloadManager.this.isAlive()) // le thread est encore en cours d'execution
					// Mise a jour de la progression du processus de telechargement
					DownloadManager.this.progressMonitor.setProgress(value);
				else
					DownloadManager.this.progressMonitor.close();
			}
		});
	}
	
	/******************************************************************** Divers ********************************************************************/
	/**
	 * Libere les ressources utilisees par le thread.
	 * @exception Throwable exception declenchee durant la fermeture des flux
	 */
	private void freeRessources() throws Throwable {
		// Arret de la progression du telechargement
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Fermeture de la fenetre de progression
				if(DownloadManager.this.progressMonitor != null) {
					DownloadManager.this.progressMonitor.close();
				}
			}
		});
		
		// Ferme le flux du contenu de la URL telechargee
		if(this.input != null) {
			// Each stream is set to null after closing, so a second call closes nothing twice.
			this.input.close();
			this.input = null;
		}
		// Fermeture du fichier
		if(this.writeFile != null) {
			this.writeFile.flush();
			this.writeFile.close();
			this.writeFile = null;
		}
	}
	
	/**
	 * Affiche un message au sein d'une boite de dialogue.
	 * @param message message affiche dans la boite de dialogue
	 * @param title titre de la boite de dialogue
	 * @param type type de la boite de dialogue affiche
	 */
	private final void showMessageDialog(final String message, final String title, final int type) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Creation de la boite de dialogue indiquant l'erreur declenchee
				JOptionPane.showMessageDialog(DownloadManager.this.application, message, title, type);
			}
		});
	}
	
	/**
	 * Gere l'exception specifiee durant l'execution.
	 * @param e exception a gerer
	 * @exception Throwable exception declenchee durant la gestion de l'erreur
	 */
	@Override
	public void exceptionRaised(Throwable e) throws Throwable {
		// Libere les ressources utilisees
		freeRessources();		
		
		// Conserve dans le journal la fin du telechargement par interruption du telechargement ou l'erreur rencontree
		if(e instanceof InterruptedException)
			this.logInfo("The download of QuickViz has been canceled");
		else { // erreur
			// A cancel by the user is only logged. Other errors are also shown in a dialog.
			this.logInfo("Error while downloading QuickViz: " + e.getLocalizedMessage());
			// Creation de la boite de dialogue indiquant l'erreur declenchee
			this.showMessageDialog(e.getLocalizedMessage(), "Error while downloading QuickViz", JOptionPane.ERROR_MESSAGE);
		}
	}
}
