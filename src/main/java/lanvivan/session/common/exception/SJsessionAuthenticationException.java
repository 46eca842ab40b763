package lanvivan.session.common.exception;

/**
 * 認証エラー
 */
public class SJsessionAuthenticationException extends SJsessionException
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param code メッセージコード
	 */
	public SJsessionAuthenticationException(String code)
	{
		super(code);
	}
}
