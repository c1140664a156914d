/*
 * Runs DefaultSHTTPClient.executeSHTTP against a local bank server that is started once for the
 * class. The inner Plugin writes each of its callbacks into the calls list, so the tests can
 * assert the exact order of init, request filter, response filter and end-of-transaction calls.
 * The tests show four rules. A duplicate plugin name is not added. A disabled plugin is only
 * initialised. Request filters see the request as earlier plugins left it. A replaced response
 * skips the server and the remaining filters. A third test checks that the session store shares
 * one session per host until it is invalidated.
 */
package com.lordara.android.sfilter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import bank.BankServer;

/** The plugin chain around the exchange with the bank's server. */
@RunWith(HttpRunner.class)
public class DefaultSHTTPClientTest {
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty list; the
	 * inner plugins write to it through the enclosing instance.
	 */
	final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	/** Records its calls; acts as told. */
	class Plugin extends SHTTPClientPlugin {
		final String name;
		/**
		 * 1 adds a parameter to the body in place, 2 rebuilds the request with a field in front, 3
		 * replaces the response with an error, and any other value does nothing.
		 */
		final int action;

		Plugin(String name, int action) {
			this.name = name;
			this.action = action;
		}

		public PluginRequestFilterResult doRequestFilter(boolean secure, SHTTPClient client, HttpRequest request) {
			// Logs the secure flag and the method, which lets the order assertions show that every
			// request reached the filters as a secure POST.
			calls.add(name + ".request " + secure + " " + request.getRequestLine().getMethod());
			try {
				// The cast to DynamicParamEntity succeeds only because the client has already
				// wrapped the form body in that type before the filters run.
				if (action == 1) {
					// as SignPlugin: add to the body in place
					((DynamicParamEntity) ((HttpEntityEnclosingRequest) request).getEntity())
							.addParameter(new BasicNameValuePair("sign", "a+b/c="));
				} else if (action == 2) {
					// as the attach plugins: rebuild the request with fields in front of the body
					String body = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
					// The rebuilt request keeps the original URI and headers, and its body is the
					// old body read out in full with the plugin's name put in front.
					BasicHttpEntityEnclosingRequest r = new BasicHttpEntityEnclosingRequest("POST", request.getRequestLine().getUri());
					r.setHeaders(request.getAllHeaders());
					StringEntity e = new StringEntity("front=" + name + "&" + body);
					e.setContentType("application/x-www-form-urlencoded");
					r.setEntity(e);
					return new BasicPluginActionResult(r);
				} else if (action == 3) {
					// The status text is looked up through SHTTPStatus; the second test sets it
					// first, and the assertion at 216 expects it as the entity.
					return new BasicPluginActionResult(client.makeErrorResponse(928, null));
				}
			} catch (Exception e) {
				// doRequestFilter declares no checked exceptions, so the entity read and write
				// errors are wrapped in a RuntimeException.
				throw new RuntimeException(e);
			}
			return BasicPluginActionResult.NoneResult;
		}

		public void doResponseFilter(boolean secure, SHTTPClient client, HttpRequest request, HttpResponse response) {
			calls.add(name + ".response " + response.getStatusLine().getStatusCode());
		}

		public void endOfTransaction(HttpRequest request, HttpResponse response) {
			calls.add(name + ".end");
		}

		/**
		 * Logs how many siblings the plugin was given, which in the first test counts the disabled
		 * plugin but not the rejected duplicate.
		 */
		public void init(SHTTPClient client, SHTTPClientPlugin[] siblings) {
			calls.add(name + ".init " + siblings.length);
		}

		public String getPluginName() {
			return name;
		}
	}

	static HttpRequest form(String uri, String body) throws Exception {
		BasicHttpEntityEnclosingRequest r = new BasicHttpEntityEnclosingRequest("POST", uri);
		StringEntity e = new StringEntity(body);
		e.setContentType("application/x-www-form-urlencoded");
		r.setEntity(e);
		r.setHeader("Host", "localhost:1");
		// body.length() counts characters, which equals the byte count only because these bodies
		// are ASCII.
		r.setHeader("Content-Length", String.valueOf(body.length()));
		return r;
	}

	@Test
	public void pluginsChangeTheRequestInTurnAndSeeTheAnswer() throws Exception {
		DefaultSHTTPClient client = new DefaultSHTTPClient(new HttpHost("spb.bank.example"), DomainSingleSessionStore.getInstance("a"));
		client.getPluginManager().addPlugin(new Plugin("signer", 1));
		client.getPluginManager().addPlugin(new Plugin("signer", 2)); // same name: not added
		client.getPluginManager().addPlugin(new Plugin("attacher", 2));
		Plugin off = new Plugin("off", 3);
		off.setEnabled(false);
		client.getPluginManager().addPlugin(off);

		// The two filters give the trace behind the assertion below: signer appends sign=a+b/c= to
		// amount=10, then attacher puts front=attacher in front, and the server decodes the
		// url-encoded sign value back.
		HttpResponse r = client.executeSHTTP(form("/pay.web", "amount=10"), null);
		// The page is decoded as EUC-KR, the charset the bank server's page is read in.
		String page = EntityUtils.toString(r.getEntity(), "EUC-KR");
		assertEquals(200, r.getStatusLine().getStatusCode());
		assertTrue(page, page.contains("POST spb.bank.example /pay.web"));
		// body sent: front=attacher&amount=10&sign=a%2Bb%2Fc%3D
		assertTrue(page, page.contains("<table id=\"fields\">\n<tr><td>front</td><td>attacher</td></tr>\n"
				+ "<tr><td>amount</td><td>10</td></tr>\n<tr><td>sign</td><td>a+b/c=</td></tr>\n</table>"));
		// Trace: all three added plugins get init with 3 siblings; off never filters because it is
		// disabled; the request filters run in the order the plugins were added, and so do the
		// response and end calls.
		assertEquals("[signer.init 3, attacher.init 3, off.init 3, signer.request true POST, attacher.request true POST,"
				+ " signer.response 200, attacher.response 200, signer.end, attacher.end]", calls.toString());
	}

	@Test
	public void aReplacedResponseEndsTheChainWithoutTheServer() throws Exception {
		// SHTTPStatus.setMessage sets the text that makeErrorResponse puts into the 928 response.
		SHTTPStatus.setMessage(928, "certificate and resident number differ");
		// no server answers for this host: the replacing plugin must keep the request from going out
		DefaultSHTTPClient client = new DefaultSHTTPClient(new HttpHost("nowhere.invalid"), DomainSingleSessionStore.getInstance("b"));
		client.getPluginManager().addPlugin(new Plugin("pki", 3));
		client.getPluginManager().addPlugin(new Plugin("later", 2));

		HttpResponse r = client.executeSHTTP(form("/login.web", "id=1"), null);
		assertEquals(928, r.getStatusLine().getStatusCode());
		assertEquals("certificate and resident number differ", EntityUtils.toString(r.getEntity()));
		// After the replacement, "later" gets no request call and no plugin gets a response call,
		// but every plugin still gets endOfTransaction.
		assertEquals("[pki.init 2, later.init 2, pki.request true POST, pki.end, later.end]", calls.toString());
	}

	@Test
	public void theSessionIsKeptPerHostUntilInvalidated() {
		// Store name "c" together with the same host is what lets the second client find the first
		// client's session.
		DefaultSHTTPClient client = new DefaultSHTTPClient(new HttpHost("spb.bank.example"), DomainSingleSessionStore.getInstance("c"));
		SHTTPSession s = client.getSession();
		s.setAttribute("mode", 2);
		DefaultSHTTPClient other = new DefaultSHTTPClient(new HttpHost("spb.bank.example"), DomainSingleSessionStore.getInstance("c"));
		assertEquals(2, other.getSession().getAttribute("mode"));
		s.invalidate();
		SHTTPSession fresh = client.getSession();
		// After invalidate, getSession makes a new session, and none of the old attributes are
		// carried over to it.
		assertTrue(fresh != s && fresh.getAttribute("mode") == null);
	}
}
