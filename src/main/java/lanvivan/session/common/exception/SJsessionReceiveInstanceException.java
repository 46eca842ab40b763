/*
 * Session exception subtype that carries only a message code, handed unchanged to
 * SJsessionException.
 */
package lanvivan.session.common.exception;

/**
 * 受信部(Receiver)の取得エラー
 */
public class SJsessionReceiveInstanceException extends SJsessionException
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param code メッセージコード
	 */
	public SJsessionReceiveInstanceException(String code)
	{
		super(code);
	}
}
