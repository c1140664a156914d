/*
 * Builds the token set from configuration and looks tokens up by slot. addRules registers
 * XmlMapper rules that create this manager under a "token-manager" pattern, create a JCEToken for
 * each nested token element, pass it to addToken, and route child elements to the token's setters.
 * Tokens are stored in a Hashtable keyed by their slot id. initToken, getToken and getSlotList
 * then serve the PKCS#11 layer.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pki.util.XmlMapper;

import java.util.Enumeration;
import java.util.Hashtable;

public class JCETokenManager {

	/**
	 * Maps a boxed Long slot id to a JCEToken; adding a second token with the same slot id
	 * replaces the first.
	 */
	private Hashtable tokens = new Hashtable();
	private String keyStoreAlg;
	private String keyStorePath;
	
	public JCETokenManager()
	{
		
	}
	
	public static void addRules(String context, 
									String method, XmlMapper xh) {
		// The context is concatenated directly, so it must already end with its separator; for
		// example, "cfg/" gives "cfg/token-manager" and "cfg/token-manager/token".
		String pattern = context+"token-manager";
		xh.addRule(pattern, xh.objectCreate(
				"com.lordara.pkcs.pkcs11.jce.JCETokenManager"));
		// Hands the new manager to its parent through the method name supplied by the caller.
		xh.addRule(pattern, xh.addChild(method, 
				"com.lordara.pkcs.pkcs11.jce.JCETokenManager"));

		xh.addRule(pattern+"/token", xh.objectCreate("com.lordara.pkcs.pkcs11.jce.JCEToken"));
		xh.addRule(pattern+"/token", xh.addChild("addToken", "com.lordara.pkcs.pkcs11.jce.JCEToken"));
		xh.addRule(pattern+"/token/slot", xh.methodSetter("setSlotID", 0));
		// The setter count of 3 pairs with the three methodParam rules that follow, which fill
		// argument positions 0 to 2.
		xh.addRule(pattern+"/token/key-store", xh.methodSetter("setKeyStore", 3));
		xh.addRule(pattern+"/token/key-store", xh.methodParam(0, "provider"));
		xh.addRule(pattern+"/token/key-store", xh.methodParam(1, "path"));
		xh.addRule(pattern+"/token/key-store", xh.methodParam(2, "algorithm"));
		xh.addRule(pattern+"/token/signature", xh.methodSetter("setSignature", 1));
		xh.addRule(pattern+"/token/signature", xh.methodParam(0, "provider"));
		
		xh.addRule(pattern+"/token/message-digest", xh.methodSetter("setMessageDigest", 1));
		xh.addRule(pattern+"/token/message-digest", xh.methodParam(0,"provider"));
		
		xh.addRule(pattern+"/token/key-pair-generator", xh.methodSetter("setKeyPairGenerator", 1));
		xh.addRule(pattern+"/token/key-pair-generator", xh.methodParam(0,"provider"));
		
		xh.addRule(pattern+"/token/cipher", xh.methodSetter("setCipher", 1));
		xh.addRule(pattern+"/token/cipher", xh.methodParam(0,"provider"));		
		
		xh.addRule(pattern+"/token/key-generator", xh.methodSetter("setKeyGenerator", 1));
		xh.addRule(pattern+"/token/key-generator", xh.methodParam(0,"provider"));
		
		xh.addRule(pattern+"/token/secure-random", xh.methodSetter("setSecureRandom", 1));
		xh.addRule(pattern+"/token/secure-random", xh.methodParam(0,"provider"));
	}
	
	/**
	 * An unknown slot yields null, and the resulting NullPointerException is wrapped like any
	 * other failure. A PKCS11Exception from init is wrapped again and keeps only its text.
	 */
	public void initToken(long sid, char[] pin) throws PKCS11Exception
	{
		try
		{
			JCEToken token = (JCEToken)tokens.get(new Long(sid));
			token.init(pin);
		}
		catch (Exception ex)
		{
			throw new PKCS11Exception(ex.toString());
		}
		
	}
	
	/**
	 * The key is read from slotID when this method runs, so it is whatever value slotID holds at
	 * that moment.
	 */
	public void addToken(JCEToken token) {
		tokens.put(new Long(token.slotID), token);
	}
	
	/**
	 * Returns null for a slot that was never added.
	 */
	public JCEToken getToken(long slotID) {
		return (JCEToken)tokens.get(new Long(slotID));
	}
	
	/**
	 * Ids come out in the Hashtable's enumeration order, not sorted.
	 */
	public long[] getSlotList()
	{
		long[] sids = new long[tokens.size()];
		int i=0;
		for (Enumeration e=tokens.keys(); e.hasMoreElements(); i++)
		{
			Long l = (Long)e.nextElement();
			sids[i] = l.longValue(); 
		}
		return (sids);
	}
	
	
}
