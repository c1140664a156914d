/*
 * Registers a JCA provider named LordaraPKIX at version 1.0 that maps three Mac algorithm names to
 * their implementation classes; addAsProvider builds one and installs it through
 * Security.addProvider.
 */
package com.lordara.provider.pkix;

import com.lordara.pki.asn1.OIDDictionary;

import java.security.Provider;
import java.security.Security;

public final class LordaraPKIXProvider extends Provider {

	public static String info = "LORDARA PKIX Provider for CMP/OCSP/TSP";
	
	public static void addAsProvider(){
		Security.addProvider(new LordaraPKIXProvider());
	}
	
	public LordaraPKIXProvider(){
		super("LordaraPKIX", 1.0, info);
		
		try{
             // Any failure while loading the OID dictionary is ignored, so the Mac mappings below
             // are still registered.
             OIDDictionary.loadDictionary(LordaraPKIXProvider.class, "");
        }catch(Exception e){}
                
		put("Mac.PasswordBasedMac",   "com.lordara.provider.pkix.mac.PasswordBasedMac");
		put("Mac.PasswordBasedMacETRI",   "com.lordara.provider.pkix.mac.PasswordBasedMacETRI");
		put("Mac.DHBasedMac",         "com.lordara.provider.pkix.mac.DHBasedMac");
	}
}
