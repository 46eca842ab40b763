package lanvivan.session.common.remote.inf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;

/**
 * Sessionサーバーの窓口（RMIレジストリに登録される）
 */
public interface SJsessionRemoteInterface extends Remote
{
	/** 接続クライアントに対してRequest処理部を一つ提供する(VERSION/APPLICATIONID) */
	@SuppressWarnings("rawtypes")
	public SJsessionReceiveInterface getSessionReceiver(HashMap info) throws RemoteException, SJsessionException;

	/** 保管済みのRequest処理部を提供する(VERSION/CONNECTIONID) */
	@SuppressWarnings("rawtypes")
	public SJsessionReceiveInterface getSessionReceiverByConID(HashMap info) throws RemoteException, SJsessionException;

	/** 接続確認 */
	public void checkConnect() throws RemoteException;
}
