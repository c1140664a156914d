/*
 * Serves one accepted client socket. run binds the socket as an HTTP server connection, and
 * HttpService dispatches the request to handle, since lookup returns this for every URI. handle
 * strips the client cookies and passes them to the AuthenticateProcess, which either answers
 * itself or lets the request go through SHTTPClient.executeSHTTP. The server's status, headers and
 * entity are then copied into the client response, with Set-Cookie headers rebuilt for "securemsg"
 * responses and Location rewritten to the local proxy address. setSock must be called before run,
 * and requestUri is shared so run's log lines can name the request.
 */
package com.lordara.android.sfilter.client;

import com.lordara.android.sfilter.core.DelegateDefaultFunction;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SourceRequestCookies;
import com.lordara.android.sfilter.core.UnsupportedException;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerResolver;
import org.apache.http.protocol.HttpService;

class SHTTPRequestProcessor implements Runnable, HttpRequestHandler,
		HttpRequestHandlerResolver {

	HttpContext context = null;
	AuthenticateProcess authProc = null;
	HttpParams params = null;
	HttpProcessor httpProcessor = null;
	ConnectionReuseStrategy connReuser = null;
	HttpResponseFactory respFact = null;
	SHTTPClient shttpClient = null;
	Socket socks = null;
	DefaultHttpServerConnection serverConn = null;
	HttpService httpService = null;
	SHTTPClientProxyConfig config = null;

	/**
	 * Written by handle and read only by run's log messages; it stays null if the failure happens
	 * before handle runs.
	 */
	String requestUri = null;

	public SHTTPRequestProcessor(SHTTPClientProxyConfig config,
			AuthenticateProcess authProc, HttpContext context,
			HttpParams params, HttpProcessor httpProcessor,
			ConnectionReuseStrategy connReuser, HttpResponseFactory respFact,
			SHTTPClient manager) {

		this.config = config;
		this.authProc = authProc;
		this.context = context;
		this.params = params;
		this.httpProcessor = httpProcessor;
		this.connReuser = connReuser;
		this.respFact = respFact;
		this.shttpClient = manager;
		this.serverConn = new DefaultHttpServerConnection();
		this.httpService = new HttpService(httpProcessor, connReuser, respFact);
		httpService.setHandlerResolver(this);
	}

	/**
	 * connect to S-HTTP server and bridge the connection to caller.
	 * 
	 * @see org.apache.http.protocol.HttpRequestHandler#handle(org.apache.http.HttpRequest,
	 *      org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
	 */
	public void handle(final HttpRequest originRequest,
			final HttpResponse client2proxyResponse, final HttpContext context)
			throws HttpException, IOException {

		// Stored first so run can log the URI even when a later step throws.
		requestUri = originRequest.getRequestLine().getUri();

		try {
			// Built before the Cookie and Cookie2 headers are removed, so the parsed client
			// cookies stay available for authentication and the duplicate check below, while
			// originRequest itself no longer carries them.
			SourceRequestCookies reqCookies = new SourceRequestCookies(
					originRequest);
			originRequest.removeHeaders("Cookie");
			originRequest.removeHeaders("Cookie2");

			authProc.procAuthenticate(reqCookies, originRequest);

			// When not authenticated, the AuthenticateProcess fills the client response itself;
			// nothing is forwarded and no Connection header is set.
			if(!authProc.isAuthenticated()) {
				authProc.isProcessedAuthentication(originRequest, client2proxyResponse);
			} else {

				HttpResponse proxy2serverResponse = shttpClient.executeSHTTP(
						originRequest, null);

				boolean isSpecialMessage = false;
				try {
					// A missing header leaves header null, and the resulting exception is
					// swallowed, so isSpecialMessage stays false; only the exact, case-sensitive
					// value "securemsg" sets it.
					Header header = proxy2serverResponse
							.getFirstHeader("Content-Encoding");
					String hddValue = header.getValue();

					String securemsg = "securemsg";
					if (hddValue.equals(securemsg)) {
						isSpecialMessage = true;
					}
				} catch (Exception e) {}

				if (config.isCookieEnabled()) {
					// Assumes shttpClient is a DefaultHttpClient; any other type throws
					// ClassCastException, which falls to the generic handler below and ends in an
					// error response.
					CookieStore cookieStore = ((DefaultHttpClient) shttpClient)
							.getCookieStore();
					// Only for securemsg responses are the server's Set-Cookie headers dropped and
					// replaced with entries taken from the client's cookie store.
					if (cookieStore != null && isSpecialMessage == true) {
						proxy2serverResponse.removeHeaders("Set-Cookie");
						proxy2serverResponse.removeHeaders("Set-Cookie2");
						List<Cookie> cookieList = cookieStore.getCookies();

						for (int i = 0; i < cookieList.size(); i++) {
							Cookie cookie = cookieList.get(i);

							// check cookie's access scope.
							String domain = cookie.getDomain();
							cookie.getExpiryDate();
							String name = cookie.getName();
							String value = cookie.getValue();
							int version = cookie.getVersion();
							String path = cookie.getPath();
							HttpHost target = shttpClient.getTargetHost();

							// A cookie is kept when its domain is null, the host name, or
							// "host:port", and its path is null or a prefix of the request URI;
							// e.g. with target h port 8443, domain "h:8443" and path "/app" match
							// "/app/list" but not "/other".
							if (!((domain == null || domain.equals(target
									.getHostName()) || domain.equals(target
									.getHostName() + ":" + target.getPort())) && (path == null || originRequest
									.getRequestLine().getUri().startsWith(path)))) {
								continue;
							}

							String[] val_cook2 = null;
							// Version 2 cookies are checked against the client's Cookie2 values;
							// every other version is checked against Cookie values.
							if (version == 2) {
								val_cook2 = reqCookies.getCookie2(name);
							}

							String[] val_cook = null;
							if (version != 2) {
								val_cook = reqCookies.getCookie1(name);
							}

							boolean isset = false;
							String[] values = (version == 2) ? val_cook2
									: val_cook;

							// isset turns true when the client already sent the same name with the
							// same value, and then no header is added for that cookie.
							for (int j = 0; j < values.length; j++) {
								if (values[j].equals(value)) {
									isset = true;
								}
							}

							if (isset != true) {
								// The header carries only name, value and an optional path; e.g.
								// name sid, value 42, path /app gives "sid=42; path=/app".
								StringBuffer buf = new StringBuffer();
								buf.append(name).append("=").append(value);
								if (path != null) {
									buf.append("; path=").append(path);
								}
								if (version == 2) {
									Logger.debug("SHTTPRequestProcessor",
											"Set-Cookie2", buf.toString());
									proxy2serverResponse.addHeader(
											"Set-Cookie2", buf.toString());
								} else {
									Logger.debug("SHTTPRequestProcessor",
											"Set-Cookie", buf.toString());
									proxy2serverResponse.addHeader(
											"Set-Cookie", buf.toString());
								}
							}
						}

					}
				}

				// Copied after the cookie edits, so the client sees the rebuilt Set-Cookie set.
				client2proxyResponse.setStatusLine(proxy2serverResponse
						.getStatusLine());
				// setHeaders replaces every header on the client response with the server's
				// headers.
				client2proxyResponse.setHeaders(proxy2serverResponse
						.getAllHeaders());

				// replace the redirect location's target host with the local
				// proxy address
				if (client2proxyResponse.getFirstHeader("Location") != null
						&& client2proxyResponse.getFirstHeader("Location")
								.getValue() != null) {
					try {
						String org = client2proxyResponse.getFirstHeader(
								"Location").getValue();
						// The header is replaced only when the rewrite actually changed the
						// string.
						String replaced = toShttpUrl(org);
						if (!org.equals(replaced)) {
							client2proxyResponse.setHeader("Location", replaced);

							Logger.info("SHTTPRequestProcess",
									"locationReplaced", org + " -> " + replaced);
						}
					} catch (Exception e) {
						Logger.debug("SHTTPRequestProcessor", "handle",
								"Location replace error : ", e);
					}
				}

				// Set after the headers are copied, so it overrides any Connection value from the
				// server; run serves one request per socket.
				client2proxyResponse.setHeader("Connection", "close");

				// The server entity is handed over as is, and HttpService writes it out when it
				// sends the response.
				client2proxyResponse.setEntity(proxy2serverResponse
						.getEntity());

			}
		} catch (HttpException httpe) {
			// HTTP and I/O errors propagate to HttpService; other failures are logged and passed
			// on as HttpException so HttpService sends an error response.
			throw httpe;
		} catch (IOException ioe) {
			throw ioe;
		} catch (UnsupportedException e) {
			Logger.error(originRequest.getRequestLine().toString(),
					"SHTTPRequestProcessor.handle", "handling error1", e);
			throw new HttpException("handling error", e);
		} catch (DelegateDefaultFunction e) {
			Logger.error(originRequest.getRequestLine().toString(),
					"SHTTPRequestProcessor.handle", "handling error2", e);
			throw new HttpException("handling error", e);
		} catch (Exception e) {
			Logger.error(originRequest.getRequestLine().toString(),
					"SHTTPRequestProcessor.handle", "handling error?", e);
			throw new HttpException("handling error", e);
		}

	}

	/**
	 * @see org.apache.http.protocol.HttpRequestHandlerResolver#lookup(java.lang.String)
	 */
	public HttpRequestHandler lookup(String requestURI) {
		// Every URI maps to handle.
		return this;
	}

	/**
	 * bind the accepted socket and serve a single request on it.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		try {

			// socks must already be set through setSock; binding attaches the shared params to the
			// connection.
			serverConn.bind(socks, params);

			// Handles exactly one request; run then ends.
			httpService.handleRequest(serverConn, context);

		} catch (ConnectionClosedException ex) {
			Logger.info("SHTTPRequestProcessor", "run", requestUri
					+ " Connection closed : " + ex.getMessage());
		} catch (IOException ex) {
			Logger.error("SHTTPRequestProcessor", "run", requestUri
					+ " I/O error: " + ex.getMessage(), ex);
		} catch (HttpException ex) {
			Logger.error("SHTTPRequestProcessor", "run", requestUri
					+ " Unrecoverable HTTP dispatched.", ex);
		} finally {
			try {
				// Runs whether or not handling failed; an IOException on shutdown is ignored.
				serverConn.shutdown();
			} catch (IOException ignore) {
			}
		}
	}

	void setSock(Socket sock) {
		this.socks = sock;
	}

	String toShttpUrl(String in) {
		String ret = in;
		try {
			StringBuffer val = new StringBuffer();
			// The local address is always "localhost:" followed by the configured port.
			String myIpPort = "localhost" + ":" + config.getLocalServerPort();

			String url = in.replace("S-HTTP://", "http://");
			url = url.replace("s-http://", "http://");

			if (shttpClient.getTargetHost().getPort() != -1
					&& shttpClient.getTargetHost().getPort() != 80) {
				ret = url.replaceAll(shttpClient.getTargetHost().getHostName()
						+ ":" + shttpClient.getTargetHost().getPort(), myIpPort);

			} else {
				String hostname = shttpClient.getTargetHost().getHostName();
				// "host:80" is replaced before the bare host; in the other order "h:80" would
				// become "localhost:8080:80".
				ret = url.replaceAll(hostname + ":80", myIpPort);
				ret = ret.replaceAll(hostname, myIpPort);
			}
			val.append(ret);
			ret = val.toString();
		} catch (Exception e) {
			Logger.error("SHTTPClientProxy", "toShttpUrl", in, e);
			// On any failure the caller gets the input unchanged, so the Location header is left
			// as the server sent it.
			ret = in;
		}
		return ret;
	}
}
