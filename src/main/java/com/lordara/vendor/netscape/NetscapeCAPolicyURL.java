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
 * This class represents the Netscape CA Policy URL extension.
 */
public class NetscapeCAPolicyURL extends Extension implements SettableExtension {

	/**
	 * Object identifier for Netscape CA Policy URL extension.
	 */
	public static final String OID;
	private String caPolicyURL = null;

	// The OID is stored encoded and decoded when the class loads
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 24; break;
				case 1: key = 6; break;
				case 2: key = 29; break;
				case 3: key = 65; break;
				default: key = 24; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		OID = new String(chars).intern();
	}

	/**
	 * Constructs an empty extension.
	 */
	public NetscapeCAPolicyURL() {
		this(false, "");
	}

	/**
	 * Constructs a properly formed Netscape CA Policy URL extension. If the critical identifier is word <b>
	 * true</b>, this extension is critical. If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeCAPolicyURL(boolean isCritical, String caPolicyURL) {
		setExtensionID(OID);
		setCritical(isCritical);
		set(caPolicyURL);
	}

	/**
	 * Constructs a properly formed Netscape CA Policy URL extension. If the critical identifier is word <b>
	 * true</b>, this extension is critical. If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeCAPolicyURL(boolean isCritical, URL caPolicyURL) {
		this(isCritical, caPolicyURL.toString());
	}

	/**
	 * Constructs an extension from its encoded form,
	 * which is used to decode from BER byte array.
	 */
	public NetscapeCAPolicyURL(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Parses extension value, which is used to decode BER byte array.
	 */
	@Override
	protected void decodeExtValue() throws ASN1Exception {
		this.caPolicyURL = new DERDecoder(this.extVal).decodeIA5String();
	}

	/**
	 * Prepares extension value for DER encoding.
	 */
	@Override
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder der = new DEREncoder();
		der.encodeIA5String(this.caPolicyURL);
		this.extVal = der.toByteArray();
	}

	/**
	 * Returns Netscape CA Policy URL extension in <code>String</code> form.
	 */
	public String getCAPolicyURL() {
		return this.caPolicyURL;
	}

	/**
	 * Returns Netscape CA Policy URL extension in <code>URL</code> form.
	 */
	public URL getCAPolicyURLAsURL() throws MalformedURLException {
		return new URL(this.caPolicyURL);
	}

	/**
	 * Loads a configured properly formed Netscape CA Policy URL extension. 
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String caPolicyURL, 
									X509Certificate contextCert) {
		setCritical(isCritical);
		this.caPolicyURL = new String(caPolicyURL);
		return true;
	}

	/**
	 * Resets Netscape CA Policy URL extension.
	 */
	public void set(String caPolicyURL) {
		this.modified = true;
		this.caPolicyURL = new String(caPolicyURL);
	}

	/**
	 * Resets Netscape CA Policy URL extension.
	 */
	public void set(URL caPolicyURL) {
		this.modified = true;
		this.caPolicyURL = caPolicyURL.toString();
	}

	/**
	 * Checks whether this extension can be omitted.
	 * @return <b>true</b> if Netscape CA Policy URL extension is <b>null</b> or
	 * the length of Netscape CA Policy URL extension is zero.
	 */
	@Override
	protected boolean shouldOmitted() {
		return (this.caPolicyURL == null || this.caPolicyURL.length() == 0);
	}
}
