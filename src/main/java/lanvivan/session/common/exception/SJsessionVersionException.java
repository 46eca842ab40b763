package lanvivan.session.common.exception;

/**
 * バージョンエラー
 */
public class SJsessionVersionException extends SJsessionException
{
	//シリアルバージョンUID
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param code メッセージコード
	 */
	public SJsessionVersionException(String code)
	{
		super(code);
	}
}
