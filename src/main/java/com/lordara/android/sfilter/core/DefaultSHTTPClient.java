package com.lordara.android.sfilter.core;

import java.io.IOException;
import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The SHTTPClient of the local proxy: it carries each request of the proxy to the target host and back,
 * running the plugin chain around it (request filter, then the exchange with the server, then the response
 * filter and endOfTransaction). The code holds no secure-session handshake or message encryption, so the
 * requests go to the target host in plain HTTP; every request it carries goes to the target (secure)
 * server, so the plugins' first argument is true. The server's cookies stay in this client's cookie store.
 */
public class DefaultSHTTPClient extends DefaultHttpClient implements SHTTPClient {
	/** Path of the ping sent to the target host. */
	public static final String PING_URI = "/shttp/ping";

	HttpHost targetHost = null;
	SessionStore sessionStore = null;
	PluginManager pluginManager = new PluginManager();
	HttpRequestFactory requestFactory = new DefaultHttpRequestFactory();
	/**
	 * Hashtable is synchronized and throws NullPointerException for a null name or value.
	 */
	Hashtable<String, MiscContentsManager> miscManagers = new Hashtable<String, MiscContentsManager>();
	String prefixInstallLocation = null;
	boolean autoPingEnabled = true;

	public DefaultSHTTPClient(HttpHost targetHost, SessionStore sessionStore) {
		super();
		this.targetHost = targetHost;
		this.sessionStore = sessionStore;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The session of the target host, begun on first use and kept in the session store. */
	public SHTTPSession getSession() {
		// Locking the store makes check-and-put one step, so concurrent calls cannot begin two
		// sessions. BasicSession.invalidate locks the same object.
		synchronized (sessionStore) {
			SHTTPSession session = sessionStore.getSession();
			if (session == null) {
				session = new BasicSession(sessionStore);
				sessionStore.putSession(session);
			}
			return session;
		}
	}

	public HttpHost getTargetHost() {
		return targetHost;
	}

	/** A response with the status and message (the message set in SHTTPStatus when msg is null) as its text. */
	public HttpResponse makeErrorResponse(int status_code, String msg) {
		// If SHTTPStatus has no message either, the reason phrase is null and the response has no
		// body.
		if (msg == null) {
			msg = SHTTPStatus.getMessage(status_code);
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status_code, msg);
		if (msg != null) {
			response.setEntity(new StringEntity(msg, ContentType.create("text/html", "UTF-8")));
		}
		return response;
	}

	public HttpResponse executeSHTTP(HttpRequest request, HttpContext context)
			throws UnsupportedException, DelegateDefaultFunction, Exception {
		// Plugins are initialised once, on the first request. The lock keeps two first requests
		// from both running initPlugins.
		synchronized (pluginManager) {
			if (!pluginManager.isInit()) {
				pluginManager.initPlugins(this);
			}
		}
		// Makes sure a session exists before the plugin chain runs.
		getSession();

		// The body is kept in memory so that every plugin can read it and add parameters to it.
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null) {
				((HttpEntityEnclosingRequest) request).setEntity(new DynamicParamEntity(entity));
			}
		}

		PluginRequestFilterResult res = pluginManager.doRequestFilter(true, this, request);
		// A replacement response skips the server and the response filter, but endOfTransaction
		// still runs.
		if (res.getResultType() == PluginRequestFilterResult.REPLACE_RESPONSE) {
			HttpResponse response = res.getReplaceResponse();
			pluginManager.endOfTransaction(request, response);
			return response;
		}
		if (res.getResultType() == PluginRequestFilterResult.REBUILD_REQUEST) {
			// The rebuilt request is used for the rest of this call, including the response filter
			// and endOfTransaction.
			request = res.getRebuildRequest();
		}

		// The local connection's framing and host headers do not belong to the request to the server.
		request.removeHeaders("Host");
		// HttpClient's own interceptors add Content-Length and Transfer-Encoding, and refuse a
		// request that already carries them.
		request.removeHeaders("Content-Length");
		request.removeHeaders("Transfer-Encoding");
		request.removeHeaders("Connection");

		HttpResponse response = execute(targetHost, request, context);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// Read whole so that the connection goes back to the pool and the filters can read it again.
			response.setEntity(new BufferedHttpEntity(entity));
			// The copy is made first; consuming the original then closes its stream.
			EntityUtils.consume(entity);
		}

		pluginManager.doResponseFilter(true, this, request, response);
		pluginManager.endOfTransaction(request, response);
		return response;
	}

	/** Sends GET PING_URI to the target host; a failure or a status other than 200 throws. */
	public void ping() {
		// A relative URI; the host is passed separately to execute.
		HttpGet get = new HttpGet(PING_URI);
		try {
			HttpResponse response = execute(targetHost, get);
			// Consumed before the status check, so the connection is released even when the check
			// throws.
			EntityUtils.consume(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IllegalStateException("ping " + targetHost + ": " + response.getStatusLine());
			}
			// A successful ping also begins a session if there is none.
			getSession();
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception, so ping declares no throws
			// clause.
			throw new IllegalStateException("ping " + targetHost + " failed", e);
		}
	}

	public HttpRequestFactory getHttpRequestFactory() {
		return requestFactory;
	}

	public String getPrefixInstallLocation() {
		return prefixInstallLocation;
	}

	public void setPrefixInstallLocation(String value) {
		this.prefixInstallLocation = value;
	}

	public MiscContentsManager getMiscContentsManager(String name) {
		return miscManagers.get(name);
	}

	public void setMiscContentsManager(String name, MiscContentsManager value) {
		miscManagers.put(name, value);
	}

	public void setAutoPingEnabled(boolean b) {
		this.autoPingEnabled = b;
	}

	public boolean getAutoPingEnabled() {
		return autoPingEnabled;
	}

	/** A session: an id and attributes; invalidate() clears them and takes it out of its store. */
	static class BasicSession implements SHTTPSession {
		final String id = UUID.randomUUID().toString();
		final Hashtable<Object, Object> attributes = new Hashtable<Object, Object>();
		final SessionStore store;

		BasicSession(SessionStore store) {
			this.store = store;
		}

		public String getId() {
			return id;
		}

		public Object getAttribute(Object key) {
			return attributes.get(key);
		}

		public void setAttribute(Object key, Object value) {
			attributes.put(key, value);
		}

		public Object removeAttribute(Object key) {
			return attributes.remove(key);
		}

		public void invalidate() {
			attributes.clear();
			synchronized (store) {
				// Removes the session only while the store still holds this one, so invalidating
				// an older session cannot drop a newer one.
				if (store.getSession() == this) {
					store.removeSession();
				}
			}
		}
	}
}
