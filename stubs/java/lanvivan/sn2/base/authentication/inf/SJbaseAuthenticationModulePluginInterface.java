// Stand-in for the SN2 sign-in service (lanvivan.sn2.base.authentication), which is not rebuilt.
package lanvivan.sn2.base.authentication.inf;

/**
 * An authentication module: checks a user ID and password.
 */
public interface SJbaseAuthenticationModulePluginInterface {

	/**
	 * @return 0 when accepted
	 */
	public int authentication(String userID, String password);
}
