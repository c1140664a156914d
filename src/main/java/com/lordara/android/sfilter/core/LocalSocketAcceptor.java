package com.lordara.android.sfilter.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Accepts the local proxy's connections on the loopback interface. Port -1 or 0, or a port that is taken,
 * binds a free port; getPort() tells which.
 */
public class LocalSocketAcceptor implements SocketAcceptor {
	ServerSocket server;
	volatile boolean closed = false;

	public LocalSocketAcceptor(int port) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		if (port > 0) {
			try {
				server = new ServerSocket(port, 50, loopback);
			} catch (IOException taken) {
				Logger.info("LocalSocketAcceptor", "bind", "port " + port + " unavailable: " + taken.getMessage());
			}
		}
		// Reached for port -1 or 0 and after a failed bind; port 0 lets the system pick a free
		// port.
		if (server == null) {
			server = new ServerSocket(0, 50, loopback);
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		// Set before closing, so the SocketException that close() causes in a blocked accept() is
		// reported as cancellation.
		closed = true;
		server.close();
	}

	/** Blocks for the next connection; after close() it throws SocketException("The system call was cancelled"). */
	public Socket accept() throws IOException {
		try {
			return server.accept();
		} catch (SocketException e) {
			// Any other socket error is passed on unchanged.
			if (closed) {
				throw new SocketException("The system call was cancelled");
			}
			throw e;
		}
	}
}
