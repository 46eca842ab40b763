package lanvivan.session.server.unique;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Reads and writes the ID management table file.
 * The caller holds the file lock (SJsessionFileLockUty).
 *
 */
public class SJsessionUniqueIDUtility {

	/** Log Function Name */
	private static final String LOG_FUNCTION	= "SessionServer";

	/** Log views name */
	private static final String LOG_TITLE	= SJsessionUniqueIDUtility.class.getSimpleName();

	/**
	 * Private constructor(This class can have only methods).
	 */
	private SJsessionUniqueIDUtility(){}

	/**
	 * Read the table.
	 * @return The table in the file, a new one when there is none.
	 * @throws SJsessionException This occurs when the file cannot be read.
	 */
	public static SJsessionUniqueIDInfo readFile() throws SJsessionException {
		final String LOG_SUBTITLE = "readFile";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		File file = new File(getFilePath());
		// With no file yet a fresh table is returned; nothing is written until writeFile.
		if(!file.exists()) {
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "New UniqueIDTable.");
			return new SJsessionUniqueIDInfo();
		}
		// Any failure, including a corrupt file or an object of another class, becomes an
		// SJsessionException and the file is left as is.
		try (FileInputStream fin = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fin)) {
			SJsessionUniqueIDInfo info = (SJsessionUniqueIDInfo)in.readObject();
			logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
			return info;
		}
		catch(Exception e) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be read.", e);
			throw new SJsessionException("107000");
		}
	}

	/**
	 * Write the table.
	 * @param info The table
	 * @throws SJsessionException This occurs when the file cannot be written.
	 */
	public static void writeFile(SJsessionUniqueIDInfo info) throws SJsessionException {
		final String LOG_SUBTITLE = "writeFile";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// FileOutputStream truncates the file, so the whole table replaces the old content.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFilePath()))) {
			out.writeObject(info);
		}
		catch(Exception e) {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "UniqueIDTable cannot be written.", e);
			throw new SJsessionException("107000");
		}
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	/**
	 * Create a path of the table file.
	 * @return Path of the table file.
	 */
	private static String getFilePath() {
		// The table lives directly in the session folder, so every server over the same
		// SN_SESSION_PATH shares it.
		return SJsessionServerUty.getSessionAbsolutePath() + "IDManager.dat";
	}
}
