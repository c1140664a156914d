package com.lordara.android.sfilter.bridge;

import android.content.Context;

import com.lordara.android.sfilter.client.SHTTPClientProxyConfig;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

/**
 * SHTTPWebView 객체 생성시 이를 구성하기 위해 사용하는 구성 정보 객체<br>
 * {@link SHTTPClientProxyConfig}의 구성 정보에 더해, SHTTPWebView 생성 시 바인딩할 플러그인 목록을 담고 있다.
 */
public class SHTTPWebViewConfig extends SHTTPClientProxyConfig {
	/**
	 * SHTTPProxyInstanceManager adds every plugin in this list to each proxy it creates for this
	 * config.
	 */
	ArrayList<SHTTPClientPlugin> pluginList = null;

	/**
	 * 주어진 Context 객체와 대상 서버 주소를 이용하여 설정 정보를 구성시킨다.<br>
	 * 
	 * @param context Context 객체
	 * @param connHost 대상 서버의 서버 주소
	 */
	public SHTTPWebViewConfig(Context context, HttpHost connHost) {
		super(context, connHost);
		// Both constructors start with an empty list, so getPluginList never returns null.
		this.pluginList = new ArrayList<SHTTPClientPlugin>();
	}

	/**
	 * 대상 서버 주소를 이용하여 설정 정보를 구성시킨다.<br>
	 * 
	 * @param connHost 대상 서버의 서버 주소
	 */
	public SHTTPWebViewConfig(HttpHost connHost) {
		super(connHost);
		this.pluginList = new ArrayList<SHTTPClientPlugin>();
	}

	/**
	 * SHTTPClientPlugin 객체를 추가한다.<br>
	 * 이 메소드 호출을 통해 추가된 SHTTPClientPlugin 객체들은 프록시 생성과정에서
	 * SHTTPClientProxy 객체에 바인딩된다. 
	 * @param p 추가할 SHTTPClientPlugin
	 */
	public void addPlugin(SHTTPClientPlugin p) {
		this.pluginList.add(p);
	}

	/**
	 * Returns the live list rather than a copy, so changes made after creation are seen by later
	 * users.
	 */
	List<SHTTPClientPlugin> getPluginList() {
		return this.pluginList;
	}
}
