// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: the logger interface.
package lanvivan.sn2.com.utility.Logger.inf;

/**
 * Logger of the SN2 library: one line per call, by function, title and subtitle.
 */
public interface SJcLoggerInterface {

	public void trace(String function, String title, String subtitle, String message);

	public void info(String function, String title, String subtitle, String message);

	public void warn(String function, String title, String subtitle, String message);

	public void error(String function, String title, String subtitle, String message);

	public void error(String function, String title, String subtitle, String message, Throwable t);
}
