/*
 * Holds PBES2 parameters: a key-derivation AlgorithmID whose parameter bytes carry the PBKDF2
 * salt, iteration count, optional key length and PRF, and an encryption-scheme AlgorithmID. The
 * byte-array constructor parses through decode, while the value constructor runs encode, which
 * fills keyDerivationFunc. Both paths leave their results in the fields the getters read.
 */
package com.lordara.pki.pkcs5;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

/**
 * <PRE>
 * PBE-algorithm parameter specification as defined in PKCS#5 v2.0.
 *
 *	PBES2-params ::= SEQUENCE {
 *	  keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 *	  encryptionScheme AlgorithmIdentifier {{PBES2-Encs}} }
 *
 *	PBES2-KDFs ALGORITHM-IDENTIFIER ::=
 *	  { {PBKDF2-params ID id-PBKDF2}, ... }
 *	PBES2-Encs ALGORITHM-IDENTIFIER ::= { ... }
 *
 *	PBKDF2-params ::= SEQUENCE {
 *	  salt CHOICE {
 *	    specified OCTET STRING,
 *	    otherSource AlgorithmIdentifier {{PBKDF2-SaltSources}} },
 *		iterationCount INTEGER (1..MAX),
 *		keyLength INTEGER (1..MAX) OPTIONAL,
 *		prf AlgorithmIdentifier {{PBKDF2-PRFs}} DEFAULT algid-hmacWithSHA1 }
 *
 *	PBKDF2-SaltSources ALGORITHM-IDENTIFIER ::= { ... }
 *
 *	PBKDF2-PRFs ALGORITHM-IDENTIFIER ::= {
 *	  {NULL IDENTIFIED BY id-hmacWithSHA1}, ...}
 * </PRE>
 */

public class PBES2Data
extends ASN1Object
{

	/**
	 * Marks keyLength as absent. encode leaves the optional INTEGER out when it sees this value,
	 * and decode keeps it when no key length is present.
	 */
	static final public int UNDEFINED = -1;

	protected AlgorithmID keyDerivationFunc;
	protected AlgorithmID encryptionScheme;

	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength = UNDEFINED;
	protected AlgorithmID prfAlgorithm;

	/**
	 * The three AlgorithmID fields are created before decode because decode fills them in place.
	 * modified is cleared after a successful parse.
	 */
	public PBES2Data(byte[] rawParameters)
	throws ASN1Exception
	{
		keyDerivationFunc = new AlgorithmID();
		encryptionScheme = new AlgorithmID();
		prfAlgorithm = new AlgorithmID();

		BERDecoder dec = new BERDecoder(rawParameters);

		decode(dec);

		modified = false;
	}

	/**
	 * Fields are assigned before encode because encode reads salt, iterationCount and keyLength to
	 * build the KDF parameter bytes. Pass UNDEFINED as keyLength to omit that field.
	 */
	public PBES2Data(byte[] salt, int iterationCount,
			AlgorithmID encryptionScheme, int keyLength)
	throws ASN1Exception
	{
		keyDerivationFunc = new AlgorithmID();
		encryptionScheme = new AlgorithmID();
		prfAlgorithm = new AlgorithmID();

		DEREncoder enc = new DEREncoder();
		this.salt = salt;
		this.iterationCount = iterationCount;
		this.encryptionScheme = encryptionScheme;
		this.keyLength = keyLength;

		encode(enc);

		modified = true;
	}

        public void decode(ASN1Decoder dec)
                        throws ASN1Exception
        {
                int seqid;


                seqid = dec.decodeSequence();

                // Both identifiers are read in order. The PBKDF2 fields stay as raw bytes inside
                // keyDerivationFunc until they are parsed below with a second decoder.
                keyDerivationFunc.decode(dec);
                encryptionScheme.decode(dec);

                dec.endOf(seqid);

		
		
		if (keyDerivationFunc.getAlgName().equals(
						"1.2.840.113549.1.5.12")) {
		}

                int kseqid;
                int saltTag;
                BERDecoder kdfDec = new BERDecoder(
                                keyDerivationFunc.getParameter());
 
		kseqid = kdfDec.decodeSequence();
		// salt is either an OCTET STRING (4) or an AlgorithmIdentifier SEQUENCE (16)
		saltTag = kdfDec.decodeChoice(new int[]
					     {ASN1Tag.OCTETSTRING,
					      ASN1Tag.SEQUENCE});

		// Only a specified OCTET STRING salt is handled. An otherSource SEQUENCE is consumed and
		// then rejected with ASN1Exception, and any other tag also throws.
		if (saltTag == ASN1Tag.OCTETSTRING) {
		    salt = kdfDec.decodeOctetString();
		    iterationCount = kdfDec.decodeIntegerAsInt();

		    // optional keyLength INTEGER (2)
		    if (!kdfDec.nextIsOptional(ASN1Tag.INTEGER)) {
			keyLength = kdfDec.decodeIntegerAsInt();
		    }

		    // A PRF left at its default becomes the shared HMACWithSHA1 constant rather than a
		    // decoded AlgorithmID.
		    if (kdfDec.nextIsDefault(ASN1Tag.SEQUENCE)) {
			prfAlgorithm = AlgorithmID.HMACWithSHA1;
		    } else {
			prfAlgorithm.decode(kdfDec);
		    }
		    kdfDec.endOf(kseqid);
		} else if (saltTag == ASN1Tag.SEQUENCE) {
		    AlgorithmID saltSource = new AlgorithmID();

		    saltSource.decode(kdfDec);

		    throw new ASN1Exception(
				    "No salt sources implemented(PBES2)");
		} else {
		    throw new ASN1Exception(
				    "Failed to decode PBKDF2-params.salt");
		}
        }

	public void encode(ASN1Encoder enc) 
		throws ASN1Exception
	{

		int seqid;

		// KDF parameters get their own encoder so their bytes can become keyDerivationFunc's
		// parameter before the outer SEQUENCE is written. For example, an 8-byte salt, 2048
		// iterations and an UNDEFINED keyLength give SEQUENCE { OCTET STRING, INTEGER 2048,
		// HMACWithSHA1 }.
		DEREncoder kdfParam = new DEREncoder();
		int kdfid;

		kdfid = kdfParam.encodeSequence();
	
		kdfParam.encodeOctetString(salt);
		kdfParam.encodeInteger(iterationCount);

		if (keyLength != UNDEFINED) {
			kdfParam.encodeInteger(keyLength);
		}

		// The PRF written is always HMACWithSHA1; prfAlgorithm is not read here.
		AlgorithmID.HMACWithSHA1.encode(kdfParam);
		kdfParam.endOf(kdfid);


		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(kdfParam.toByteArray());
	
		seqid = enc.encodeSequence();

		keyDerivationFunc.encode(enc);
		encryptionScheme.encode(enc);

		enc.endOf(seqid);
	}

	public byte[] getSalt()
	{
		return salt;
	}

	public int getIterationCount()
	{
		return iterationCount;
	}

	public int getKeyLength()
	{
		return keyLength;
	}

	public AlgorithmID getPRFAlgorithm()
	{
		return prfAlgorithm;
	}

	public AlgorithmID getEncryptionScheme()
	{
		return encryptionScheme;
	}
}
