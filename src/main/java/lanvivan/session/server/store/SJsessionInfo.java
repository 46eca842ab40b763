/*
 * Holds one user's session state: global session ID, display user ID, groups, roles, RSG flags, a
 * role resource container, the last connection unique ID, language, and per-application login
 * data. Every accessor stores or returns the reference itself, so arrays and the map handed out
 * stay shared with this object. The login map, keyed by application ID, is created in the
 * constructor and has no setter, so it is never null through this class.
 */
package lanvivan.session.server.store;

import java.util.HashMap;

import lanvivan.sn2.com.utility.account.SJcRoleResourceContainer;

public class SJsessionInfo
{
	/** SESSION ID **/
	private String globalsessionID = null;

	/** 表示用のUSER ID **/
	private String displayUserID = null;

	/** ユーザのグループ **/
	private String[] userGroups = null;

	/** ユーザのロール **/
	private String[] roleIDs = null;

	/** ログインユーザのRSG情報 **/
	private boolean[] rsgIDs = null;
	/**
	 * Defaults to false and is set separately from rsgIDs; nothing here keeps the two consistent.
	 */
	private boolean allRsg = false;

	/** ログインしているユーザロールのリソースにアクセスするためのクラス **/
	private SJcRoleResourceContainer roleResource = null;

	/** 最終のコネクションID **/
	private Integer conUniqID = null;

	/** LANG **/
	private String lang = null;

	/** ログイン時の情報 APPLICATIONIDをキーにして格納 **/
	private HashMap<String, SJsessionInfoApp> loginInfo = null;

	//--------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------
	public SJsessionInfo()
	{
		//ログイン時の情報格納
		loginInfo = new HashMap<String, SJsessionInfoApp>();
	}

	/**
	 *  セッションID取得
	 */
	public String getGlobalSessionID()
	{
		return globalsessionID;
	}

	/**
	 *  セッションID設定
	 */
	public void setGlobalSessionID(String globalsessionID)
	{
		this.globalsessionID = globalsessionID;
	}

	/**
	 * 表示用USER ID取得
	 * @return
	 */
	public String getDisplayUserID() {
		return displayUserID;
	}

	/**
	 * 表示用USER ID設定
	 * @param displayUserID
	 */
	public void setDisplayUserID(String displayUserID) {
		this.displayUserID = displayUserID;
	}

	/**
	 * ユーザのグループ取得
	 * @return
	 */
	public String[] getUserGroups()
	{
		// The stored array itself is returned, so changing its elements changes this session's
		// groups.
		return userGroups;
	}

	/**
	 * ユーザのグループ設定
	 * @param userGroups
	 */
	public void setUserGroups(String[] userGroups)
	{
		this.userGroups = userGroups;
	}

	/**
	 * ユーザのロール取得
	 * @return
	 */
	public String[] getRoleIDs()
	{
		return roleIDs;
	}

	/**
	 * ユーザのロール設定
	 * @param roleIDs
	 */
	public void setRoleIDs(String[] roleIDs)
	{
		this.roleIDs = roleIDs;
	}

	/**
	 * ユーザのRSG取得
	 */
	public boolean[] getRsgIDs()
	{
		return rsgIDs;
	}

	/**
	 * ユーザのRSG設定
	 * @param rsgIDs
	 */
	public void setRsgIDs(boolean[] rsgIDs)
	{
		this.rsgIDs = rsgIDs;
	}

	/**
	 * 全てRSG？を取得
	 * @return
	 */
	public boolean isAllRsg()
	{
		return allRsg;
	}

	/**
	 * 全てRSG？を設定
	 * @param allRsg
	 */
	public void setAllRsg(boolean allRsg)
	{
		this.allRsg = allRsg;
	}

	/**
	 * ResourceRole取得
	 */
	public SJcRoleResourceContainer getResourceRole()
	{
		return roleResource;
	}

	/**
	 * ResourceRole設定
	 * @param roleResource
	 */
	public void setResourceRole(SJcRoleResourceContainer roleResource)
	{
		this.roleResource = roleResource;
	}

	/**
	 * 最終ユニークIDを取得
	 * @return
	 */
	public Integer getConUniqID()
	{
		return conUniqID;
	}

	/**
	 * 最終ユニークIDを設定
	 * @param conUniqID
	 */
	public void setConUniqID(Integer conUniqID)
	{
		this.conUniqID = conUniqID;
	}

	/**
	 * Langを取得
	 * @return
	 */
	public String getLang()
	{
		return lang;
	}

	/**
	 * Langを設定
	 * @param lang
	 */
	public void setLang(String lang)
	{
		this.lang = lang;
	}

	/**
	 * アプリ単位のログイン情報を取得
	 * @return
	 */
	public HashMap<String, SJsessionInfoApp> getLoginInfoMap()
	{
		// Returns the live map, so puts or removes by the caller change this session's login data
		// directly.
		return loginInfo;
	}

	/**
	 * アプリ単位のログイン情報を取得
	 * @param appID
	 * @return
	 */
	public SJsessionInfoApp getLoginInfo(String appID)
	{
		// Returns null both when appID has no entry and when it was stored with a null value; use
		// isExists to tell them apart.
		return loginInfo.get(appID);
	}

	/**
	 * アプリ単位のログイン情報を設定
	 * @param appID
	 * @param infoApp
	 */
	public void setLoginInfo(String appID, SJsessionInfoApp infoApp)
	{
		// A second call with the same appID replaces the earlier entry.
		loginInfo.put(appID, infoApp);
	}

	public void removeLoginInfo(String appID)
	{
		// Removing an appID that is not present does nothing.
		loginInfo.remove(appID);
	}

	/**
	 * Becomes true again once every application entry has been removed, including right after
	 * construction.
	 */
	public boolean isEmptyLoginInfo()
	{
		return loginInfo.isEmpty();
	}

	public boolean isExists(String appID)
	{
		return loginInfo.containsKey(appID);
	}
}
