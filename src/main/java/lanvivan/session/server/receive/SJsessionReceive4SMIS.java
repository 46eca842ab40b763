/*
 * Handles SMIS login requests with a single-login rule, while every other operation comes from the
 * base receiver. The overriding login follows the base order: check parameters, then resolve the
 * process object for LOGINTYPE. It then clears every stored login for this application ID before
 * authenticating. Only after that does it return the authentication result.
 */
package lanvivan.session.server.receive;

import java.rmi.RemoteException;
import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.server.process.inf.SJsessionProcessInterface;

/**
 * 【SJsessionReceive4SMIS】
 * このクラスはSMISからのリクエストを受け取るに派生クラスである。<br>
 * <br>
 * <p>認証において、<br>
 * 以前の残骸処理を必ず行う（必ずSingleログイン形態を取る為）</p>
 */
public class SJsessionReceive4SMIS extends SJsessionReceiveBase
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
	public SJsessionReceive4SMIS(String appid) throws RemoteException
	{
		super(appid);
	}
	//▲[コンストラクタ]=====================

	/**
	 * ログイン処理を行う。<br>
	 * Authentication Process を内部で実行する。<br>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap login(HashMap info) throws RemoteException, SJsessionException
	{
		String LOG_SUBTITLE = "login";

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		//変数設定
		HashMap<String, Object> ret = null;

		//Parameterチェック
		if(!checkLoginParameter(info)){
			// Thrown before anything in the store changes, so a malformed request leaves existing
			// logins in place.
			throw new SJsessionParameterException("107001");
		}

		//***** 認証 *****
		//***** loginType情報を取り出す *****
		String loginType = (String)info.get("LOGINTYPE");

		//***** 処理インスタンスの取得 *****
		SJsessionProcessInterface process = getProcessObj(loginType);

		//ここだけの追加（再Login時のRomove処理）
		//SMISは1Loginに対象Userで1Loginのみ
		try
		{
			// Runs only after getProcessObj succeeds, so an unknown or broken login type fails
			// before anything is removed. The call takes only appID, so the removal covers the
			// whole application rather than one user. A store failure becomes the generic
			// authentication error "107000", and the original exception is not passed on.
			storeHouse.removeLoginInfoAll(appID);
		}
		catch(SJsessionException ex)
		{
			//認証例外（登録もしくは削除でExceptionの可能性あり）
			throw new SJsessionAuthenticationException("107000");
		}

		//***** 認証処理の結果を格納 *****
		ret = process.authentication(info);

		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		// The map is returned exactly as the process object produced it, with nothing added here.
		return ret;
	}

}
