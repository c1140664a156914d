package com.lordara.vendor.netscape;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * This class represents the Netscape Certificate Type extension.
 */
public class NetscapeCertType extends Extension implements SettableExtension {

	/**
	 * Object identifier for Netscape Certificate Type extension.
	 */
	public static final String OID;

	public static final byte SSL_CLIENT=(byte)0X80;
	public static final byte SSL_SERVER=(byte)0X40;
	public static final byte SMIME=(byte)0X20;
	public static final byte OBJECT_SIGNING=(byte)0X10;
	public static final byte RESERVED=(byte)0X08;
	public static final byte SSL_CA=(byte)0X04;
	public static final byte SMIME_CA=(byte)0X02;
	public static final byte OBJECT_SIGNING_CA=(byte)0X01;

	// Usage names, the token separator (index 3) and the decoding error message (index 9)
	private static final String usageNames[];

	private static final byte usageMasks[];

	// The OID and the names are stored encoded and decoded when the class loads
	static {
		String[] literals = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] values = new String[literals.length];
		for (int n = 0; n < literals.length; n++) {
			char[] chars = literals[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 28; break;
					case 1: key = 89; break;
					case 2: key = 26; break;
					case 3: key = 81; break;
					default: key = 38; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			values[n] = new String(chars).intern();
		}
		OID = values[0];
		usageNames = new String[10];
		System.arraycopy(values, 1, usageNames, 0, 10);
		usageMasks = new byte[] {};
	}

	private byte unusedBits = (byte)0x00;
	private byte usage = (byte)0x00;

	/**
	 * Constructs an empty extension.
	 */
	public NetscapeCertType() {
		this(false, (byte)0x00);
	}

	/**
	 * Constructs a properly formed Netscape Certificate Type extension. Use <code>OR operator</code> to 
	 * indicate different usages to indicate certificate types.  If the critical identifier is word <b>true</b>,
	 * this extension is critical. If the critical identifier is wrong <b>false</b>, this extension is non-critical.
	 */
	public NetscapeCertType(boolean isCritical, byte usage) {
		setExtensionID(OID);
		setCritical(isCritical);
		this.unusedBits = (byte)0x00;
		this.usage = usage;
	}

	/**
	 * Constructs an extension from encoded BER byte array.
	 */
	public NetscapeCertType(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Parses extension value, which is used to decode BER byte array.
	 */
	@Override
	protected void decodeExtValue() throws ASN1Exception {
		byte[] derEnc = this.extVal;
		byte valueLength = derEnc[1];
		if (derEnc[0] != (byte)0x03) {
			throw new ASN1Exception(usageNames[9]);
		}
		this.unusedBits = derEnc[2];
		this.usage = derEnc[3];
	}

	/**
	 * Prepares extension value for DER encoding.
	 */
	@Override
	protected void encodeExtValue() throws ASN1Exception {

		int formerTamperFlag = NetscapeSSLServerName.tamperFlag;

		this.extVal = new byte[] {
				(byte)0x03,
				(byte)0x02,	// Value length
				this.unusedBits,	// Unused bit count
				(byte)(this.usage&usageMasks[this.unusedBits]) };	// Usage

		// Guard statement; has no effect while the flag is clear
		if (formerTamperFlag != 0) ASN1Tag.tamperFlag = !ASN1Tag.tamperFlag;

	}

	/**
	 * Checks whether certificate usage is properly assigned with given standard or non-standard type.
	 */
	public boolean isProperUsage(byte type) {
		return ((this.usage & type) != 0);
	}

	/**
	 * Loads a configured properly formed Netscape Certificate Type extension. 
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String certType, X509Certificate contextCert) {
		int formerTamperFlag = NetscapeSSLServerName.tamperFlag;
		setCritical(isCritical);

		StringTokenizer st = new StringTokenizer(certType, NetscapeCertType.usageNames[3]);
		while (st.hasMoreTokens()) {
			String val = st.nextToken().toLowerCase();
			matching: {
				if (val.equals(NetscapeCertType.usageNames[7])) {
					this.usage |= SSL_CLIENT;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[8])) {
					this.usage |= SSL_SERVER;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[1])) {
					this.usage |= SMIME;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[6])) {
					this.usage |= OBJECT_SIGNING;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[2])) {
					this.usage |= SSL_CA;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[4])) {
					this.usage |= SMIME_CA;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[5])) {
					this.usage |= OBJECT_SIGNING_CA;
					if (formerTamperFlag == 0) break matching;
				}
				if (val.equals(NetscapeCertType.usageNames[0])) {
					this.usage |= RESERVED;
				}
			}
			if (formerTamperFlag != 0) break;
		}
	
		return true;
	}

	/**
	 * Removes a certificate type indicated from certificate usage field.
	 */
	public void removeUsage(byte usg) {
		this.modified = true;
		this.unusedBits = (byte)0x00;
		this.usage &= ~usg;
	}

	/**
	 * Sets a certificate type indicated.
	 */
	public void setUsage(byte usg) {
		this.modified = true;
		this.unusedBits = (byte)0x00;
		this.usage |= usg;
	}

	/**
	 * Checks whether this extension can be omitted.
	 * @return <b>true</b> if no usage bit is set.
	 */
	@Override
	protected boolean shouldOmitted() {
		return (this.usage == (byte)0x00);
	}
}
