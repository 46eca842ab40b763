/*
 * Keeps a registry of receive modules keyed by connection ID and drops the ones that stop checking
 * in. createInstance builds the shared instance, whose constructor starts a Timer that runs
 * ChkReceiveTask periodically. addReceiveModule records each module with the current system time,
 * and checkAvailable refreshes that time as a heartbeat. The sweep removes any entry idle longer
 * than the keep time the module itself reports, stopping its event handler first. Every access to
 * the map in this class synchronizes on the map itself, and finish cancels the timer and shuts
 * down the event manager.
 */
package lanvivan.session.server.receive.manager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;
import lanvivan.session.common.receive.inf.SJsessionReceiveServerInterface;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.store.manager.SJsessionEventManager;
import lanvivan.sn2.com.SJcException;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;

/**
 * Session Server側　エントリーモジュール管理クラス
 */
public class SJsessionReceiveModuleManager 
{
	/** ログ用 **/
	private final static String LOG_FUNCTION = "SessionServer";
	private final String LOG_TITLE = this.getClass().getSimpleName();
	
	/** エントリーモジュールリスト */
	private HashMap<String, ReceiveInfo> receiveModuleList = null;
	
	/** エントリーモジュールチェックタイマー */
	Timer chkTimer = null;
	
	/** インスタンス */
	private static SJsessionReceiveModuleManager mgr;
	
	/** 
	 * コンストラクタ
	 */
	private SJsessionReceiveModuleManager()
	{
		// The map is created before startTask because the timer task and every accessor lock on
		// this object, so it must never be null once the timer exists.
		receiveModuleList = new HashMap<String, ReceiveInfo>();
		startTask();
	}
	
	/** 
	 * 本クラス（インスタンス）の作成
	 */
	public static void createInstance()
	{
		// Each call builds a new instance with its own timer; getInstance returns null until this
		// has run once.
		mgr = new SJsessionReceiveModuleManager();
	}
	
	/** 
	 * 本クラス（インスタンス）の取得
	 */
	public static SJsessionReceiveModuleManager getInstance()
	{
		return mgr;
	}

	/** 
	 * エントリーモジュール情報の登録
	 * 
	 * @param connectionID		コネクションID
	 * @param inf				エントリーモジュール
	 */
	public void addReceiveModule(String connectionID, SJsessionReceiveServerInterface inf)
	{
		// The ReceiveInfo constructor already stamps the time, and updateLastTime restamps it.
		// Registering an existing connection ID replaces the old entry and resets its idle time.
		ReceiveInfo receiveInfo = new ReceiveInfo();
		receiveInfo.setReceiver(inf);
		receiveInfo.updateLastTime();
		synchronized(receiveModuleList) {
			receiveModuleList.put(connectionID, receiveInfo);
		}
	}
	
	/** 
	 * エントリーモジュール情報の取得
	 * 
	 * @param connectionID		コネクションID
	 * 
	 * @return					エントリーモジュール
	 */
	public SJsessionReceiveInterface getReceiveModule(String connectionID)
	{
		// Returns null both for IDs never registered and for IDs already removed by the timeout
		// sweep. Unlike checkAvailable, this lookup does not refresh the last-access time.
		ReceiveInfo receiveInfo = null;
		synchronized(receiveModuleList) {
			receiveInfo = receiveModuleList.get(connectionID);
		}
		if (receiveInfo == null) {
			return null;
		}
		SJsessionReceiveInterface receiver = receiveInfo.getReceiver();
		return receiver;
	}
	
	/** 
	 * エントリーモジュール情報の削除
	 * 
	 * @param connectionID		コネクションID
	 */
	public void removeReceiveModule(String connectionID)
	{
		// Removing an unknown ID does nothing. Unlike the timeout sweep, this path does not stop
		// the connection's event handler.
		final String LOG_SUBTITLE = "removeReceiveModule";
		
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. Connection ID:" + connectionID);
		
		synchronized(receiveModuleList) {
			receiveModuleList.remove(connectionID);
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}
	
	/** 
	 * エントリーモジュールの稼働状態確認
	 * 
	 * @param connectionID		コネクションID
	 * 
	 * @return					True:稼働中 False:停止済み
	 */
	public boolean checkAvailable(String connectionID)
	{
		// containsKey and get run under the same lock, so the sweep cannot remove the entry
		// between them. Each true result counts as a heartbeat that postpones the timeout.
		boolean available = false;
		synchronized(receiveModuleList) {
			available = receiveModuleList.containsKey(connectionID);
			if (available) {
				ReceiveInfo receiveInfo = receiveModuleList.get(connectionID);
				receiveInfo.updateLastTime();
			}		
		}
		return available;
	}
	
	/** 
	 * タイマータスクの開始
	 */
	private void startTask()
	{
		final String LOG_SUBTITLE = "startTask";
		
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		// The polling interval is in seconds and defaults to 300. A zero or negative setting falls
		// back to 300 below.
		int receive_polling = SJcEnvUty.getProperty2int("SN_SESSION_RECEIVE_POLLING", 300);
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "SN_SESSION_RECEIVE_POLLING:" + receive_polling);
		if (receive_polling <= 0) {
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "SN_SESSION_RECEIVE_POLLING:" + receive_polling + " changed default.");
			receive_polling = 300;
		}
		// Converts seconds to milliseconds for Timer, for example 300 becomes 300000.
		long pollingPeriod = receive_polling *1000;
		chkTimer = new Timer();
		ChkReceiveTask chkTimeTask = new ChkReceiveTask();
		// The first sweep runs one full period after start, then repeats with fixed delay: with
		// the default, at 300 s, 600 s and so on.
		chkTimer.schedule(chkTimeTask, pollingPeriod, pollingPeriod);
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}
	
	/** 
	 * 終了処理
	 */
	public void finish()
	{
		final String LOG_SUBTITLE = "finish";
		
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		if (chkTimer != null) {
			// Cancelling stops future sweeps but leaves the registered modules in the map. Nulling
			// the field makes a second finish call skip the cancel.
			chkTimer.cancel();
			chkTimer = null;
		}
		SJsessionEventManager.finish();
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}
	
	/** エントリーモジュールの稼働状態確認タスク */
	private class ChkReceiveTask extends TimerTask
	{
		public ChkReceiveTask()
		{
		}
		
		/** 
		 * タイマータスク処理
		 */
		public void run()
		{
			final String LOG_SUBTITLE = "ChkReceiveTask";
			
			SJcLoggerInterface logger = SJsessionServerUty.getLogger();
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
			
			// The lock is held for the whole sweep, including the remote getKeepTime calls.
			// Registrations, lookups and availability checks therefore wait until the sweep ends.
			synchronized(receiveModuleList) {
				Iterator<String> itKey = receiveModuleList.keySet().iterator();
				while (itKey.hasNext()) {
					String connectionID = itKey.next();
					
					ReceiveInfo receiveInfo = receiveModuleList.get(connectionID);
					SJsessionReceiveServerInterface receiver = receiveInfo.getReceiver();
					
					// KeepTimeを取得する
					long keepTime = -1;
					try {
						// The module reports its keep time in seconds. A RemoteException leaves
						// keepTime at -1, so that entry is skipped and kept, just as when the
						// module itself returns -1.
						keepTime = receiver.getKeepTime();
					} catch (RemoteException ex) {
						logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "getKeepTime RemoteException.");
					}
					if (keepTime == -1) {
						continue;
					} else {
						// Converts seconds to milliseconds to compare with the elapsed system
						// time, for example 60 becomes 60000.
						keepTime = keepTime * 1000;
					}
					
					// 最終時刻を取得
					long	lastTime = receiveInfo.getLastTime(),
							nowTime = SJsessionServerUty.getSystemTime();
			
					// 経過時間過ぎ
					if (!((nowTime - lastTime) <= keepTime) || (nowTime - lastTime) < 0) {
						// The enclosing test times out an entry when idle time exceeds keepTime.
						// For example, a last check 70000 ms ago against a keepTime of 60000 times
						// out. It also times out when the difference is negative because the time
						// value went backwards; that case is logged and then handled as a timeout.
						if ((nowTime - lastTime) < 0) {
							logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "System progress time went around. nowTime:" + nowTime + " lastTime:" + lastTime);
						}
						
						logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Receive Module Timeout. Connection ID:" + connectionID + " Receive Module:" + receiver.getClass().getSimpleName());
						// Event Handlerを停止する。
						try {
							// The handler is stopped only if one exists, and an SJcException is
							// ignored so the entry is still removed. Removal goes through the
							// iterator so the key-set iteration can continue.
							if (SJsessionEventManager.isExistsHandler(connectionID)) {
								SJsessionEventManager.stopHandler(connectionID);
							}
						} catch (SJcException ex) { }

						// Receive Moduleの管理から削除
						itKey.remove();
					}
				}
			}
			
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		}
	}
	
	/** エントリーモジュール情報クラス */
	private class ReceiveInfo
	{
		/** モジュールオブジェクト */
		private SJsessionReceiveServerInterface receiver = null;
		
		/**　最終更新時刻 */
		private long lastTime = 0;

		/** 
		 * コンストラクタ
		 */
		public ReceiveInfo()
		{
			// lastTime uses the same SJsessionServerUty clock as the sweep, so their difference is
			// measured consistently.
			lastTime = SJsessionServerUty.getSystemTime();
		}
		
		/** 
		 * オブジェクト設定
		 */
		public void setReceiver(SJsessionReceiveServerInterface _receiver)
		{
			receiver = _receiver;
		}
		
		/** 
		 * オブジェクト取得
		 */
		public SJsessionReceiveServerInterface getReceiver()
		{
			return receiver;
		}
		
		/** 
		 * 最終時刻更新
		 */
		public void updateLastTime()
		{
			// Called from checkAvailable while the map lock is held. In addReceiveModule it runs
			// before the entry is inserted.
			lastTime = SJsessionServerUty.getSystemTime();
		}
		
		/** 
		 * 最終時刻取得
		 */
		public long getLastTime()
		{
			return lastTime;
		}
	}
}
