// Stand-in for the SN2 sign-in service (lanvivan.sn2.base.authentication), which is not rebuilt.
// Each authname is an account file <SN_AUTH_PATH>/<authname>.properties of userID=password lines,
// read afresh at each call.
package lanvivan.sn2.base.authentication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import lanvivan.sn2.base.authentication.inf.SJbaseAuthenticationModulePluginInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;
import lanvivan.sn2.com.utility.SJcFileUty;

/**
 * Checks a user against the account files of its authnames, in order.
 */
public class SJbaseAuthenticationSystem implements SJbaseAuthenticationModulePluginInterface {

	private String[] authNames = null;
	private String authName = null;

	public SJbaseAuthenticationSystem(String[] authNames) {
		this.authNames = authNames;
	}

	public int authentication(String userID, String password) {
		for (String name : authNames) {
			Properties accounts = new Properties();
			String path = SJcFileUty.concatFolderPath(SJcEnvUty.getProperty("SN_AUTH_PATH"), name + ".properties");
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				accounts.load(in);
			} catch (IOException ex) {
				continue;
			}
			if (password != null && password.equals(accounts.getProperty(userID))) {
				authName = name;
				return 0;
			}
		}
		return 1;
	}

	/**
	 * @return the authname whose account file accepted the user
	 */
	public String getAuthName() {
		return authName;
	}
}
