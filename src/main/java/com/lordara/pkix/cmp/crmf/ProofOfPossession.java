/*
 * Holds a CRMF proof-of-possession as an ASN.1 CHOICE. The chosen alternative is kept in selected.
 * signKey backs the signature alternative, and popPrivKey backs both key encipherment and key
 * agreement. Setters pick an alternative and fill the matching sub-object. signSignature then
 * signs the encoding of signKey.ski and stores the algorithm and signature in signKey. encode and
 * decode map selected to and from context tags [0] to [3]. The getters return null or -1 unless
 * the current alternative matches. A new object has no alternative, so encode throws until one is
 * set.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * <pre>
 * ProofOfPossession ::= CHOICE {
 *   raVerified        [0] NULL,
 *   signature         [1] POPOSigningKey,
 *   keyEncipherment   [2] POPOPrivKey,
 *   keyAgreement      [3] POPOPrivKey }
 * </pre>
 */
public class ProofOfPossession implements ASN1Type
{
	/**
	 * Alternative indices stored in selected; each equals the context tag number that encode
	 * passes to makeContextTag or makeExplicitTag.
	 */
	public final static int RA_VERIFIED = 0;
	public final static int SIGNATURE = 1;
	public final static int KEY_ENCIPHERMENT = 2;
	public final static int KEY_AGREEMENT = 3;

	/**
	 * Values for the subsequent-message choice passed to setPOPSubSeqMsg and returned by
	 * getSubSequentMsgType.
	 */
	public final static int SUBSEQMSG_ENC_CERT = 0;
	public final static int SUBSEQMSG_CHALLENGE_RESP = 1;

	/**
	 * Proof of Possession using the <code>keyEncipherment</code> field.
	 */
	public final static int POP_KEY_ENCIPHERMENT = 2;
	/**
	 * Proof of Possession using the <code>keyAgreement</code> field.
	 */
	public final static int POP_KEY_AGREEMENT = 3;

	/**
	 * Identifier octets of the four alternatives, in index order: 128 is context-specific
	 * primitive [0] for the NULL, and 161 to 163 are context-specific constructed [1] to [3] (160
	 * plus the tag number); decode compares decodeChoice's result against these entries.
	 */
	private static int[] taglist = {
		128, // raVerified
		161, // signature
		162, // keyEncipherment
		163  // keyAgreement
	};

	/**
	 * Index of the chosen alternative, from RA_VERIFIED to KEY_AGREEMENT, or -1 when none has been
	 * set.
	 */
	private int selected;
	private POPOSigningKey signKey;
	private POPOPrivKey popPrivKey;

	/**
	 * Constructs an empty message.
	 */
	public ProofOfPossession ()
	{
		// Both sub-objects exist from the start, so the setters below can fill their fields
		// without null checks.
		selected = -1;
		signKey = new POPOSigningKey ();
		popPrivKey = new POPOPrivKey ();
	}

	public void encode (ASN1Encoder enc)
	throws ASN1Exception
	{
		enc.encodeChoice (0, taglist);
		if (selected == RA_VERIFIED) {
			enc.nextIsImplicit (ASN1Tag.makeContextTag (selected));
			enc.encodeNull ();
		} else if (selected == SIGNATURE) {
			// signKey is encoded on its own and written as raw bytes under an implicit [1] that
			// replaces its outer tag.
			byte[] encodedKey = signKey.getEncoded();
			enc.nextIsImplicit (ASN1Tag.makeContextTag (selected));
			enc.encodeAny (encodedKey);
		} else if (selected == KEY_ENCIPHERMENT || selected == KEY_AGREEMENT) {
			// Both private-key alternatives use an explicit tag, so the inner POPOPrivKey keeps
			// its own tag; one popPrivKey object serves both.
			int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(selected));
			popPrivKey.encode(enc);
			enc.endOf (exp);
		} else {
			throw new ASN1Exception ("Unexpected Choice Alternative: " + selected);
		}
	}

	public void decode (ASN1Decoder dec)
	throws ASN1Exception
	{
		int tag = dec.decodeChoice (taglist);
		// A zero result from decodeChoice is rejected before any alternative is read.
		if (tag == 0) throw new ASN1Exception("Unexpected tag");
		if (tag == taglist[0]) {
			dec.nextIsImplicit(tag);
			dec.decodeNull();
			selected = RA_VERIFIED;
		} else if (tag == taglist[1]) {
			dec.nextIsImplicit(tag);
			signKey.decode(dec);
			selected = SIGNATURE;
		} else {
			int exp;
			if (tag == taglist[2]) {
				exp = dec.decodeExplicit (tag);
				popPrivKey.decode(dec);
				dec.endOf(exp);
				selected = KEY_ENCIPHERMENT;
			} else  {
				exp = dec.decodeExplicit (tag);
				popPrivKey.decode(dec);
				dec.endOf(exp);
				selected = KEY_AGREEMENT;
			}
		}
	}

	public int getPOPType ()
	{
		return selected;
	}
	
	/*
	 * POP of signing key
	 */
	public PublicKey getPublicKey ()
	{
		// Both signature getters need the signature alternative and a non-null ski; otherwise they
		// return null.
		return selected==SIGNATURE && signKey.ski != null ?
			signKey.ski.pubki.getPublicKey () : null;
	}

	public AuthInfo getAuthInfo ()
	{
		return selected==SIGNATURE && signKey.ski != null ? signKey.ski.authInfo : null;
	}

	/*
	 * POP of private key
	 */
	public int getPOPofPrivKeyType ()
	{
		// popPrivKey.selected is 0 for an encrypted key, 1 for a subsequent message and 2 for a DH
		// MAC, as set by the three setPOP methods; -1 means no private-key alternative is chosen.
		return selected==KEY_ENCIPHERMENT || selected==KEY_AGREEMENT ?
			popPrivKey.selected : -1;
	}

	public byte[] getEncryptedKey ()
	{
		// Returns the bit string only when popPrivKey holds alternative 0; getDHMAC reads the same
		// bitStr but requires alternative 2.
		return selected!=KEY_ENCIPHERMENT && selected!=KEY_AGREEMENT ? null:
			popPrivKey.selected!=0 ? null :
			popPrivKey.bitStr.getAsByteArray();
	}

	public int getSubSequentMsgType ()
	{
		return selected!=KEY_ENCIPHERMENT && selected!=KEY_AGREEMENT ? -1 :
			popPrivKey.selected!=1 ? -1 :
			popPrivKey.subSeqMsg;
	}

	public byte[] getDHMAC ()
	{
		return selected!=KEY_ENCIPHERMENT && selected!=KEY_AGREEMENT ? null :
			popPrivKey.selected!=2 ? null :
			popPrivKey.bitStr.getAsByteArray();
	}

	public void setRAVerified ()
	{
		selected = RA_VERIFIED;
	}

	public void setSignature (GeneralName sender, PublicKey pubKey)
	throws InvalidKeyException
	{
		// Both overloads fill the same authInfo: selected 0 marks the sender name and 1 marks the
		// PKMAC value; the signature itself is added later by signSignature.
		signKey.itsModified ();
		signKey.ski.authInfo.sender = sender;
		signKey.ski.authInfo.selected = 0;
		signKey.ski.pubki.setPublicKey (pubKey);
		selected = SIGNATURE;
	}

	public void setSignature (PKMACValue mac, PublicKey pubKey)
	throws InvalidKeyException
	{
		signKey.itsModified ();
		signKey.ski.authInfo.pMac = mac;
		signKey.ski.authInfo.selected = 1;
		signKey.ski.pubki.setPublicKey (pubKey);
		selected = SIGNATURE;

	}

	public void signSignature (PrivateKey key, AlgorithmID algId)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		// Delegates using the library's default provider name.
		signSignature (key, algId, "Lordara");
	}

	public void signSignature (PrivateKey key, AlgorithmID algId, String provider)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		try {
			// The signed data is the encoding of signKey.ski, so a setSignature call comes first
			// to put the public key and authInfo in it; an encoding failure surfaces as
			// SignatureException.
			signSignature (key, algId, provider, signKey.ski.getEncoded ());
		} catch (ASN1Exception ex) {
			throw new SignatureException (ex.toString());
		}
	}
	
	public void signSignature (
		PrivateKey key,
		AlgorithmID algId,
		String provider,
		byte[] data)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		Signature sig;
		try {
			// A missing provider is reported as NoSuchAlgorithmException so the method keeps its
			// declared exception list.
			sig = Signature.getInstance (algId.getAlgName (), provider);
		} catch (NoSuchProviderException ex) {
			throw new NoSuchAlgorithmException (ex.toString ());
		}
		// The algorithm is stored before signing, while selected changes only after sign returns.
		signKey.algId = (AlgorithmID)algId.clone ();
		sig.initSign (key);
		sig.update (data);
		signKey.signature.setByteArray (sig.sign ());
		selected = SIGNATURE;
	}

	public boolean verifySignature (PublicKey key)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		try {
			return verifySignature (key, signKey.ski.getEncoded ());
		} catch (ASN1Exception ex) {
ex.printStackTrace();
			throw new SignatureException (ex.toString ());
		}
	}

	public boolean verifySignature (PublicKey key, String provider)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		try {
			return verifySignature (key, provider, signKey.ski.getEncoded ());
		} catch (ASN1Exception ex) {
			throw new SignatureException (ex.toString ());
		}
	}

	public boolean verifySignature (PublicKey key, byte[] data)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		// Uses the algorithm stored in signKey by decode or signSignature, looked up without
		// naming a provider; data must be the same bytes that were signed.
		Signature sig = Signature.getInstance(signKey.algId.getAlgName());
		sig.initVerify (key);
		sig.update (data);
		return sig.verify (signKey.signature.getAsByteArray());
	}

	public boolean verifySignature (PublicKey key, String provider, byte[] data)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		Signature sig;
		try {
			sig = Signature.getInstance(signKey.algId.getAlgName(), provider);
		} catch (NoSuchProviderException ex) {
			throw new NoSuchAlgorithmException (ex.toString ());
		}
		sig.initVerify (key);
		sig.update (data);
		return sig.verify (signKey.signature.getAsByteArray ());
	}

	/*
	 * POP of private key
	 */
	public void setPOPThisMsg (int popType, byte[] encKey)
	{
		// Pass KEY_ENCIPHERMENT or KEY_AGREEMENT (or the equal POP_ constants) as popType, since
		// encode writes popPrivKey only under those alternatives.
		popPrivKey.bitStr.setByteArray (encKey);
		popPrivKey.selected = 0;
		selected = popType;
	}

	public void setPOPSubSeqMsg (int popType, int msgType)
	{
		// msgType is one of the SUBSEQMSG_ constants; bitStr keeps whatever it held before.
		popPrivKey.subSeqMsg = msgType;
		popPrivKey.selected = 1;
		selected = popType;
	}

	public void setPOPDHMac (int popType, byte[] mac)
	{
		// Shares bitStr with setPOPThisMsg; only popPrivKey.selected tells the two apart.
		popPrivKey.bitStr.setByteArray (mac);
		popPrivKey.selected = 2;
		selected = popType;
	}
}
