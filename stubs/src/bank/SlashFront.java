/*
 * Part of the stand-in for the bank's web server (see BankServer): a listening socket in front of the JDK
 * HttpServer. The JDK server (17.0.21) answers 400 to any request target that starts with "//", and the app's
 * fx screens post to "http://spb.bank.example//fx/..." (the menu hands them the base URL with a trailing "/",
 * and HttpPoster adds another), which a web server takes as "/fx/...". The front reads each request's head,
 * merges the leading slashes of its target, asks for "Connection: close", and passes the request on to the
 * HttpServer (on a port of its own) and the answer back.
 *
 * Use: SlashFront.create(address, port, backlog) in place of HttpServer.create(new InetSocketAddress(address,
 * port), backlog); SlashFront.close(server) before server.stop(...).
 */
package bank;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SlashFront implements Runnable {
	private static final Map<HttpServer, SlashFront> FRONTS = new ConcurrentHashMap<HttpServer, SlashFront>();

	private final ServerSocket socket;
	private final InetAddress backAddress;
	private final HttpServer back;

	private SlashFront(ServerSocket socket, HttpServer back) {
		this.socket = socket;
		this.back = back;
		this.backAddress = back.getAddress().getAddress();
	}

	/**
	 * Binds the front to address:port (a BindException if it is taken) and returns an unstarted HttpServer on
	 * another port of the same address, which the front feeds.
	 */
	public static HttpServer create(InetAddress address, int port, int backlog) throws IOException {
		ServerSocket fs = new ServerSocket();
		fs.bind(new InetSocketAddress(address, port), backlog);
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(address, 0), backlog);
		} catch (IOException e) {
			fs.close();
			throw e;
		}
		SlashFront front = new SlashFront(fs, s);
		FRONTS.put(s, front);
		Thread t = new Thread(front, "bank-front");
		t.setDaemon(true);
		t.start();
		return s;
	}

	/** Closes the front of a server made by create(). */
	public static void close(HttpServer server) {
		SlashFront f = FRONTS.remove(server);
		if (f != null) {
			try {
				f.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket in = socket.accept();
				Thread t = new Thread(() -> serve(in), "bank-front-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return; // closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client; Socket b = new Socket(backAddress, back.getAddress().getPort())) {
			InputStream cin = c.getInputStream();
			String head = readHead(cin);
			int sp = head.indexOf(' ');
			if (sp > 0 && head.startsWith("//", sp + 1)) {
				int p = sp + 1;
				while (head.startsWith("//", p))
					p++;
				head = head.substring(0, sp + 1) + head.substring(p);
			}
			StringBuilder h = new StringBuilder();
			for (String line : head.split("\r\n"))
				if (!line.isEmpty() && !line.regionMatches(true, 0, "Connection:", 0, 11))
					h.append(line).append("\r\n");
			h.append("Connection: close\r\n\r\n");
			OutputStream bout = b.getOutputStream();
			bout.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
			bout.flush();
			Thread up = new Thread(() -> pump(cin, bout), "bank-front-up");
			up.setDaemon(true);
			up.start();
			pump(b.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	/** The request line and headers, without the blank line that ends them. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = 0, ch;
		while ((ch = in.read()) >= 0) {
			b.write(ch);
			n = (ch == '\r' || ch == '\n') ? n + 1 : 0;
			if (n == 4)
				break;
		}
		String s = b.toString("ISO-8859-1");
		return s.endsWith("\r\n\r\n") ? s.substring(0, s.length() - 4) : s.trim();
	}

	private static void pump(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int r; (r = in.read(buf)) > 0;) {
				out.write(buf, 0, r);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
	}
}
