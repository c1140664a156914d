/*
 * Part of the stand-in for the bank's web server (see BankServer): the files the app fetches while it
 * starts (AppIntro): xml/mbank_info.xml (the app's latest version and where to get it),
 * xml/android_eventlist.xml (the event ticker) and spbNotice.web (the notice popup). Each is built from
 * stubs/data/startup.properties (UTF-8) and the request: a relative download path is resolved on the
 * requested host, an event or notice is listed only between its from/until dates (yyyyMMdd, inclusive) on
 * the server's date, and a notice is shown only while its show flag is true. Other paths under /xml/ are
 * not found.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class StartupHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		try {
			if (!"GET".equals(ex.getRequestMethod())) {
				Forms.send(ex, 405, "text/plain", "method not allowed".getBytes("US-ASCII"));
				return;
			}
			Properties data = load();
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			StringBuilder b = new StringBuilder();
			String charset = "UTF-8";
			if (path.equals("/xml/mbank_info.xml")) {
				charset = "EUC-KR";
				String url = data.getProperty("app.download", "/");
				if (url.startsWith("/"))
					url = "http://" + host + url;
				b.append("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<mbank_info>\n");
				b.append("<app_version>").append(Forms.html(data.getProperty("app.version"))).append("</app_version>\n");
				b.append("<downloadurl>").append(Forms.html(url)).append("</downloadurl>\n</mbank_info>\n");
			} else if (path.equals("/xml/android_eventlist.xml")) {
				b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<events>\n");
				for (int i = 1; data.getProperty("event." + i + ".title") != null; i++) {
					if (!current(data, "event." + i, today))
						continue;
					b.append("<eventlist title=\"").append(Forms.html(data.getProperty("event." + i + ".title")))
							.append("\" url=\"").append(Forms.html(data.getProperty("event." + i + ".url", "/")))
							.append("\"/>\n");
				}
				b.append("</events>\n");
			} else if (path.equals("/spbNotice.web")) {
				boolean show = Boolean.parseBoolean(data.getProperty("notice.show", "false"))
						&& current(data, "notice", today);
				b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<notice>\n");
				b.append("<message>").append(Forms.html(data.getProperty("notice.message", ""))).append("</message>\n");
				b.append("<show>").append(show).append("</show>\n</notice>\n");
			} else {
				Forms.send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
				return;
			}
			Forms.send(ex, 200, "text/xml; charset=" + charset, b.toString().getBytes(charset));
		} catch (IOException e) {
			Forms.send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	/** Whether today lies between the entry's from and until dates (each optional). */
	private static boolean current(Properties data, String key, String today) {
		String from = data.getProperty(key + ".from");
		String until = data.getProperty(key + ".until");
		return (from == null || from.compareTo(today) <= 0) && (until == null || until.compareTo(today) >= 0);
	}

	private static Properties load() throws IOException {
		Properties p = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(new File(BankServer.dataDir(), "startup.properties")), "UTF-8");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
