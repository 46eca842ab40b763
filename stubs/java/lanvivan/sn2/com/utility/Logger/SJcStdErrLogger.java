// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: a logger writing to standard error.
package lanvivan.sn2.com.utility.Logger;

import java.time.LocalDateTime;

import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Writes a line per call to standard error: time, level, function, title, subtitle, message,
 * and the stack trace if any.
 */
public class SJcStdErrLogger implements SJcLoggerInterface {

	public void trace(String function, String title, String subtitle, String message) {
		write("TRACE", function, title, subtitle, message, null);
	}

	public void info(String function, String title, String subtitle, String message) {
		write("INFO", function, title, subtitle, message, null);
	}

	public void warn(String function, String title, String subtitle, String message) {
		write("WARN", function, title, subtitle, message, null);
	}

	public void error(String function, String title, String subtitle, String message) {
		write("ERROR", function, title, subtitle, message, null);
	}

	public void error(String function, String title, String subtitle, String message, Throwable t) {
		write("ERROR", function, title, subtitle, message, t);
	}

	private synchronized void write(String level, String function, String title, String subtitle, String message, Throwable t) {
		System.err.println(LocalDateTime.now() + " " + level + " [" + function + "] " + title + "." + subtitle + ": " + message);
		if (t != null) {
			t.printStackTrace();
		}
	}
}
