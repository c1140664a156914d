package com.lordara.pkix.cmp.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

/**
 * Loads and saves the key store of the CMP client.
 * <p>
 * The one-argument forms use the file and password of the last two-argument call, or else the
 * file named by the system property <code>cmp.keystore</code> (default <code>keystore</code>) with
 * the password of <code>cmp.keystore.password</code> (default empty). A relative file name is taken
 * in the folder of the system property <code>cmp.dir</code> (default: the working directory).
 */
public class KeyStoreUtil {

	private static String lastFile;
	private static char[] lastPassword;

	public static void init(KeyStore ks) throws Exception {
		init(ks, fileName(), password());
	}

	/**
	 * Loads the key store from the file, or makes it empty if the file does not exist yet.
	 */
	public static void init(KeyStore ks, String file, char[] pw) throws Exception {
		// Remembered so that a later one-argument store writes back to the same file with the same
		// password.
		lastFile = file;
		lastPassword = pw;
		File f = resolve(file);
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				ks.load(fis, pw);
			} finally {
				fis.close();
			}
		} else {
			// A KeyStore must be loaded before use; a null stream gives an empty store on a first
			// run.
			ks.load(null, pw);
		}
	}

	public static void store(KeyStore ks) throws Exception {
		store(ks, fileName(), password());
	}

	public static void store(KeyStore ks, String file, char[] pw) throws Exception {
		lastFile = file;
		lastPassword = pw;
		// An existing file is overwritten.
		FileOutputStream fos = new FileOutputStream(resolve(file));
		try {
			ks.store(fos, pw);
		} finally {
			fos.close();
		}
	}

	private static String fileName() {
		return (lastFile != null) ? lastFile : System.getProperty("cmp.keystore", "keystore");
	}

	private static char[] password() {
		return (lastPassword != null) ? lastPassword
				: System.getProperty("cmp.keystore.password", "").toCharArray();
	}

	private static File resolve(String file) {
		File f = new File(file);
		// With cmp.dir "conf", the relative name "keystore" becomes conf/keystore.
		return f.isAbsolute() ? f : new File(System.getProperty("cmp.dir", "."), file);
	}
}
