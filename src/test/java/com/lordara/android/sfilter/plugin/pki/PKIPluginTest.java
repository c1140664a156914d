/*
 * Exercises PKIPlugin on its own, after it has been added to a client's plugin manager with an
 * activity and a PKI activity class as params. The request filter is called directly with a form
 * POST. When S_HTTP_OPTION is exactly CertLogin and no certificate is stored, it answers with a
 * replacement response marked Abort and starts the chooser activity. The response filter is
 * checked on two statuses: a status that has a message from SHTTPStatus gets its body replaced by
 * that message in HTML, and a 200 is left alone.
 */
package com.lordara.android.sfilter.plugin.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.lordara.android.sfilter.core.HttpRunner;
import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.DefaultSHTTPClient;
import com.lordara.android.sfilter.core.DomainSingleSessionStore;
import com.lordara.android.sfilter.core.PluginManager;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPStatus;

import org.apache.http.HttpResponse;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** PKIPlugin in the proxy: a page asking for a certificate login, and the app's messages for status codes. */
@RunWith(HttpRunner.class)
public class PKIPluginTest {

	/**
	 * Its shadow records the intents started from it, which is how the chooser launch is checked.
	 */
	private Activity page;
	private PKIPlugin plugin;

	@Before
	public void proxy() {
		page = Robolectric.buildActivity(Activity.class).setup().get();
		PluginManager pm = new DefaultSHTTPClient(new HttpHost("spb.bank.example"),
				DomainSingleSessionStore.getInstance("spb.bank.example")).getPluginManager();
		// Params are set before addPlugin, so they are already in the manager when the plugin is
		// added.
		pm.setParam("Activity", page);
		pm.setParam("PKIActivityClass", Activity.class); // the app gives its PKIViewActivity
		plugin = new PKIPlugin();
		pm.addPlugin(plugin);
	}

	private PluginRequestFilterResult post(String form) throws Exception {
		BasicHttpEntityEnclosingRequest r = new BasicHttpEntityEnclosingRequest("POST", "/login.do");
		StringEntity e = new StringEntity(form);
		e.setContentType("application/x-www-form-urlencoded");
		r.setEntity(e);
		// Called with secure false and a null client, so this request path of the plugin does not
		// use the client.
		return plugin.doRequestFilter(false, null, r);
	}

	@Test
	public void certificateLoginWithoutCertificateOpensChooserAndAborts() throws Exception {
		PluginRequestFilterResult result = post("id=kim&S_HTTP_OPTION=CertLogin");
		assertEquals(PluginRequestFilterResult.REPLACE_RESPONSE, result.getResultType());
		// The SHTTPLocalEvent header is "Abort" for this case, which tells the proxy not to send
		// the request on.
		assertEquals("Abort", result.getReplaceResponse().getFirstHeader("SHTTPLocalEvent").getValue());
		Intent chooser = Shadows.shadowOf(page).getNextStartedActivity();
		// The started component is the class given as PKIActivityClass.
		assertEquals(Activity.class.getName(), chooser.getComponent().getClassName());
		assertEquals("CertManager", chooser.getStringExtra("SHTTPLSPService"));

		// The option value must match exactly; CertLoginX passes through untouched.
		assertSame(BasicPluginActionResult.NoneResult, post("id=kim&S_HTTP_OPTION=CertLoginX"));
	}

	@Test
	public void statusWithAppMessageGetsThatMessage() throws Exception {
		SHTTPStatus.setMessage(928, "certificate does not match");
		HttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 928, "x");
		r.setEntity(new StringEntity("server text"));
		plugin.doResponseFilter(false, null, null, r);
		// The server's own text is dropped and replaced by the message from SHTTPStatus, wrapped
		// in a minimal HTML page.
		assertEquals("<html><body><p>certificate does not match</p></body></html>", EntityUtils.toString(r.getEntity()));

		HttpResponse ok = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		ok.setEntity(new StringEntity("page"));
		plugin.doResponseFilter(false, null, null, ok);
		// A 200 response keeps its body as it was.
		assertEquals("page", EntityUtils.toString(ok.getEntity()));
	}
}
