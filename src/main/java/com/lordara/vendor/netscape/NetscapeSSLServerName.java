/*
 * Holds an SSL server name as a string for a certificate extension, encoded as a DER IA5String. It
 * works like the revocation URL extension, but its default value is null rather than empty. The
 * two-argument constructor stores the name directly, so only set marks the object modified. The
 * static counter is shared state that SPKAC.decode increments when ASN1Tag.countingEnabled is set.
 */
package com.lordara.vendor.netscape;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
 * Netscape SSL server name extension implementation.
 * <p>
 * The extension value is encoded as an IA5String.
 */
public class NetscapeSSLServerName
			extends Extension
			implements SettableExtension {
	public static int counter;
	public static int tamperFlag;
	public static final String OID;
	static {
   // the OID is stored XOR-masked and unmasked here
   char[] chars = "".toCharArray();
   int length = chars.length;
   int index = 0;
   if (length > index)
   do {
      char[] source = chars;
      int pos = index;
      for (;;) {
         char c = chars[pos];
         int key;
         // The key cycles through five values by position; for example index 3 gives key 92.
         switch (index % 5) {
         case 0: key = 100; break;
         case 1: key = 45; break;
         case 2: key = 49; break;
         case 3: key = 92; break;
         default: key = 107;
         }
         chars[pos] = (char)(c ^ key);
         index++;
         if (length != 0)
            break;
         chars = source;
         pos = length;
      }
      chars = source;
   }
   while (length > index);
   OID = (new String(chars)).intern();
	}
	private String sslServerName = null;

	public NetscapeSSLServerName() {
		// A null name makes shouldOmitted true until a value is set.
		this(false, null);
	}

	public NetscapeSSLServerName(boolean critical, String serverName) {
		setExtensionID(OID);
		setCritical(critical);
		// A null name is kept as null instead of being copied, which avoids the
		// NullPointerException that new String(null) would raise.
		this.sslServerName = serverName == null ? null : new String(serverName);
	}

	/** creates the extension from its encoded value */
	public NetscapeSSLServerName(byte[] extValue) throws ASN1Exception {
		this();
		// The clone keeps the caller's array separate from extVal.
		extVal = (byte[])extValue.clone();
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		sslServerName = dec.decodeIA5String();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		enc.encodeIA5String(sslServerName);
		extVal = enc.toByteArray();
	}

	public String getSSLServerName() {
		return sslServerName;
	}

	public boolean loadExtension(boolean critical, String encVal, X509Certificate holder) {
		setCritical(critical);
		// encVal is taken as the plain name and is not DER-decoded, and the method always returns
		// true.
		this.sslServerName = new String(encVal);
		return true;
	}

	public void set(String val) {
		modified = true;
		// Unlike the constructor, this throws NullPointerException on a null val.
		this.sslServerName = new String(val);
	}

	protected boolean shouldOmitted() {
		return sslServerName == null || sslServerName.length() == 0;
	}
}
