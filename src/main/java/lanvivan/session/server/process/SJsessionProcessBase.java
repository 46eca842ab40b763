/*
 * Performs one login for the application and login type given at construction: authentication
 * checks the credentials, picks a global session ID and a connection unique ID, builds the result
 * map, and adds or updates the session in the shared store. Each step is a protected hook that
 * reads the loginEntry field set by authentication and, for the authentication name, the private
 * auth field set by execAuthentication, so the hooks depend on that order. A re-login, marked by
 * RELOGIN_FLG, reuses the global session ID and unique ID carried in the entry instead of making
 * new ones.
 */
package lanvivan.session.server.process;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.process.inf.SJsessionProcessInterface;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginManager;
import lanvivan.session.server.store.SJsessionInfo;
import lanvivan.session.server.store.SJsessionInfoApp;
import lanvivan.session.server.store.SJsessionStoreHouse;
import lanvivan.session.server.unique.SJsessionUniqueIDManager;
import lanvivan.sn2.base.authentication.SJbaseAuthenticationSystem;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.account.SJcRoleResourceContainer;

/**
 * Login process: the template of a login, whose own hooks are the password login.
 */
public class SJsessionProcessBase implements SJsessionProcessInterface {

	protected static final String LOG_FUNCTION = "SessionServer";
	protected final String LOG_TITLE = this.getClass().getSimpleName();
	protected SJcLoggerInterface logger = SJsessionServerUty.getLogger();

	protected String appID = null;
	protected String loginType = null;
	protected HashMap<String, Object> loginEntry = null;
	protected SJsessionStoreHouse store = SJsessionStoreHouse.getInstance();

	/** Authentication instance that accepted the user */
	private SJbaseAuthenticationSystem auth = null;

	public SJsessionProcessBase(String appID, String loginType) {
		this.appID = appID;
		this.loginType = loginType;
	}

	/**
	 * Authenticates the login entry and stores the login.
	 *
	 * @param entry login entry
	 * @return login result
	 */
	public HashMap<String, Object> authentication(HashMap<String, Object> entry) throws SJsessionException {
		String LOG_SUBTITLE = "authentication";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:" + appID + " LOGINTYPE:" + loginType);
		// Set first because every hook below reads the entry through this field.
		this.loginEntry = entry;

		// A failed check becomes an authentication error with code 107000 before anything is
		// assigned or stored.
		if (!execAuthentication()) {
			throw new SJsessionAuthenticationException("107000");
		}

		String gsid = getGlobalSessionID();
		// The unique ID is taken before the result is built so it can be put into the result map
		// below.
		int uniqueID = getUniqueID(gsid);
		HashMap<String, Object> result = createLoginResultInfo(gsid);
		result.put("IDENTICAL_USERID", uniqueID);

		String password = (String)loginEntry.get("AUTHENTICATION_PASSWORD");
		// A session already stored under this global session ID, as with a re-login, gets the new
		// login entry; otherwise a new session is added.
		if (getSession(gsid) == null) {
			addSessionInfo(result, password);
		} else {
			chgSessionInfo(gsid, result, password);
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. GSID:" + gsid + " IDENTICAL_USERID:" + uniqueID);
		return result;
	}

	/**
	 * Checks the user ID and password with the authentication system.
	 */
	protected boolean execAuthentication() throws SJsessionAuthenticationException {
		String LOG_SUBTITLE = "execAuthentication";
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		String userID = (String)loginEntry.get("AUTHENTICATION_USERID");
		auth = getAuthBase();
		// Zero from the authentication system is the only value treated as success.
		int rtn = auth.authentication(userID, (String)loginEntry.get("AUTHENTICATION_PASSWORD"));
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "USERID:" + userID + " result:" + rtn);

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return rtn == 0;
	}

	/**
	 * Authentication system over the authnames of the process plug-in.
	 */
	protected SJbaseAuthenticationSystem getAuthBase() throws SJsessionAuthenticationException {
		// A new authentication system is made on each call from the authentication name of the
		// plug-in item for this application and login type.
		return new SJbaseAuthenticationSystem(SJsessionProcessPluginManager.getPluginItem(appID, loginType).getAuthName());
	}

	/**
	 * A new global session ID, or the one of the re-login.
	 */
	protected String getGlobalSessionID() {
		if (isReLogin()) {
			return (String)loginEntry.get("GLOBALSESSIONID");
		}
		// A new login gets a random UUID string.
		return UUID.randomUUID().toString();
	}

	/**
	 * A new unique ID of the application's range, or the one of the re-login.
	 */
	protected int getUniqueID(String gsid) throws SJsessionException {
		// Needs a manager created for appID beforehand; getIDManager returns null otherwise.
		SJsessionUniqueIDManager idMgr = SJsessionUniqueIDManager.getIDManager(appID);
		if (isReLogin()) {
			int uniqueID = ((Integer)loginEntry.get("IDENTICAL_USERID")).intValue();
			// The ID from the entry is bound again to the global session ID instead of taking a
			// free one from the range.
			idMgr.reAssignment(uniqueID, gsid);
			return uniqueID;
		}
		return idMgr.assignment(gsid);
	}

	protected HashMap<String, Object> createLoginResultInfo(String gsid) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// A re-login returns a copy of its own entry without the password, so the caller's map is
		// left unchanged and the map made above is discarded.
		if (isReLogin()) {
			result = new HashMap<String, Object>(this.loginEntry);
			result.remove("AUTHENTICATION_PASSWORD");
			return result;
		}

		String userID = (String)loginEntry.get("AUTHENTICATION_USERID");
		result.put("AUTHENTICATION_USERID", userID);
		result.put("LOGINTYPE", this.loginEntry.get("LOGINTYPE"));
		result.put("LANG", this.loginEntry.get("LANG"));
		result.put("ADDRESS", this.loginEntry.get("ADDRESS"));
		result.put("APPLICATIONID", this.appID);
		result.put("GLOBALSESSIONID", gsid);
		result.put("USER_IDENTICALNAME", userID);
		result.put("DISPLAY_USERID", userID);
		result.put("LOGINTIME", new Date());
		// Reads the auth field, so execAuthentication must have run first.
		result.put("AUTHENTICATION_NAME", this.getAuthName());
		// New logins start with a single empty user group and an empty role container; display and
		// unique names default to the user ID.
		result.put("USERGROUPS", new String[]{""});
		result.put("RESOURCE_ROLE", new SJcRoleResourceContainer());
		result.put("AUTHENTICATION_OBJECT", null);

		return result;
	}

	protected void addSessionInfo(HashMap<String, Object> authResult, String password) throws SJsessionException {
		// When the plug-in item's insert flag is false nothing is stored, though the unique ID is
		// already assigned and the result is still returned.
		if (this.isSessionInsert()) {
			SJsessionInfo sesInfo = SJsessionServerUty.convertToSessionInfo(authResult, auth, password);
			this.store.addSession(sesInfo);
		}
	}

	protected void chgSessionInfo(String gsid, HashMap<String, Object> authResult, String password) throws SJsessionException {
		if (this.isSessionInsert()) {
			SJsessionInfo sesInfo = SJsessionServerUty.convertToSessionInfo(authResult, auth, password);
			// Only this application's login entry is passed on together with the new session
			// attributes.
			SJsessionInfoApp infoApp = sesInfo.getLoginInfo(this.appID);
			this.store.chgSession(gsid, sesInfo, infoApp);
		}
	}

	protected SJsessionInfo getSession(String gsid) {
		return this.store.getSession(gsid);
	}

	protected String getAuthName() {
		return auth.getAuthName();
	}

	protected boolean isReLogin() {
		return Boolean.TRUE.equals(loginEntry.get("RELOGIN_FLG"));
	}

	protected boolean isSessionInsert() {
		return SJsessionProcessPluginManager.getPluginItem(appID, loginType).getInsertFlg();
	}
}
