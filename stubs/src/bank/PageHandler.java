/*
 * Part of the stand-in for the bank's web server (see BankServer): the bank's pages. It answers any path
 * nobody else serves with an HTML page built from the request: the title the data file
 * (stubs/data/pages.properties) gives the path, the method, host and path it got, the device's and app's
 * fields that the proxy's attach plugins put in front of the form, and the other fields. It keeps a session
 * by cookie (BANKSESSION) and counts the session's requests, and "goto=<path>" in the query answers with a
 * redirect to that path on the requested host.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PageHandler implements HttpHandler {

	private final Map<String, AtomicInteger> sessions = new ConcurrentHashMap<String, AtomicInteger>();
	private final AtomicInteger nextSession = new AtomicInteger();

	public void handle(HttpExchange ex) throws IOException {
		try {
			Properties data = BankServer.data("pages.properties");
			String charset = data.getProperty("charset", "EUC-KR");
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			Map<String, String> fields = Forms.fields(ex, charset);

			String session = cookie(ex.getRequestHeaders().getFirst("Cookie"), "BANKSESSION");
			if (session == null || !sessions.containsKey(session)) {
				session = "S" + nextSession.incrementAndGet();
				sessions.put(session, new AtomicInteger());
				ex.getResponseHeaders().add("Set-Cookie", "BANKSESSION=" + session + "; Path=/");
			}
			int visits = sessions.get(session).incrementAndGet();

			String target = fields.get("goto");
			if (target != null) {
				ex.getResponseHeaders().set("Location", "http://" + host + (target.startsWith("/") ? "" : "/") + target);
				Forms.send(ex, 302, "text/html; charset=" + charset, new byte[0]);
				return;
			}

			String title = data.getProperty("page./");
			int best = 0;
			for (String k : data.stringPropertyNames()) {
				if (k.startsWith("page.")) {
					String prefix = k.substring(5);
					if (path.startsWith(prefix) && prefix.length() > best) {
						best = prefix.length();
						title = data.getProperty(k);
					}
				}
			}

			StringBuilder b = new StringBuilder();
			b.append("<html><head><title>").append(Forms.html(title)).append("</title></head><body>\n");
			b.append("<h1>").append(Forms.html(title)).append("</h1>\n");
			b.append("<p>").append(Forms.html(data.getProperty("bank.name", ""))).append("</p>\n");
			b.append("<p id=\"request\">").append(ex.getRequestMethod()).append(' ').append(Forms.html(host == null ? "" : host))
					.append(' ').append(Forms.html(path)).append("</p>\n");
			b.append("<p id=\"session\">").append(session).append(' ').append(visits).append("</p>\n");
			b.append("<table id=\"device\">\n");
			for (String f : data.getProperty("device.fields", "").split(",")) {
				if (fields.containsKey(f))
					b.append("<tr><td>").append(Forms.html(f)).append("</td><td>").append(Forms.html(fields.remove(f))).append("</td></tr>\n");
			}
			b.append("</table>\n<table id=\"fields\">\n");
			for (Map.Entry<String, String> e : fields.entrySet())
				b.append("<tr><td>").append(Forms.html(e.getKey())).append("</td><td>").append(Forms.html(e.getValue())).append("</td></tr>\n");
			b.append("</table>\n</body></html>\n");
			Forms.send(ex, 200, "text/html; charset=" + charset, b.toString().getBytes(charset));
		} catch (IOException e) {
			Forms.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static String cookie(String header, String name) {
		if (header == null)
			return null;
		for (String c : header.split(";")) {
			c = c.trim();
			if (c.startsWith(name + "="))
				return c.substring(name.length() + 1);
		}
		return null;
	}
}
