package lanvivan.session.common.receive.inf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionException;

/**
 * Request処理部（クライアントが呼び出す）
 */
@SuppressWarnings("rawtypes")
public interface SJsessionReceiveInterface extends Remote
{
	/** リクエスト情報を取得する(CONNECTIONID/ALIVEPOLLINGPERIOD/NOTIFYFLAG) */
	public HashMap<String, Object> getReceiveInfo() throws RemoteException, SJsessionException;

	/** ログイン */
	public HashMap login(HashMap info) throws RemoteException, SJsessionException;

	/** ログアウト */
	public void logout(HashMap info) throws RemoteException, SJsessionException;

	/** 生存通知 */
	public HashMap alive_session(HashMap info) throws RemoteException, SJsessionException;

	/** ログインユーザリストを取得する */
	public HashMap getLoginUserList() throws RemoteException, SJsessionException;

	/** ResourceRoleの変更情報イベントを取得する */
	public HashMap changeNotify() throws RemoteException, SJsessionException;

	/** 再ログイン */
	public HashMap reLogin(HashMap info) throws RemoteException, SJsessionException;

	/** リクエスト受付可能かを返す */
	public boolean isAvailable() throws RemoteException, SJsessionException;

	/** Sessionを終了する */
	public void finish() throws RemoteException, SJsessionException;
}
