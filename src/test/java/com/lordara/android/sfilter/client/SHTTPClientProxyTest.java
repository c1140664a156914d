/*
 * Tests SHTTPClientProxy as a local HTTP relay to the bank host served by BankServer. Forms posted
 * to the proxy's local URL must reach the server with device and app fields added by two attach
 * plugins, and bank URLs and redirects must be rewritten to the local port. The session must be
 * carried by the proxy whatever cookie the client sends, the local port must be stored for the
 * next start, and a throwing plugin must turn into an error status. Each test gets a new activity
 * and proxy from newProxy, with the plugins and Activity param set and a ping sent first; the
 * proxy is shut down after each test.
 */
package com.lordara.android.sfilter.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalbemex.android.mbank.common.AppNameAttachPlugin;
import com.lordara.android.sfilter.core.HttpRunner;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.plugin.misc.DeviceInfoAttachPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import bank.BankServer;

/** The local proxy as KEBMBank.getProxyClient builds it, relaying to the bank's stand-in server. */
@RunWith(HttpRunner.class)
public class SHTTPClientProxyTest {
	Activity activity;
	SHTTPClientProxy proxy;

	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	@Before
	public void startProxy() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = newProxy();
		// the device and app attachers, as KEBMBank adds them (the keypad, PKI and sign plugins are other jobs)
		proxy.getPluginManager().addPlugin(new DeviceInfoAttachPlugin());
		proxy.getPluginManager().addPlugin(new AppNameAttachPlugin("KEBMBank"));
		// SHTTPWebView sets this when the app's web screen binds to the proxy
		proxy.getPluginManager().setParam("Activity", activity);
		proxy.ping();
	}

	/**
	 * Used both by setup and by the port test; each call starts a new proxy, on the port stored in
	 * the config unless another proxy already holds it.
	 */
	SHTTPClientProxy newProxy() throws Exception {
		SHTTPClientProxyConfig config = new SHTTPClientProxyConfig(activity, new HttpHost("spb.bank.example"));
		config.setMultiThreadNum(15);
		config.setAuthProxyEnabled(false);
		config.setCookieEnabled(false);
		SHTTPClientProxy p = new SHTTPClientProxy(config);
		p.startup();
		return p;
	}

	@After
	public void stopProxy() {
		proxy.shutdown();
	}

	/**
	 * Reads the body until read returns no more bytes and decodes it as EUC-KR, as the server's
	 * pages are read throughout these tests.
	 */
	static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toString("EUC-KR");
	}

	/**
	 * Posts to the proxy's local form of url; redirects are not followed, so a 302 and its
	 * Location can be checked, and a non-null cookie goes out as the client's own Cookie header.
	 */
	HttpURLConnection post(String url, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(proxy.toShttpUrl(url)).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		OutputStream out = c.getOutputStream();
		// The form text is already percent-encoded, so US-ASCII bytes are enough.
		out.write(form.getBytes("US-ASCII"));
		out.close();
		return c;
	}

	@Test
	public void relaysAFormToTheBankWithTheDeviceAndAppFields() throws Exception {
		// memo is sent as percent-encoded bytes; the page must show them decoded to the single
		// character asserted below.
		HttpURLConnection c = post("http://spb.bank.example/html/spb/AS00501.html", "acct=1002&memo=%C7%D1", null);
		assertEquals(200, c.getResponseCode());
		String page = read(c);
		assertTrue(page, page.contains("<title>Bank information page</title>"));
		assertTrue(page, page.contains("POST spb.bank.example /html/spb/AS00501.html"));
		// The AppName row carries the name given to AppNameAttachPlugin; the rows after it come
		// from DeviceInfoAttachPlugin, with the OS version being the SDK level.
		assertTrue(page, page.contains("<tr><td>AppName</td><td>KEBMBank</td></tr>"));
		assertTrue(page, page.contains("<tr><td>ApplicationVersion</td><td>INISAFESecureBrowserForAndroid</td></tr>"));
		assertTrue(page, page.contains("<tr><td>OSName</td><td>Android</td></tr>"));
		assertTrue(page, page.contains("<tr><td>OSVersion</td><td>" + android.os.Build.VERSION.SDK_INT + "</td></tr>"));
		assertTrue(page, page.contains("<tr><td>acct</td><td>1002</td></tr>"));
		assertTrue(page, page.contains("<tr><td>memo</td><td>\uD55C</td></tr>"));
	}

	@Test
	public void onlyTheTargetHostIsRewritten() {
		String local = "http://localhost:" + proxy.getPort();
		// An explicit port 80 is dropped in the rewrite; another host under the same domain is
		// left unchanged.
		assertEquals(local + "/a.web?x=1", proxy.toShttpUrl("http://spb.bank.example:80/a.web?x=1"));
		assertEquals(local + "/a.web", proxy.toShttpUrl("http://spb.bank.example/a.web"));
		assertEquals("http://m.bank.example/a.web", proxy.toShttpUrl("http://m.bank.example/a.web"));
	}

	@Test
	public void aRedirectOfTheBankPointsBackAtTheProxy() throws Exception {
		// start.web answers with a redirect to its goto path; the proxy must point the Location at
		// the local port and close the connection.
		HttpURLConnection c = post("http://spb.bank.example/start.web?goto=/html/spb/AS00601.html", "", null);
		assertEquals(302, c.getResponseCode());
		assertEquals("http://localhost:" + proxy.getPort() + "/html/spb/AS00601.html", c.getHeaderField("Location"));
		assertEquals("close", c.getHeaderField("Connection"));
	}

	@Test
	public void theBankSessionLivesInTheProxyNotInTheWebViewCookies() throws Exception {
		String first = read(post("http://spb.bank.example/a.web", "n=1", null));
		// Takes the session id from the paragraph that also shows counter 1; if the pattern does
		// not match, replaceAll returns the page unchanged, which the next assert rejects.
		String session = first.replaceAll("(?s).*<p id=\"session\">(\\S+) 1</p>.*", "$1");
		assertNotEquals(first, session);
		// the web view's own cookie never reaches the bank; the proxy's cookie store carries the session
		String second = read(post("http://spb.bank.example/b.web", "n=2", "BANKSESSION=forged"));
		assertTrue(second, second.contains("<p id=\"session\">" + session + " 2</p>"));
	}

	@Test
	public void theLocalPortIsKeptForTheNextStartAndATakenOneIsReplaced() throws Exception {
		int port = proxy.getPort();
		// A new config reads back the port the running proxy stored.
		assertEquals(port, new SHTTPClientProxyConfig(activity, new HttpHost("spb.bank.example")).getLocalServerPort());
		SHTTPClientProxy second = newProxy();
		try {
			// the stored port is still held by the first proxy, so the second binds another one and stores it
			assertNotEquals(port, second.getPort());
			assertEquals(second.getPort(), new SHTTPClientProxyConfig(activity, new HttpHost("spb.bank.example")).getLocalServerPort());
		} finally {
			second.shutdown();
		}
	}

	@Test
	public void aFailingPluginGivesAnErrorNotAnEmptyPage() throws Exception {
		// A plugin whose request filter always throws; the proxy must answer 500 rather than an
		// empty page.
		proxy.getPluginManager().addPlugin(new SHTTPClientPlugin() {
			public PluginRequestFilterResult doRequestFilter(boolean phase2, SHTTPClient client, HttpRequest request) {
				throw new IllegalStateException("plugin failed");
			}

			public void init(SHTTPClient client, SHTTPClientPlugin[] siblings) {
			}

			public String getPluginName() {
				return "failing";
			}
		});
		assertEquals(500, post("http://spb.bank.example/a.web", "n=1", null).getResponseCode());
	}
}
