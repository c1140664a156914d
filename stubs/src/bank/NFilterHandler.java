/*
 * Part of the stand-in for the bank's web server (see BankServer): the server side of the secure keypad
 * (com.melvivio). It holds a key pair of the keypad's key agreement, made with the keypad's native library
 * (NSaferJNI, stubs/native) at the first request and kept in a temporary directory in the files that
 * com.melvivio.NFilter reads, and answers:
 *   GET /npublickey.xml       <nfilter><pub>public key</pub></nfilter>, the key the keypads encrypt to;
 *   GET /nfilter/keypad.jsp   a form with the keypad fields of stubs/data/nfilter.properties, each with its
 *                             keypad link (call?cmd=showkeypad&mode=..&name=..&len=..&desc=..);
 *   POST /nfilter/keypad.jsp  the fields it got, each keypad field read back with com.melvivio.NFilter
 *                             (decNum for mode num, decStr for mode eng) into <td id="dec-NAME">.
 */
package bank;

import com.melvivio.NFilter;
import com.melvivio.NSaferJNI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

public final class NFilterHandler implements HttpHandler {

	private String publicKey;
	private String propertiesFile;

	public void handle(HttpExchange ex) throws IOException {
		try {
			keys();
			String path = ex.getRequestURI().getPath();
			if (path.equals("/npublickey.xml")) {
				Forms.send(ex, 200, "text/xml; charset=UTF-8",
						("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nfilter><pub>" + publicKey + "</pub></nfilter>\n").getBytes("UTF-8"));
				return;
			}
			if (!path.equals("/nfilter/keypad.jsp")) {
				Forms.send(ex, 404, "text/plain", ("no such page: " + path).getBytes("UTF-8"));
				return;
			}
			Properties data = BankServer.data("nfilter.properties");
			Map<String, String> fields = Forms.fields(ex, "EUC-KR");
			StringBuilder b = new StringBuilder("<html><head><title>").append(Forms.html(data.getProperty("title", "")))
					.append("</title></head><body>\n<form method=\"post\" action=\"/nfilter/keypad.jsp\">\n");
			for (String k : data.stringPropertyNames()) {
				if (!k.startsWith("field."))
					continue;
				String name = k.substring(6);
				String[] mode = data.getProperty(k).split(",");
				b.append("<p><input type=\"text\" name=\"").append(name).append("\" readonly>")
						.append("<a id=\"key-").append(name).append("\" href=\"call?cmd=showkeypad&mode=").append(mode[0])
						.append("&name=").append(name).append("&len=").append(mode.length > 1 ? mode[1] : "")
						.append("&desc=").append(URLEncoder.encode(name, "EUC-KR")).append("\">keypad</a></p>\n");
			}
			b.append("<input type=\"submit\"></form>\n<table id=\"fields\">\n");
			for (Map.Entry<String, String> e : fields.entrySet()) {
				b.append("<tr><td>").append(Forms.html(e.getKey())).append("</td><td>").append(Forms.html(e.getValue())).append("</td>");
				String mode = data.getProperty("field." + e.getKey());
				if (mode != null) {
					NFilter nfilter = new NFilter(propertiesFile);
					String plain = mode.startsWith("num") ? nfilter.decNum(e.getValue()) : nfilter.decStr(e.getValue());
					b.append("<td id=\"dec-").append(Forms.html(e.getKey())).append("\">").append(Forms.html(plain)).append("</td>");
				}
				b.append("</tr>\n");
			}
			b.append("</table>\n</body></html>\n");
			Forms.send(ex, 200, "text/html; charset=EUC-KR", b.toString().getBytes("EUC-KR"));
		} catch (IOException | RuntimeException | LinkageError e) {
			Forms.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** Makes the key pair and NFilter's properties file once. */
	private synchronized void keys() throws IOException {
		if (publicKey != null)
			return;
		NSaferJNI jni = new NSaferJNI();
		byte[][] pair = jni.N_GenerateKeypair(3, 2);
		if (pair[0] == null || pair[1] == null)
			throw new IOException("key pair failed: status " + jni.N_GetStatusCode());
		File dir = Files.createTempDirectory("nfilter").toFile();
		dir.deleteOnExit();
		File priv = write(new File(dir, "private.key"), jni.N_Base64Encode(pair[1]));
		File pub = write(new File(dir, "public.key"), jni.N_Base64Encode(pair[0]));
		Properties p = new Properties();
		p.setProperty("PrivateKeyFile", priv.getAbsolutePath());
		p.setProperty("PublicKeyFile", pub.getAbsolutePath());
		File props = new File(dir, "nfilter.properties");
		OutputStream out = new FileOutputStream(props);
		try {
			p.store(out, "com.melvivio.NFilter key files");
		} finally {
			out.close();
		}
		props.deleteOnExit();
		propertiesFile = props.getAbsolutePath();
		publicKey = jni.N_Base64Encode(pair[0]);
	}

	private static File write(File f, String line) throws IOException {
		OutputStream out = new FileOutputStream(f);
		try {
			out.write((line + "\n").getBytes("US-ASCII"));
		} finally {
			out.close();
		}
		f.deleteOnExit();
		return f;
	}
}
