/*
 * Acts as the RMI remote receiver for one application ID, carrying session operations between
 * clients and the shared session store. initialize must run first, because it loads this ID's
 * plugin settings, assigns a connection ID when keeping is on, creates the unique-ID range and may
 * start the change-event handler. It also fetches the store; until then storeHouse is null. Login
 * checks the parameters, creates the authentication process named by LOGINTYPE through the process
 * plugin, and returns that process's result. reLogin drops GSIDs found on the event manager's
 * removed list, then re-authenticates each remaining one or logs it in again. finish stops the
 * event handler and deregisters this receiver.
 */
package lanvivan.session.server.receive;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.common.receive.inf.SJsessionReceiveServerInterface;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.process.inf.SJsessionProcessInterface;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginItem;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginManager;
import lanvivan.session.server.receive.manager.SJsessionReceiveModuleManager;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginItem;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginManager;
import lanvivan.session.server.store.SJsessionStoreHouse;
import lanvivan.session.server.store.manager.SJsessionEventManager;
import lanvivan.session.server.unique.SJsessionUniqueIDManager;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcInstanceCreateUty;
import lanvivan.sn2.com.utility.account.SJcRoleResourceContainer;

/**
 * 【SJsessionReceiveBase】
 * このクラスはSessionマネージャークラスである。
 * Consolからそのほかの単発な処理はこちらに繋ぐ。
 */
public class SJsessionReceiveBase extends UnicastRemoteObject
				 						implements SJsessionReceiveServerInterface
{

	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;

    //==================================================
    //
    //              0.所属ＦＮ(log function)
    //
    //==================================================
	protected final static String LOG_FUNCTION = "SessionServer";
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final transient String LOG_TITLE = getClass().getSimpleName();

	//▼[ログ]=====================
	/** [I]ログクラス */
	protected transient SJcLoggerInterface logger = SJsessionServerUty.getLogger();

	/** [I]Sessionの永続先管理クラス */
	protected transient SJsessionStoreHouse storeHouse = null;

	/** Connection ID */
	protected transient String connectionID;
	/** App ID*/
	protected transient String appID = null;

	/**
	 * Handed to clients as ALIVEPOLLINGPERIOD by getReceiveInfo.
	 */
	protected transient int polling_time;	//ClinetがServerに生存確認をする間隔
	protected transient int session_timeout;	//該当Sessionのtimeout時間
	protected transient boolean keepflg;		//SessinidについてSessionServerの変数を保持するかどうか
	/**
	 * Held as an int and widened to long by getKeepTime.
	 */
	protected transient int keeptime;			//SessionServerの変数を保持する間隔
	/**
	 * Stays false until initialize reads the plugin setting, so isNecessaryChangeNotify is false
	 * before that.
	 */
	protected transient boolean notify_flg = false;		//Resource変更などの通知を行うか

	/**
	 * コンストラクタ
	 * @param appid
	 * @throws RemoteException
	 */
	public SJsessionReceiveBase(String appid) throws RemoteException
	{
		// Stores only the application ID, and the superclass constructor exports the object for
		// RMI. Every other setting keeps its default until initialize runs.
		appID = appid;
	}

	/**
	 * Startsessionを行う。<br>
	 * Sleep時間は一定<br>
	 * @throws RemoteException
	 * @throws SJsessionException
	 */
	public void initialize() throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "initialize";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// ***** 共通の設定を入れる *****
		// [*1] polling_timeはClientのIdleに影響する。但し、それより大きい値を入れる場合は処理に
		// 不具合が生じる可能性があるので注意。
		SJsessionReceivePluginItem item = SJsessionReceivePluginManager.getPluginItem(appID);

		// These values come from the receive plugin item for appID, which is looked up each time
		// initialize runs.
		polling_time = item.getPollingTime();
		session_timeout = item.getSessionTimeout();
		keepflg = item.getReceiverKeepflg();
		keeptime = item.getReceiverKeepTime();
		//***** Notifyを行うかを取得 *****
		notify_flg = item.getNotifyFlg();

	    //Keepする場合のみConnectionIDを採番する
	    if(keepflg)
	    {
	    	// A connection ID exists only when keeping is on; otherwise it stays null. That null
	    	// then appears as CONNECTIONID and is used as the key in changeNotify.
	    	connectionID = UUID.randomUUID().toString();
	    	logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ConnectionID:"+connectionID);
	    }


		//UniqueIDの生成
		//（別のPort経由の可能性があるので、そのPort毎にユニークID管理を行う）
		int minID = item.getConnectionIDmin();
		int maxID = item.getConnectionIDmax();
		// Each application ID gets its own ID range, taken from the plugin's minimum and maximum.
		SJsessionUniqueIDManager.createIDManager(appID, minID, maxID);

		//Notify受け付け
		if(isNecessaryChangeNotify())
		{
			//有効なConnectionIDのみを処理
			SJsessionEventManager.startHandler(connectionID, appID);
		}

		//マネージャーの生成
		storeHouse = SJsessionStoreHouse.getInstance();

		// storeHouse has just been set. login, logout, alive_session, getLoginUserList and reLogin
		// all depend on it, so they need initialize to have run first.
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

    /**
     * Notifyを必要にするか
     *
     * @return	ret  true/false
     *
     */
    protected boolean isNecessaryChangeNotify()
    {
    	// True only when keeping is on, notify is on and a connection ID exists. For example,
    	// keepflg true with notify_flg false gives false.
    	boolean ret = false;

    	//Keep ON / Notify ON / CONNECTIONID ON
    	if( keepflg
    			&& notify_flg
    			&& connectionID != null)
    	{
    		ret = true;
    	}

    	return ret;
    }

	/**
	 * リクエスト情報を取得する。<br>
	 *
	 * @return HashMap パラメータ(CONNECTIONID/ALIVEPOLLINGPERIOD/NOTIFYFLAG)
	 * @throws RemoteException
	 */
	public HashMap<String, Object> getReceiveInfo() throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "getReceiveInfo";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//Client接続するにあたって必要なパラメータを格納
		HashMap<String, Object> ret = new HashMap<String, Object>();
		// Holds null when keeping is off, because no connection ID was created.
		ret.put("CONNECTIONID", connectionID);
		ret.put("ALIVEPOLLINGPERIOD", polling_time);
		ret.put("NOTIFYFLAG", notify_flg);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * Checks the parameters, builds the process object for LOGINTYPE, and returns its
	 * authentication result. reLogin calls this through normal dispatch, so a subclass override
	 * runs there too.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap login(HashMap info) throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "login";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		HashMap<String, Object> ret = null;

		//Parameterチェック
		if(!checkLoginParameter(info)){
			// Every parameter failure is reported with the single code "107001".
			throw new SJsessionParameterException("107001");
		}

		//***** 認証 *****
		//***** loginType情報を取り出す *****
		String loginType = (String)info.get("LOGINTYPE");

		//***** 処理インスタンスの取得 *****
		SJsessionProcessInterface process = getProcessObj(loginType);

		//***** 認証 *****
		try{
			ret = process.authentication(info);
		}catch(SJsessionException ex){
			// Rethrown unchanged, so the caller receives the process's own exception type and
			// code.
			throw ex;
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * ProcessClassを取得
	 * @param loginType ログインタイプ
	 * @return 処理インスタンス
	 * @throws RemoteException
	 * @throws SJsessionException
	 */
	protected SJsessionProcessInterface getProcessObj(String loginType) throws RemoteException, SJsessionException
	{
		// Looks up the process plugin for the pair (appID, loginType) and creates its class
		// through a constructor taking (String appID, String loginType). A missing plugin, a class
		// of the wrong type and a null instance are all logged, then reported as "107000".
		String LOG_SUBTITLE = "getProcessObj";

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		SJsessionProcessInterface process = null;
		String className = null;

		//***** プラグイン情報を取り出す *****
		SJsessionProcessPluginItem item = SJsessionProcessPluginManager.getPluginItem(appID, loginType);

		if(item == null){
			//設定ファイルとの齟齬
			//Plugin無し
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE
					, "request process plugin doesn't exist. loginType:"+loginType);
			// A LOGINTYPE with no configured plugin for this application ends up here.
			throw new SJsessionAuthenticationException("107000");
		}

		//process Class情報を取り出す
		className = item.getClassName();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "process className:"+className);

		//***** 処理インスタンスの生成 *****
		try
		{
			process = (SJsessionProcessInterface)SJcInstanceCreateUty.newInstance(className
					, new Class[]{String.class, String.class}
					, new Object[]{appID, loginType});
		}
		catch(ClassCastException cce)
		{
			//設定ファイルとClassの齟齬
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ClassCastException", cce);
			throw new SJsessionAuthenticationException("107000");
		}

		//インスタンスが生成出来ないのは異常
		if(process == null){
			// Reached when instance creation returns null instead of throwing.
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE
					, "request process cannot be created.");
			throw new SJsessionAuthenticationException("107000");
		}

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return process;
	}

	/**
	 * ログインパラメータをチェックする。<br>
	 *
	 * @return boolean チェック結果
	 */
	@SuppressWarnings("rawtypes")
	protected boolean checkLoginParameter(HashMap<String, Object> info) throws RemoteException
	{
		//認証前は認証情報のみが来る
		Object[][] loginEntry = {
				{"AUTHENTICATION_USERID",String.class, true},		//USERIDまたはEMAIL
				{"AUTHENTICATION_PASSWORD",String.class, true},		//Password
				{"LOGINTYPE",String.class, true},					//ログイン方法(authenticationclass)
				{"LANG",String.class, true},							//Login時の言語
				{"ADDRESS",String.class, true},						//Login時のPCのIPアドレス
		};

		//Reloginの時にのみ発生するパラメータ
		Object[][] reLoginEntry = {
				{"GLOBALSESSIONID",String.class, true},				//Loginの度に発生する
				{"USER_IDENTICALNAME",String.class, true},			//Reloginで再設定される
				{"IDENTICAL_USERID",Integer.class, true},			//Session機能が認識しているUSERID(unique)
				{"DISPLAY_USERID",String.class, true},				//表示用ID
				{"AUTHENTICATION_NAME",String.class, true},			//User名(Reloginで再設定)
				{"USERGROUPS",String[].class, true},					//UserGroupIDリスト(Reloginで再設定)
				{"RESOURCE_ROLE",SJcRoleResourceContainer.class, true},
				{"AUTHENTICATION_OBJECT",Object.class, false},		//From Auth情報
				{"LOGINTIME",Date.class, true},
		};

		// Every request must first pass the basic credential entries; the re-login entries are
		// checked only after these pass.
		if(!SJsessionServerUty.checkParams(info, loginEntry))
		{
			return false;
		}

		//再Loginの場合は再Login用のパラメータもチェックする
		if(isReLogin(info)){
			// When RELOGIN_FLG is true, the full stored-session entries must also pass. reLogin
			// sets that flag before calling login. isReLogin can itself throw "107001" when
			// checkParams rejects RELOGIN_FLG.
			if(!SJsessionServerUty.checkParams(info, reLoginEntry))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Requires GLOBALSESSIONID and rejects any request whose FORCED_FLAG is true. Otherwise it
	 * removes the login info stored for that GSID under this application ID.
	 */
	@SuppressWarnings("rawtypes")
	public void logout(HashMap info) throws RemoteException, SJsessionException {

		String LOG_SUBTITLE = "logout";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//Parameterチェック
		Object[][] check_item = {
				{"GLOBALSESSIONID",String.class, true},
				//強制ログアウトフラグ
				{"FORCED_FLAG",Boolean.class, false},
			};
		if(!SJsessionServerUty.checkParams(info, check_item)){
			throw new SJsessionParameterException("107001");
		}

		String gid = (String)info.get("GLOBALSESSIONID");

		//現時点では強制ログアウトは利用サポートをしない
		Boolean forcedFlg = (Boolean)info.get("FORCED_FLAG");
		// A missing flag and a false flag both go on to a normal logout.
		if(forcedFlg != null && forcedFlg)
		{
			logger.error(LOG_FUNCTION, LOG_TITLE
					, LOG_SUBTITLE, "forced logout cannot be use.");

			throw new SJsessionParameterException("107001");
		}

		//ログアウト
		storeHouse.removeLoginInfo(gid, appID);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

	}

	/**
	 * Passes the client's GSID list to storeHouse.notifyAlive and returns that result under the
	 * same key.
	 */
	@SuppressWarnings({"rawtypes" })
	public HashMap alive_session(HashMap info) throws RemoteException, SJsessionException {

		String LOG_SUBTITLE = "alive_session";

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		HashMap<String, Object> ret = new HashMap<String, Object>();

		//Parameterチェック
		Object[][] check_item = {
				{"GLOBALSESSIONID_ALIVE_LIST",List.class,true}	//GSIDLIST
			};
		if(!SJsessionServerUty.checkParams(info, check_item))
		{
			throw new SJsessionParameterException("107001");
		}

		//***** 生存しているGIDをListから取り出す *****
		List<String> inList = (List)info.get("GLOBALSESSIONID_ALIVE_LIST");

		//***** 生存しているGIDのListを取得する(Clientに渡す) *****
		List<String> outList = storeHouse.notifyAlive(appID, inList);

		//***** 生存リストを格納する *****
		ret.put("GLOBALSESSIONID_ALIVE_LIST", outList);

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * Wraps the store's session list under SESSION_LIST; no filtering by application ID happens
	 * here.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public HashMap getLoginUserList() throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "getLoginUserList";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		HashMap<String, Object> ret = new HashMap<String, Object>();

		//***** generalsessionidでコントロール *****
		List<HashMap<String, Object>> list = storeHouse.getSessionList();

		//***** ログインリストを取り出す *****
		ret.put("SESSION_LIST", list);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * ResourceRoleの変更情報イベントを取得する<br>
	 * @return	HashMap イベント情報
	 */
	@SuppressWarnings("rawtypes")
	public HashMap changeNotify() throws RemoteException, SJsessionException
	{
		// Events are looked up by this receiver's connection ID, which is null when keeping is
		// off.
		String LOG_SUBTITLE = "changeNotify";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		HashMap<String, Object> ret = null;

		//イベント情報を取り出す(Connection単位へ結び付ける)
		ret = SJsessionEventManager.getEvent(connectionID);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * ConnectionIDを引き渡す<br>
	 * @return	Connection ID
	 */
	public String getConnectionID() throws RemoteException
	{
		return connectionID;
	}

	/**
	 * KeepTimeを引き渡す<br>
	 * @return	KeepTime
	 */
	public long getKeepTime() throws RemoteException
	{
		// The int field is widened to long here.
		return keeptime;
	}

	/**
	 * Sessionを終了する<br>
	 */
	public void finish() throws RemoteException, SJsessionException
	{
		// Stops the event handler only under the same condition that started it in initialize.
		// When keeping is on, it removes this receiver from the module manager by connection ID.
		// Stored logins are left untouched.
		String LOG_SUBTITLE = "finish";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. Connection ID:"+connectionID);

		if(isNecessaryChangeNotify())
		{
			SJsessionEventManager.stopHandler(connectionID);
		}

		//Finish時はログアウトをせず、Cookieが生活できるようにして置く。
		//(ブラウザと連動）RE[CGI]を動かした場合
		if(keepflg)
		{
			SJsessionReceiveModuleManager receiveMgr =
									SJsessionReceiveModuleManager.getInstance();

			//自分を削除
			receiveMgr.removeReceiveModule(connectionID);
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * リクエスト受付可能かを返す<br>
	 * @return	true:受付可能
	 */
	public boolean isAvailable() throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "isAvailable";

		// With keeping off the result is always true; with keeping on it is whatever the module
		// manager reports for this connection ID.
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		boolean ret = false;

		//Creatorが存在しているか（サーバー毎の保存期間）
		if(keepflg)
		{
			SJsessionReceiveModuleManager receiveMgr =
									SJsessionReceiveModuleManager.getInstance();

			//以前保存したCreatorが存在しているか
			ret = receiveMgr.checkAvailable(connectionID);
			if(!ret)
			{
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "module not alive. ID:"+connectionID);
			}
		}
		//Keepしない場合は常に受付可能
		else
		{
			ret = true;
		}

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * 再Login情報かどうかを探る<br>
	 * @param info
	 * @return true:再Login
	 */
	protected boolean isReLogin(HashMap<String, Object> info) throws RemoteException, SJsessionException
	{
		// Returns false when RELOGIN_FLG is absent, and the flag's value when it is present.
		boolean rtnFlg = false;

		//パラメータチェック
		Object[][] check_item = {
				{"RELOGIN_FLG",Boolean.class, false},
			};
		if(!SJsessionServerUty.checkParams(info, check_item))
		{
			throw new SJsessionParameterException("107001");
		}

		Boolean reLoginFlg = (Boolean)info.get("RELOGIN_FLG");

		if(reLoginFlg != null)
		{
			rtnFlg = reLoginFlg;
		}

		return rtnFlg;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap reLogin(HashMap info) throws RemoteException, SJsessionException
	{

		// Validates RELOGIN_LIST and filters it through checkReLogin, then handles each remaining
		// entry in order. A GSID already in the store is re-authenticated; any other is logged in
		// again with RELOGIN_FLG set. Only GSIDs that succeed go into RELOGINED_GSID_LIST.
		String LOG_SUBTITLE = "reLogin";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		HashMap<String, Object> ret = new HashMap<String, Object>();
		List<String> out_list = new ArrayList<String>();

		//パラメータチェック
		Object[][] check_item = {
				{"RELOGIN_LIST",List.class,true},
			};
		if(!SJsessionServerUty.checkParams(info, check_item))
		{
			throw new SJsessionParameterException("107001");
		}

		//***** 再Loginを行えるGSIDを選定する *****
		List<HashMap<String, Object>> in_list = checkReLogin(info);

		ListIterator<?> iterator = in_list.listIterator();

		while(iterator.hasNext()){

			HashMap<String, Object> map = null;
			map = (HashMap)iterator.next();

			// The result list collects this GSID value only when its entry succeeds.
			String gsid = (String)map.get("GLOBALSESSIONID");

			//***** Storeにlogin情報を再設定する *****
			try{
				//Storeに登録されていないとLoginを再度行う※1
				if(storeHouse.isExists(gsid)){
					//登録を行う
					storeHouse.reauthenticateSession(gsid, appID);
				}else{
					//[*1]
					//Storeに存在しない場合は再LoginフラグをつけてLoginを行う。
					//Userがいない場合はExceptionが上がるので無視する
					map.put("RELOGIN_FLG",true);
					// Adds RELOGIN_FLG to the caller's own map before calling login. The call
					// dispatches to any subclass override, so SMIS first clears every login for
					// the application.
					login(map);
				}
			}catch(SJsessionException ex){
				//再Login本体は失敗出来る（StoreHouse方面ではException）
				continue;
			}

			//登録に成功したGSIDをListに入れる
			out_list.add(gsid);
		}

		//***** 再Loginが成功したGSIDを返す *****
		ret.put("RELOGINED_GSID_LIST", out_list);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return ret;
	}

	/**
	 * 登録しようとしたGSIDが退避GSIDリストに含まれていないかを確認する<br>
	 *
	 * @param	info 再Loginリストを含むパラメータ
	 * @return	List 再Loginを行えばいいListを返す
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List checkReLogin(HashMap info) throws RemoteException, SJsessionException
	{

		// Returns the RELOGIN_LIST entries whose GLOBALSESSIONID is not on the removed-GSID list
		// the event manager keeps for this application.
		String LOG_SUBTITLE = "checkReLogin";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		List<HashMap<String, Object>> list = null;
		try{
			list = (List)info.get("RELOGIN_LIST");
		}catch(ClassCastException cce){
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE
					, "HashMap class of reLogin-list is invald.", cce);

			throw new SJsessionParameterException("107001");
		}

		//整理済List
		List<HashMap<String, Object>> availableReLogin = new ArrayList<HashMap<String, Object>>();

		//退避GSIDのリストを取得
		List<String> gsidList = SJsessionEventManager.getRemoveSessionIDList(appID);

		//Re-Loginを行おうとするGSIDを退避GSIDリストと比較して絞り込みを行う
		for(HashMap<String, Object> map : list){

			// Entries are compared by GSID. For example, request [A, B] with removed [B] yields
			// [A], and the original order is kept.
			String gsid = (String)map.get("GLOBALSESSIONID");
			if(!gsidList.contains(gsid)){

				//Re-Login可能
				logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "re-login possible. GSID:"+gsid);

				availableReLogin.add(map);
			}
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		return availableReLogin;
	}

}
