/*
 * Handles single sign-on login by reusing a global session that already exists instead of checking
 * credentials. execAuthentication reads the session ID from the login entry and looks up that
 * session. It then requires the session to hold a login record for SSO_AppID. It stores the
 * session and that record in fields, which createLoginResultInfo and getSession read later, so
 * execAuthentication must run first. On re-login, the result is a copy of the incoming entry
 * without the password, and getUniqueID reassigns the entry's stored identical user ID to the
 * session. Writes to the session store happen only when isSessionInsert is true.
 */
package lanvivan.session.server.process;

import java.util.Date;
import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.store.SJsessionInfo;
import lanvivan.session.server.store.SJsessionInfoApp;
import lanvivan.session.server.unique.SJsessionUniqueIDManager;
import lanvivan.sn2.base.authentication.SJbaseAuthenticationSystem;

public class SJsessionProcessSSOBase extends SJsessionProcessBase {

	/**
	 * Set by execAuthentication on both paths. It stays null if no session matches the ID.
	 */
	SJsessionInfo session = null;
	/**
	 * Login record of SSO_AppID inside the session. It is set only on the first-login path when
	 * the session is found. createLoginResultInfo dereferences it on that same path.
	 */
	SJsessionInfoApp loginInfo = null;
	/**
	 * Application whose existing login this SSO process reuses. Subclasses may assign another ID.
	 */
	protected String SSO_AppID = "StorageNavigator2";

	public SJsessionProcessSSOBase(String appID, String loginType){
		super(appID, loginType);
	}

	@Override
	protected boolean execAuthentication() throws SJsessionAuthenticationException {
		String LOG_SUBTITLE = "execAuthentication";
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		boolean ret = false;

		String gsid = getGlobalSessionID();

		// Calls the superclass lookup because this class's getSession override only returns this
		// field, which is not yet filled here.
		session = super.getSession(gsid);

		// A re-login succeeds here without checking that the session or its login record exists.
		if (this.isReLogin()) {
			logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
			return true;
		}

		// The session ID is passed as the password, so it is kept out of the log.
		if (session == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Session not found.");
			ret = false;
		} else {
			loginInfo = session.getLoginInfo(SSO_AppID);
			if(loginInfo == null) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Parent's login info not found. APP:" + SSO_AppID);
				ret = false;
			} else {
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "SSO login successful.");
				ret = true;
			}
		}

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	@Override
	protected SJbaseAuthenticationSystem getAuthBase() throws SJsessionAuthenticationException {
		// SSO does no credential check of its own, so no authentication system is supplied.
		return null;
	}

	@Override
	protected String getGlobalSessionID() {
		String gsid = null;

		// On re-login the entry carries the session ID directly. On first SSO login the caller
		// sends the existing global session ID in the password field.
		if(this.isReLogin()) {
			gsid = (String)loginEntry.get("GLOBALSESSIONID");
		} else {
			gsid = (String)loginEntry.get("AUTHENTICATION_PASSWORD");
		}

		return gsid;
	}

	@Override
	protected HashMap<String, Object> createLoginResultInfo(String gsid) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Re-login result: the new empty map is replaced by a copy of the whole login entry with
		// the password removed.
		if(this.isReLogin()) {
			result = new HashMap<String, Object>(this.loginEntry);
			result.remove("AUTHENTICATION_PASSWORD");
			return result;
		}

		result.put("AUTHENTICATION_USERID", this.loginInfo.getUserID());
		result.put("LOGINTYPE", this.loginEntry.get("LOGINTYPE"));
		result.put("LANG", session.getLang());
		result.put("ADDRESS", this.loginInfo.getAddress());
		result.put("APPLICATIONID", this.appID);
		result.put("GLOBALSESSIONID", gsid);
		result.put("USER_IDENTICALNAME", this.loginInfo.getUserUniqueID());
		result.put("DISPLAY_USERID", session.getDisplayUserID());
		result.put("LOGINTIME", new Date());
		result.put("AUTHENTICATION_NAME", this.getAuthName());

		String[] usergroupid = this.session.getUserGroups();
		String[] roleid = this.session.getRoleIDs();
		boolean[] rsgid = this.session.getRsgIDs();
		boolean allrsg = this.session.isAllRsg();

		// Role-based data wins when both role IDs and resource group flags exist, and USERGROUPS
		// then holds a single empty string. Otherwise user groups are used if present. If neither
		// exists, no group or role keys are added.
		if(null != roleid && null != rsgid) {
			result.put("USERGROUPS", new String[]{""});
			result.put("RESOURCE_ROLE", this.session.getResourceRole());
			result.put("USER_ROLES", roleid);
			result.put("RESOURCE_GROUP_IDS", rsgid);
			result.put("ALL_RSG_FLG", allrsg);
		} else if (null != usergroupid) {
			result.put("USERGROUPS", usergroupid);
			result.put("RESOURCE_ROLE", this.session.getResourceRole());
		}

		// Left null because no authentication system object exists for SSO.
		result.put("AUTHENTICATION_OBJECT", null);

		return result;
	}

	@Override
	protected int getUniqueID(String gsid) throws SJsessionException {
		String LOG_SUBTITLE = "getUniqueID";

		int uniqueID = 0;

		if (this.isReLogin()) {
			SJsessionUniqueIDManager idMgr = SJsessionUniqueIDManager.getIDManager(SSO_AppID);
			// Without an ID manager for the SSO application, the method returns 0 and nothing is
			// reassigned.
			if (idMgr == null) {
				return uniqueID;
			}
			// The re-login entry must hold IDENTICAL_USERID as an Integer, since the value is
			// unboxed directly.
			Integer uniqueIDI = (Integer)this.loginEntry.get("IDENTICAL_USERID");
			uniqueID = uniqueIDI.intValue();
			idMgr.reAssignment(uniqueID, gsid);
		} else {
			// A first SSO login gets no unique ID and returns 0.
			logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "In SSO, new login cannot be performed.");
		}

		return uniqueID;
	}

	@Override
	protected void addSessionInfo(HashMap<String, Object> authResult, String password) throws SJsessionException {

		if(this.isSessionInsert()) {
			SJsessionInfo sesInfo = SJsessionServerUty.convertToSessionInfo(authResult, null, password);
			this.store.addSession(sesInfo);
		}
	}

	@Override
	protected void chgSessionInfo(String gsid, HashMap<String, Object> authResult, String password) throws SJsessionException {

		if(this.isSessionInsert()) {
			SJsessionInfoApp infoApp = SJsessionServerUty.convertToLoginInfo(authResult, null, password);
			this.store.chgSession(gsid, infoApp);
		}
	}

	@Override
	protected SJsessionInfo getSession(String gsid) {
		// Returns the session cached by execAuthentication rather than looking it up again.
		return this.session;
	}

	/**
	 * Hook for subclasses. The default null is what createLoginResultInfo stores as
	 * AUTHENTICATION_NAME.
	 */
	protected String getAuthName() {
		return null;
	}
}
