package lanvivan.session.common;

/**
 * Session機能の定義値
 */
public class SJsessionDef
{
	/** Sessionサーバーのバージョン */
	public static final int VERSION_VAL = 1;

	/** RMIレジストリに登録する名前 */
	public static final String REMOTE_NAME = "SJsessionRemote";
}
