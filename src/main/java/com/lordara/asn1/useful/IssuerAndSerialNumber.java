package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * This is the IssuerAndSerialNumber ASN.1 object. Its format is as follows:
 * <pre>
 *	IssuerAndSerialNumber ::= SEQUENCE {
 *		issuer Name,
 *		serialNumber CertificateSerialNumber
 *	}
 * </pre>
 * <P>
 * It is used to uniquely identify a certificate.
 *
 * @see com.lordara.asn1.useful.Name
 * @see com.lordara.x509.X509CertImpl
 * @see java.security.cert.X509Certificate
 */
public class IssuerAndSerialNumber implements ASN1Type {
	private Name issuerName = new Name();
	private BigInteger serialNumber = new BigInteger("");
	private int hash;

	/* this is the algorithm used to implement the hashcode */
	private final static String digestAlgorithm;

	public IssuerAndSerialNumber() {
		computeHash();
	}

	private void computeHash() {
		try {
			DEREncoder encoder = new DEREncoder();
			encode(encoder);

			MessageDigest digest =
				MessageDigest.getInstance(digestAlgorithm);
			byte[] hashBytes = digest.digest(encoder.toByteArray());

			this.hash =
				((hashBytes[0] << 24) & 0xFF000000) |
				((hashBytes[1] << 16) & 0x00FF0000) |
				((hashBytes[2] <<  8) & 0x0000FF00) |
				((hashBytes[3] <<  0) & 0x000000FF);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Standard decode function
	 * @param decoder
	 * @throws com.lordara.asn1.ASN1Exception
	 */
	public void decode(ASN1Decoder decoder)
		throws ASN1Exception {
		int seq = decoder.decodeSequence();

		this.issuerName.decode(decoder);
		this.serialNumber = decoder.decodeInteger();

		decoder.endOf(seq);

		computeHash();
	}

	/**
	 *  Standard encode function
	 * @param encoder
	 * @throws com.lordara.asn1.ASN1Exception
	 */
	public void encode(ASN1Encoder encoder)
		throws ASN1Exception {
		int seq = encoder.encodeSequence();

		this.issuerName.encode(encoder);
		encoder.encodeInteger(this.serialNumber);

		encoder.endOf(seq);
	}

	public boolean equals(Object obj) {
		if (obj instanceof IssuerAndSerialNumber) {
			IssuerAndSerialNumber isn = (IssuerAndSerialNumber)obj;

			return (isn.issuerName.equals(this.issuerName) &&
				this.serialNumber.equals(isn.serialNumber));

		}

		return false;
	}

	/**
	 * Returns the name of the issuer.
	 * @see #set( com.lordara.asn1.useful.Name, java.security.cert.X509Certificate )
	 */
	public Name getName() {
		return issuerName;
	}

	/**
	 * Returns the serial number for the certificate.
	 */
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Returns a hash for this object. The algorithm used to compute
	 * the hash is included in this software.
	 */
	public int hashCode() {
		return hash;
	}

	/**
	 * Set both the name and serial number in this object.
	 * @param issuerName This is the issuer of the certificate.
	 * @param serialNumber The serial number of the certificate.
	 * @see #set( java.lang.String, java.math.BigInteger )
	 */
	public void set(Name issuerName, BigInteger serialNumber) {
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;

		computeHash();
	}

	/**
	 * Set both the name and serial number in this object.
	 * @param name This is the name to set.
	 * @param cert The certificate data is used for the serial number
	 */
	public void set(Name name, X509Certificate cert) {
		this.issuerName = name;
		this.serialNumber = cert.getSerialNumber();

		computeHash();
	}

	/**
	 * Set both the name and serial number in this object.
	 * @param issuerName This is the issuer of the certificate.
	 * @param serialNumber The serial number of the certificate.
	 * @see #set( com.lordara.asn1.useful.Name, java.math.BigInteger )
	 */
	public void set(String issuerName, BigInteger serialNumber) {
		this.issuerName.set(issuerName);
		this.serialNumber = serialNumber;

		computeHash();
	}

	/**
	 * Set both the name and serial number in this object.
	 * @param name This is the name to set.
	 * @param cert The certificate data is used for the serial number
	 */
	public void set(String name, X509Certificate cert) {
		this.issuerName.set(name);
		this.serialNumber = cert.getSerialNumber();

		computeHash();
	}

	/**
	 * Extract the relavent data out of a certificate to populate the
	 * data in this certificate.
	 * @param cert The certificate to use for populating this data.
	 * This certificate should not be expired, but the method will not
	 * verify this condition.
	 */
	public void set(X509Certificate cert) {
		if (cert instanceof X509CertImpl) {
			X509CertImpl x5 = (X509CertImpl)cert;

			Name name = (Name)x5.getIssuerDN();
			set(name, (X509Certificate)x5);

		} else {
			set(cert.getIssuerDN().toString(), cert);
		}
	}

	/* The digest algorithm used to generate the hash. */
	static {
		char[] chars = "".toCharArray();

		int length = chars.length;
		for (int i = 0; i < length; ++i) {
			chars[i] =
				(char)(chars[i] ^
					((i%5==0)?0xe:
					((i%5==1)?0x08:
					((i%5==2)?0x2d:
					((i%5==3)?0x53:0xa)))));
		}

		digestAlgorithm = new String(chars).intern();
	}
}
