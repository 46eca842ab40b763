// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: encryption.
// The key below is this stand-in's own, not the SN2 library's.
package lanvivan.sn2.com.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serializes an object and encrypts it with AES.
 */
public class SJcSecureUty {

	private static final String KEY_SOURCE = "lanvivan.sn2.com.utility.SJcSecureUty";

	public static byte[] encryptSerialize(Object obj) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		return cipher.doFinal(bytes.toByteArray());
	}
}
