// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: file helpers.
package lanvivan.sn2.com.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File path and file writing helpers.
 */
public class SJcFileUty {

	public static String concatFolderPath(String folder, String file) {
		return new File(folder, file).getPath();
	}

	public static void saveBinary(String folder, String file, byte[] data, int offset) throws IOException {
		new File(folder).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, file))) {
			out.write(data, offset, data.length - offset);
		}
	}
}
