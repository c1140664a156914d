/*
 * Loads a properties resource that maps hexadecimal mechanism IDs to a JCE algorithm name,
 * capability flags and an optional key-length range, and keeps them in static tables that the
 * lookup methods read. The static initializer loads the default resource when the class is first
 * used. loadDictionary can be called again with another provider class to merge more entries into
 * the same tables. Lookups for an ID with no entry return null or -1.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pki.INISAFEPKI;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class JCEMechanismDictionary implements PKCS11Constants {

	/**
	 * Keys are Long mechanism IDs parsed from hex, so a property key "220" becomes 0x220 (544).
	 */
	private static Hashtable name2id = new Hashtable();
	private static Hashtable id2name = new Hashtable();
	private static Hashtable id2function = new Hashtable();
	private static Hashtable id2keylen = new Hashtable();
	/**
	 * Grows on each load and is filled from the keys of id2name; it stays null until the first
	 * load completes.
	 */
	private static long [] idlist= null;

    static {
	    try {
		// A failure is only printed, and the tables stay empty, so every lookup then returns null
		// or -1.
		loadDictionary("JCEMechanismDictionary.properties");
		} catch (Exception e) {
		    System.err.println("Failed to load default Mechanism Dictionary");
		}
    }

	public static void loadDictionary(String prop) throws Exception {
		loadDictionary(JCEMechanismDictionary.class, prop);
    }

	public static synchronized void loadDictionary(Class provider, String prop) throws Exception {
		InputStream is = provider.getResourceAsStream(prop);
		Properties dict = new Properties();

		// A missing resource leaves dict empty, so no entries are added, but idlist is still
		// rebuilt below.
		if(is != null) {
			try {
				// A read error is ignored, and whatever entries were already read are used.
				dict.load(is);
				is.close();
			} catch(Exception e){}
		}

		String id=null;
		String names=null;
		String name=null;
		Enumeration e = dict.propertyNames();
		StringTokenizer st = null;
		long rt = 0;
		int idx = 0;

		while(e.hasMoreElements()) {
			id = (String) e.nextElement();
			names = (String) dict.getProperty(id);
			// Value format is "name:FLAG:FLAG:<min,max>", for example
			// "SHA1withRSA:SI:VE:<512,2048>".
			st = new StringTokenizer (names,":");
			if (st.hasMoreTokens()) {
				name = st.nextToken();
				// A "none" name skips the whole entry, so no flags or key range are recorded for
				// that ID.
				if (!name.equals("none")){
					id2name.put(Long.valueOf(id,16),name);
					name2id.put(name,Long.valueOf(id,16));
				} else {
					continue;
				}
			}
			rt = 0;
			while(st.hasMoreTokens()) {
				name = st.nextToken();
				if(name.equals("EN")) {
					rt |= CKF_ENCRYPT;
				} else if(name.equals("DE")) {
					rt |= CKF_DECRYPT;
				} else if(name.equals("DI")) {
					rt |= CKF_DIGEST;
				} else if(name.equals("SI")) {
					rt |= CKF_SIGN;
				} else if(name.equals("SR")) {
					rt |= CKF_SIGN_RECOVER;
				} else if(name.equals("VE")) {
					rt |= CKF_VERIFY;
				} else if(name.equals("VR")) {
					rt |= CKF_VERIFY_RECOVER;
				} else if(name.equals("GE")) {
					rt |= CKF_GENERATE;
				} else if(name.equals("GK")) {
					rt |= CKF_GENERATE_KEY_PAIR;
				} else if(name.equals("WR")) {
					rt |= CKF_WRAP;
				} else if(name.equals("UW")) {
					rt |= CKF_UNWRAP;
				} else if(name.equals("DR")) {
					rt |= CKF_DERIVE;
				} else {
					// "<512,2048>" gives min 512 and max 2048; a bracketed token without a comma
					// is ignored.
					if(name.charAt(0) == '<') {
						idx = name.indexOf(',');
						if (idx > 0) {
							long min = Long.parseLong(name.substring(1,idx));
							long max = Long.parseLong(name.substring(idx+1,name.indexOf('>')));
							KeyLen tmplen = new KeyLen(min,max);
							id2keylen.put(Long.valueOf(id,16),tmplen);
						}
					}
				}
			}
			// Recorded even when no flag token matched, so a known ID can have functionality 0.
			id2function.put(Long.valueOf(id,16), new Long(rt));
		}
		idx = 0;
		e = id2name.keys();
		if(idlist == null) {
			idlist = new long[id2name.size()];
		}
		else {
			// On a later load the earlier IDs come first, followed by every key now in id2name,
			// including keys from earlier loads.
			long [] tmpIdlist = new long[id2name.size() + idlist.length];
			System.arraycopy(idlist, 0, tmpIdlist,0,idlist.length);
			idx = idlist.length;
			idlist = tmpIdlist;
		}
		while(e.hasMoreElements()) {
			idlist[idx++] = ((Long)e.nextElement()).longValue();
		}
	}

	public static void load() {}

	public static long getMinKey(long mid) {
		long key = 0;
		KeyLen keylen = (KeyLen)id2keylen.get(new Long(mid));
		if(keylen == null) {
			if(INISAFEPKI.getInstance().isPrint)System.out.println("getMinKey:"+mid);
			// -1 means the ID has no key-length range, either because it is unknown or because its
			// entry had no "<min,max>" token.
			key = -1;
		} else {
			key = keylen.min;
		}
		return key;
	}

	public static long getMaxKey(long mid) {
		long key = 0;
		KeyLen keylen = (KeyLen)id2keylen.get(new Long(mid));
		if(keylen == null) {
			if(INISAFEPKI.getInstance().isPrint)System.out.println("getMaxKey:"+mid);
			key = -1;
		} else {
			key = keylen.max;
		}
		return key;
	}

	public static long[] getIDList() {
		return idlist;
	}

	public static String getNamebyMechanism(CK_MECHANISM mech) {
		return getNamebyID(mech.type);
	}

	public static String getNamebyID(long mid) {
		return (String)id2name.get(new Long(mid));
	}

	/**
	 * -1 has every bit set, so hasFunctionality reports true for an unknown ID with any non-zero
	 * flags.
	 */
	public static long getFunctionality(long mid) {
		Long l = (Long)id2function.get(new Long(mid));
		if(l == null) return -1;
		return l.longValue();
	}

	/**
	 * True when at least one of the given flag bits is set, not necessarily all of them.
	 */
	public static boolean hasFunctionality(long mid, long flags) {
		if((getFunctionality(mid) & flags) == 0 ) {
			return false;
		} else {
			return true;
		}
	}
	private static class KeyLen {
		public long min;
		public long max;
		public KeyLen(long min, long max) {
			this.min = min;
			this.max = max;
		}
	}

}
