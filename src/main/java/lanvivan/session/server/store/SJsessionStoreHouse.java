/*
 * Keeps every live session in one in-memory map keyed by global session ID, and sends an event
 * through the event manager each time a session or one of its per-app login entries is added,
 * changed or removed. createInstance builds the single shared instance and getInstance returns it.
 * initialize then starts a reauthentication task for each configured app and login type, plus one
 * timeout task, and finish stops both. Each mutating method checks its arguments, reads and
 * changes the map and builds the event data while holding syncObject, and sends the event only
 * after the lock is released.
 */
package lanvivan.session.server.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginItem;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginManager;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginItem;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginManager;
import lanvivan.session.server.store.manager.SJsessionEventManager;
import lanvivan.session.server.store.task.SJsessionReauthTask;
import lanvivan.session.server.store.task.SJsessionTimeoutTask;
import lanvivan.session.server.unique.SJsessionUniqueIDManager;
import lanvivan.sn2.base.authentication.inf.SJbaseAuthenticationModulePluginInterface;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

public class SJsessionStoreHouse {
	
	// ログ出力用
	private static final String LOG_FUNCTION = "SessionServer";
	/**
	 * Instance field, so the log title is the simple name of the runtime class.
	 */
	private final String LOG_TITLE = this.getClass().getSimpleName();
	
	/***************************************************************************/
	/***************************************************************************/
	SJcLoggerInterface logger = null;
	
	/**
	 * Values are the stored session objects themselves, so a caller of getSession or
	 * getSessionInfoList that changes one changes what this map holds.
	 */
	HashMap<String, SJsessionInfo>	table = null;
	/**
	 * Null until initialize runs and again after finish; the timeout task below follows the same
	 * lifecycle.
	 */
	SJsessionReauthTask		reAuthTask = null;
	SJsessionTimeoutTask	timeoutTask = null;
	/**
	 * Single lock shared by every session method here, so a check and the change that follows it
	 * cannot interleave with another thread's check and change.
	 */
	Object syncObject = new Object();
	
	/**
	 * Shared instance, created lazily by createInstance.
	 */
	private static SJsessionStoreHouse	storeHouse = null;
	/***************************************************************************/
	/***************************************************************************/
	private SJsessionStoreHouse() {
		// initialize replaces this map, so any session added before initialize runs is discarded.
		table = new HashMap<String, SJsessionInfo>();
		logger = SJsessionServerUty.getLogger();
	}
	
	/***************************************************************************/
	public static SJsessionStoreHouse createInstance() {
		// Only the first call constructs the instance; later calls return that same object.
		if (storeHouse == null) {
			storeHouse = new SJsessionStoreHouse();
		}
		
		return storeHouse;
	}
	
	/**
	 * Returns null until createInstance has been called once.
	 */
	public static SJsessionStoreHouse getInstance() {
		return storeHouse;
	}
	
	/***************************************************************************/
	/***************************************************************************/
	/** セッションマネージャの初期化 **/
	public void initialize() {
		
		String LOG_SUBTITLE = "initialize";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// Starts from an empty table, dropping any sessions held so far.
		table = new HashMap<String,SJsessionInfo>();
		
		// 再認証タスク開始
		initializeReauthTask();
		
		// タイムアウトタスク開始
		initializeTimeoutTask();
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	private void initializeReauthTask() {
		
		String LOG_SUBTITLE = "initializeReauthTask";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// One task object serves all pairs; startTask is called once for each app ID and login
		// type pair that has a reauthentication time.
		reAuthTask = new SJsessionReauthTask();
		
		// 再認証タスクの開始
		// 受信部プラグインリストを取得
		HashMap<String,SJsessionReceivePluginItem> map = SJsessionReceivePluginManager.getPluginMap();
		// Outer loop covers every receive-side app ID, and the inner loop covers every login type
		// registered for that app on the process side.
		Iterator<String> itKeyReceive = map.keySet().iterator();
		while(itKeyReceive.hasNext()) {
			
			// すべての受信部APPに対して
			String appID = itKeyReceive.next();
			HashMap<String,SJsessionProcessPluginItem> processPlugin =
													SJsessionProcessPluginManager.getPluginItemMap(appID);
			
			Iterator<String> itKeyProcess = processPlugin.keySet().iterator();
			while(itKeyProcess.hasNext()) {
				
				// すべての処理部タイプに対して
				String loginType = itKeyProcess.next();
				
				SJsessionProcessPluginItem item = processPlugin.get(loginType);
				
				int reauthTime = item.getReAuthTime();
				// A value of -1 means no reauthentication time is set. For example, if app A has
				// login type X with 30 and login type Y with -1, only startTask(A, X) is called.
				if (reauthTime != -1) {
					
					// 再認証時間の指定がある場合は、タスク開始
					reAuthTask.startTask(appID,loginType);
				}
			}
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	private void initializeTimeoutTask() {
		
		String LOG_SUBTITLE = "initializeTimeoutTask";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		timeoutTask = new SJsessionTimeoutTask();
		// A single timeout task is started for the whole store, not one per app.
		timeoutTask.startTask();
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	/***************************************************************************/
	/** セッションマネージャの終了 **/
	public void finish() {
		
		String LOG_SUBTITLE = "finish";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		// 再認証タスク終了
		finishReauthTask();
		
		// タイムアウトタスク終了
		finishTimeoutTask();
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	private void finishReauthTask() {
		
		String LOG_SUBTITLE = "finishReauthTask";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// The null check lets finish run before initialize, or twice, without error. Resetting the
		// field to null keeps a second call from finishing the same task again.
		if (reAuthTask != null) {
			reAuthTask.finish();
			reAuthTask = null;
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	private void finishTimeoutTask() {
		
		String LOG_SUBTITLE = "finishTimeoutTask";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		if (timeoutTask != null) {
			timeoutTask.finish();
			timeoutTask = null;
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	/***************************************************************************/
	/** セッション情報の追加 **/
	public void addSession(SJsessionInfo info) throws SJsessionException {
		
		String LOG_SUBTITLE = "addSession";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		HashMap<String,Object> eventData = null;
		
		// A null argument gives parameter error 107001. A GSID that is already present gives
		// authentication error 107000.
		if (info == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		String gsid = info.getGlobalSessionID();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "GSID:"+gsid);
		
		synchronized (syncObject) {
			
			// The duplicate check and the put share one lock, so two concurrent adds with the same
			// GSID cannot both succeed.
			if (table.containsKey(gsid) == true) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session already exists.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			table.put(gsid, info);
			
			// イベント送信
			eventData = SJsessionServerUty.convertToHashMap(info);
		}
		
		// The event is sent after the lock is released, so listeners never run while holding
		// syncObject. The data was captured at insertion time.
		SJsessionEventManager.setEvent("INFO_ADD",eventData);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** セッション情報の変更（付加情報のみ） **/
	public void chgSession(String gsid,
				SJsessionInfoApp	infoApp) throws SJsessionException {
		
		String LOG_SUBTITLE = "chgSession";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:"+gsid);
		HashMap<String,Object> eventData = null;
		
		if ((gsid == null) || (infoApp == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		synchronized (syncObject) {
			
			SJsessionInfo session = table.get(gsid);
			if (session == null) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session not found.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			String appID = infoApp.getAppID();
			// Only the login entry for infoApp's app ID is set or replaced; every other field of
			// the stored session stays as it was. The event is INFO_CHG with CHG_INFO_TYPE set to
			// INFO_ADD.
			session.setLoginInfo(appID, infoApp);
			
			// イベント送信
			eventData = SJsessionServerUty.convertToHashMap(session, appID);
			eventData.put("CHG_INFO_TYPE", "INFO_ADD");
		}
		
		SJsessionEventManager.setEvent("INFO_CHG",eventData);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** セッション情報の変更 **/
	public void chgSession(String gsid,
				SJsessionInfo 		sessionInfo,
				SJsessionInfoApp	infoApp) throws SJsessionException {
		
		String LOG_SUBTITLE = "chgSession";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:"+gsid);
		HashMap<String,Object> eventData = null;
		
		if ((gsid == null) || (sessionInfo == null) || (infoApp == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		synchronized (syncObject) {
			
			SJsessionInfo session = table.get(gsid);
			if (session == null) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session not found.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			// ログイン情報を設定し、受信したセッション情報で既存のセッション情報を更新
			String appID = infoApp.getAppID();
			// The login entry is set on the stored object before the merge, so the merge below
			// receives a session that already holds the new entry.
			session.setLoginInfo(appID, infoApp);
			// The map then holds whatever changeSessionInfo returns, whether that is the same
			// object or a new one; the put below stores it under the same GSID.
			session = SJsessionServerUty.changeSessionInfo(session, sessionInfo);
		
			table.put(gsid, session);
			
			// イベント送信
			eventData = SJsessionServerUty.convertToHashMap(session, appID);
			eventData.put("CHG_INFO_TYPE", "INFO_ADD");
		}
		
		SJsessionEventManager.setEvent("INFO_CHG",eventData);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** セッション情報の削除 **/
	public void removeSession(String gsid) throws SJsessionException {
		
		String LOG_SUBTITLE = "removeSession";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:"+gsid);
		HashMap<String,Object> eventData = null;
		SJsessionInfo session = null;
		
		if (gsid == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		synchronized (syncObject) {
			
			// An unknown GSID raises 107000 rather than being ignored.
			session = table.get(gsid);
			if (session == null) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session not found.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			// イベント送信
			eventData = SJsessionServerUty.convertToHashMap(session);
			
			// The event data was built just before this removal, so the INFO_DEL event still
			// carries the full session.
			table.remove(gsid);
		}
		
		SJsessionEventManager.setEvent("INFO_DEL",eventData);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** ログイン情報の削除 **/
	public void removeLoginInfo(String gsid, String appID) throws SJsessionException {
		
		String LOG_SUBTITLE = "removeLoginInfo";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:"+gsid+" APP:"+appID);
		HashMap<String,Object>	eventData = null;
		String					eventKind = null;
		SJsessionInfo			session = null;
		
		if ((gsid == null) || (appID == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		synchronized (syncObject) {
			
			// Both a missing session and a missing login entry for appID raise the same code,
			// 107000.
			session = table.get(gsid);
			if (session == null) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session not found.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			// 指定したログイン情報が、セッションに存在しない場合はエラー
			boolean bl = session.isExists(appID);
			if (bl == false) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LoginInfo not found.");
				throw new SJsessionAuthenticationException("107000");
			}
			
			// イベント送信
			eventData = SJsessionServerUty.convertToHashMap(session,appID);
			
			// The event data was built before this removal, so the event describes the login entry
			// that is being removed.
			session.removeLoginInfo(appID);
			// If this was the last login entry, the connection unique ID is released and the whole
			// session is dropped, giving INFO_DEL. Otherwise the session stays and the event is
			// INFO_CHG with CHG_INFO_TYPE set to INFO_DEL.
			if (session.isEmptyLoginInfo() == true) {
				// ログイン情報が空になった場合は、セッション情報を削除
				
				try {
					// 接続固有IDの削除
					SJsessionUniqueIDManager.releaseID(gsid);
				} catch (SJsessionException ex) {
					// 削除時のエラーは、警告レベルで流して、無視
					logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "release connection unique ID error.");
				}
				
				// The session is removed even when releasing the unique ID failed, because that
				// failure is only logged.
				table.remove(gsid);
				eventKind = "INFO_DEL";
			} else {
				eventKind = "INFO_CHG";
				// イベント情報に変更種類を設定
				eventData.put("CHG_INFO_TYPE", "INFO_DEL");
			}
		}
		
		// eventKind is always set by one of the two branches above before this call.
		SJsessionEventManager.setEvent(eventKind,eventData);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** ログイン情報の一括削除 **/
	public void removeLoginInfoAll(String appID) throws SJsessionException {
		
		String LOG_SUBTITLE = "removeLoginInfoAll";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:"+appID);
		if (appID == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		// セッション情報リストを取得
		List<SJsessionInfo> sessionList = getSessionInfoList();
		// The loop runs over a snapshot list, so removeLoginInfo can delete map entries without
		// disturbing the iteration. Each removal takes the lock on its own, and a session removed
		// by another thread in between only produces a warning.
		for (SJsessionInfo session : sessionList) {
			
			// 指定したログイン情報が存在するかチェック
			if (session.isExists(appID) == true) {
				try {
					// ログイン情報を削除
					removeLoginInfo(session.getGlobalSessionID(),appID);
				} catch (SJsessionException ex) {
					// 削除時のエラーは、警告レベルで流して、続行する
					logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "removeLoginInfo error.");
				}
			}
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	
	/***************************************************************************/
	/** セッション情報の取得 **/
	public SJsessionInfo getSession(String gsid) throws SJsessionException {
		
		String LOG_SUBTITLE = "getSession";
		
		// Unlike the other lookups, an unknown GSID returns null here instead of throwing; only a
		// null GSID raises 107001.
		if (gsid == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		SJsessionInfo result = null;
		synchronized (syncObject) {
			result = table.get(gsid);
		}
		
		return result;
	}
	
	/***************************************************************************/
	/** セッション情報リストの取得 **/
	public List<HashMap<String,Object>> getSessionList() {
		
		List<HashMap<String,Object>> sessionList = new ArrayList<HashMap<String,Object>>();
		
		synchronized (syncObject) {
			// Each session is converted to a map while the lock is held, so the list is one
			// consistent picture of the table. Its order follows HashMap iteration, not insertion
			// order.
			Iterator<String> itKey = table.keySet().iterator();
			while (itKey.hasNext() == true) {
				
				String gsid = itKey.next();
				
				SJsessionInfo session = table.get(gsid);
				HashMap<String,Object> map = SJsessionServerUty.convertToHashMap(session);
				
				sessionList.add(map);
			}
		}
		
		return sessionList;
	}
	
	/***************************************************************************/
	/** セッション情報リストの取得 **/
	public List<SJsessionInfo> getSessionInfoList() {
		
		// The new list can be iterated without the lock and is unaffected by later puts or
		// removals, but its elements are the stored session objects themselves.
		List<SJsessionInfo> sessionList = new ArrayList<SJsessionInfo>();
		
		synchronized (syncObject) {
			Iterator<String> itKey = table.keySet().iterator();
			while (itKey.hasNext() == true) {
				
				String gsid = itKey.next();
				
				SJsessionInfo session = table.get(gsid);
				
				sessionList.add(session);
			}
		}
		
		return sessionList;
	}
	
	
	/***************************************************************************/
	/** セッションの再認証 **/
	public void reauthenticateSession(String gsid, String appID) throws SJsessionException {
		
		String LOG_SUBTITLE = "reauthenticateSession";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:"+gsid+" APP:"+appID);
		if ((gsid == null) || (appID == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		// 再認証処理
		SJsessionInfo session = getSession(gsid);
		if (session == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "session not found.");
			throw new SJsessionAuthenticationException("107000");
		}
		
		SJsessionInfoApp loginInfo = session.getLoginInfo(appID);
		if (loginInfo == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "LoginInfo not found.");
			throw new SJsessionAuthenticationException("107000");
		}
		
		String user_id = loginInfo.getUserID();
		String password = loginInfo.getPassword();
		SJbaseAuthenticationModulePluginInterface auth = loginInfo.getAuthInstance();
		
		if (auth == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "AuthInstance is null.");
			throw new SJsessionAuthenticationException("107000");
		}
		
		// A result of 0 is treated as success. Any other value raises 107000 and leaves the
		// reauthentication time unchanged.
		int rtnAuthResult = auth.authentication(user_id, password);
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "result:"+rtnAuthResult);
		
		if (rtnAuthResult == 0) {
			// 再認証成功時は、再認証時間情報を変更
			loginInfo.setReauthTime(new Date());
		} else {
			throw new SJsessionAuthenticationException("107000");
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return;
	}
	
	
	/***************************************************************************/
	/** セッション活性状態の通知 **/
	public List<String> notifyAlive(String appID, List<String> gsidList) throws SJsessionException {
		
		String LOG_SUBTITLE = "notifyAlive";
		
		// Logged at trace level rather than info.
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:"+appID);
		if ((appID == null) || (gsidList == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
			throw new SJsessionParameterException("107001");
		}
		
		List<String>	aliveList = new ArrayList<String>();
		
		HashMap<String,SJsessionInfoApp> aliveMap = new HashMap<String,SJsessionInfoApp>();
		
		// セッション情報リストを取得
		List<SJsessionInfo> sessionList = getSessionInfoList();
		
		// 接続中のAPPユーザ情報リスト
		List<String> appUserList = new ArrayList<String>();
		
		// First pass, over a snapshot: every session with a login entry for appID is recorded in
		// aliveMap under its GSID.
		for (SJsessionInfo session : sessionList) {
			SJsessionInfoApp loginInfo = session.getLoginInfo(appID);
			if (loginInfo != null) {
				// ログイン情報が存在していたら、
				// 監視対象なので、保持しておく
				appUserList.add(session.getGlobalSessionID());
				aliveMap.put(session.getGlobalSessionID(), loginInfo);
			}
		}
		
		Iterator<String> itKey = aliveMap.keySet().iterator();
		while (itKey.hasNext() == true) {
			String gsid = itKey.next();
			
			// Second pass: GSIDs the caller did not report are removed through the iterator, which
			// is the way to remove entries while iterating. Each contains call scans gsidList
			// linearly.
			boolean aliveFlg = gsidList.contains(gsid);
			if (aliveFlg == false) {
				itKey.remove();
			}
		}
		
		itKey = aliveMap.keySet().iterator();
		while (itKey.hasNext() == true) {
			String gsid = itKey.next();
			
			SJsessionInfoApp loginInfo = aliveMap.get(gsid);
			// Third pass: each remaining entry gets its last-alive time set to the current system
			// time. For example, if sessions G1 and G2 are logged into app A, G3 is not, and
			// gsidList is [G2, G3, G9], only G2 is updated and returned. G3 has no entry for A,
			// and G9 is unknown.
			loginInfo.setAliveLastTime(SJsessionServerUty.getSystemTime());
			
			// AliveOKのリストを作成
			aliveList.add(gsid);
		}

		
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		// The returned list only contains GSIDs that are both reported by the caller and logged
		// into appID; its order follows HashMap iteration.
		return aliveList;
	}
	
	
	/***************************************************************************/
	public boolean isExists(String gsid) {
		
		// session存在チェック
		synchronized (syncObject) {
			// There is no null check here; a null GSID is looked up like any other key.
			return table.containsKey(gsid);
		}
	}
	
	
	/***************************************************************************/
	/***************************************************************************/
}
