package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The CertID represents certID defined in RFC 2560 as follows :
 *
 * <pre>
 *  CertID ::= SEQUENCE {
 *  hashAlgorithm AlgorithmIdentifier,
 *  issuerNameHash OCTET STRING, -- Hash of Issuer's DN
 *  issuerKeyHash OCTET STRING, -- Hash of Issuer's public key
 *  serialNumber CertificateSerialNumber }
 * </pre>
 *
 * @see com.lordara.pki.asn1.useful.ASN1Object
 * @see com.lordara.pki.ocsp.SingleRequest
 * @see com.lordara.pki.ocsp.SingleResponse
 *
 */
public class CertID
    extends ASN1Object {

	protected AlgorithmID hashAlg = null;
	protected byte[] idh = null;
	protected byte[] ikh = null;
	protected BigInteger serial = null;

	public CertID() { }

	/**
	 * Constructor which accepts the certificate ID from
	 * components of X509Certificate. SHA-1 is applied as hash
	 * algorithm.
	 *
	 * @param ca X509Certificate of an issuer.
	 * @param target X509Certificate is a targetted certificate to
	 *					check.
	 */
	public CertID( X509Certificate ca, X509Certificate target )
	throws OCSPException {
		this( AlgorithmID.SHA1, ca, target );
	}

	/**
	 * Constructor which accepts the certificate ID from
	 * components of X509Certificate. The user can provide
	 * algorithm ID to use hash algorithm.
	 *
	 * @param alg AlgorithmID contains desired algorithm OID.
	 * @param ca X509Certificate of an issuer.
	 * @param target X509Certificate is a targetted certificate to
	 *				check.
	 */
	public CertID( AlgorithmID alg, X509Certificate ca,
			X509Certificate target ) throws OCSPException {
		try {
			X509CertImpl caCert;
			if (ca instanceof X509CertImpl) {
				caCert = (X509CertImpl)ca;
			} else {
				// Other X509Certificate types are re-parsed from their encoding to get an
				// X509CertImpl subject Name.
				caCert = new X509CertImpl( ca.getEncoded() );
			}
			// The issuer's subject DN and key are hashed, not the target's issuer field.
			Name issuer = (Name)caCert.getSubjectDN();
			PublicKey issuerPubKey = caCert.getPublicKey();
			set( alg, issuer, issuerPubKey, target.getSerialNumber() );
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * Constructor which accepts the certificate ID from
	 * an issuer's DN and public key and target certificate.
	 * SHA-1 is applied as hash algorithm.
	 *
	 * @param issuer is a DN of certificate issuer
	 * @param issuerPubKey is PublicKey of certificate issuer.
	 * @param target X509Certificate is a targetted certificate to
	 *				check.
	 */
	public CertID( Name issuer, PublicKey issuerPubKey,
			X509Certificate target ) throws OCSPException {
		this();
		try {
			set( AlgorithmID.SHA1, issuer, issuerPubKey,
					target.getSerialNumber() );
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * Constructor which accepts the certificate ID from
	 * an issuer's DN and public key and target certificate.
	 * The user can provide algorithm ID to use hash algorithm.
	 *
	 * @param alg AlgorithmID contains desired algorithm OID.
	 * @param issuer is a DN of certificate issuer
	 * @param issuerPubKey is PublicKey of certificate issuer.
	 * @param target X509Certificate is a targetted certificate to
	 *				check.
	 */
	public CertID( AlgorithmID alg, Name issuer, PublicKey issuerPubKey,
			X509Certificate target ) throws OCSPException {
		this();
		try {
			set( alg, issuer, issuerPubKey, target.getSerialNumber() );
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * (Re-)Set certificate ID.
	 *
	 * @param alg AlgorithmID contains desired algorithm OID.
	 * @param dn is a DN of certificate issuer
	 * @param key is PublicKey of certificate issuer.
	 * @param sn is serial number of a target certificate verifying
	 *				its status.
	 */
	public void set( AlgorithmID alg, Name dn, PublicKey key,
			BigInteger sn ) throws OCSPException {
		try {
			// The AlgorithmID is cloned so it stays bound to the hashes computed below.
			hashAlg = (AlgorithmID)alg.clone();
			MessageDigest md =
				MessageDigest.getInstance( alg.getAlgName() );

			idh = hashIt( md, dn.getEncoded() );
			PublicKeyInfo pkinf = new PublicKeyInfo( key );
			// The key hash covers only the public key bytes from PublicKeyInfo, not the whole
			// encoded SubjectPublicKeyInfo with its algorithm identifier.
			ikh = hashIt( md, pkinf.getPublicKeyAsByteArray() );
			serial = sn;
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * Check whether this CertID is referred to the same certificate
	 * as the CertID, a.
	 *
	 * @param a CertID to be compared.
	 * @return true if it is for the same certificate.
	 */
	public boolean isMatched( CertID a ) throws OCSPException {
		return this.equals( a );
	}

	/**
	 * Compare two CertIDs.
	 *
	 * @param a Object to be compared.
	 */
	@Override
	public boolean equals( Object a ) {
		// Two CertIDs are equal only if the hash OID, both hashes and the serial all match; IDs
		// made with different hash algorithms never match.
		if (a instanceof CertID) {
			CertID b = (CertID)a;
			String ha = getHashAlg();
			if (ha.equals( b.getHashAlg() )) {
				if (byteCompare( idh, b.idh )) {
					if (byteCompare( ikh, b.ikh )) {
						return (serial.equals( b.serial ));
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Both arrays must be non-null; a null array throws NullPointerException.
	 */
	protected static boolean byteCompare(byte[] a, byte[] b) {
		if (a.length != b.length) return false;

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Encode this object into the given encoder.
	 *
	 * @param enc is a well formed ASN.1 encoder. Users
	 * shouldn't care about its current status and position
	 * since all established encoder methods will handle all
	 * pre-encoding tasks.
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 * is thrown if there is any problem encoding this object.
	 *
	 * @see com.lordara.pki.asn1.ASN1Encoder
	 */
	@Override
	public void encode( ASN1Encoder enc ) throws ASN1Exception {
		int seq = enc.encodeSequence();
		hashAlg.encode( enc );
		enc.encodeOctetString( idh );
		enc.encodeOctetString( ikh );
		enc.encodeInteger( serial );
		enc.endOf( seq );
	}

	/**
	 * Decode this object from the given decoder.
	 *
	 * @param dec is a well formed ASN.1 decoder. Users
	 * shouldn't care about its current status and position
	 * since all established decoder methods will handle all
	 * pre-decoding tasks.
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 * is thrown if there is any problem decoding this object.
	 *
	 * @see com.lordara.pki.asn1.ASN1Decoder
	 */
	@Override
	public void decode( ASN1Decoder dec ) throws ASN1Exception {
		int seq = dec.decodeSequence();
		if (hashAlg == null) hashAlg = new AlgorithmID();
		hashAlg.decode( dec );
		idh = dec.decodeOctetString();
		ikh = dec.decodeOctetString();
		serial = dec.decodeInteger();
		dec.endOf( seq );
	}

	/**
	 * Return the hash algorithm of CertID.
	 *
	 * @return String algorithm name used for making CertID.
	 */
	public String getHashAlgName() {
		return hashAlg.getAlgName();
	}

	/**
	 * Return the hash algorithm OID of CertID.
	 *
	 * @return String algorithm OID used for making CertID.
	 */
	public String getHashAlg() {
		return hashAlg.getAlg();
	}

	/**
	 * Return the serial number of targetted certificate.
	 *
	 * @return serial number of targetted certificate.
	 */
	public BigInteger getSerialNumber() {
		return serial;
	}

	/**
	 * Return the hashed issuer DN as byte array.
	 *
	 * @return a clone instance of hashed issuer DN.
	 */
	public byte[] getIssuerDNhash() {
		return (idh != null) ? (byte[])idh.clone() : null;
	}

	/**
	 * Return the hashed issuer public key as byte array.
	 *
	 * @return a clone instance of hashed issuer public key.
	 */
	public byte[] getIssuerKeyhash() {
		return (ikh != null) ? (byte[])ikh.clone() : null;
	}

	protected byte[] hashIt( MessageDigest md, byte[] data ) {
		// Resetting first keeps the name hash from leaking into the key hash when one digest is
		// reused.
		md.reset();
		return md.digest( data );
	}

	/**
	 * Return the String representation of this object.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer( 80 );
		buf.append( "[CertID/Hash : " );
		buf.append( hashAlg.getAlgName() );
		buf.append( ", Issuer DN Hash : " );
		buf.append( Hex.dumpHex( idh ));
		buf.append( ", Issuer Key Hash : " );
		buf.append( Hex.dumpHex( ikh ));
		buf.append( ", Serial : 0x" );
		buf.append( serial.toString( 16 ));
		buf.append( ']' );
		return new String( buf );
	}
}
