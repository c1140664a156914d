/*
 * Assigns session handles and keeps the JCESession objects in a pool keyed by handle.
 * createSession takes the next free handle; getSessionObject, removeSession and removeAllSession
 * then look up and remove sessions by that handle. The create and remove methods are synchronized.
 * addRules registers XmlMapper rules that create the manager from a "session-manager" element and
 * attach it to its parent through the given method.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pki.util.XmlMapper;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * session manager.
 * keeps the open sessions by their session handle.
 *
 */
public class JCESessionManager implements PKCS11Constants {

	private Hashtable pool = new Hashtable();
	private long counter= 1;
	private long currentSessionCount = 0;
	

	public synchronized long createSession(long slotID, JCEToken token, long flags, SecureRandom srandom) {
		// The session's sid is taken before taken handles are skipped, so it can differ from the
		// handle returned.
		JCESession session = new JCESession(slotID,counter,flags,token,srandom);
		while(pool.get(new Long(counter)) != null) {
			counter++;
		}
		pool.put(new Long(counter),session);
		long ret = counter;
		// Wraps to 1 before the handle would overflow.
		if(counter==Long.MAX_VALUE) {
			counter = 1;
		}
		counter++;
		currentSessionCount++;
		return ret;
	}
	public JCESession getSessionObject(long sid) {
		return (JCESession)pool.get(new Long(sid));
	}
	public synchronized void removeSession(long sid) {
		pool.remove(new Long(sid));
		// Decremented even when no session had that handle.
		currentSessionCount--;
	}

	public synchronized void removeAllSession(long slotID) {
		Enumeration e = pool.keys();
		Object obj;
		JCESession session;
		while(e.hasMoreElements()) {
			obj = e.nextElement();
			session = (JCESession)pool.get(obj);
			if(session.slotID == slotID) {
				pool.remove(obj);
			}
		}
		// Reset to zero even when sessions of other slots remain in the pool.
		currentSessionCount = 0;
	}

	public static void addRules(String prefix, String method, XmlMapper xh) {
		String rule = prefix + "session-manager";
		xh.addRule(rule,xh.objectCreate("com.lordara.pkcs.pkcs11.jce.JCESessionManager"));
		xh.addRule(rule,xh.addChild(method,"com.lordara.pkcs.pkcs11.jce.JCESessionManager"));
	}

}
