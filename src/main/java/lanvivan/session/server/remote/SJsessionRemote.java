/*
 * Hands each remote client a request receiver object over RMI, either newly built for an
 * application ID or looked up by a connection ID from an earlier call. getSessionReceiver checks
 * the map's tags and client version, then getReceiveObj builds the receiver by reflection from the
 * class named by the application's plugin item. It initializes the receiver and, when the plugin's
 * keep flag is set, registers it in SJsessionReceiveModuleManager under the receiver's connection
 * ID. getSessionReceiverByConID later reads that shared registry, so only receivers stored by that
 * step (or by other callers of the manager) can be found there.
 */
package lanvivan.session.server.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import lanvivan.session.common.SJsessionDef;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.common.exception.SJsessionReceiveInstanceException;
import lanvivan.session.common.exception.SJsessionVersionException;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;
import lanvivan.session.common.receive.inf.SJsessionReceiveServerInterface;
import lanvivan.session.common.remote.inf.SJsessionRemoteInterface;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.receive.manager.SJsessionReceiveModuleManager;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginItem;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginManager;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcInstanceCreateUty;

public class SJsessionRemote extends UnicastRemoteObject implements SJsessionRemoteInterface
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1111111111113311111L;
	//ログファンクション
	private static final transient String LOG_FUNCTION = "SessionServer";
	//ログタイトル
	private final transient String LOG_TITLE = getClass().getSimpleName();

	//--------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------
	public SJsessionRemote() throws RemoteException
	{
	}

	//==========================================================================
	//	媒介メッソド
	//==========================================================================
	/**接続クライアントに対してRequest処理部を一つ提供する.
	 * @param info 業務系から渡される引数
	 *             ex.<br>
	 * info.put("VERSION", 1);		タグと値。一組のみ。
	 * info.put("APPLICATIONID", "SAMPLE");		 タグと値。一組のみ。*
	 * @return [Object] Requestパス部を担う<br>
	 * @throws SJsessionException
	 * **/
	public SJsessionReceiveInterface getSessionReceiver(HashMap info) throws RemoteException, SJsessionException
	{
		// Each public method builds its own logger context from LOG_FUNCTION, LOG_TITLE and this
		// subtitle, so log lines show which entry point produced them.
		String LOG_SUBTITLE = "getSessionReceiver";
		//ログ
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//パラメータチェック
		//タグ名,型,必須フラグ
		Object[][] check_item =
		{
			{"VERSION",Integer.class,true},
			{"APPLICATIONID",String.class,true}
		};
		// Both tags are required with the listed types, and any failure from checkParams becomes
		// SJsessionParameterException "107001"; this must run before checkVersion, which casts
		// VERSION to Integer and unboxes it, so a missing or non-Integer value would otherwise
		// raise a runtime exception instead.
		if(!SJsessionServerUty.checkParams(info, check_item)) throw new SJsessionParameterException("107001");

		//バージョンの確認
		if(!checkVersion(info)) throw new SJsessionVersionException("107001");

		//request receiverを作る
		String appID = (String)info.get("APPLICATIONID");
		// Throws SJsessionReceiveInstanceException "107003" when no plugin is configured for appID
		// or the instance cannot be built, so receive is non-null from here on.
		SJsessionReceiveServerInterface receive = getReceiveObj(appID);
		//初期化処理
		receive.initialize();

		//メモリにreceiverを保管し続けるか
		boolean keep_flg = SJsessionReceivePluginManager.getPluginItem(appID).getReceiverKeepflg();
		// The same plugin item lookup decides whether to keep the receiver; if the flag is false
		// the receiver is returned but never registered, so a later getSessionReceiverByConID with
		// its connection ID will fail with "107003".
		if(keep_flg)
		{//保管する場合
			//マネージャ
			SJsessionReceiveModuleManager receiveMgr = SJsessionReceiveModuleManager.getInstance();
			//connection ID
			String conID = receive.getConnectionID();
			//追加
			receiveMgr.addReceiveModule(conID, receive);
logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "add Receive Module. APP:"+appID+", Connection ID:"+conID);
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return receive;
	}

	/**
	 * クライアントからきたバージョンの確認
	 * @param info クライアントからきたパラメータ
	 * @return
	 */
	private boolean checkVersion(HashMap<String, Object> info)
	{
		// Assumes VERSION has already passed the type check done by both callers.
		String LOG_SUBTITLE = "checkVersion";
		//ログ
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//クライアントからきたバージョン
		Integer clientVer = (Integer)info.get("VERSION");

		//バージョンの確認 クライアントのほうが新しい場合、エラー
		if(clientVer > SJsessionDef.VERSION_VAL)
		{//バージョンエラー
			// Only a client newer than the server is rejected; for example, with VERSION_VAL at 2,
			// a client sending 3 returns false, while 1 or 2 return true.
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid version. client:"+clientVer+" server:"+SJsessionDef.VERSION_VAL);
			return false;
		}
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return true;
	}

	/**
	 * 対応するReceiver部を作る
	 * @return
	 * @throws SJsessionReceiveInstanceException
	 */
	private SJsessionReceiveServerInterface getReceiveObj(String appid) throws SJsessionReceiveInstanceException
	{
		String LOG_SUBTITLE = "getReceiveObj";
		//ログ
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//結果格納
		SJsessionReceiveServerInterface receive = null;
		//クラス名を取得
		SJsessionReceivePluginItem item = SJsessionReceivePluginManager.getPluginItem(appid);
		// A missing plugin item means the application ID is not registered, reported with the same
		// code "107003" used for every construction failure here.
		if(item == null)
		{//インスタンスが取得できない
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "request receive plugin doesn't exist. appID:"+appid);
			throw new SJsessionReceiveInstanceException("107003");
		}
		String className = item.getClassName();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "receive className:"+className);

		//インスタンスを作る
		try{
			// The plugin class must have a constructor taking a single String, which receives the
			// application ID; a class that does not implement SJsessionReceiveServerInterface
			// fails the cast and is caught below.
			receive = (SJsessionReceiveServerInterface)SJcInstanceCreateUty.newInstance(className,new Class[]{String.class},new Object[]{appid});
		}
		catch(ClassCastException cce){
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "ClassCastException", cce);
			throw new SJsessionReceiveInstanceException("107003");
		}
		// A null from newInstance is also treated as a failed construction.
		if(receive == null)
		{//インスタンスが取得できない
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "request receiver cannot be created.");
			throw new SJsessionReceiveInstanceException("107003");
		}
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return receive;
	}

	/**接続クライアントが既存であることを確認し対応するRequest処理部を提供する
	 * 以下のパラメータを渡すこと<br>
	 * ex.<br>
	 * info.put("VERSION", 1);		タグと値。一組のみ。
	 * info.put("CONNECTIONID","2323480dsf094gf9345");		タグと値。一組のみ。
	 * @return [Object] Requestパス部を担う
	 * 本部は接続済みのクライアントへのみコール可能。
	 * @throws SJsessionException
	 * **/
	public SJsessionReceiveInterface getSessionReceiverByConID(HashMap info) throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "getSessionReceiverByConID";
		//ログ
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//パラメータチェック
		//タグ名,型,必須フラグ
		Object[][] check_item =
		{
			{"VERSION",Integer.class,true},
			{"CONNECTIONID",String.class,true}
		};
		if(!SJsessionServerUty.checkParams(info, check_item)) throw new SJsessionParameterException("107001");

		//バージョンの確認
		if(!checkVersion(info)) throw new SJsessionVersionException("107001");

		//受信したconnection ID
		String conID = (String)info.get("CONNECTIONID");

		//マネージャ
		SJsessionReceiveModuleManager receiveMgr = SJsessionReceiveModuleManager.getInstance();
		// Receivers stored by getSessionReceiver when the keep flag was set can be found here; no
		// version or application check ties the connection ID to the caller.
		SJsessionReceiveInterface result = receiveMgr.getReceiveModule(conID);
		if(result == null)
		{//指定のものが存在しない
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "No request receiver. ConnectionID:"+conID);
			throw new SJsessionReceiveInstanceException("107003");
		}
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. Connection ID:"+conID);
		return result;
	}

	/**接続確認.
	 * **/
	public void checkConnect(){}

}
