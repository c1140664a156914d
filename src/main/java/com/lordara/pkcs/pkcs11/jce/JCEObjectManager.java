/*
 * Presents the entries of a KeyStore as PKCS#11 objects addressed by numeric handles. init walks
 * every alias once and builds each object's attribute array. It then stores the array under the
 * next counter value with the alias it came from. getAttribute and getAlias look objects up by
 * handle, and an unknown handle makes them throw NullPointerException. createObject adds a
 * certificate to both the keystore and the table.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;
import com.lordara.pkcs.pkcs11.objects.Storage;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * object manager is holding objects that are loaded from the
 * keystore. Object's attributes are created upon
 * initialization and are reused afterwards.
 *
 *
 */
public class JCEObjectManager implements PKCS11Constants {

	private  KeyStore keyStore;
	private  char[] pin;

	/**
	 * Maps a Long handle to its JCEPKCS11Object.
	 */
	private  Hashtable objectTable = new Hashtable();

	/**
	 * Next handle to hand out; handles start at 1.
	 */
	private  long counter = 1;
	/**
	 * Returns the stored array itself, so changes the caller makes to it change the object.
	 */
	public  CK_ATTRIBUTE[] getAttribute(long oid) {
		JCEPKCS11Object jpko = (JCEPKCS11Object)objectTable.get(new Long(oid));
		return jpko.tmpl;
	}

	/**
	 * The result has one element per requested type, and a null element where the object lacks
	 * that type.
	 */
	public  CK_ATTRIBUTE[] getAttribute(long oid,long[] types) {
		JCEPKCS11Object jpko = (JCEPKCS11Object)objectTable.get(new Long(oid));
		Vector v = new Vector();
		for(int i=0; i<types.length; i++) {
			v.add(jpko.getAttribute(types[i]));
		}
		CK_ATTRIBUTE[] ck_attribute = new CK_ATTRIBUTE[v.size()];
		return (CK_ATTRIBUTE[]) v.toArray(ck_attribute);
	}

	public  String getAlias(long oid) {
		JCEPKCS11Object jpko = (JCEPKCS11Object)objectTable.get(new Long(oid));
		return jpko.alias;
	}

	/**
	 * Handles follow alias order. A certificate entry takes one handle; a key entry takes one per
	 * chain certificate and then one for the key, so a two-certificate chain starting at 5 yields
	 * 5, 6 and key 7. Any exception is rethrown as PKCS11Exception, and objects added before it
	 * stay in the table.
	 */
	public  void init(KeyStore keyStore, char[] pin) throws PKCS11Exception {

		PKCS11Object p11obj = null;
		String alias = null;
		CK_ATTRIBUTE[] attrs = null;
		int kp;
		try {
			this.keyStore = keyStore;
			this.pin = pin;

			for(Enumeration e=keyStore.aliases();e.hasMoreElements(); ) {
				alias =(String)e.nextElement();
				if(keyStore.isCertificateEntry(alias)) {
					Certificate cert = keyStore.getCertificate(alias);
					p11obj = PKCS11Object.getInstance(cert);
					((Storage)p11obj).setTokenObject(true);
					((Storage)p11obj).setPrivateObject(false);
					((Storage)p11obj).setLabel(alias);
					((Storage)p11obj).setModifiable(true);
					attrs = PKCS11Object.getCkAttributes(p11obj);
					objectTable.put(new Long(counter),new JCEPKCS11Object(counter,attrs,alias));
					counter++;
				} else if(keyStore.isKeyEntry(alias)) {
					Certificate[] certs = keyStore.getCertificateChain(alias);
					// Remembers the handle of the chain's first certificate, whose subject and ID
					// are copied onto the key below.
					kp = (int)counter;
					if(certs != null) {
						for(int i=0; i<certs.length; i++) {
							p11obj = PKCS11Object.getInstance(certs[i]);
							((Storage)p11obj).setTokenObject(true);
							((Storage)p11obj).setPrivateObject(false);
							((Storage)p11obj).setLabel(alias);
							((Storage)p11obj).setModifiable(true);
							attrs = PKCS11Object.getCkAttributes(p11obj);
							objectTable.put(new Long(counter),new JCEPKCS11Object(counter,attrs,alias));
							counter++;
						}
					}
					// The keystore PIN passed to init is also used as the key password.
					Key key = keyStore.getKey(alias,pin);
					// A key entry with no chain has no certificate to take its subject and CKA_ID from.
					JCEPKCS11Object jpobj = (certs != null && certs.length > 0) ? (JCEPKCS11Object)objectTable.get(new Long(kp)) : null;
					CK_ATTRIBUTE subj = (jpobj != null) ? jpobj.getAttribute(CKA_SUBJECT) : null;
					CK_ATTRIBUTE id = (jpobj != null) ? jpobj.getAttribute(CKA_ID) : null;

					p11obj = PKCS11Object.getInstance(key);
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setTokenObject(true);
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setPrivateObject(false);
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setLabel(alias);
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setModifiable(true);
					// Sharing CKA_ID links the key to its certificate object; a key with no chain
					// gets no ID.
					if(id != null) {
						((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setKeyID((byte[])id.value);
					}
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setStartDate(new Date());
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setEndDate(new Date());
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setCanDerive(false);
					((com.lordara.pkcs.pkcs11.objects.Key)p11obj).setLocal(true);
					// A private key gets full private-key usage, and a public key gets the
					// public-key flags; any other key type keeps only the common settings set
					// above.
					if(p11obj instanceof PrivateKey) {
						PrivateKey privobj = (PrivateKey)p11obj;
						if(subj != null) {
							privobj.setSubject((byte[])subj.value);
						}
						privobj.setSensitive(false);
						privobj.setSecondaryAuth(false);
						privobj.setAuthPINFlags(0L);
						privobj.setDecrypt(true);
						privobj.setSign(true);
						privobj.setSignRecover(true);
						privobj.setUnwrap(true);
						privobj.setExtractable(true);
						privobj.setAlwaysSensitive(false);
						privobj.setNeverExtractable(false);

					} else if (p11obj instanceof PublicKey) {
						PublicKey pubobj = (PublicKey)p11obj;
						if(subj != null) {
							pubobj.setSubject((byte[])subj.value);
						}
						pubobj.setEncrypt(true);
						pubobj.setVerify(true);
						pubobj.setVerifyRecover(true);
						pubobj.setWrap(true);
					}
					attrs = PKCS11Object.getCkAttributes(p11obj);
					objectTable.put(new Long(counter),new JCEPKCS11Object(counter,attrs,alias));
					counter++;					
				} 
			}
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	/**
	 * Accepts only templates whose first attribute holds CKO_CERTIFICATE and which contain a
	 * CKA_VALUE. It returns -1 otherwise.
	 */
	public synchronized long createObject(CK_ATTRIBUTE[] tmpl) throws PKCS11Exception {

		try {
		byte[] rawCert = null;
		long ret = -1;
		long objclass = tmpl[0].getLong();
		if(objclass != CKO_CERTIFICATE) {
			return -1;
		}
		for(int i=0; i<tmpl.length; i++) {
			if(tmpl[i].type == CKA_VALUE) {
				rawCert = (byte[])tmpl[i].value;
				break;
			}
		}
		if(rawCert == null) {
			return -1;
		}
		// Wraps to 1 before the handle would reach Long.MAX_VALUE.
		if(counter==Long.MAX_VALUE) {
			counter = 1;
		}
		// skip handles that are already taken
		while(objectTable.get(new Long(counter)) != null) {
			counter++;
			if(counter==Long.MAX_VALUE) {
				counter = 1;
			}
		}
		// The alias is the hex dump of the encoded certificate, so the same bytes always give the
		// same alias.
		String alias = Hex.dumpHex(rawCert);
		X509CertImpl xcert = new X509CertImpl(rawCert);
		keyStore.setCertificateEntry(alias,xcert);
		// Stores the caller's template as the object's attributes rather than rebuilding it from
		// the certificate.
		objectTable.put(new Long(counter), new JCEPKCS11Object(counter, tmpl,alias));
		ret = counter;
		counter++;
		return ret;
		} catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}

	/**
	 * Key order follows the Hashtable and is unspecified.
	 */
	public  Enumeration getObjectEnum() {
		return objectTable.keys();
	}

	private  class JCEPKCS11Object {
		public long objectId;
		public CK_ATTRIBUTE[] tmpl;
		public String alias;
		public JCEPKCS11Object(long objectId, CK_ATTRIBUTE[] tmpl,String alias) {
			this.objectId = objectId;
			this.tmpl = tmpl;
			this.alias = alias;
		}

		/**
		 * Returns the first attribute of that type, or null if there is none.
		 */
		public CK_ATTRIBUTE getAttribute(long attribute) {
			for(int i=0; i<tmpl.length; i++) {
				if(tmpl[i].type == attribute) {
					return tmpl[i];
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return "objectID:"+Long.toString(objectId)+" alias:"+alias;
		}
	}

}
