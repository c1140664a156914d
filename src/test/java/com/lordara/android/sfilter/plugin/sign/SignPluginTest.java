/*
 * Registers SignPlugin with a SHTTPClientProxy's plugin manager, in the same way the app adds it.
 * The test then checks that the same instance can be looked up by class, and that a form POST
 * filtered through the chain gives back the shared NoneResult. The proxy is shut down in every
 * case.
 */
package com.lordara.android.sfilter.plugin.sign;

import static org.junit.Assert.assertSame;

import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.client.SHTTPClientProxyConfig;
import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.PluginManager;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The proxy takes the signing plugin as KEBMBank.getProxyClient adds it. */
@RunWith(RobolectricTestRunner.class)
public class SignPluginTest {

    @Test
    public void addedToTheProxyAsTheAppAddsIt() throws Exception {
        SHTTPClientProxy proxy = new SHTTPClientProxy(new SHTTPClientProxyConfig(new HttpHost("spb.bank.example")));
        try {
            PluginManager pm = proxy.getPluginManager();
            SignPlugin plugin = new SignPlugin();
            pm.addPlugin(plugin);
            // getPlugin by class returns the very instance that was added, not a copy.
            assertSame(plugin, pm.getPlugin(SignPlugin.class));
            // isEnabled() is false as written, so the chain passes a form post through unsigned
            assertSame(BasicPluginActionResult.NoneResult,
                    pm.doRequestFilter(false, null, new BasicHttpEntityEnclosingRequest("POST", "/transfer.jsp")));
        } finally {
            // Runs in finally so the proxy is shut down even when an assertion fails.
            proxy.shutdown();
        }
    }
}
