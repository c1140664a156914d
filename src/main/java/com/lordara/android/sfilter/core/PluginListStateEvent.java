/*
 * Holds one plug-in list change: a request code, two indexes and the plug-in, read back only
 * through getters.
 */
package com.lordara.android.sfilter.core;

/**
 * PluginListStateEvent
 *
 */
public class PluginListStateEvent {
	public static final int REQ_ADD_PLUGIN = 1;
	public static final int REQ_REMOVE_PLUGIN = 2;
	public static final int REQ_MODIFY_PLUGIN = 3;
	
	/**
	 * These fields are package-private, so only classes in this package can set them.
	 */
	int event;
	int eventIndex;
	int eventReceiverIndex;
	SHTTPClientPlugin plugin;
	
	public int getEvent() {
		return event;
	}
	
	public int getEventIndex() {
		return eventIndex;
	}
	
	public int getEventReceiverIndex() {
		return eventReceiverIndex;
	}
	
	public SHTTPClientPlugin getPlugin() {
		return plugin;
	}
}
