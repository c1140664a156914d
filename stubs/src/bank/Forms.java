/*
 * Part of the stand-in for the bank's web server (see BankServer): reads a request's query string and
 * form body into name/value pairs and writes answers, for the handlers of this package.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Forms {

	private Forms() {
	}

	/** Parses "a=1&b=2" (URL-encoded in charset) into an ordered map; a repeated name keeps its first value. */
	public static Map<String, String> parse(String s, String charset) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.length() == 0)
			return m;
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String n = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			if (!m.containsKey(n))
				m.put(n, v);
		}
		return m;
	}

	/** The raw request body. */
	public static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	/** The query fields, then the fields of a form-urlencoded body (a body field wins over a query field). */
	public static Map<String, String> fields(HttpExchange ex, String charset) throws IOException {
		Map<String, String> m = parse(ex.getRequestURI().getRawQuery(), charset);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = body(ex);
		if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))
			m.putAll(parse(new String(body, "ISO-8859-1"), charset));
		return m;
	}

	/** Sends status, content type and body, and closes the exchange. */
	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Escapes text for HTML. */
	public static String html(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
