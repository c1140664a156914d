package com.lordara.pkix.cmp.client.util;

import com.lordara.pkix.cmp.PKIMessage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the DER encoding of a PKIMessage to a file when the system property
 * <code>CMPCLIENT_DUMP</code> is <code>yes</code>. The file is made in the folder named by the
 * system property <code>cmp.dir</code> (default: the working directory).
 */
public class PKIMessageDump {

	public static void dumpFile(PKIMessage msg, String fileName) throws Exception {
		// Only the value "yes", in any case, turns dumping on; unset or any other value makes this
		// a no-op.
		if (!"yes".equalsIgnoreCase(System.getProperty("CMPCLIENT_DUMP"))) {
			return;
		}
		File file = new File(System.getProperty("cmp.dir", "."), fileName);
		// An existing dump of the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(msg.getEncoded());
		} finally {
			fos.close();
		}
	}
}
