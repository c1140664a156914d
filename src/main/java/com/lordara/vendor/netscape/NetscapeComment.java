package com.lordara.vendor.netscape;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
 * This class represents the Netscape Comments extension.
 */
public class NetscapeComment extends Extension implements SettableExtension {

	/**
	 * Object identifier for Netscape Comment extension.
	 */
	public static final String OID;
	private String comment = null;

	// The OID is stored encoded and decoded when the class loads
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 45; break;
				case 1: key = 28; break;
				case 2: key = 41; break;
				case 3: key = 80; break;
				default: key = 74; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		OID = new String(chars).intern();
	}

	/**
	 * Constructs an empty extension.
	 */
	public NetscapeComment() {
		this(false, "");
	}

	/**
	 * Constructs a properly formed Netscape Comment extension using <code>String</code> form.
	 * If the critical identifier is word <b>true</b>, this extension is critical.
	 * If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeComment(boolean isCritical, String comment) {
		setExtensionID(OID);
		setCritical(isCritical);
		this.comment = new String(comment);
	}

	/**
	 * Constructs an extension from encoded BER byte array.
	 */
	public NetscapeComment(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Parses extension value, which is used to decode BER byte array.
	 */
	@Override
	protected void decodeExtValue() throws ASN1Exception {
		this.comment = new DERDecoder(this.extVal).decodeIA5String();
	}

	/**
	 * Prepares extension value for DER encoding.
	 */
	@Override
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder der = new DEREncoder();
		der.encodeIA5String(this.comment);
		this.extVal = der.toByteArray();
	}

	/**
	 * Returns the value in <code>String</code> form.
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Loads a configured properly formed Netscape Comment extension. 
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String comment, X509Certificate contextCert) {
		setCritical(isCritical);
		this.comment = new String(comment);
		return true;
	}

	/**
	 * Resets Netscape Comment field.
	 */
	public void set(String comment) {
		this.modified = true;
		this.comment = new String(comment);
	}

	/**
	 * Checks whether this extension can be omitted.
	 * @return <b>true</b> if certificate comment field is <b>null</b> 
	 * or the length of certificate comment field is zero.
	 */
	@Override
	protected boolean shouldOmitted() {
		return (this.comment == null || this.comment.length() == 0);
	}
}
