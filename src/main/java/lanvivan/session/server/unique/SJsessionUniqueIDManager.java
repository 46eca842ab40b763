package lanvivan.session.server.unique;

import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Class that assigns the connection unique ID of an application's range.
 *
 */
public class SJsessionUniqueIDManager {

	// ---------------------------------------------------------------------
	//
	// Fixed value
	//
	// ---------------------------------------------------------------------
	/** Log Function Name */
	private static final String LOG_FUNCTION	= "SessionServer";

	/** Log views name */
	private static final String LOG_TITLE	= SJsessionUniqueIDManager.class.getSimpleName();

	/** Synchronization object of the table (shared with SJsessionUniqueIDLockUty) */
	public static final Object syncObject = new Object();

	/** appID and manager pair */
	private static HashMap<String, SJsessionUniqueIDManager> managers = new HashMap<String, SJsessionUniqueIDManager>();

	// ---------------------------------------------------------------------
	//
	// Variable
	//
	// ---------------------------------------------------------------------
	/** Application ID */
	private String appID = null;

	/** Minimum ID */
	private int minID = 0;

	/** Maximum ID */
	private int maxID = 0;

	// ---------------------------------------------------------------------
	//
	// Constructor
	//
	// ---------------------------------------------------------------------
	private SJsessionUniqueIDManager(String appID, int minID, int maxID) {
		this.appID = appID;
		this.minID = minID;
		this.maxID = maxID;
	}

	// ---------------------------------------------------------------------
	//
	// Public Static Method
	//
	// ---------------------------------------------------------------------
	/**
	 * Create the manager of the application, if there is none.
	 * @param appID Application ID
	 * @param minID Minimum ID
	 * @param maxID Maximum ID
	 */
	public static void createIDManager(String appID, int minID, int maxID) {
		synchronized(syncObject) {
			if(!managers.containsKey(appID)) {
				managers.put(appID, new SJsessionUniqueIDManager(appID, minID, maxID));
			}
		}
	}

	/**
	 * Get the manager of the application.
	 * @param appID Application ID
	 * @return The manager, null when none.
	 */
	public static SJsessionUniqueIDManager getIDManager(String appID) {
		synchronized(syncObject) {
			return managers.get(appID);
		}
	}

	/**
	 * Release the ID held by the global session ID.
	 * @param gsid Global session ID
	 * @throws SJsessionException This occurs when the table cannot be updated.
	 */
	public static void releaseID(String gsid) throws SJsessionException {
		final String LOG_SUBTITLE = "releaseID";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:" + gsid);

		synchronized(syncObject) {
			SJsessionFileLockUty flockUty = lock();
			try {
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();
				int conid = info.searchIDByGID(gsid);
				if(conid != 0) {
					info.assignGSID(conid, null);
					SJsessionUniqueIDUtility.writeFile(info);
				}
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. CUID:" + conid);
			}
			finally {
				flockUty.releaseFile();
			}
		}
	}

	// ---------------------------------------------------------------------
	//
	// Public Method
	//
	// ---------------------------------------------------------------------
	/**
	 * Assign the next unassigned and unlocked ID of the range to a new login.
	 * @param gsid Global session ID
	 * @return ID
	 * @throws SJsessionException This occurs when no ID is free or the table cannot be updated.
	 */
	public int assignment(String gsid) throws SJsessionException {
		final String LOG_SUBTITLE = "assignment";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:" + this.appID);

		int conid = 0;
		synchronized(syncObject) {
			SJsessionFileLockUty flockUty = lock();
			try {
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();
				conid = info.getUnAssignedID(this.appID, this.maxID, this.minID);
				if(conid == 0) {
					logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "No free ID. APP:" + this.appID);
					throw new SJsessionAuthenticationException("107000");
				}
				info.assignGSID(conid, gsid);
				info.updatePosMap(this.appID, conid);
				SJsessionUniqueIDUtility.writeFile(info);
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. CUID:" + conid);
		return conid;
	}

	/**
	 * Assign the ID again to a re-login.
	 * @param conid ID
	 * @param gsid Global session ID
	 * @throws SJsessionException This occurs when the table cannot be updated.
	 */
	public void reAssignment(int conid, String gsid) throws SJsessionException {
		final String LOG_SUBTITLE = "reAssignment";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:" + this.appID + " CUID:" + conid);

		synchronized(syncObject) {
			SJsessionFileLockUty flockUty = lock();
			try {
				SJsessionUniqueIDInfo info = SJsessionUniqueIDUtility.readFile();
				if(info.assignGSID(conid, gsid)) {
					SJsessionUniqueIDUtility.writeFile(info);
				}
				else {
					logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "CUID is invalid.");
				}
			}
			finally {
				flockUty.releaseFile();
			}
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	// ---------------------------------------------------------------------
	//
	// Private Method
	//
	// ---------------------------------------------------------------------
	/**
	 * An exclusive lock of the table file begins.
	 * @return The file lock
	 * @throws SJsessionException This occurs when the file lock cannot be applied.
	 */
	private static SJsessionFileLockUty lock() throws SJsessionException {
		SJsessionFileLockUty flockUty = new SJsessionFileLockUty();
		try {
			flockUty.lockFile();
		}
		catch(Exception ex) {
			throw new SJsessionException("107000");
		}
		return flockUty;
	}
}
