/*
 * Holds the settings of one login-process plugin entry beyond the base plugin item. These are the
 * accepted authentication names, whether session info is inserted into the store, and the
 * re-authentication time and delay. Both numeric values default to -1, and the list parser
 * replaces them only with a positive configured number.
 */
package lanvivan.session.server.process.plugin;

import lanvivan.sn2.com.plugin.SJcPluginItem;


public class SJsessionProcessPluginItem extends SJcPluginItem {
	
	private String[] authname = null;
	private boolean insert_flg = false;
	private int reauth_time = -1;
	private int reauth_delay = -1;

	public String[] getAuthName() {
		return authname;
	}

	public void setAuthName(String[] authname) {
		this.authname = authname;
	}

	public boolean getInsertFlg() {
		return insert_flg;
	}

	public void setInsertFlg(boolean insert_flg) {
		this.insert_flg = insert_flg;
	}

	public int getReAuthTime() {
		return reauth_time;
	}

	public void setReAuthTime(int reauth_time) {
		this.reauth_time = reauth_time;
	}

	public int getReAuthDelay() {
		return reauth_delay;
	}

	public void setReAuthDelay(int reauth_delay) {
		this.reauth_delay = reauth_delay;
	}

}
