// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: settings.
package lanvivan.sn2.com.utility;

/**
 * Reads a setting: the Java system property of that name, else the environment variable, else null.
 */
public class SJcEnvUty {

	public static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			value = System.getenv(key);
		}
		return value;
	}

	public static int getProperty2int(String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(key).trim());
		} catch (RuntimeException ex) {
			return defaultValue;
		}
	}
}
