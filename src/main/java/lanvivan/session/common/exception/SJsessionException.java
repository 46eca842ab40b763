/*
 * Base exception for the session feature; it only passes a message code to SJcException.
 */
package lanvivan.session.common.exception;

import lanvivan.sn2.com.SJcException;

/**
 * Session機能の例外
 */
public class SJsessionException extends SJcException
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param code メッセージコード
	 */
	public SJsessionException(String code)
	{
		super(code);
	}
}
