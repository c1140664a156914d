package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * The key usage extension (2.5.29.15), a BIT STRING. Usages are given as
 * masks of a 16-bit value whose top bit is bit 0: digitalSignature 32768,
 * nonRepudiation 16384, keyEncipherment 8192, dataEncipherment 4096,
 * keyAgreement 2048, keyCertSign 1024, cRLSign 512, encipherOnly 256,
 * decipherOnly 128.
 */
public class KeyUsage extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.15";

	private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private int usage = 0;

	public KeyUsage()
	{
		setExtensionID(OID);
	}

	public KeyUsage(boolean critical, int usage)
	{
		this();
		setCritical(critical);
		// Sets the whole mask and leaves modified as it is, unlike setUsage.
		this.usage = usage;
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public KeyUsage(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Adds a usage mask.
	 */
	public void setUsage(int usage)
	{
		modified = true;
		// OR only adds bits; no method here clears one except loadExtension.
		this.usage |= usage;
	}

	/**
	 * @return true if every bit of the mask is set
	 */
	public boolean isProperUsage(int usage)
	{
		// A mask of 0 always gives true.
		return (this.usage & usage) == usage;
	}

	/**
	 * @return the nine named bits, as X509Certificate.getKeyUsage gives them
	 */
	public boolean[] getBooleanArray()
	{
		boolean[] b = new boolean[9];
		for (int i = 0; i < 9; i++)
			b[i] = (usage & (0x8000 >> i)) != 0;
		return b;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		ASN1BitString bs = new DERDecoder(extVal).decodeBitString();
		byte[] b = bs.getAsByteArray();
		usage = 0;
		// Only the first two bytes are read; bits beyond 15 are dropped.
		if (b.length > 0)
			usage |= (b[0] & 0xff) << 8;
		if (b.length > 1)
			usage |= b[1] & 0xff;
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		// DER drops trailing zero bits of a named bit list.
		int bits = 16;
		// bits ends as one past the last set bit: 0xA000 (digitalSignature and keyEncipherment)
		// gives 3, so one byte 0xA0 with 5 unused bits. A usage of 0 gives an empty bit string.
		while (bits > 0 && (usage & (0x10000 >> bits)) == 0)
			bits--;
		byte[] b = new byte[(bits + 7) / 8];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)(usage >> (8 - 8 * i));
		DEREncoder enc = new DEREncoder();
		enc.encodeBitString(new ASN1BitString(b.length * 8 - bits, b));
		extVal = enc.toByteArray();
	}

	/**
	 * Value: usage names (as in {@link #NAMES}) separated by ',' or blanks.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		usage = 0;
		StringTokenizer st = new StringTokenizer(value, ", ");
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			// Names match case-insensitively; unknown tokens are ignored, so a value with no known
			// name returns false.
			for (int i = 0; i < NAMES.length; i++)
				if (NAMES[i].equalsIgnoreCase(t))
					setUsage(0x8000 >> i);
		}
		return usage != 0;
	}
}
