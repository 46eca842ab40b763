/*
 * Shared helpers for the session server: one standard-error logger that every caller shares,
 * validation of incoming parameter maps, folder paths built from the SN_SESSION_PATH property, and
 * conversions between login-result maps, stored SJsessionInfo objects and the maps sent back to
 * clients. A login result map goes through convertToSessionInfo, which builds the session and, via
 * convertToLoginInfo, its per-application login entry. convertToHashMap turns a stored session
 * back into a map without passwords, and changeSessionInfo copies received user attributes onto a
 * stored session in place. All methods are static and keep no state apart from the logger.
 */
package lanvivan.session.server.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lanvivan.session.server.store.SJsessionInfo;
import lanvivan.session.server.store.SJsessionInfoApp;
import lanvivan.sn2.base.authentication.inf.SJbaseAuthenticationModulePluginInterface;
import lanvivan.sn2.com.utility.Logger.SJcStdErrLogger;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;
import lanvivan.sn2.com.utility.account.SJcRoleResourceContainer;

/**
 * Session Server側　共通ユーティリティ
 */
public class SJsessionServerUty
{
	//ログファンクション
	private static final String LOG_FUNCTION = "SessionServer";
	//ログタイトル
	private static final String LOG_TITLE = SJsessionServerUty.class.getSimpleName();

	/** 共通のログクラス */
	private static final SJcLoggerInterface logger = new SJcStdErrLogger();

	/**
	 * ログクラスを取得
	 * @return ログクラス
	 */
	public static SJcLoggerInterface getLogger()
	{
		return logger;
	}

	/**
	 * パラメータをチェックする
	 * @param info パラメータ
	 * @param items {タグ名,型,必須フラグ}の配列
	 * @return 必須のタグが無い、または値の型が違う場合false
	 */
	public static boolean checkParams(HashMap<?, ?> info, Object[][] items)
	{
		// A missing map fails at once, before any row is looked at.
		if(info == null)
		{
			return false;
		}
		// Each row is {key, Class, Boolean required}; rows are checked in order and the first
		// failing one ends the check, so with no rows and a non-null map the result is true.
		for(Object[] item : items)
		{
			Object value = info.get(item[0]);
			if(value == null)
			{
				// An absent or null value fails only when the row's required flag is true;
				// optional keys that are absent are skipped without a type check.
				if((Boolean)item[2])
				{
					logger.error(LOG_FUNCTION, LOG_TITLE, "checkParams", "parameter not found. tag:" + item[0]);
					return false;
				}
			}
			else if(!((Class<?>)item[1]).isInstance(value))
			{
				// A present value must be an instance of the row's class, so subclasses pass.
				// Example: row {"VERSION", Integer.class, true} with VERSION mapped to the string
				// "1" logs this message and returns false.
				logger.error(LOG_FUNCTION, LOG_TITLE, "checkParams", "invalid parameter class. tag:" + item[0]);
				return false;
			}
		}
		return true;
	}

	/**
	 * Sessionフォルダ(SN_SESSION_PATH)の絶対パス(区切り文字で終わる)
	 */
	public static String getSessionAbsolutePath()
	{
		// A relative SN_SESSION_PATH is resolved against the working directory and the separator
		// is appended, e.g. "/tmp/s" becomes "/tmp/s/", so the methods below can add sub-folder
		// names directly.
		return new File(SJcEnvUty.getProperty("SN_SESSION_PATH")).getAbsolutePath() + File.separator;
	}

	/**
	 * Process Pluginリストのフォルダ(区切り文字で終わる)
	 */
	public static String getProcessPath()
	{
		// With the example above this gives "/tmp/s/process/".
		return getSessionAbsolutePath() + "process" + File.separator;
	}

	/**
	 * Receive Pluginリストのフォルダ(区切り文字で終わる)
	 */
	public static String getReceivePath()
	{
		return getSessionAbsolutePath() + "receive" + File.separator;
	}

	/**
	 * デフォルトのPluginキー(SN_SESSION_DEFAULT_PLUGIN)
	 */
	public static String getDefaultPluginKey()
	{
		return SJcEnvUty.getProperty("SN_SESSION_DEFAULT_PLUGIN");
	}

	/**
	 * システム時刻(ミリ秒)
	 */
	public static long getSystemTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * ログイン結果からセッション情報を作る
	 * @param result ログイン結果
	 * @param auth 認証インスタンス
	 * @param password パスワード
	 * @return セッション情報
	 */
	public static SJsessionInfo convertToSessionInfo(HashMap<String, Object> result, SJbaseAuthenticationModulePluginInterface auth, String password)
	{
		SJsessionInfo session = new SJsessionInfo();
		// Each value is cast to the type its setter takes; a value of another type throws
		// ClassCastException here.
		session.setGlobalSessionID((String)result.get("GLOBALSESSIONID"));
		session.setDisplayUserID((String)result.get("DISPLAY_USERID"));
		session.setUserGroups((String[])result.get("USERGROUPS"));
		session.setRoleIDs((String[])result.get("USER_ROLES"));
		session.setRsgIDs((boolean[])result.get("RESOURCE_GROUP_IDS"));
		// Only an explicit Boolean.TRUE sets the flag; an absent or non-Boolean value leaves it
		// false.
		session.setAllRsg(Boolean.TRUE.equals(result.get("ALL_RSG_FLG")));
		session.setResourceRole((SJcRoleResourceContainer)result.get("RESOURCE_ROLE"));
		session.setConUniqID((Integer)result.get("IDENTICAL_USERID"));
		session.setLang((String)result.get("LANG"));

		// The new session starts with exactly one login entry, keyed by the result's
		// APPLICATIONID.
		SJsessionInfoApp infoApp = convertToLoginInfo(result, auth, password);
		session.setLoginInfo(infoApp.getAppID(), infoApp);
		return session;
	}

	/**
	 * ログイン結果からアプリ単位のログイン情報を作る（生存時刻は現在）
	 * @param result ログイン結果
	 * @param auth 認証インスタンス
	 * @param password パスワード
	 * @return ログイン情報
	 */
	public static SJsessionInfoApp convertToLoginInfo(HashMap<String, Object> result, SJbaseAuthenticationModulePluginInterface auth, String password)
	{
		SJsessionInfoApp infoApp = new SJsessionInfoApp();
		infoApp.setAppID((String)result.get("APPLICATIONID"));
		infoApp.setUserID((String)result.get("AUTHENTICATION_USERID"));
		infoApp.setPassword(password);
		infoApp.setAddress((String)result.get("ADDRESS"));
		infoApp.setUserUniqueID((String)result.get("USER_IDENTICALNAME"));
		infoApp.setLoginType((String)result.get("LOGINTYPE"));
		infoApp.setAuthInstance(auth);
		infoApp.setLoginTime((Date)result.get("LOGINTIME"));
		// Re-authentication and alive times both start at the moment of conversion, while the
		// login time is taken from the result.
		infoApp.setReauthTime(new Date());
		infoApp.setAliveLastTime(getSystemTime());
		return infoApp;
	}

	/**
	 * セッション情報を全アプリのログイン情報と共にHashMapにする
	 * @param session セッション情報
	 * @return セッション情報(LOGININFOはログイン情報のリスト)
	 */
	public static HashMap<String, Object> convertToHashMap(SJsessionInfo session)
	{
		// A null application ID makes the overload include every login entry.
		return convertToHashMap(session, null);
	}

	/**
	 * セッション情報を指定アプリのログイン情報と共にHashMapにする（パスワードは含まない）
	 * @param session セッション情報
	 * @param appID アプリケーションID(nullは全アプリ)
	 * @return セッション情報(LOGININFOはログイン情報のリスト)
	 */
	public static HashMap<String, Object> convertToHashMap(SJsessionInfo session, String appID)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("GLOBALSESSIONID", session.getGlobalSessionID());
		map.put("DISPLAY_USERID", session.getDisplayUserID());
		map.put("IDENTICAL_USERID", session.getConUniqID());
		map.put("LANG", session.getLang());
		map.put("USERGROUPS", session.getUserGroups());
		map.put("USER_ROLES", session.getRoleIDs());
		map.put("RESOURCE_GROUP_IDS", session.getRsgIDs());
		map.put("ALL_RSG_FLG", session.isAllRsg());
		map.put("RESOURCE_ROLE", session.getResourceRole());

		List<HashMap<String, Object>> loginList = new ArrayList<HashMap<String, Object>>();
		for(SJsessionInfoApp infoApp : session.getLoginInfoMap().values())
		{
			// With an application ID, entries of other applications are skipped; an ID that
			// matches none gives an empty LOGININFO list, not null.
			if(appID != null && !appID.equals(infoApp.getAppID()))
			{
				continue;
			}
			// Only descriptive fields are copied; the password, authentication instance and the
			// re-authentication and alive times of the entry stay on the server.
			HashMap<String, Object> login = new HashMap<String, Object>();
			login.put("APPLICATIONID", infoApp.getAppID());
			login.put("AUTHENTICATION_USERID", infoApp.getUserID());
			login.put("ADDRESS", infoApp.getAddress());
			login.put("USER_IDENTICALNAME", infoApp.getUserUniqueID());
			login.put("LOGINTYPE", infoApp.getLoginType());
			login.put("LOGINTIME", infoApp.getLoginTime());
			loginList.add(login);
		}
		map.put("LOGININFO", loginList);
		return map;
	}

	/**
	 * 受信したセッション情報を保管中のセッション情報に反映する
	 * @param session 保管中のセッション情報
	 * @param received 受信したセッション情報
	 * @return 反映後のセッション情報
	 */
	public static SJsessionInfo changeSessionInfo(SJsessionInfo session, SJsessionInfo received)
	{
		// Only user attributes are copied: the global session ID and the per-application login
		// entries of the stored session are left as they are.
		session.setDisplayUserID(received.getDisplayUserID());
		session.setUserGroups(received.getUserGroups());
		session.setRoleIDs(received.getRoleIDs());
		session.setRsgIDs(received.getRsgIDs());
		session.setAllRsg(received.isAllRsg());
		session.setResourceRole(received.getResourceRole());
		session.setConUniqID(received.getConUniqID());
		session.setLang(received.getLang());
		// The stored object itself is changed and returned, so callers already holding it see the
		// new values.
		return session;
	}
}
