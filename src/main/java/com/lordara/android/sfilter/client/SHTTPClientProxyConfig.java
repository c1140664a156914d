/*
 * Holds the settings of a local proxy that forwards to a target host: the local listening port,
 * the connection and target hosts, the accept-thread count, and flags for authentication, cookies
 * and keep-alive. The constructors all chain down to the (host, port) one, which sets both hosts
 * to the same value. When a Context is given, appBindPort then loads a port saved in a cache file.
 * Later port changes are written back to that file, so the same port can be reused on a later run.
 */
package com.lordara.android.sfilter.client;

import android.content.Context;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.util.IOUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.HttpHost;

public class SHTTPClientProxyConfig {

	/**
	 * -1 means no port has been chosen yet, and setLocalServerPort never persists -1.
	 */
	private int PORT = -1;
	private HttpHost connHost = null;// connection host
	private HttpHost targetHost = null; // target host to proxy

	private int MAX_ACCEPT_REQUEST = 6;

	boolean AUTHPROC_ENABLE = false;
	boolean COOKIE_USEABLE = false;
	boolean KEEPALIVE_ENABLE = false;
	boolean APPBINDPORT_ENABLE = false;

	/**
	 * Stays null unless a Context constructor ran, so setLocalServerPort only writes the file in
	 * that case.
	 */
	File spfxTempFile = null;

	public SHTTPClientProxyConfig(Context ctx, HttpHost proxyTargetHost) {
		this(proxyTargetHost);

		// Runs after the chained constructor, so a stored port overrides the -1 default.
		appBindPort(ctx);
	}

	public SHTTPClientProxyConfig(Context ctx, HttpHost proxyTargetHost,
			int localServerPort) {
		this(proxyTargetHost, localServerPort);

		// Here too a stored port read by appBindPort replaces localServerPort when the two differ.
		appBindPort(ctx);
	}

	public SHTTPClientProxyConfig(HttpHost proxyTargetHost) {
		this(proxyTargetHost, -1);
	}

	public SHTTPClientProxyConfig(HttpHost proxyTargetHost, int localServerPort) {
		PORT = localServerPort;
		setConnHost(proxyTargetHost);
		setProxyTargetHost(proxyTargetHost);
	}

	void appBindPort(Context ctx) {
		APPBINDPORT_ENABLE = true;

		// The file reference is set before the existence check, so if no file exists yet a later
		// setLocalServerPort call still creates it.
		spfxTempFile = new File(ctx.getCacheDir(), "sfpxinfo.tmp");

		if (!spfxTempFile.exists()) {
			return;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(spfxTempFile);
			DataInputStream dis = new DataInputStream(fis);
			// Reads four big-endian bytes, matching writeInt in setLocalServerPort; an empty or
			// short file throws EOFException, which is only logged, and the port stays as it was.
			int port = dis.readInt();
			setLocalServerPort(port);

			Logger.info("SHTTPClientProxyConfig", "appBindPort", "Binded port : "
					+ port);
		} catch (Exception e) {
			Logger.debug("SHTTPClientProxyConfig", "appBindPort", "check error", e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	public HttpHost getConnHost() {
		return connHost;
	}

	public int getLocalServerPort() {
		return PORT;
	}

	public int getMultiThreadNum() {
		return MAX_ACCEPT_REQUEST;
	}

	public HttpHost getProxyTargetHost() {
		return targetHost;
	}

	public boolean isAuthProxyEnabled() {
		return AUTHPROC_ENABLE;
	}

	public boolean isCookieEnabled() {
		return COOKIE_USEABLE;
	}

	public boolean isKeepAliveEnabled() {
		return KEEPALIVE_ENABLE;
	}

	public void setAuthProxyEnabled(boolean enable) {
		AUTHPROC_ENABLE = enable;
	}

	public void setConnHost(HttpHost connectionHost) {
		this.connHost = connectionHost;
	}

	public void setCookieEnabled(boolean enable) {
		COOKIE_USEABLE = enable;
	}

	public void setKeepAliveEnabled(boolean enable) {
		KEEPALIVE_ENABLE = enable;
	}

	void setLocalServerPort(int port) {
		// An unchanged port returns early, so reading back the stored value does not rewrite the
		// file.
		if (PORT == port) {
			return;
		}

		PORT = port;

		if (port == -1 || spfxTempFile == null) {
			return;
		}

		// save port
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(spfxTempFile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(port);
			dos.flush();
		} catch (Exception e) {
			Logger.debug("ContextProxyConfig", "setLocalServerPort",
					"store error", e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	public void setMultiThreadNum(int number) {
		MAX_ACCEPT_REQUEST = number;
	}

	protected void setProxyTargetHost(HttpHost proxyTargetHost) {
		this.targetHost = proxyTargetHost;
	}
}
