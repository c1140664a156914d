/*
 * Declares what a client implementation must provide: its plugin manager, HTTP parameters, session
 * and target host, request execution, error responses, a prefix install location, named content
 * managers and an auto-ping switch.
 */
package com.lordara.android.sfilter.core;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * (EN)SHTTPClient Interface. Developer can make his own SHTTPClient
 * implementation. - (JP)SHTTPClient インタフェースです。 
 * 開発者が自身のSHTTPClientを実装することもできます。
 * 
 *
 */
public interface SHTTPClient {

    PluginManager getPluginManager();

    HttpParams getParams();

    SHTTPSession getSession();

    HttpHost getTargetHost();

    HttpResponse makeErrorResponse(int status_code, String msg);

    /**
     * Callers must handle UnsupportedException and DelegateDefaultFunction as well as any other
     * Exception.
     */
    HttpResponse executeSHTTP(HttpRequest request, HttpContext context)
            throws UnsupportedException, DelegateDefaultFunction, Exception;

    void ping();

    HttpRequestFactory getHttpRequestFactory();

    String getPrefixInstallLocation();

    void setPrefixInstallLocation(String value);

    /**
     * Managers are read back under the same name given to setMiscContentsManager.
     */
    MiscContentsManager getMiscContentsManager(String name);

    void setMiscContentsManager(String name, MiscContentsManager value);

    void setAutoPingEnabled(boolean b);

    boolean getAutoPingEnabled();
}
