package lanvivan.session.common.exception;

/**
 * パラメータエラー
 */
public class SJsessionParameterException extends SJsessionException
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param code メッセージコード
	 */
	public SJsessionParameterException(String code)
	{
		super(code);
	}
}
