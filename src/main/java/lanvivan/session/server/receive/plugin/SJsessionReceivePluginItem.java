/*
 * Adds the per-application receive settings to SJcPluginItem. Unset integers stay at -1 and unset
 * flags at false, because SJsessionReceivePluginList only calls a setter when the value parses.
 */
package lanvivan.session.server.receive.plugin;

import lanvivan.sn2.com.plugin.SJcPluginItem;

/**
 * Session Server側　モジュールPlugin情報クラス
 */
public class SJsessionReceivePluginItem extends SJcPluginItem {
	/** 各アプリ毎のConnection ID 最小値 */
	private int connection_id_min = -1;
	/**
	 * Both connection ID bounds keep -1 unless the plugin file supplies a parseable integer, and
	 * negative values are accepted as given.
	 */
	public int	getConnectionIDmin()				{ return connection_id_min; }
	public void setConnectionIDmin(int value)			{ connection_id_min = value; }
	
	/** 各アプリ毎のConnection ID 最大値 */
	private int connection_id_max = -1;
	public int	getConnectionIDmax()				{ return connection_id_max; }
	public void setConnectionIDmax(int value)			{ connection_id_max = value; }
	
	/** 各アプリ毎のPolling Time */
	private int polling_time = -1;
	/**
	 * Stays -1 unless the file gives a positive integer, because zero and negative values are
	 * never set.
	 */
	public int	getPollingTime()				{ return polling_time; }
	public void setPollingTime(int value)			{ polling_time = value; }
	
	/** 各アプリ毎のSession Timeout */
	private int session_timeout = -1;
	public int	getSessionTimeout()				{ return session_timeout; }
	public void setSessionTimeout(int value)			{ session_timeout = value; }
	
	/** 各アプリ毎のKeepTime取得 */
	private boolean receiver_keepflg = false;
	/**
	 * True only when the file's value reads as "true" in any letter case.
	 */
	public boolean getReceiverKeepflg()					{ return receiver_keepflg; }
	public void setReceiverKeepflg(boolean value)		{ receiver_keepflg = value; }

	/** 各アプリ毎のKeepTime */
	private int receiver_keeptime = -1;
	public int	getReceiverKeepTime()				{ return receiver_keeptime; }
	public void setReceiverKeepTime(int value)		{ receiver_keeptime = value; }
	
	/** 各アプリ毎の更新イベント通知対象設定 */
	private boolean notify_flg = false;
	public boolean getNotifyFlg()					{ return notify_flg; }
	public void setNotifyFlg(boolean value)			{ notify_flg = value; }
}
