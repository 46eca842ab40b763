/*
 * Keeps a static registry of process plugin items for each application ID, keyed by login type.
 * The items are loaded from the file appid + ".properties" in the process path.
 * registProcessModulePlugins fills one application's map. It skips items of the wrong class and
 * items that lack a name, class or authentication names. getPluginItem reads the registry and
 * falls back to the entry stored under the default plugin key.
 */
package lanvivan.session.server.process.plugin;

import java.util.HashMap;
import java.util.ListIterator;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;


public class SJsessionProcessPluginManager {

	private static final String LOG_FUNCTION = "SessionServer";
	private static final String LOG_TITLE = SJsessionProcessPluginManager.class.getSimpleName();
	private static SJcLoggerInterface logger = SJsessionServerUty.getLogger();
	
	/**
	 * Outer key is the application ID. Inner key is the login type returned by item.getKey().
	 */
	private static HashMap<String,HashMap<String,SJsessionProcessPluginItem>> processModulePlugin = new HashMap<>();

	public static void registProcessModulePlugins(String appid){
		String LOG_SUBTITLE = "registProcessModulePlugins";
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		
		String filePath = getFilePath(appid);

		SJsessionProcessPluginList pluginList = new SJsessionProcessPluginList();
		pluginList.loadFile(filePath);
		
		HashMap<String,SJsessionProcessPluginItem> processMap = new HashMap<>();
		ListIterator<?> iterator = pluginList.getPluginList().listIterator();
		while(iterator.hasNext()){
			SJsessionProcessPluginItem item = null;
			try {
				item = (SJsessionProcessPluginItem)iterator.next();
			} catch (ClassCastException cce) {
				logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Item class is invald.", cce);
				continue;
			}

			if(!checkPluginItem(item)) {
				continue;
			}
			
			String loginType = item.getKey();

			// If two valid items share a login type, the later one replaces the earlier.
			processMap.put(loginType, item);
		}
		
		// The map is stored only when at least one item is valid. An application with no valid
		// items keeps any map registered for it before.
		if(0 < processMap.size()){

			processModulePlugin.put(appid, processMap);
		}else{
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Not found plugin info. -appid:" + appid);
		}
		
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	private static String getFilePath(String appid){
		
		String fileName = appid + ".properties";
		
		String processPath = SJsessionServerUty.getProcessPath();
		
		// The process path is joined with no added separator: processPath "p/" and appid "app"
		// give "p/app.properties".
		String filePath = processPath + fileName;
		
		return filePath;
	}

	private static boolean checkPluginItem(SJsessionProcessPluginItem item) {
		String LOG_SUBTITLE = "checkPluginItem";
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// The authentication-name check relies on getItem leaving the names null when the authname
		// key is missing.
		if(null == item || item.getName() == null || item.getClassName() == null || item.getAuthName() == null) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Plugin item is invald.");
			return false;
		}

		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return true;
	}
	public static HashMap<String, SJsessionProcessPluginItem> getPluginItemMap(String appID) {
		// Returns null for an application that was never registered or had no valid items.
		HashMap<String, SJsessionProcessPluginItem> map = processModulePlugin.get(appID);
		return map;
	}

	public static SJsessionProcessPluginItem getPluginItem(String appID, String loginType) {
		SJsessionProcessPluginItem item = null;

		String defaultKey = SJsessionServerUty.getDefaultPluginKey();

		HashMap<String, SJsessionProcessPluginItem> map = processModulePlugin.get(appID);
		if(map != null) {
			item = map.get(loginType);
		}
		// Fallback: when the application or login type has no item, the map registered under the
		// default key is used. In that map, the item whose login type is also the default key is
		// returned. With no default key, or no match, the result is null.
		if(item == null && defaultKey != null) {
			map = processModulePlugin.get(defaultKey);
			if(map != null) {
				item = map.get(defaultKey);
			}
		}
		return item;
	}

}
