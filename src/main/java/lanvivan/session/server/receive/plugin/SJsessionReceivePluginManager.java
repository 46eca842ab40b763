/*
 * Loads the receive plugin file into a static map keyed by each item's key and answers lookups
 * from it. registReceiveModulePlugins builds the path from SN_SESSION_RECEIVE_PLUGIN and the
 * receive folder, then parses it with SJsessionReceivePluginList. It keeps only entries of the
 * expected type that have both a name and a class. getPluginItem falls back to the default plugin
 * key, and both lookups need registration to have run first because the map is null until then.
 */
package lanvivan.session.server.receive.plugin;

import java.util.HashMap;
import java.util.ListIterator;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;
import lanvivan.sn2.com.utility.SJcFileUty;

/**
 * Session Server側　モジュールPlugin情報管理クラス
 */
public class SJsessionReceivePluginManager
{
	private final static String LOG_FUNCTION = "SessionServer";
	private final static String LOG_TITLE = SJsessionReceivePluginManager.class.getSimpleName();
	private static SJcLoggerInterface logger = SJsessionServerUty.getLogger();
	
	/** モジュールPlugin情報 */
	private static HashMap<String, SJsessionReceivePluginItem> receiveModulePlugin;
	
	/** 
	 * モジュールPlugin情報読込
	 */
	public static void registReceiveModulePlugins()
	{
		final String LOG_SUBTITLE = "registReceiveModulePlugins";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		// A fresh map is built on each call, so reloading drops every item registered before.
		receiveModulePlugin = new HashMap<String, SJsessionReceivePluginItem>();
		
		String filePath = getFilePath();
		SJsessionReceivePluginList pluginList = new SJsessionReceivePluginList();
		pluginList.loadFile(filePath);
		
		ListIterator<?> iterator = pluginList.getPluginList().listIterator();
		
		while (iterator.hasNext()) {
			SJsessionReceivePluginItem item = null;
			
			try {
				// An entry of another item type is logged and skipped rather than stopping the
				// load.
				item = (SJsessionReceivePluginItem)iterator.next();
			} catch (ClassCastException cce) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Item class is invald.", cce);
				continue;
			}
			
			if (!checkPluginItem(item)) {
				continue;
			}
			
			String appID = item.getKey();
			// If two items share a key, the later one in the list replaces the earlier.
			receiveModulePlugin.put(appID, item);
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}
	
	/** 
	 * Plugin情報ファイルパスの取得
	 * 
	 * @return Plugin情報ファイルパス
	 */
	private static String getFilePath()
	{
		String fileName = SJcEnvUty.getProperty("SN_SESSION_RECEIVE_PLUGIN");
		String receivePath = SJsessionServerUty.getReceivePath();
		String filePath = SJcFileUty.concatFolderPath(receivePath, fileName);
		return filePath;
	}
	
	/** 
	 * 登録Plugin情報の正当性チェック
	 * 
	 * @return Plugin情報の正当性
	 */
	private static boolean checkPluginItem(SJsessionReceivePluginItem item)
	{
		final String LOG_SUBTITLE = "checkPluginItem";
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		if ((item == null) || (item.getName() == null) || (item.getClassName() == null)) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Plugin item is invald.");
			return false;
		}
		
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return true;
	}
	
	/** 
	 * 読み込んだプログラム毎の登録情報を取得
	 * 
	 * @param appID	アプリケーションID
	 * 
	 * @return プログラム毎の登録情報
	 */
	public static SJsessionReceivePluginItem getPluginItem(String appID)
	{
		SJsessionReceivePluginItem plugin = null;
		// For example, an unknown "appX" returns the item stored under the default key. The result
		// is null if that key is null or also absent.
		plugin = receiveModulePlugin.get(appID);
		if (plugin == null) {
			String defaultKey = SJsessionServerUty.getDefaultPluginKey();
			if (defaultKey != null) {
				plugin = receiveModulePlugin.get(defaultKey);
			}
		}
		
		return plugin;
	}
	
	/** 
	 * 読み込んだプログラム毎の登録情報MAPを取得
	 * 
	 * @return プログラム毎の登録情報MAP
	 */
	public static HashMap<String, SJsessionReceivePluginItem> getPluginMap()
	{
		// Returns the stored map itself, so a caller's changes affect later getPluginItem lookups.
		return receiveModulePlugin;
	}
	
}
