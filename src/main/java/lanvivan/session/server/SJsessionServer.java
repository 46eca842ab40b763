/*
 * Starts the session server: it loads the receive plugins, then the process plugins for each
 * application ID found among them, builds the store house and the receive module manager, and
 * publishes an SJsessionRemote in a new RMI registry. start must run before stop, because stop
 * uses the singletons and the registry field that start sets. main registers stop as a shutdown
 * hook only after start succeeds.
 */
package lanvivan.session.server;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import lanvivan.session.common.SJsessionDef;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginManager;
import lanvivan.session.server.receive.manager.SJsessionReceiveModuleManager;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginManager;
import lanvivan.session.server.remote.SJsessionRemote;
import lanvivan.session.server.store.SJsessionStoreHouse;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;

/**
 * 【SJsessionServer】
 * Sessionサーバーの起動クラス。<br>
 * Pluginを読み込み、StoreHouseとReceiveモジュール管理を作り、
 * RMIレジストリ(SN_SESSION_PORT)にSJsessionRemoteを登録する。
 */
public class SJsessionServer
{
	//ログファンクション
	private static final String LOG_FUNCTION = "SessionServer";
	//ログタイトル
	private static final String LOG_TITLE = SJsessionServer.class.getSimpleName();

	/** RMIレジストリ */
	private static Registry registry = null;

	/**
	 * 起動する。終了時(shutdown)に終了処理を行う。
	 * @param args 未使用
	 */
	public static void main(String[] args)
	{
		try
		{
			start();
		}
		catch(Exception ex)
		{
			//起動できない場合はタイマーを残さず終了する
			SJsessionServerUty.getLogger().error(LOG_FUNCTION, LOG_TITLE, "main", "server cannot be started.", ex);
			// The hook is not registered yet, so exiting here never runs stop on a half-built
			// server.
			System.exit(1);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(SJsessionServer::stop));
	}

	/**
	 * Sessionサーバーを開始する
	 * @throws Exception
	 */
	public static void start() throws Exception
	{
		String LOG_SUBTITLE = "start";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//Receive Pluginと、各アプリのProcess Pluginを読み込む
		SJsessionReceivePluginManager.registReceiveModulePlugins();
		// Keys of the receive plugin map serve as application IDs, so process plugins load only
		// for applications that have a receive plugin.
		for(String appID : SJsessionReceivePluginManager.getPluginMap().keySet())
		{
			SJsessionProcessPluginManager.registProcessModulePlugins(appID);
		}

		//StoreHouseとReceiveモジュール管理
		SJsessionStoreHouse.createInstance().initialize();
		SJsessionReceiveModuleManager.createInstance();

		//RMIレジストリに登録
		int port = SJcEnvUty.getProperty2int("SN_SESSION_PORT", Registry.REGISTRY_PORT);
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(SJsessionDef.REMOTE_NAME, new SJsessionRemote());

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End. port:" + port + " name:" + SJsessionDef.REMOTE_NAME);
	}

	/**
	 * Sessionサーバーを終了する
	 */
	public static void stop()
	{
		String LOG_SUBTITLE = "stop";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// Receive modules and the store house are finished before the registry is unexported.
		SJsessionReceiveModuleManager.getInstance().finish();
		SJsessionStoreHouse.getInstance().finish();
		try
		{
			// Forced unexport (true) closes the registry even with calls in progress; a failure is
			// only logged, so stop still reaches its end log.
			UnicastRemoteObject.unexportObject(registry, true);
		}
		catch(Exception ex)
		{
			logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "registry cannot be unexported.");
		}

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}
}
