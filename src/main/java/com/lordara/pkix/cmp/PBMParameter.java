package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

/**
 * The PBMParameter contains all the information required
 * to derive an HMAC key from a password for use in authenticating a PKIMessage.
 *
 * PBMParameter ::= SEQUENCE {
 *	 salt           OCTET STRING,
 *	 -- note:  implementations MAY wish to limit acceptable sizes
 *	-- of this string to values appropriate for their environment
 *	 -- in order to reduce the risk of denial-of-service attacks
 *	owf            AlgorithmIdentifier,
 *	-- AlgId for a One-Way Function (SHA-1 recommended)
 *	iterationCount INTEGER,
 *	-- number of times the OWF is applied
 *	-- note:  implementations MAY wish to limit acceptable sizes
 *	-- of this integer to values appropriate for their environment
 *	-- in order to reduce the risk of denial-of-service attacks
 *	mac            AlgorithmIdentifier
 * -- the MAC AlgId (e.g., DES-MAC, Triple-DES-MAC [PKCS11],
 *	-- or HMAC [RFC2104, RFC2202])
 * }
 */

public class PBMParameter extends ASN1Object implements AlgorithmParameterSpec {


	private static final String OID="1.2.840.113533.7.66.13";
	/**
	 * One SecureRandom is shared by all instances and supplies every default salt.
	 */
	private static Random rand = new SecureRandom();

	private byte[] salt;
	private AlgorithmID owf = new AlgorithmID();
	private int    count;
	private AlgorithmID mac = new AlgorithmID();


	public PBMParameter() {
		// Each default instance gets its own random 16-byte salt and an iteration count of 1024.
		salt = new byte[16];
		rand.nextBytes(salt);
		owf.setAlgorithm("1.3.14.3.2.26");
		owf.setParameter(null);
		count = 1024;
		mac.setAlgorithm("1.3.6.1.5.5.8.1.2");
		mac.setParameter(null);
	}

	public PBMParameter(byte[] enc) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(enc);
		decode((ASN1Decoder)dec);
		// A copy of the input is kept as the encoding, and modified is cleared because the fields
		// were just decoded from exactly these bytes.
		this.encoded = (byte[])enc.clone();
		this.modified = false;
	}

	//Setters
	public void
	setSalt(byte salt[])		{ this.modified = true;
									  // Cloned so that later changes to the caller's array cannot
									  // alter the salt. A null argument throws
									  // NullPointerException.
									  this.salt = (byte[])salt.clone(); }
	public void
	setOWF(AlgorithmID owf)	{ this.modified = true;
									  this.owf = (AlgorithmID)owf.clone(); }
	public void
	setOWF(String owf)		{ this.modified = true;
									  // Changes only the algorithm of the held object and leaves
									  // the rest of it in place.
									  this.owf.setAlgorithm(owf); }
	public void
	setCount(int count)		{ this.modified = true;
									  // No range check is made: zero or negative counts are stored
									  // and encoded as given.
									  this.count = count;	}
	public void
	setMAC(AlgorithmID mac)				{ this.modified = true;
									  this.mac = (AlgorithmID)mac.clone(); }
	public void
	setMAC(String mac)					{ this.modified = true;
									  this.mac.setAlgorithm(mac); }



	//Getter
	public byte[]		getSalt()		{ return (byte[])salt.clone(); }
	public AlgorithmID
	getOWF()				{ return (AlgorithmID)owf.clone(); }
	public String		getOWFAlgName()	{ return owf.getAlgName(); }
	public String		getOWFAlg()			{ return owf.getAlg(); }


	public int		getCount()		{ return count; }
	public AlgorithmID
	getMAC()					{ return (AlgorithmID)mac.clone(); }
	public String		getMACAlg()			{ return mac.getAlg(); }
	public String		getMACAlgName()	{ return mac.getAlgName(); }


	//Encoders
	public void
	encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq = enc.encodeSequence();

			// The field order salt, owf, iterationCount, mac follows the ASN.1 definition, and
			// decode reads the fields in the same order.
			enc.encodeOctetString(salt);
			owf.encode(enc);
			enc.encodeInteger(count);
			mac.encode(enc);

			enc.endOf(seq);
	}

	//Decoders
	public void
	decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seq = dec.decodeSequence();

			salt = dec.decodeOctetString();
			owf.decode(dec);
			count = dec.decodeIntegerAsInt();
			mac.decode(dec);

			dec.endOf(seq);

	}

	// Fixed salt, count and algorithms
	public  void
	setETRIParam(){
			// This replaces the random salt with fixed bytes, so every instance set this way
			// derives the same key from the same password. Each setter also marks the object
			// modified.
			setSalt("aaaaabbbbb".getBytes());
			setCount(2);
			setOWF("1.3.14.3.2.26");
			setMAC("1.3.14.3.2.10");
	}

}
