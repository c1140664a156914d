/*
 * Tests how the device-info and app-name attachers change requests as they pass through the plugin
 * manager, called directly without sending anything. setUp builds one client per test, adds the
 * device attacher first and the app-name attacher second, and gives the manager an activity under
 * the "Activity" param. The first test checks the rebuilt request when the first argument to
 * doRequestFilter is true. The second test checks which requests come back as the shared
 * NoneResult, and how the device attacher's URL checker picks paths when that argument is false.
 */
package com.lordara.android.sfilter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalbemex.android.mbank.common.AppNameAttachPlugin;
import com.lordara.android.sfilter.plugin.misc.DeviceInfoAttachPlugin;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** When the device and app attachers change a request, and how. */
@RunWith(HttpRunner.class)
public class AttachPluginsTest {
	DefaultSHTTPClient client;
	/**
	 * Kept in a field so a test can set its URL checker after setUp has registered it.
	 */
	DeviceInfoAttachPlugin device;

	@Before
	public void setUp() {
		// The store name "attach" is used only by this class, so no session state is shared with
		// the other test classes.
		client = new DefaultSHTTPClient(new HttpHost("spb.bank.example"), DomainSingleSessionStore.getInstance("attach"));
		device = new DeviceInfoAttachPlugin();
		client.getPluginManager().addPlugin(device);
		client.getPluginManager().addPlugin(new AppNameAttachPlugin("KEBMBank"));
		// setup() drives the Robolectric activity through its start lifecycle, so any plugin that
		// reads the "Activity" param gets a started activity.
		client.getPluginManager().setParam("Activity", Robolectric.buildActivity(Activity.class).setup().get());
	}

	static HttpRequest post(String uri, String type, String body) throws Exception {
		BasicHttpEntityEnclosingRequest r = new BasicHttpEntityEnclosingRequest("POST", uri);
		StringEntity e = new StringEntity(body);
		e.setContentType(type);
		r.setEntity(e);
		return r;
	}

	/**
	 * Reads the whole entity as a string; it only works on requests that carry an entity, because
	 * the cast fails on a plain BasicHttpRequest.
	 */
	static String body(HttpRequest r) throws Exception {
		return EntityUtils.toString(((HttpEntityEnclosingRequest) r).getEntity());
	}

	@Test
	public void aGetBecomesAPostOfTheFieldsAndAFormKeepsItsOwnAfterThem() throws Exception {
		// A GET with no entity goes in, and the result must carry a new request from
		// getRebuildRequest, not the original one.
		PluginRequestFilterResult res = client.getPluginManager().doRequestFilter(true, client, new BasicHttpRequest("GET", "/rate.web?c=USD"));
		HttpRequest r = res.getRebuildRequest();
		// The method turns into POST, but the query string stays in the URI instead of moving into
		// the body.
		assertEquals("POST /rate.web?c=USD HTTP/1.1", r.getRequestLine().toString());
		assertEquals("application/x-www-form-urlencoded", ((HttpEntityEnclosingRequest) r).getEntity().getContentType().getValue());
		String b = body(r);
		// The app-name field comes first even though the device attacher was added before the
		// app-name attacher.
		assertTrue(b, b.startsWith("AppName=KEBMBank&ApplicationVersion=INISAFESecureBrowserForAndroid&MainAppVersion="));
		// OSVersion is the SDK level the Robolectric sandbox reports, so the expected text follows
		// the SDK the test runs under.
		assertTrue(b, b.contains("&OSName=Android&OSVersion=" + android.os.Build.VERSION.SDK_INT + "&DeviceID="));

		b = body(client.getPluginManager().doRequestFilter(true, client,
				post("/pay.web", "application/x-www-form-urlencoded", "amount=10")).getRebuildRequest());
		// For a form POST the attached fields go in front and the form's own "amount=10" is kept
		// at the end.
		assertTrue(b, b.startsWith("AppName=KEBMBank&ApplicationVersion=") && b.endsWith("&amount=10"));
	}

	@Test
	public void protocolPathsOtherBodiesAndUnlistedPathsStayAsTheyAre() throws Exception {
		PluginManager pm = client.getPluginManager();
		// assertSame checks that the manager hands back the shared NoneResult constant, which
		// means that no plugin acted on this protocol path.
		assertSame(BasicPluginActionResult.NoneResult, pm.doRequestFilter(true, client, new BasicHttpRequest("GET", "/shttp/ping")));
		HttpRequest xml = post("/x.web", "text/xml", "<a/>");
		assertSame(BasicPluginActionResult.NoneResult, pm.doRequestFilter(true, client, xml));
		// The XML body can still be read after filtering because StringEntity is repeatable, which
		// shows the entity was left unchanged.
		assertEquals("<a/>", body(xml));
		// without the first argument only the paths of the device attacher's checker get the fields
		assertSame(BasicPluginActionResult.NoneResult, pm.doRequestFilter(false, client, new BasicHttpRequest("GET", "/pay.web")));
		SHTTPURLPatternChecker checker = new SHTTPURLPatternChecker();
		checker.setPartMatchUrls(new String[] { "/pay" });
		device.setForceURLChecker(checker);
		// The part match "/pay" does not fire when it appears only in the query string, so here
		// the checker tests only the path part.
		assertSame(BasicPluginActionResult.NoneResult, pm.doRequestFilter(false, client, new BasicHttpRequest("GET", "/rate.web?p=/pay")));
		String b = body(pm.doRequestFilter(false, client, new BasicHttpRequest("GET", "/pay.web")).getRebuildRequest());
		// With false as the first argument only the device fields are added, so the body starts
		// with ApplicationVersion and has no AppName.
		assertTrue(b, b.startsWith("ApplicationVersion=INISAFESecureBrowserForAndroid&"));
	}
}
