/*
 * Static helpers for X.509 certificates: reading issuer and subject name parts, mapping a
 * certificate's policy ID to a configured display string, testing a policy ID prefix, and writing
 * a certificate with its encrypted private key under external storage. The strings array and
 * config are filled by static initialisers before any method runs. getKRPolicyStringArray builds
 * on getKRPolicyString. storeX509EntrySet uses isKROID to choose the base folder and
 * checkInsideBase to refuse a target that leaves it.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.os.Environment;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.util.IOUtils;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.PolicyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class CertUtil {
	// encoded strings, decoded at class load
	private static final String[] strings = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};

	/**
	 * Shared by all methods and filled once by the static block below; getKRPolicyString looks it
	 * up with a policy ID name as key.
	 */
	final static Properties config = new INIProperties();

	static {
		String fileName = decodeString(toCharArray(""));
		InputStream fin = null;
		try {
			// If the resource is absent the stream is null: INIProperties.load catches its own
			// failure, fin.close() then throws and the error is logged, so config stays empty and
			// every policy lookup yields the fallback.
			fin = CertUtil.class.getResourceAsStream(fileName);
			config.load(fin);
			fin.close();
		} catch (Exception e) {
			Logger.error(decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), e);
		}
	}
	
	public static String getIssuerO(X509Certificate cert) {
		// The DN's full string form is kept when the cast to Name or the lookup fails.
		String rtVal = cert.getIssuerDN().toString();
		try {
			rtVal = ((Name) cert.getIssuerDN()).get("")[0];
		} catch (Exception e) {
		}
		return rtVal;
	}
	
	public static String getKRPolicyString(X509Certificate cert) {
		// A missing extension or any parse failure lands in the catch and leaves the fallback.
		byte[] val = cert.getExtensionValue(strings[0]);

		String rtVal = null;
		try {
			CertificatePolicies certPolicies = new CertificatePolicies(val);
			Enumeration e = certPolicies.elements();
			// The loop ends after the first policy whose name is looked up, even if config has no
			// entry for it, so later policies are never consulted.
			for (; e.hasMoreElements();) {
				PolicyInfo pInfo = (PolicyInfo) e.nextElement();
				String key = pInfo.getPolicyID().getName().trim();
				if (key == null) {
					continue;
				}
				rtVal = (String) config.getProperty(key);
				break;
			}
		} catch (Exception ignore) {
		}
		// A missing mapping or any failure gives strings[1]; the result is never null.
		return rtVal == null ? strings[1] : rtVal;
	}
	
	public static String[] getKRPolicyStringArray(X509Certificate cert) {
		String val = getKRPolicyString(cert);
		String[] rtVal = null;
		// For the fallback, the result is issuer name part, empty, fallback.
		if (strings[1].equals(val)) {
			String o = "";
			try {
				o = ((Name) cert.getIssuerDN()).get(strings[3])[0];
			} catch (Exception ig) {}
			rtVal =  new String[] { o, "", strings[1] };
		} else if (val == null) {
			rtVal = new String[] { "", "", ""};
		} else {
			// Config values are space-separated and the first token loses its first four
			// characters, e.g. "abcdXYZ rest" gives ["XYZ", "rest"]; a first token shorter than
			// four characters throws StringIndexOutOfBoundsException.
			rtVal = val.split(" ");
			rtVal[0] = rtVal[0].substring(4);
			
		}
		return rtVal;
	}
	
	public static String getNPKIParentPath() {
		// storeX509EntrySet appends folder names to this root.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static String getSimpleSubjectDN(X509Certificate cert)
	{
		String rtVal = cert.getSubjectDN().toString();
		try {
			rtVal = ((Name) cert.getSubjectDN()).get(strings[3])[0];
			if (rtVal.indexOf("") > 1) {
				rtVal = rtVal.substring(0, rtVal.indexOf("") + 1);
			}
		}
		catch (Exception e) {}
		return rtVal;
	}
	
	/**
	 * True only when a policy ID name starts with strings[10]; a missing extension or parse
	 * failure gives false.
	 */
	public static boolean isKROID(X509Certificate cert) {
		byte[] val = cert.getExtensionValue(strings[0]);

		boolean rtVal = false;
		try {
			CertificatePolicies certPolicies = new CertificatePolicies(val);
			Enumeration e = certPolicies.elements();
			for (; e.hasMoreElements();) {
				PolicyInfo pInfo = (PolicyInfo) e.nextElement();
				String key = pInfo.getPolicyID().getName().trim();
				if (key != null && key.startsWith(strings[10])) {
					rtVal = true;
					break;
				}
				if (PasswordConfirmView.controlFlag) {
					break;
				}
			}
		} catch (Exception e) {
		}
		return rtVal;
	}
	
	public static void storeX509EntrySet(X509Certificate cert, com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo pvk) throws CertificateEncodingException, IOException, com.lordara.pki.asn1.ASN1Exception {
   		FileOutputStream fos1 = null, fos2 = null;
   		File f;
   		String path;
   		String base;
   		
   		// The policy result picks one of two base folders; both branches then append an issuer
   		// name part, strings[2] and the full subject DN.
   		if (CertUtil.isKROID(cert))
   		{
   			String o = ((Name) cert.getIssuerDN()).get("")[0];
   			base = CertUtil.getNPKIParentPath() + strings[4];
   			path = base + o + strings[2] + cert.getSubjectDN().getName();				
   		}
   		else
   		{
   			String o = ((Name) cert.getIssuerDN()).get(strings[3])[0];
   			base = CertUtil.getNPKIParentPath() + strings[7];
   			path = base + o + strings[2] + cert.getSubjectDN().getName();				
   		}
   		
	    Logger.debug(strings[8], strings[9], path);

	    // Runs before mkdirs because the subject DN text becomes part of the path; a target
	    // outside base throws IOException and nothing is created.
	    checkInsideBase(base, path);
	    f = new File(path);
	    f.mkdirs();
	    
	    try {
			// The certificate is written before the key, so a failing key write leaves the
			// certificate file behind; finally closes both streams either way.
			fos1 = new FileOutputStream(path+strings[6]);
			fos1.write(cert.getEncoded());
			fos1.flush();
			fos2 = new FileOutputStream(path+strings[5]);
			fos2.write(pvk.getEncoded());
			fos2.flush();
	    } finally {
	       	IOUtils.closeQuietly(fos1);
	       	IOUtils.closeQuietly(fos2);
	    }   	
	    return;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling from
	 * passing: base /sd/a accepts /sd/a/x but rejects /sd/ab/x.
	 */
	private static void checkInsideBase(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Certificate path outside of storage folder: " + path);
		}
	}
	
	// XORs each char with a rotating five-value key
	private static String decodeString(char[] v) {
		int length = v.length;
		int k = 0;
		if (length == 0) return "".intern();
		do
		{
			int m;
			// The key index repeats every five characters, so characters 0 and 5 use the same
			// value.
			switch (k % 5)
			{
			case 0: 
				m = 30;
				break;
			case 1: 
				m = 45;
				break;
			case 2: 
				m = 80;
				break;
			case 3: 
				m = 57;
				break;
			default: 
				m = 87;
			}
			v[k] = ((char)(v[k] ^ m));
			k++;
		}
		while (length > k);
		return new String(v).intern();
	}
	
	// a single-char string gets its char XORed with 0x57
	private static char[] toCharArray(String src)
	{
		char[] ch = src.toCharArray();
		int l;
		do {
			l = ch.length;
			// Arrays of zero or of two or more characters are returned unchanged; the loop body
			// runs only once.
			if (l >= 2 || l == 0) {
				return ch;
			}
		} while (l == 0);
		ch[0] = ((char)(ch[0] ^ 0x57));
		return ch;
	}
}
