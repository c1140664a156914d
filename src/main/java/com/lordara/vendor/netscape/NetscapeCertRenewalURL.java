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
 * This class represents the Netscape Cert Renewal URL extension.
 */
public class NetscapeCertRenewalURL extends Extension implements SettableExtension {

	/**
	 * Object identifier for Netscape Cert Renewal URL extension.
	 */
	public static final String OID;
	private String certRenewalURL = null;

	// The OID is stored encoded and decoded when the class loads
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 12; break;
				case 1: key = 30; break;
				case 2: key = 121; break;
				case 3: key = 25; break;
				default: key = 120; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		OID = new String(chars).intern();
	}

	/**
	 * Constructs an empty extension.
	 */
	public NetscapeCertRenewalURL() {
		this(false, "");
	}

	/**
	 * Constructs a properly formed Netscape Cert Renewal URL extension. If the critical identifier is word <b>
	 * true</b>, this extension is critical. If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeCertRenewalURL(boolean isCritical, String certRenewalURL) {
		setExtensionID(OID);
		setCritical(isCritical);
		set(certRenewalURL);
	}

	/**
	 * Constructs a properly formed Netscape Cert Renewal URL extension. If the critical identifier is <b>true</b>, 
	 * this extension is critical.  If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeCertRenewalURL(boolean isCritical, URL certRenewalURL) {
		this(isCritical, certRenewalURL.toString());
	}

	/**
	 * Constructs an extension from encoded BER byte array.
	 */
	public NetscapeCertRenewalURL(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Parses extension value, which is used to decode BER byte array.
	 */
	@Override
	protected void decodeExtValue() throws ASN1Exception {
		this.certRenewalURL = new DERDecoder(this.extVal).decodeIA5String();
	}

	/**
	 * Prepares extension value for DER encoding.
	 */
	@Override
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder der = new DEREncoder();
		der.encodeIA5String(this.certRenewalURL);
		this.extVal = der.toByteArray();
	}

	/**
	 * Returns Cert Renewal URL Extension in <code>String</code> form.
	 */
	public String getCertRenewalURL() {
		return this.certRenewalURL;
	}

	/**
	 * Returns Cert Renewal URL in <code>URL</code> form.
	 * @exception	MalformedURLException	if string representation of Cert Renewal URL is not
	 * 							valid URL form.
	 */
	public URL getCertRenewalURLAsURL() throws MalformedURLException {
		return new URL(this.certRenewalURL);
	}

	/**
	 * Loads a configured properly formed Netscape Cert Renewal URL extension. 
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String certRenewalURL,
								X509Certificate contextCert) {
		setCritical(isCritical);
		this.certRenewalURL = new String(certRenewalURL);
		return true;
	}

	/**
	 * Resets Cert Renewal URL field.
	 */
	public void set(String certRenewalURL) {
		this.modified = true;
		this.certRenewalURL = new String(certRenewalURL);
	}

	/**
	 * Resets Cert Renewal URL field.
	 */
	public void set(URL certRenewalURL) {
		this.modified = true;
		this.certRenewalURL = certRenewalURL.toString();
	}

	/**
	 * Checks whether this extension can be omitted.
	 * @return <b>true</b> if Cert Renewal URL field is <b>null</b> 
	 * or the length of Cert Renewal URL is zero.
	 */
	@Override
	protected boolean shouldOmitted() {
		return (this.certRenewalURL == null || this.certRenewalURL.length() == 0);
	}
}
