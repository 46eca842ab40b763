package lanvivan.session.server.unique;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * File lock class.
 *
 */
public class SJsessionFileLockUty {

	// ---------------------------------------------------------------------
	//
	// Fixed value
	//
	// ---------------------------------------------------------------------
	/** Log functional Name */
	private static final String LOG_FUNCTION	= "SessionServer";

	/** Log viewer name */
	private static final String LOG_TITLE	= SJsessionFileLockUty.class.getSimpleName();

	/** RandomAccessFile objects */
	private RandomAccessFile raf 	= null;

	/** FileLock object */
	private FileLock lock 			= null;
	
	/**Object for synchronization*/
	private static Object syncObject = new Object();

	/**
	 * Lock of file
	 * @throws Exception This occurs when an error occurs.
	 */
	public void lockFile() throws Exception {
		final String LOG_SUBTITLE = "lockFile";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		File file=new File(getFilePath());

		try {
			synchronized(syncObject){
				raf=new RandomAccessFile(file,"rw");
				// Blocks until no other process holds the lock on the file. Within one JVM an
				// overlapping lock throws instead, so callers serialise on a shared monitor first.
				lock=raf.getChannel().lock();
			}	
		} catch (Exception e) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Cannot lock.", e);
			// Closes whatever was opened before the exception is rethrown.
			releaseFile();
			throw e;
		}
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}


	/**
	 * Unlock the file and release it.
	 */
	public void releaseFile(){
		final String LOG_SUBTITLE = "releaseFile";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		synchronized(syncObject){
			// The lock is released before the file is closed. A field is set to null only when its
			// release succeeds.
			if (lock != null){
				try {
					lock.release();
					lock=null;
				} catch (Exception e) {
					logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "File was not able to be unpicked.", e);
				}
			}

			if (raf != null){
				try {
					raf.close();
					raf=null;
				} catch (Exception e) {
					logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "File was not able to be unpicked.", e);
				}

			}
		}
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Create a path of the management file.
	 * @return this Method will return a path of the management file.
	 */
	private String getFilePath(){
		String dir = SJsessionServerUty.getSessionAbsolutePath();
		String fName = "IDManager.lock";
		// Plain concatenation, so the directory path must already end with a separator.
		String path = dir + fName;
		return path;
	}

}
