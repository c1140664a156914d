/*
 * Runs SHTTPBrowserActivity under Robolectric, with its target host taken from the
 * sfilter.browser.host system property and the local BankServer kept up for the class. One test
 * checks that a bank URL is rewritten to the proxy's local port and that fetching it returns the
 * server's echo of the request. The other checks that an s-http:ManageCert link starts the PKI
 * screen instead of loading anything. Each test destroys the web view in finally.
 */
package com.lordara.android.sfilter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lordara.android.sfilter.core.HttpRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import bank.BankServer;

/** The sample browser: a web view whose bank pages load through its own proxy. */
@RunWith(HttpRunner.class)
public class SHTTPBrowserActivityTest {
	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
		// Cleared so the host property does not carry over into other test classes in the same
		// JVM.
		System.clearProperty("sfilter.browser.host");
	}

	@Test
	public void opensAndLoadsABankPageThroughTheProxy() throws Exception {
		// Set before the activity is built, so its proxy targets this host.
		System.setProperty("sfilter.browser.host", "spb.bank.example");
		ActivityController<SHTTPBrowserActivity> c = Robolectric.buildActivity(SHTTPBrowserActivity.class).setup();
		SHTTPBrowserActivity a = c.get();
		try {
			a.webView.loadUrl("http://spb.bank.example/html/spb/AS00501.html");
			String url = shadowOf(a.webView).getLastLoadedUrl();
			// The web view must be given the proxy's local URL with the same path, not the bank
			// address.
			assertEquals("http://localhost:" + a.webView.shttpProxy.getPort() + "/html/spb/AS00501.html", url);
			// what the web view fetches from that address
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			// The body is read until read returns no more bytes and decoded as EUC-KR.
			String page = out.toString("EUC-KR");
			// The server echoes method, host and path, showing that the proxy relayed the request
			// to the bank host.
			assertTrue(page, page.contains("GET spb.bank.example /html/spb/AS00501.html"));
		} finally {
			a.webView.destroy();
		}
	}

	@Test
	public void aCertificateManagerLinkOpensThePkiScreenAndLoadsNothing() throws Exception {
		System.setProperty("sfilter.browser.host", "spb.bank.example");
		SHTTPBrowserActivity a = Robolectric.buildActivity(SHTTPBrowserActivity.class).setup().get();
		try {
			// PKIActivityClass is set to plain Activity, so the class of the started intent shows
			// that the link used this param.
			a.webView.setPluginParam("PKIActivityClass", Activity.class);
			a.webView.loadUrl("s-http:ManageCert");
			// Nothing reaches the web view; the link is handled only by starting an activity with
			// the CertManager service extra.
			assertNull(shadowOf(a.webView).getLastLoadedUrl());
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(Activity.class.getName(), started.getComponent().getClassName());
			assertEquals("CertManager", started.getStringExtra("SHTTPLSPService"));
		} finally {
			a.webView.destroy();
		}
	}
}
