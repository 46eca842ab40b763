/*
 * Converts one plugin entry's settings, a map keyed by property suffix, into an
 * SJsessionReceivePluginItem. getAdditionalSuffixKeys names the seven extra suffixes this list
 * recognizes, and getItem reads exactly those keys plus .name and .class. Numeric values that are
 * missing or unparseable leave the item's default of -1, and flags default to false.
 */
package lanvivan.session.server.receive.plugin;

import java.util.HashMap;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.plugin.SJcPluginItem;
import lanvivan.sn2.com.plugin.SJcPluginList;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Session Server側　モジュールPlugin情報読込クラス
 */
public class SJsessionReceivePluginList extends SJcPluginList 
{
	private final static String LOG_FUNCTION = "SessionServer";
	private final String LOG_TITLE = this.getClass().getSimpleName();
	/**
	 * The logger is fetched once when the list is constructed and reused for every getItem call.
	 */
	private SJcLoggerInterface logger = SJsessionServerUty.getLogger();
	
	
	/** 各アプリ毎のConnection ID 最小値 */
	private final static String KEY_RECEIVELIST_CONID_MIN_SUFFIX			= ".connection_id_min";
	
	/** 各アプリ毎のConnection ID 最大値 */
	private final static String KEY_RECEIVELIST_CONID_MAX_SUFFIX			= ".connection_id_max";
	
	/** 各アプリ毎のPolling Time */
	private final static String KEY_RECEIVELIST_POLLINGTIME_SUFFIX			= ".polling_time";

	/** 各アプリ毎のSession Timeout */
	private final static String KEY_RECEIVELIST_SESSIONTIMEOUT_SUFFIX		= ".session_timeout";

	/** 各アプリ毎のKeepTime取得　*/
	private final static String KEY_RECEIVELIST_RECEIVER_KEEPFLG_SUFFIX	= ".receiver_keepflg";

	/** 各アプリ毎のKeeptime */
	private final static String KEY_RECEIVELIST_RECEIVER_KEEPTIME_SUFFIX	= ".receiver_keeptime";

	/** 各アプリ毎の更新イベント通知対象設定 */
	private final static String KEY_RECEIVELIST_NOTIFYFLG_SUFFIX			=".notify_flg";

	
	protected String[] getAdditionalSuffixKeys()
	{
		// Each suffix here matches one key that getItem reads from the per-entry map.
		String[] suffixes = {
			KEY_RECEIVELIST_CONID_MIN_SUFFIX,
			KEY_RECEIVELIST_CONID_MAX_SUFFIX,
			KEY_RECEIVELIST_POLLINGTIME_SUFFIX,
			KEY_RECEIVELIST_SESSIONTIMEOUT_SUFFIX,
			KEY_RECEIVELIST_RECEIVER_KEEPFLG_SUFFIX,
			KEY_RECEIVELIST_RECEIVER_KEEPTIME_SUFFIX,
			KEY_RECEIVELIST_NOTIFYFLG_SUFFIX
		};

		return suffixes;
	}
	
	protected SJcPluginItem getItem(String name, HashMap<String, String> map)
	{
		final String LOG_SUBTITLE = "getItem";
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. - name:" + name);
		
		SJsessionReceivePluginItem item = new SJsessionReceivePluginItem();
		
		// Name and class are stored even when null. SJsessionReceivePluginManager.checkPluginItem
		// later discards items missing either one.
		String itemName = map.get(".name");
		item.setName(itemName);

		String className = map.get(".class");
		item.setClassName(className);

		//Connection ID 最小値
		String connection_id_min = map.get(KEY_RECEIVELIST_CONID_MIN_SUFFIX);
		try {
			// Integer.parseInt throws NumberFormatException for a null string too, so a missing
			// key also leaves the value at -1.
			int iConnection_id_min = Integer.parseInt(connection_id_min);
			item.setConnectionIDmin(iConnection_id_min);
		} catch (NumberFormatException ex) {
			 // 数値に変換できない場合はデフォルト値
		}
		
		//Connection ID 最大値
		String connection_id_max = map.get(KEY_RECEIVELIST_CONID_MAX_SUFFIX);
		try {
			int iConnection_id_max = Integer.parseInt(connection_id_max);
			item.setConnectionIDmax(iConnection_id_max);
		} catch (NumberFormatException ex) {
			  // 数値に変換できない場合はデフォルト値
		}
		
		//Polling Time
		String polling_time = map.get(KEY_RECEIVELIST_POLLINGTIME_SUFFIX);
		try {
			int iPolling_time = Integer.parseInt(polling_time);
			// Only positive polling times are kept: "30" sets 30, while "0" or "-5" leave -1. The
			// connection ID bounds, session timeout and keep time accept any integer.
			if (iPolling_time > 0) {
				item.setPollingTime(iPolling_time);
			}
		} catch (NumberFormatException ex) {
			 // 数値に変換できない場合はデフォルト値
		}
		
		//Session Timeout
		String session_timeout = map.get(KEY_RECEIVELIST_SESSIONTIMEOUT_SUFFIX);
		try {
			item.setSessionTimeout(Integer.parseInt(session_timeout));
		} catch (NumberFormatException ex) {
			  // 数値に変換できない場合はデフォルト値
		}
		
		// Regist KeepTime flag
		String receiver_keepflg = map.get(KEY_RECEIVELIST_RECEIVER_KEEPFLG_SUFFIX);
		// Boolean.valueOf gives true only for "true" ignoring case; null, "yes" or "1" all give
		// false.
		item.setReceiverKeepflg(Boolean.valueOf(receiver_keepflg));
		
		// KeepTime
		String receiver_keeptime = map.get(KEY_RECEIVELIST_RECEIVER_KEEPTIME_SUFFIX);
		try {
			// For example, "5" stores 5 and "abc" leaves -1.
			item.setReceiverKeepTime(Integer.parseInt(receiver_keeptime));
		} catch (NumberFormatException ex) {
			  // 数値に変換できない場合はデフォルト値
		}
		
		// Notify Flag
		String notify_flg = map.get(KEY_RECEIVELIST_NOTIFYFLG_SUFFIX);
		item.setNotifyFlg(Boolean.valueOf(notify_flg));
		
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		
		return item;
	}
}
