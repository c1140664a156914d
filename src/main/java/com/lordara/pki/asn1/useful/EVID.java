/*
 * Holds a DER SEQUENCE of five elements, each under an explicit context tag: a version [0], an
 * optional hash algorithm [1], an encryption algorithm [2], an issuer-and-serial certificate
 * identifier [3] and an encrypted octet string [4]. The encrypted value comes from setEVID. It
 * fills a VID from a HashContent and pairs it with that HashContent's random bytes in an
 * EncryptContent. It then DER-encodes the pair and encrypts it with a public key through a Cipher
 * named by encAlg. decode and encode mirror each other field by field, and getEncoded runs encode
 * through a fresh DEREncoder. hashAlg and encAlg must be set before setEVID runs, because it reads
 * both.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class EVID implements ASN1Type
{
	public static ASN1OID OID = new ASN1OID ("1.2.410.200004.10.1.1.2");
	
	private int version;
	
	private AlgorithmID hashAlg = new AlgorithmID ();
	
	private AlgorithmID encAlg = new AlgorithmID ();
	
	private IssuerAndSerialNumber certId = 
			new IssuerAndSerialNumber ();
	
	/**
	 * Ciphertext filled only by decode or setEVID; it stays null after the value constructors, so
	 * one of those two must run before encode writes the [4] element.
	 */
	private byte [] evid;
	
	/**
	 * Version used by the constructors that take no version argument.
	 */
	private static int DEFAULT_VERSION = 0;
	
	public EVID ()
	{
	}

	public EVID (int version,
				 AlgorithmID hashAlg,
				 AlgorithmID encAlg,
				 IssuerAndSerialNumber certId)
	{
		this.version = version;
		this.hashAlg = hashAlg;
		this.encAlg = encAlg;
		this.certId = certId;
	}
	
	public EVID (int version,
				 String hashAlgName,
				 String encAlgName,
				 IssuerAndSerialNumber certId)
	{
		this (version, 
			  new AlgorithmID (hashAlgName), 
			  new AlgorithmID (encAlgName),
			  certId);
	}
	
	public EVID (AlgorithmID hashAlg,
				 AlgorithmID encAlg,
				 IssuerAndSerialNumber certId)
	{
		this (DEFAULT_VERSION, hashAlg, encAlg, certId);
	}
	
	public EVID (String hashAlgName,
				 String encAlgName,
				 IssuerAndSerialNumber certId)
	{
		this (new AlgorithmID (hashAlgName), 
			  new AlgorithmID (encAlgName),
			  certId);
	}
	
	/**
	 * Parses a complete DER encoding straight into the field objects.
	 */
	public EVID (byte[] data) throws ASN1Exception
	{
		DERDecoder decoder = new DERDecoder (data);
		decode (decoder);
	}
	
	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int seqEnd = decoder.decodeSequence();
		
		// Each element sits inside an explicit context tag, so its inner value is read between
		// decodeExplicit and the matching endOf that closes the tagged element.
		int verEnd = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
		version = decoder.decodeIntegerAsInt();
		decoder.endOf(verEnd);
		
		// When the hash algorithm element is reported absent, hashAlg becomes null, and encode
		// then leaves [1] out, so a decode-encode round trip keeps the absence.
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
		{
			hashAlg = null;
		} else
		{
			int hashEnd = decoder.decodeExplicit(ASN1Tag.makeContextTag(1));
			// Decodes into the existing AlgorithmID instance rather than a new one, so an object
			// handed to a constructor is overwritten.
			hashAlg.decode(decoder);
			decoder.endOf(hashEnd);
		}
		
		int encAlgEnd = decoder.decodeExplicit(ASN1Tag.makeContextTag(2));
		encAlg.decode(decoder);
		decoder.endOf(encAlgEnd);
		
		int certIdEnd = decoder.decodeExplicit(ASN1Tag.makeContextTag(3));
		certId.decode(decoder);
		decoder.endOf(certIdEnd);
		
		int evidEnd = decoder.decodeExplicit(ASN1Tag.makeContextTag(4));
		evid = decoder.decodeOctetString();
		decoder.endOf(evidEnd);
		
		decoder.endOf(seqEnd);
	}
	
	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int seqEnd = encoder.encodeSequence();
		
		int verEnd = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
		encoder.encodeInteger(version);
		encoder.endOf(verEnd);
		
		if (hashAlg != null)
		{
			int hashEnd = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
			hashAlg.encode(encoder);
			encoder.endOf(hashEnd);
		}
		
		int encAlgEnd = encoder.encodeExplicit(ASN1Tag.makeContextTag(2));
		encAlg.encode(encoder);
		encoder.endOf(encAlgEnd);
		
		int certIdEnd = encoder.encodeExplicit(ASN1Tag.makeContextTag(3));
		certId.encode(encoder);
		encoder.endOf(certIdEnd);
		
		int evidEnd = encoder.encodeExplicit(ASN1Tag.makeContextTag(4));
		encoder.encodeOctetString(this.evid);
		encoder.endOf(evidEnd);
		
		encoder.endOf(seqEnd);
	}

	public AlgorithmID getEncAlg ()
	{
		return encAlg;
	}

	public byte[] getEncoded() throws ASN1Exception
	{
    	DEREncoder encoder = new DEREncoder ();
    	encode (encoder);
    	return encoder.toByteArray ();
	}
	
	public AlgorithmID getHashAlg ()
	{
		return hashAlg;
	}
	
	public IssuerAndSerialNumber getIssuerAndSerialNumber ()
	{
		return certId;
	}

	public int getVersion ()
	{
		return version;
	}
	
	public void set (int version,
					 AlgorithmID hashAlg,
					 AlgorithmID encAlg,
					 IssuerAndSerialNumber certId,
					 HashContent hashContent,
					 PublicKey publicKey) 
				  throws ASN1Exception, 
				  		 NoSuchAlgorithmException, 
				  		 InvalidKeyException, 
				  		 IllegalStateException, 
				  		 IllegalBlockSizeException, 
				  		 BadPaddingException, 
				  		 DigestException, 
				  		 NoSuchPaddingException 
	{
		setVersion (version);
		setHashAlg (hashAlg);
		setEncAlg (encAlg);
		setIssuerAndSerialNumber (certId);
		// setEVID comes last because it reads the hashAlg and encAlg just stored.
		setEVID (hashContent, publicKey);
	}
	
	public void setEVID (HashContent hashContent, PublicKey publicKey) throws ASN1Exception,
	NoSuchAlgorithmException, InvalidKeyException, IllegalStateException,
	IllegalBlockSizeException, BadPaddingException, DigestException,
	NoSuchPaddingException
	{
	VID vid;

	// Without a hash algorithm the VID falls back to its no-argument constructor.
	if (hashAlg != null)
	{
		vid = new VID (hashAlg);
	} else
	{
		vid = new VID ();
	}
	
	vid.setVID (hashContent);
	EncryptContent encryptcontent = new EncryptContent ();
	// The random bytes from HashContent travel with the VID inside the encrypted block.
	encryptcontent.set (vid, hashContent.getRandom ());
	// The algorithm name held by encAlg selects the Cipher transformation.
	Cipher cipher = Cipher.getInstance (encAlg.getAlgName ());
	// mode 1: encrypt
	cipher.init (1, publicKey);
	// The DER bytes of the EncryptContent are encrypted in one doFinal call and become the [4]
	// octet string.
	evid = cipher.doFinal (encryptcontent.getEncoded ());
	}
	
	
	public void setEncAlg (AlgorithmID encAlg)
	{
		this.encAlg = encAlg;
	}
	
	public void setEncAlg (String encAlgName)
	{
		setEncAlg (new AlgorithmID (encAlgName));
	}
	
	public void setHashAlg (AlgorithmID hashAlg)
	{
		this.hashAlg = hashAlg;
	}
	
	public void setHashAlg (String hashAlgName)
	{
		setHashAlg (new AlgorithmID (hashAlgName));
	}
	
	public void setIssuerAndSerialNumber (IssuerAndSerialNumber certId)
	{
		this.certId = certId;
	}
	
	public void setVersion (int version)
	{
		this.version = version;
	}
}
