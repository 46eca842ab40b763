package lanvivan.session.server.receive;

import java.rmi.RemoteException;

/**
 * 【SJsessionReceive4RMI】
 * このクラスはRMIからのリクエストを受け取るに派生クラスである。<br>
 */
public class SJsessionReceive4RMI extends SJsessionReceiveBase
{

	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;

	//---------------------------
	//
	//	for local class
	//
	//---------------------------
	//▼[コンストラクタ]=====================
	/**
	 * コンストラクタ
	 * @param	appid	APP_ID
	 * @throws RemoteException
	 */
	public SJsessionReceive4RMI(String appid) throws RemoteException
	{
		// Adds nothing of its own. Login, logout, polling and relogin all run unchanged from
		// SJsessionReceiveBase.
		super(appid);
	}
	//▲[コンストラクタ]=====================

}
