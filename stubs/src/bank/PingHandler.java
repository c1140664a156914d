/*
 * Part of the stand-in for the bank's web server (see BankServer): the local secure proxy's ping. The
 * proxy's code (com.lordara.android.sfilter) carries no secure-session protocol, only a ping() whose path is
 * not in the code; the proxy sends GET /shttp/ping, and this answers 200 with the host it was asked for and
 * the number of pings so far. Any other /shttp path is unknown here: 404.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class PingHandler implements HttpHandler {

	private final AtomicInteger pings = new AtomicInteger();

	public void handle(HttpExchange ex) throws IOException {
		Forms.body(ex);
		if (!"/shttp/ping".equals(ex.getRequestURI().getPath())) {
			Forms.send(ex, 404, "text/plain", ("no such service: " + ex.getRequestURI().getPath()).getBytes("UTF-8"));
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		Forms.send(ex, 200, "text/plain", ("pong " + host + " " + pings.incrementAndGet()).getBytes("UTF-8"));
	}
}
