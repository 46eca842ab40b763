/*
 * Turns a process plugin properties file into SJsessionProcessPluginItem objects.
 * getAdditionalSuffixKeys tells the base list which extra per-entry suffixes to collect. getItem
 * then builds one item from an entry's suffix-to-value attributes, converting the text values into
 * typed settings.
 */
package lanvivan.session.server.process.plugin;

import java.util.HashMap;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.plugin.SJcPluginItem;
import lanvivan.sn2.com.plugin.SJcPluginList;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;


public class SJsessionProcessPluginList extends SJcPluginList {

	private static final String LOG_FUNCTION = "SessionServer";
	private final String LOG_TITLE = this.getClass().getSimpleName();
	private SJcLoggerInterface logger = SJsessionServerUty.getLogger();

	private static final String KEY_PROCESSLIST_AUTHNAME_SUFFIX = ".authname";
	private static final String KEY_PROCESSLIST_INSERTFLG_SUFFIX = ".insert_flg";
	private static final String KEY_PROCESSLIST_REAUTHTIME_SUFFIX = ".reauth_time";
	private static final String KEY_PROCESSLIST_REAUTHDELAY_SUFFIX = ".reauth_delay";
	
	@Override
	protected String[] getAdditionalSuffixKeys() {
		return new String[]{
				KEY_PROCESSLIST_AUTHNAME_SUFFIX,
				KEY_PROCESSLIST_INSERTFLG_SUFFIX,
				KEY_PROCESSLIST_REAUTHTIME_SUFFIX,
				KEY_PROCESSLIST_REAUTHDELAY_SUFFIX
		};
	}

	@Override
	protected SJcPluginItem getItem(String name, HashMap<String, String> attributes) {
		String LOG_SUBTITLE = "getItem";
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. - name:" + name);
		SJsessionProcessPluginItem item = new SJsessionProcessPluginItem();

		String itemName = attributes.get(".name");
		item.setName(itemName);

		String className = attributes.get(".class");
		item.setClassName(className);
		
		String authname = attributes.get(KEY_PROCESSLIST_AUTHNAME_SUFFIX);
		if (null != authname){
			// Splits on commas and trims each part, so "pwd, ldap" becomes ["pwd", "ldap"]. With
			// no authname key, the names stay null, and the plugin manager rejects such an item.
			String[] t_authNames = authname.split(",");
			String[] authNames = new String[t_authNames.length];
			for (int i = 0; i < t_authNames.length; i++) {
				authNames[i] = t_authNames[i].trim();
			}
			item.setAuthName(authNames);
		}

		String insert_flg = attributes.get(KEY_PROCESSLIST_INSERTFLG_SUFFIX);
		// Boolean.valueOf gives true only for "true" in any letter case. A missing value or any
		// other text gives false.
		item.setInsertFlg(Boolean.valueOf(insert_flg));

		String reauth_time = attributes.get(KEY_PROCESSLIST_REAUTHTIME_SUFFIX);
		// parseInt(null) also throws NumberFormatException, so a missing key ends in the catch. A
		// zero or negative number keeps -1 as well: "30" sets 30, while "0" leaves -1.
		try {
			int iReauth_time = Integer.parseInt(reauth_time);
			if(iReauth_time > 0) {
				item.setReAuthTime(iReauth_time);
			}
		} catch (NumberFormatException ex) {
			// missing or invalid: keep the default
		}

		// Same rules as reauth_time: only a positive parsed number replaces the -1 default.
		String reauth_delay = attributes.get(KEY_PROCESSLIST_REAUTHDELAY_SUFFIX);
		try {
			int iReauth_delay = Integer.parseInt(reauth_delay);
			if(iReauth_delay > 0) {
				item.setReAuthDelay(iReauth_delay);
			}
		} catch (NumberFormatException ex) {
			// missing or invalid: keep the default
		}
		
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		return item;
	}

}
