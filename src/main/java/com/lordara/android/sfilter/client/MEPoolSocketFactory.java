package com.lordara.android.sfilter.client;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;

/**
 * Socket factory of the proxy's http scheme: plain sockets to the target host.
 */
class MEPoolSocketFactory {
	static SocketFactory getSocketFactory() {
		// PlainSocketFactory's shared instance: sockets without TLS.
		return PlainSocketFactory.getSocketFactory();
	}
}
