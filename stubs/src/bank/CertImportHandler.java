/*
 * Part of the stand-in for the bank's web server (see BankServer): the certificate download pages of the
 * certificate manager's import (the app's ImportCertURLs). For a reference number listed in
 * stubs/data/certimport.properties it issues, with the openssl command, a certificate for that customer
 * signed by a CA key it makes at the first request, and its private key:
 *   GET /CertMgmt/GetCertificate101.jsp?RefNum=N   the certificate (DER)
 *   GET /CertMgmt/GetCertificate201.jsp?RefNum=N   the private key as PKCS#8 EncryptedPrivateKeyInfo (DER),
 *                                                  encrypted with the password the data file gives
 * An unknown reference number gets 404. The files live in a temporary directory for the process.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class CertImportHandler implements HttpHandler {

	private File dir;
	private final AtomicInteger serial = new AtomicInteger(1000);

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> fields = Forms.fields(ex, "UTF-8");
			Properties data = BankServer.data("certimport.properties");
			String ref = fields.get("RefNum");
			String entry = ref == null ? null : data.getProperty("ref." + ref);
			boolean cert = path.endsWith("/GetCertificate101.jsp");
			if (entry == null || !(cert || path.endsWith("/GetCertificate201.jsp"))) {
				Forms.send(ex, 404, "text/plain", ("no certificate for " + path + " " + ref).getBytes("UTF-8"));
				return;
			}
			File user = issue(data, ref.replaceAll("[^0-9A-Za-z-]", "_"), entry.split(",", 2));
			Forms.send(ex, 200, "application/octet-stream",
					Files.readAllBytes(new File(user, cert ? "cert.der" : "key.p8").toPath()));
		} catch (IOException e) {
			Forms.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The directory with the certificate and encrypted key of a reference number, issued on first use. */
	private synchronized File issue(Properties data, String ref, String[] entry) throws IOException {
		if (dir == null) {
			dir = Files.createTempDirectory("certimport").toFile();
			openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
					"-subj", data.getProperty("ca.subject"), "-days", "3650");
		}
		File user = new File(dir, ref);
		if (!new File(user, "key.p8").exists()) {
			user.mkdirs();
			String ca = dir.getAbsolutePath() + File.separator;
			openssl(user, "req", "-newkey", "rsa:2048", "-nodes", "-keyout", "user.key", "-out", "user.csr",
					"-subj", data.getProperty("user.subject.prefix") + "/CN=" + entry[0]);
			openssl(user, "x509", "-req", "-in", "user.csr", "-CA", ca + "ca.pem", "-CAkey", ca + "ca.key",
					"-set_serial", String.valueOf(serial.incrementAndGet()), "-days", data.getProperty("days", "365"),
					"-outform", "DER", "-out", "cert.der");
			openssl(user, "pkcs8", "-topk8", "-in", "user.key", "-v1", "PBE-SHA1-3DES", "-passout", "pass:" + entry[1],
					"-outform", "DER", "-out", "key.p8");
		}
		return user;
	}

	private static void openssl(File cwd, String... args) throws IOException {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "openssl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		try {
			if (p.waitFor() != 0)
				throw new IOException("openssl " + args[0] + " failed: " + new String(out, "UTF-8"));
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
