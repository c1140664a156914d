/*
 * Stand-in for the bank's web server (spb.bank.example and the other *.example hosts of stubs/hosts, all on
 * 127.0.0.1). It is not the real server: it serves, on the port the code's URLs imply (80 for
 * http://spb.bank.example), the paths that the app, the local secure proxy and the fx screens fetch, each
 * answer computed from the request and the small data files in stubs/data/. Tests and the app launcher start
 * it in-process with BankServer.start() and stop it with BankServer.stop(); "java bank.BankServer" runs it
 * on its own until killed.
 *
 * System properties: bank.port (default 80), bank.data (default stubs/data).
 */
package bank;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class BankServer {

	/*
	 * ===== HANDLERS: one line per service, "path prefix" -> handler class in stubs/src/bank/. =====
	 * Add yours here. The longest matching prefix answers (com.sun.net.httpserver's rule); "/" answers
	 * every path nobody else claims.
	 */
	private static void registerHandlers(Map<String, HttpHandler> h) {
		h.put("/", new PageHandler());               // proxy helper: any page, built from the request
		h.put("/shttp/", new PingHandler());         // proxy helper: the proxy's ping (/shttp/ping)
		NFilterHandler keypad = new NFilterHandler(); h.put("/npublickey.xml", keypad); h.put("/nfilter/", keypad); // keypad helper
		StartupHandler startup = new StartupHandler(); h.put("/xml/", startup); h.put("/spbNotice.web", startup); // app helper
		h.put("/fx/", new FxServices()); // fx helper: rates and calculators (the app posts to "http://spb.bank.example//fx/...": needs SlashFront)
		h.put("/mobile/requestBranchInfo2.jsp", new BranchServices()); // fx helper: branch information (branch-info.example)
		h.put("/CertMgmt/", new CertImportHandler());  // keypad helper: certificate download for the import
		// ---- add new handlers above this line ----
	}
	/* ===== end of HANDLERS ===== */

	private static HttpServer server;

	private BankServer() {
	}

	/** Starts the server on 127.0.0.1 at the port of system property bank.port (default 80); no-op if running. */
	public static synchronized void start() throws IOException {
		start(Integer.getInteger("bank.port", 80));
	}

	/**
	 * Starts the server on 127.0.0.1:port; no-op if it already runs. If the port is taken (another test
	 * process holding it), waits up to 120 s for it to come free.
	 */
	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		HttpServer s = null;
		long until = System.currentTimeMillis() + 120000;
		while (s == null) {
			try {
				s = SlashFront.create(InetAddress.getByName("127.0.0.1"), port, 50);
			} catch (BindException e) {
				if (System.currentTimeMillis() > until)
					throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
		Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
		registerHandlers(handlers);
		for (Map.Entry<String, HttpHandler> e : handlers.entrySet())
			s.createContext(e.getKey(), e.getValue());
		s.setExecutor(Executors.newFixedThreadPool(8));
		s.start();
		server = s;
	}

	/** Stops the server if it runs. */
	public static synchronized void stop() {
		if (server != null) {
			SlashFront.close(server);
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
		}
	}

	/** The port it listens on, or -1 if it is not running. */
	public static synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The directory of the data files (system property bank.data, default stubs/data). */
	public static File dataDir() {
		return new File(System.getProperty("bank.data", "stubs/data"));
	}

	/** Loads a properties file of the data directory (read afresh each time, so edits show at once). */
	public static Properties data(String name) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(dataDir(), name));
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			start(Integer.parseInt(args[0]));
		else
			start();
		System.out.println("bank stand-in listening on 127.0.0.1:" + getPort());
	}
}
