package com.lordara.pki.ocsp.util;

import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.spec.PBEKeySpec;

/**
 * Key loading for the OCSP client.
 */
public class PKIUtil {

	/**
	 * Reads a password-encrypted PKCS#8 file (DER) and returns its key as a key of the given
	 * algorithm (e.g. "RSA").
	 */
	public static PrivateKey loadPrivateKey(String path, char[] password, String alg) throws Exception {
		File f = new File(path);
		// The buffer is sized from the file length. read may return fewer bytes than asked, so the
		// loop repeats until the buffer is full or the stream ends.
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0)
					break;
				off += n;
			}
		} finally {
			in.close();
		}

		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(data);
		PrivateKey key = epki.decrypt(new PBEKeySpec(password));
		// The decrypted key is rebuilt through the KeyFactory for alg, so a key of another
		// algorithm fails here.
		return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
	}
}
