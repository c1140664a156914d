/*
 * Emulates one PKCS#11 session over a JCEToken's keystore and object manager. It keeps a find
 * cursor over object handles and one Signature object that sign and verify operations share. Each
 * operation expects the order init, update or repeated calls, then final, and calling update or
 * final before init fails because the cursor or Signature is still null. login and logout do
 * nothing.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 *
 * this class emulates the PKCS11 session.
 *
 */
public class JCESession {
	public JCEToken token;
	public Cipher cipher;
	public MessageDigest messageDigest;
	public Signature signature;
	public KeyGenerator keyGenerator;
	public KeyPairGenerator keyPairGenerator;
	public SecureRandom secureRandom;
	public long slotID;
	public long sid;
	public long flags;
	public long state;
	/**
	 * Both find fields are set by findObjectInit and cleared by findObjectFinal.
	 */
	private CK_ATTRIBUTE[] findTmpl;
	private Enumeration objectEnum;

	public JCESession(long slotID, long sid, long flags, JCEToken token, SecureRandom srandom) {
		this.slotID = slotID;
		this.sid = sid;
		this.state = state;
		this.token = token;
		this.flags = flags;
		// CKF_RW_SESSION selects CKS_RW_PUBLIC_SESSION, otherwise CKS_RO_PUBLIC_SESSION
		if((flags & 2L)==0) {
			this.state = 0L;
		} else {
			this.state = 2L;
		}
		this.secureRandom = srandom;
	}

	public void login(long type, byte[] pin) {

	}

	public void logout() {
	}
	/**
	 * findObject resumes from where the previous call stopped on this enumeration.
	 */
	public void findObjectInit(CK_ATTRIBUTE[] tmpl) throws PKCS11Exception {
		findTmpl = tmpl;
		objectEnum = token.objManager.getObjectEnum();
	}
	/**
	 * max is the largest number of handles to return. For example, max 10 with 3 matches leaves
	 * idx at 7 and returns an array of 3. No match, including max 0, returns null.
	 */
	public long[] findObject(long max) throws PKCS11Exception {
		if(findTmpl == null || objectEnum == null) {
			throw new PKCS11Exception("findObject not initialized");
		}
		long idx = max;
		long[] tmpret = new long[(int)max];
		long oid;

		while(objectEnum.hasMoreElements() && idx != 0) {
			oid = ((Long)objectEnum.nextElement()).longValue();
			if(matchCheck(findTmpl,token.objManager.getAttribute(oid))) {
				tmpret[(int)(max-idx)] = oid;
				idx--;
			}
		}

		long[] ret;

		if(idx == max) {
			ret = null;
		} else if(idx != 0) {
			ret = new long[(int)(max-idx)];
			System.arraycopy(tmpret,0,ret,0,ret.length);
		} else {
			ret = tmpret;
		}

		return ret;
	}

	/**
	 * Matches when every attribute in a has some attribute of the same type in b with an equal
	 * value. Byte arrays are compared element by element, and other values with equals. An empty a
	 * matches any object.
	 */
	private static boolean matchCheck(CK_ATTRIBUTE[] a, CK_ATTRIBUTE[] b) {
		boolean allMatched = true;
		for (int i=0; i<a.length; i++) {
			boolean found = false;
			for (int j=0; j<b.length; j++) {
				if (a[i].type == b[j].type) {
					if (a[i].value instanceof byte[] && b[j].value instanceof byte[]) {
						byte[] ab = (byte[])a[i].value;
						byte[] bb = (byte[])b[j].value;
						if (ab.length == bb.length) {
							found = true;
							for (int k=0; k<ab.length; k++) {
								if (ab[k] != bb[k]) {
									found = false;
								}
							}
						}
					} else {
						if (a[i].value.equals(b[j].value)) {
							found = true;
						}
					}
				}
			}
			if (found == false) {

				allMatched = false;
			}
		}
		return allMatched;
	}
	public void findObjectFinal() throws PKCS11Exception {
		findTmpl = null;
		objectEnum = null;
	}

	/**
	 * The dictionary name is used as the Signature algorithm. The private key is fetched by the
	 * handle's alias with the token PIN.
	 */
	public void signInit(CK_MECHANISM mech, long key) throws PKCS11Exception {
		try {
		String alg = JCEMechanismDictionary.getNamebyMechanism(mech);
		signature = Signature.getInstance(alg);
		String alias = token.objManager.getAlias(key);
		PrivateKey privkey = (PrivateKey)token.keyStore.getKey(alias,token.pin);
		signature.initSign(privkey,secureRandom);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public void signUpdate(byte[] data, int idx,int len) throws PKCS11Exception{
		try {
		signature.update(data,idx,len);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public byte[] signFinal() throws PKCS11Exception {
		try {
		return signature.sign();
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public void verifyInit(CK_MECHANISM mech, long key) throws PKCS11Exception{
		try {
		String alg = JCEMechanismDictionary.getNamebyMechanism(mech);
		signature = Signature.getInstance(alg);
		String alias = token.objManager.getAlias(key);
		// Tries a certificate entry first, then the first certificate of a key entry's chain.
		Certificate cert = token.keyStore.getCertificate(alias);
		if(cert == null) {
			Certificate[] certs = token.keyStore.getCertificateChain(alias);
			if(certs != null) {
				cert = certs[0];
			}
		}
		if(cert == null) {
			throw new PKCS11Exception("Certificate not found !!");
		}
		signature.initVerify(cert.getPublicKey());
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public void verifyUpdate(byte[] data, int idx,int len) throws PKCS11Exception{
		try {
		signature.update(data,idx,len);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public boolean verifyFinal(byte[] sig,int idx ,int len) throws PKCS11Exception {
		boolean ret = false;
		try {
		// For example, a 256-byte sig with idx 0 and len 256 passes; idx 1 with len 256 is
		// rejected.
		if(sig.length < len+idx) {
			throw new PKCS11Exception("sig array is short("+sig.length+") than required length("+len+")");
		}
		if(idx < 0) {
			throw new PKCS11Exception("idx is negative");
		}
		// Verifies only the len bytes that start at idx.
		byte[] tmpsig = new byte[len];
		System.arraycopy(sig,idx,tmpsig,0,len);
		ret = signature.verify(tmpsig);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}

		return ret;
	}

	public void seedRandom(byte[] seed) throws PKCS11Exception{
		try {
		secureRandom.setSeed(seed);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	public void generateRandom(byte[] data) throws PKCS11Exception{
		try {
		secureRandom.nextBytes(data);
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
}
