/*
 * Holds one application's login state on the session server: the user, the client address, how the
 * user logged in, the authentication plugin kept for re-authentication, and the login,
 * re-authentication and last alive-check times. It is a mutable bean with no validation or
 * locking, and each field stays null or 0 until its setter runs.
 */
package lanvivan.session.server.store;

import java.util.Date;

import lanvivan.sn2.base.authentication.inf.SJbaseAuthenticationModulePluginInterface;

public class SJsessionInfoApp
{
	/** APPLICATION ID **/
	private String appID = null;

	/** 認証に使ったUSER ID **/
	private String userID = null;

	/** 再認証用のパスワード **/
	private String password = null;

	/** Login時のPCのIPアドレス **/
	private String address = null;

	/** ユーザの識別名 **/
	private String userUniqueID = null;

	/** ログイン方法 **/
	private String loginType = null;

	/** 再認証に使う認証インスタンス **/
	private SJbaseAuthenticationModulePluginInterface authInstance = null;

	/** ログイン時刻 **/
	private Date loginTime = null;

	/** 最終の再認証時刻 **/
	private Date reauthTime = null;

	/** 最終の生存確認時刻(ミリ秒) **/
	private long aliveLastTime = 0;

	public String getAppID()
	{
		return appID;
	}

	public void setAppID(String appID)
	{
		this.appID = appID;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Stores the password as given, so a later re-authentication can reuse it together with the
	 * user ID.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getUserUniqueID()
	{
		return userUniqueID;
	}

	public void setUserUniqueID(String userUniqueID)
	{
		this.userUniqueID = userUniqueID;
	}

	public String getLoginType()
	{
		return loginType;
	}

	public void setLoginType(String loginType)
	{
		this.loginType = loginType;
	}

	public SJbaseAuthenticationModulePluginInterface getAuthInstance()
	{
		return authInstance;
	}

	/**
	 * Keeping the plugin instance lets re-authentication go through the same plugin that did the
	 * login.
	 */
	public void setAuthInstance(SJbaseAuthenticationModulePluginInterface authInstance)
	{
		this.authInstance = authInstance;
	}

	public Date getLoginTime()
	{
		return loginTime;
	}

	/**
	 * The Date reference itself is stored, so later changes to the caller's Date object show here
	 * too.
	 */
	public void setLoginTime(Date loginTime)
	{
		this.loginTime = loginTime;
	}

	public void setReauthTime(Date reauthTime)
	{
		this.reauthTime = reauthTime;
	}

	public long getAliveLastTime()
	{
		return aliveLastTime;
	}

	/**
	 * Milliseconds held as a long, unlike the Date fields; the value stays 0 until this setter is
	 * called.
	 */
	public void setAliveLastTime(long aliveLastTime)
	{
		this.aliveLastTime = aliveLastTime;
	}
}
