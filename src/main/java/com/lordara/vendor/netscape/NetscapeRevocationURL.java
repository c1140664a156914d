/*
 * Holds one revocation URL as a string for a certificate extension and turns it into, or reads it
 * from, a DER IA5String in the extension value. The constructors and both set methods fill the
 * string. set also marks the object modified. encodeExtValue writes the string into extVal, and
 * decodeExtValue reads extVal back into it. The byte-array constructor clones the input and then
 * hands it to decodeExtValue0. A null or empty URL makes shouldOmitted report true.
 */
package com.lordara.vendor.netscape;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * Netscape revocation URL extension implementation.
 * <p>
 * The extension value is encoded as an IA5String.
 */
public class NetscapeRevocationURL
			extends Extension
			implements SettableExtension {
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
         // The key cycles through five values by position; for example index 7 gives 7 % 5 = 2, so
         // key 72.
         switch (index % 5) {
         case 0: key = 28; break;
         case 1: key = 23; break;
         case 2: key = 72; break;
         case 3: key = 95; break;
         default: key = 19;
         }
         chars[pos] = (char)(c ^ key);
         index++;
         // length is nonzero whenever the loop is entered, so the inner loop handles exactly one
         // char for each outer pass.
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
	private String revocationURL = null;

	public NetscapeRevocationURL()	{
		// The empty URL counts as omitted until a real value is set.
		this(false, "");
	}

	public NetscapeRevocationURL(boolean critical, String url) {
		setExtensionID(OID);
		setCritical(critical);
		set(url);
	}

	/**
	 * A null URL throws NullPointerException from toString.
	 */
	public NetscapeRevocationURL(boolean critical, URL url) {
		this(critical, url.toString());
	}

	/** creates the extension from its encoded value */
	public NetscapeRevocationURL(byte[] extValue) throws ASN1Exception {
		this();
		// Cloning keeps later changes to the caller's array from reaching extVal.
		extVal = (byte[])extValue.clone();
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		revocationURL = dec.decodeIA5String();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		enc.encodeIA5String(revocationURL);
		extVal = enc.toByteArray();
	}

	public String getRevocationURL() {
		return revocationURL;
	}

	public URL getRevocationURLAsURL() throws MalformedURLException {
		// The default empty string has no protocol, so this throws MalformedURLException until a
		// URL is set.
		return new URL(revocationURL);
	}

	/**
	 * encVal is stored as the plain string without DER decoding, modified is left unchanged, and
	 * the result is always true.
	 */
	public boolean loadExtension(boolean critical, String encVal, X509Certificate holder) {
		setCritical(critical);
		this.revocationURL = new String(encVal);
		return true;
	}

	public void set(String val) {
		modified = true;
		this.revocationURL = new String(val);
	}

	public void set(URL val) {
		modified = true;
		revocationURL = val.toString();
	}

	protected boolean shouldOmitted() {
		return revocationURL == null || revocationURL.length() == 0;
	}
}
