package com.lordara.android.sfilter.core;

import java.util.Hashtable;

/**
 * Holds one S-HTTP session per host name.
 */
public class DomainSingleSessionStore implements SessionStore {
	/**
	 * One store per host for the life of the process. Keys match exactly, so hosts differing in
	 * case or port get separate stores.
	 */
	static final Hashtable<String, DomainSingleSessionStore> stores = new Hashtable<String, DomainSingleSessionStore>();

	SHTTPSession session = null;

	/** Returns the store of the host, creating it on first use. */
	public static synchronized SessionStore getInstance(String host) {
		DomainSingleSessionStore store = stores.get(host);
		if (store == null) {
			store = new DomainSingleSessionStore();
			stores.put(host, store);
		}
		return store;
	}

	/**
	 * Replaces any earlier session of the host, since a store holds at most one.
	 */
	public synchronized void putSession(SHTTPSession httpsession) {
		this.session = httpsession;
	}

	public synchronized SHTTPSession getSession() {
		return session;
	}

	public synchronized void removeSession() {
		this.session = null;
	}
}
