package lanvivan.session.server.unique;

import java.util.ArrayList;
import java.util.Arrays;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.SJcException;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Class to operate the lock table of unique ID.
 *
 */
public class SJsessionUniqueIDLockUty {

	// ---------------------------------------------------------------------
	//
	// Fixed Value
	//
	// ---------------------------------------------------------------------
	/** Log view name */
	private static final String LOG_FUNCTION	= "SessionServer";

	/** Log view title name */
	private static final String LOG_TITLE	= SJsessionUniqueIDLockUty.class.getSimpleName();

	/** Lock state (lock) */
	private static final boolean LOCK_FLG 			= true;

	/** Lock state (unlock) */
	private static final boolean UNLOCK_FLG 		= false;
	
	/** Synchronization object shared with SJsessionUniqueIDManager */
	private static final Object syncObject 		= SJsessionUniqueIDManager.syncObject;

	// ---------------------------------------------------------------------
	//
	// Constructor
	//
	// ---------------------------------------------------------------------
	/**
	 * Private constructor(This class can have only methods).
	 */
	private SJsessionUniqueIDLockUty(){}

	// ---------------------------------------------------------------------
	//
	// Public Static Method
	//
	// ---------------------------------------------------------------------
	/**
	 * Initialize the table.
	 */
	public static void initialize(){
		final String LOG_SUBTITLE = "initialize";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// The monitor serialises threads in this JVM, while the file lock serialises processes.
		// The finally block releases the file lock before the monitor is left.
		synchronized(syncObject) {
			//An exclusive lock of the file begins
			SJsessionFileLockUty flockUty = new SJsessionFileLockUty();
			try {
				//This method will create an exception when the file lock cant be applied, do not use the catch of the exception process.
				flockUty.lockFile();
			}
			catch(Exception ex) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
				return;
			}

			try {
				// Read of the table was done
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();

				// initialize the table
				for(int conid = 1; conid<=SJsessionUniqueIDInfo.SESSION_UNIQUE_ID_MAX; conid++) 
				{
					info.assignLockFlg(conid, UNLOCK_FLG);
				}

				// Update of the table was done.
				SJsessionUniqueIDUtility.writeFile(info);
			}
			catch(SJcException e) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be written.", e);
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Lock the ID. 
	 * @param conid Allocated ID
	 */
	public static void lockID(int conid) 
	{
		final String LOG_SUBTITLE = "lockID";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.CUID:" + conid);
		// This single-ID version checks the range before locking anything. The array versions pass
		// each entry to assignLockFlg, which logs and skips out-of-range IDs.
		if((conid < SJsessionUniqueIDInfo.SESSION_UNIQUE_ID_MIN) || 
		   (conid > SJsessionUniqueIDInfo.SESSION_UNIQUE_ID_MAX)) 
		{
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Invalid parameter.");
			return;
		}

		synchronized(syncObject) {
			//An exclusive lock of the file begins
			SJsessionFileLockUty flockUty = new SJsessionFileLockUty();
			try {
				//This method will create an exception when the file lock cant be applied, do not use the catch of the exception process.
				flockUty.lockFile();
			}
			catch(Exception ex) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
				return;
			}

			try {
				// Read of the table was done
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();

				// ID of the lock is reflected
				info.assignLockFlg(conid, LOCK_FLG);

				// Update of the table was done.
				SJsessionUniqueIDUtility.writeFile(info);
			}
			catch(SJcException e) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be written.", e);
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Lock the list of ID. 
	 * @param conid ID(array) to be allocated
	 */
	public static void lockID(int[] conid) 
	{
		String LOG_SUBTITLE = "lockID";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. CUIDs:" + Arrays.toString(conid));
		// Invalid parameter check.
		if(conid == null) 
		{
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Invalid parameters.");
			return;
		}

		synchronized(syncObject) {
			//An exclusive lock of the file begins
			SJsessionFileLockUty flockUty = new SJsessionFileLockUty();
			try {
				//This method will create an exception when the file lock cant be applied, do not use the catch of the exception process.
				flockUty.lockFile();
			}
			catch(Exception ex) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
				return;
			}

			try {
				// Read of the table was done
				SJsessionUniqueIDInfo idInfo = SJsessionUniqueIDUtility.readFile();

				// ID of the lock is reflected
				for(int i=0; i<conid.length;i++) 
				{
					idInfo.assignLockFlg(conid[i], LOCK_FLG);
				}

				// Update of the table was done.
				SJsessionUniqueIDUtility.writeFile(idInfo);
			}
			catch(SJcException e) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be written.", e);
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Unlock the specified ID.
	 * @param conid Allocated ID(Array)
	 */
	public static void unlockID(int[] conid) {
		final String LOG_SUBTITLE = "unlockID";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. CUIDs:" + Arrays.toString(conid));

		// Invalid parameter check.
		if(conid == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Invalid parameter.");
			return;
		}

		synchronized(syncObject) {
			//An exclusive lock of file begin
			SJsessionFileLockUty flockUty = new SJsessionFileLockUty();
			try {
				//This method will create an exception when the file lock cant be applied, do not use the catch of the exception process.
				flockUty.lockFile();
			}
			catch(Exception ex) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
				return;
			}

			try {
				// Read of the table was done
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();

				// ID of the lock is reflected
				for(int i=0; i<conid.length;i++) {
					info.assignLockFlg(conid[i], UNLOCK_FLG);
				}

				// Update of the table was done
				SJsessionUniqueIDUtility.writeFile(info);
			}
			catch(SJcException e) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be written.", e);
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Get the state of lock.
	 * @return It returns Lock state array.
	 */
	public static ArrayList<Boolean> getLockState() {
		final String LOG_SUBTITLE = "getLockState";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		ArrayList<Boolean> lockState = new ArrayList<Boolean>();
		synchronized(syncObject) {
			SJsessionFileLockUty fLockUty = new SJsessionFileLockUty();
			// Element i of the result is the lock flag of ID i+1. If the lock or the read fails,
			// the list is returned empty.
			try {
				fLockUty.lockFile();
				// Read of table was done
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();
				SJsessionUniqueIDTableInfo[] table = info.getIDTable();
				for(int i=0; i<table.length; i++) {
					lockState.add(table[i].getLockFlg());
				}
			}
			catch(Exception e) {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
				return lockState;
			}
			finally {
				// Also runs on the early return inside catch, so the file lock is always released.
				fLockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return lockState;
	}
}
