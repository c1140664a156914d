package com.lordara.android.sfilter.core;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * PluginManager is the plugin framework manager
 */
public class PluginManager {
	// encoded log texts, decoded once at class load
	private static final String[] STRINGS = new String[] { decode(""), decode(""), decode("") };

	Hashtable<String, Object> params = null;	// fw parameter
	boolean initPending = true;					// true until plug-ins are initialized
	ArrayList<SHTTPClientPlugin> plugins = null;	// plugin list
	
	/**
	 * Decode an encoded string by xor with a repeating five character key
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * PluginManager constructor
	 */
	PluginManager() {
		this.params = new Hashtable<String, Object>();
		this.plugins = new ArrayList<SHTTPClientPlugin>();
	}
	
	/**
	 * Add Plugin
	 * @param idx index
     * @param plugin plugin
	 */
	public void addPlugin(int idx, SHTTPClientPlugin plugin) {
		this.initPending = true;
		// skip a plug-in whose name is already registered
		for (int i=0;i<plugins.size();i++) {
			if (plugins.get(i).getPluginName().equals(plugin.getPluginName()))
				return;
		}
		plugin.setParams(this.params);
		this.plugins.add(idx, plugin);
	}
	
	/**
	 * Add Plugin
	 * @param plugin plugin
	 */
	public void addPlugin(SHTTPClientPlugin plugin) {
		addPlugin(this.plugins.size(), plugin);
	}
	
	/**
	 * Call request filter event for chained plug-in 
	 * @param isHttps https transaction
	 * @param client client http.
	 * @param request request
	 * @return Filter result
	 */
	public PluginRequestFilterResult doRequestFilter(boolean isHttps, SHTTPClient client, HttpRequest request) {
		PluginRequestFilterResult res = null;
		// get plugin list region
		List<SHTTPClientPlugin> plist = getPluginList();
		
		if (plist == null || plist.size() == 0) { 
			res = BasicPluginActionResult.NoneResult;
		} else {
			int i = 0;
			HttpRequest finalRequest = null;
			while (i < plist.size()) {
				SHTTPClientPlugin plugin = plist.get(i);
				if (plugin.isEnabled()) {
					// call doRequestFilter(.)
					res = plugin.doRequestFilter(isHttps, client, request);
					// if plugin request rebuild
					if (res.getResultType() == PluginRequestFilterResult.REBUILD_REQUEST) {
						request = res.getRebuildRequest();
						// finalyze rebuilded request
						StringBuffer sb = new StringBuffer();
						sb.append(request.getRequestLine().toString());
						// print entity
						if (request instanceof HttpEntityEnclosingRequest) {
							HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
							if (entity != null && entity.isRepeatable()) {
								try {
									sb.append(" " + EntityUtils.toString(entity));
								} catch (Exception e) {
								}
							}
						}
						
						Logger.debug(STRINGS[2], plugin.getPluginName(), STRINGS[0] + sb.toString());
						finalRequest = request;
					}
					
					// if result is none, resume next plug-in control
					if (res.getResultType() == PluginRequestFilterResult.REPLACE_RESPONSE) {
						// when plug-in returns replace response, this response beneficial to client request.
						Logger.debug(STRINGS[2], plugin.getPluginName(), STRINGS[1]);
						return res;
					}
						
				}
				i++;
			}
			if (finalRequest != null) {
				res = new BasicPluginActionResult(finalRequest);
			} else {
				res = BasicPluginActionResult.NoneResult;
			}
		}
		
		return res;
	}
	
	/**
	 * Call response filter event for chained plug-in 
	 * @param isHttps https transaction
	 * @param client client http.
	 * @param request request
	 * @param response response
	 */
	public void doResponseFilter(boolean isHttps, SHTTPClient client, HttpRequest request, HttpResponse response) {
		// get plugin list region
		List<SHTTPClientPlugin> plist = getPluginList();
		if (plist != null && plist.size() != 0) {
			int i = 0;
			while (i < plist.size()) {
				SHTTPClientPlugin plugin = plist.get(i);
				if (plugin.isEnabled()) {
					// call doResponseFilter(.)
					plugin.doResponseFilter(isHttps, client, request, response);
				}
				i++;
			}
		}
	}

	/**
	 * Called for End-Of-Transaction 
	 */
	public void endOfTransaction(HttpRequest request, HttpResponse response) {
		// get plugin list region
		List<SHTTPClientPlugin> plist = getPluginList();
		if (plist != null && plist.size() != 0) {
			int i = 0;
			while (i < plist.size()) {
				SHTTPClientPlugin plugin = plist.get(i);
				if (plugin.isEnabled()) {
					plugin.endOfTransaction(request, response);
				}
				i++;
			}
		}
	}

	
	/**
	 * Get framework parameter
	 * @param name parameter name
	 */
	public Object getParam(String name) {
		return this.params.get(name);
	}

	/**
	 * get plug-in instance by class type
	 * @param cl class type
	 * @return plugin instance when exist or null
	 */
	public SHTTPClientPlugin getPlugin(Class cl) {
		List<SHTTPClientPlugin> plist = this.getPluginList();
		for (int i=0;i<plist.size();i++) {
			SHTTPClientPlugin plugin = plist.get(i);
			if (plugin.getClass().equals(cl))
				return plugin;
		}
		
		return null;
	}
	
	/**
	 * Get plugin list
	 */
	public List<SHTTPClientPlugin> getPluginList() {
		return this.plugins;
	}

	/**
	 * Notify plug-in that handshake result.
	 * @param client client http
	 * @param headers handshake result values
	 */
	public void handShakeResult(SHTTPClient client, List<NameValuePair> headers) {
		// get plugin list region
		List<SHTTPClientPlugin> plist = getPluginList();
		if (plist != null && plist.size() != 0) {
			for (int i=0;i<plist.size();i++) {
				SHTTPClientPlugin plugin = plist.get(i);
				if (plugin.isEnabled()) {
					plugin.handShakeResult(client, headers);
				}
			}
		}
	}

	/**
	 * Init plug-in
	 */
	protected void initPlugins(SHTTPClient client) {
		SHTTPClientPlugin arr[] = plugins.toArray(new SHTTPClientPlugin[this.plugins.size()]);
		for (int i=0;i<arr.length;i++) {
			arr[i].init(client, arr);
		}
		this.initPending = false;
	}

	/**
	 * Check plug-in manager init
	 */
	protected boolean isInit() {
		return !this.initPending;
	}
	
	/**
	 * Remove plug-in
	 * @param idx remove plug-in index
	 */
	public void removePlugin(int idx) {
		SHTTPClientPlugin plugin = this.plugins.get(idx);
		removePlugin(plugin);
	}
	
	/**
	 * Remove plug-in
	 * @param plugin plugin
	 */
	public void removePlugin(SHTTPClientPlugin plugin) {
		this.initPending = true;
		if (this.plugins.remove(plugin)) {
			plugin.setParams(null);
		}
	}

	
	/**
	 * Reset framework parameter
	 */
	public void resetParam() {
		this.params.clear();
	}
	
	/**
	 * Set framework parameter
	 * @param name
	 * @param value
	 */
	public void setParam(String name, Object value) {
		this.params.put(name, value);
	}
	
}
