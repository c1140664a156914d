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
 * This class represents the Netscape Base URL extension.
 */
public class NetscapeBaseURL extends Extension implements SettableExtension {

	/**
	 * Object identifier for Netscape Base URL extension.
	 */
	public static final String OID;
	private String baseURL = null;

	// The OID is stored encoded and decoded when the class loads
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 32; break;
				case 1: key = 111; break;
				case 2: key = 86; break;
				case 3: key = 112; break;
				default: key = 68; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		OID = new String(chars).intern();
	}

	/**
	 * Constructs an empty extension.
	 */
	public NetscapeBaseURL() {
		this(false, "");
	}

	/**
	 * Constructs a properly formed Netscape Base URL extension. If the critical identifier is word <b>true</b>,
	 * this extension is critical. If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeBaseURL(boolean isCritical, String baseURL) {
		setExtensionID(OID);
		setCritical(isCritical);
		set(baseURL);
	}

	/**
	 * Constructs a properly formed Netscape Base URL extension. If the critical identifier is <b>true</b>, 
	 * this extension is critical.  If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeBaseURL(boolean isCritical, URL baseURL) {
		this(isCritical, baseURL.toString());
	}

	/**
	 * Constructs an extension from encoded BER byte array.
	 */
	public NetscapeBaseURL(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Parses extension value, which is used to decode BER byte array.
	 */
	@Override
	protected void decodeExtValue() throws ASN1Exception {
		this.baseURL = new DERDecoder(this.extVal).decodeIA5String();
	}

	/**
	 * Prepares extension value for DER encoding.
	 */
	@Override
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder der = new DEREncoder();
		der.encodeIA5String(this.baseURL);
		this.extVal = der.toByteArray();
	}

	/**
	 * Returns Base URL Extension in <code>String</code> form.
	 */
	public String getBaseURL() {
		return this.baseURL;
	}

	/**
	 * Returns Base URL in <code>URL</code> form.
	 * @exception	MalformedURLException	if string representation of Base URL is not
	 * 							valid URL form.
	 */
	public URL getBaseURLAsURL() throws MalformedURLException {
		return new URL(this.baseURL);
	}

	/**
	 * Loads a configured properly formed Netscape Base URL extension. 
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String baseURL,
								X509Certificate contextCert) {
		setCritical(isCritical);
		this.baseURL = new String(baseURL);
		return true;
	}

	/**
	 * Resets Base URL field.
	 */
	public void set(String baseURL) {
		this.modified = true;
		this.baseURL = new String(baseURL);
	}

	/**
	 * Resets Base URL field.
	 */
	public void set(URL baseURL) {
		this.modified = true;
		this.baseURL = baseURL.toString();
	}

	/**
	 * Checks whether this extension can be omitted.
	 * @return <b>true</b> if Base URL field is <b>null</b> 
	 * or the length of Base URL is zero.
	 */
	@Override
	protected boolean shouldOmitted() {
		return (this.baseURL == null || this.baseURL.length() == 0);
	}
}
