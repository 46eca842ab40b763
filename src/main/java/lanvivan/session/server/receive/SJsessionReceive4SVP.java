/*
 * Handles SVP logins by running the base login and then writing the result to disk. After a
 * successful login it copies the result map and adds the password from the request. The copy is
 * encrypted and serialized, then saved as SVPLogin.dat under "tmp", relative to the working
 * directory. A failed save is only logged, so the caller still receives the login result.
 */
package lanvivan.session.server.receive;

import java.rmi.RemoteException;
import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionException;
import lanvivan.sn2.com.utility.SJcFileUty;
import lanvivan.sn2.com.utility.SJcSecureUty;

/**
 * 【SJsessionReceive4SVP】
 * このクラスはSVPからのリクエストを受け取るに派生クラスである。<br>
 * <br>
 * SN2のVPでLogin情報をファイルに保存する<br>
 * 「SVPLogin.dat」<br>
 */
public class SJsessionReceive4SVP extends SJsessionReceiveBase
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
	public SJsessionReceive4SVP(String appid) throws RemoteException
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
		// The file contents are built on a copy, so the password added for saving never appears in
		// the map returned to the caller.
		HashMap<String, Object> saveInfo = null;

		//Login処理本体をコールする
		try
		{
			// Any login failure is rethrown unchanged before the save block, so no file is written
			// for a rejected login.
			ret = super.login(info);
		}
		catch(SJsessionException ex)
		{
			//Baseと同じである
			throw ex;
		}

		//Login情報をファイルに保存する
		try
		{
			//***** メモリ情報を渡すのでCopy情報を渡す *****
			saveInfo = new HashMap<String, Object>(ret);

			//***** [*1]SVPは毎回Login情報とPasswordを渡す *****
			saveInfo.put("AUTHENTICATION_PASSWORD", info.get("AUTHENTICATION_PASSWORD"));

			//***** 暗号化してByte情報に変換 *****
			byte[] loginBin = SJcSecureUty.encryptSerialize(saveInfo);

			//***** ファイルに保存 *****
			//（SVPはCurrent Directory決め打ちで動作させる）
			SJcFileUty.saveBinary("tmp", "SVPLogin.dat", loginBin, 0);

		}catch(Exception ex){
			//保存はできていなくても問題ないので無視する（エラーログのみ出力）
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "save info error.", ex);
		}

		// Reached whether or not the save succeeded, because every save error is caught and logged
		// above.
		logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");

		// This is the base login result, without the password that was stored in the file.
		return ret;
	}

}
