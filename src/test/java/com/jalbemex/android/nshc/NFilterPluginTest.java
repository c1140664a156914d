/*
 * Exercises NFilterPlugin inside an SHTTPClientProxy aimed at the local BankServer. A keypad link,
 * taken from a bank page fetched through the proxy or built by hand, goes to the plugin's URL
 * override handler, which starts a keypad activity for result. That result is passed to
 * handleActivityResult, and the test reads the javascript URL the plugin loads into the web view
 * to set the named field. The server runs for the whole class; each test gets a new activity, web
 * view, plugin and proxy, and the proxy is shut down afterwards.
 */
package com.jalbemex.android.nshc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.client.SHTTPClientProxyConfig;
import com.lordara.android.sfilter.core.HttpRunner;
import com.melvivio.nfilter.NFilterNum;
import com.melvivio.nfilter.OnPressButton;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import bank.BankServer;

/** A bank page's keypad link, the page loaded through the proxy, opens the keypad through NFilterPlugin; its result fills the field. */
@RunWith(HttpRunner.class)
public class NFilterPluginTest {

	private static final String KEY_URL = "http://spb.bank.example/npublickey.xml";

	private Activity page;
	private WebView webView;
	private NFilterPlugin plugin;
	private SHTTPClientProxy proxy;

	@BeforeClass
	public static void bank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stop() {
		BankServer.stop();
	}

	@Before
	public void proxyWithPlugin() throws Exception {
		page = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new WebView(page);
		SHTTPClientProxyConfig config = new SHTTPClientProxyConfig(page, new HttpHost("spb.bank.example"));
		config.setAuthProxyEnabled(false);
		config.setCookieEnabled(false);
		proxy = new SHTTPClientProxy(config);
		proxy.startup();
		plugin = new NFilterPlugin(page);
		plugin.setXmlUrl(KEY_URL);
		// With a null public key and the XML URL set, keypad intents must carry that URL as their
		// xmlurl extra.
		plugin.setPubKey(null);
		proxy.getPluginManager().addPlugin(plugin);
		// The plugin is handed the page and the web view as params; keypads are then started from
		// page and scripts loaded into webView, which is where the tests look for them.
		proxy.getPluginManager().setParam("Activity", page);
		proxy.getPluginManager().setParam("WebView", webView);
	}

	@After
	public void stopProxy() {
		proxy.shutdown();
	}

	/** The keypad page of the bank, loaded through the proxy, and its link for the field pin. */
	private String keypadLinkOfPage() throws Exception {
		// toShttpUrl turns the bank address into the proxy's local one, so the page is fetched the
		// way the web view would fetch it.
		String pageUrl = proxy.toShttpUrl("http://spb.bank.example/nfilter/keypad.jsp");
		InputStream in = new URL(pageUrl).openStream();
		// The \A delimiter makes next() return the whole stream, decoded as EUC-KR.
		String html = new Scanner(in, "EUC-KR").useDelimiter("\\A").next();
		in.close();
		// Finds the first href after the element with id key-pin; +6 skips past href=" to the
		// start of the value.
		int at = html.indexOf("href=\"", html.indexOf("id=\"key-pin\"")) + 6;
		// The value is resolved against the page URL, with &amp; entities turned back into &,
		// giving the absolute link a click would follow.
		return new URL(new URL(pageUrl), html.substring(at, html.indexOf('"', at)).replace("&amp;", "&")).toString();
	}

	private ShadowActivity.IntentForResult clickKeypadLink(String mode) {
		// A link in the plugin's call form: mode picks the keypad, name the field; desc is sent
		// percent-encoded and must arrive decoded as the desc extra.
		assertTrue(plugin.getOverrideHandler().shouldOverrideUrlLoading(webView,
				"http://localhost:8080/nfilter/call?cmd=showkeypad&mode=" + mode + "&name=pin&len=4&desc=%B0%E8%C1%C2"));
		return Shadows.shadowOf(page).getNextStartedActivityForResult();
	}

	@Test
	public void keypadLinkOfAPageOpensKeypadAndItsTextFillsTheField() throws Exception {
		assertTrue(plugin.getOverrideHandler().shouldOverrideUrlLoading(webView, keypadLinkOfPage()));
		ShadowActivity.IntentForResult started = Shadows.shadowOf(page).getNextStartedActivityForResult();
		assertEquals(NFilterNum.class.getName(), started.intent.getComponent().getClassName());
		// These extras come from the served page's link, not from this test: desc pin and len 6.
		assertEquals("pin", started.intent.getStringExtra("desc"));
		assertEquals("6", started.intent.getStringExtra("len"));
		assertEquals(KEY_URL, started.intent.getStringExtra("xmlurl"));

		Activity keypad = Robolectric.buildActivity(NFilterNum.class, started.intent).setup().get();
		List<View> b = new ArrayList<View>();
		// The keypad's buttons are collected in layout order, and the presses below pick them by
		// position in that list.
		collect(keypad.getWindow().getDecorView(), b);
		// Three buttons are pressed, but the result must hold two characters, so one of the three
		// presses adds no character.
		b.get(4).performClick();
		b.get(12).performClick();
		b.get(0).performClick();
		Intent result = Shadows.shadowOf(keypad).getResultIntent();
		String plain = result.getStringExtra("plaintxt");
		assertEquals(2, plain.length());

		// The plugin gets the keypad's own result code and intent, as onActivityResult would
		// deliver them.
		plugin.handleActivityResult(started.requestCode, Shadows.shadowOf(keypad).getResultCode(), result);
		// The plain text is put inside a javascript URL that sets the value of the first element
		// named pin.
		assertEquals("javascript:(function() { document.getElementsByName('pin')[0].value = '" + plain + "';})()",
				Shadows.shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cancelledKeypadClearsTheFieldAndOtherModesOpenNothing() {
		ShadowActivity.IntentForResult started = clickKeypadLink("eng");
		assertEquals("com.melvivio.nfilter.NFilterChar", started.intent.getComponent().getClassName());
		assertEquals("계좌", started.intent.getStringExtra("desc"));
		// A cancelled result clears the field: the script sets its value to an empty string.
		plugin.handleActivityResult(started.requestCode, Activity.RESULT_CANCELED, started.intent);
		assertEquals("javascript:(function() { document.getElementsByName('pin')[0].value = '';})()",
				Shadows.shadowOf(webView).getLastLoadedUrl());

		// mode kor is still claimed by the handler, which returns true, but no activity is
		// started.
		assertTrue(plugin.getOverrideHandler().shouldOverrideUrlLoading(webView,
				"http://localhost:8080/nfilter/call?cmd=showkeypad&mode=kor&name=pin"));
		assertEquals(null, Shadows.shadowOf(page).getNextStartedActivityForResult());
	}

	/**
	 * Walks the view tree depth first, parent before children, adding each OnPressButton in the
	 * order it is met.
	 */
	private static void collect(View v, List<View> out) {
		if (v instanceof OnPressButton)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
