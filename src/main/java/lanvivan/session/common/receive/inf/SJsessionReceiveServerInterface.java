package lanvivan.session.common.receive.inf;

import java.rmi.RemoteException;

import lanvivan.session.common.exception.SJsessionException;

/**
 * Request処理部のサーバー側インターフェース
 */
public interface SJsessionReceiveServerInterface extends SJsessionReceiveInterface
{
	/** 初期化処理 */
	public void initialize() throws RemoteException, SJsessionException;

	/** ConnectionIDを引き渡す */
	public String getConnectionID() throws RemoteException;

	/** KeepTimeを引き渡す */
	public long getKeepTime() throws RemoteException;
}
