package lanvivan.session.server.receive;

import java.rmi.RemoteException;
import java.util.HashMap;

import lanvivan.session.server.common.SJsessionServerUty;

/**
 * 【SJsessionReceive4RM】
 * このクラスはRMからのリクエストを受け取るに派生クラスである。<br>
 */
public class SJsessionReceive4RM extends SJsessionReceiveBase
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
	public SJsessionReceive4RM(String appid) throws RemoteException
	{
		// Only the login parameter check differs from the base. Every other request is handled
		// unchanged.
		super(appid);
	}
	//▲[コンストラクタ]=====================

	//▼[checkLoginParameter]=====================
	/**
	 * ログインパラメータをチェックする。<br>
	 * @param info
	 * @return boolean チェック結果
	 */
	@Override
	protected boolean checkLoginParameter(HashMap<String, Object> info) throws RemoteException
	{
		// The base checks run first: the login keys, plus the relogin keys when RELOGIN_FLG is
		// true. If they fail, the RM-only keys are never looked at.
		boolean ret = false;

		//親のメソッドと同じ処理が必要になる
		ret = super.checkLoginParameter(info);

		//上流で通っていなければ何もせずに帰る
		if(ret == false)
		{
			return ret;
		}

		//パラメータチェック
		Object[][] check_item = {
				{"IDENTICAL_USERID",Integer.class, true},			//Session機能が認識しているUSERID(unique)
				{"GLOBALSESSIONID",String.class, false},				//APPIDを持ったGSID
		};
		// Adds IDENTICAL_USERID as an Integer and GLOBALSESSIONID as a String to what the base
		// already checked.
		if(!SJsessionServerUty.checkParams(info, check_item)){
			return false;
		}

		return true;
	}
	//▲[checkLoginParameter]=====================

}
