package com.lordara.pkix.cmp;

import com.lordara.cryptox.Mac;
import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.Certificates;
import com.lordara.provider.pkix.mac.CMPMacKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The PKIMessage class implements a PKIMessage.
 *	<br>This is defined at RFC2510, RFC2510bis
 *	<br>PKIMessage ::= SEQUENCE {
 *	<br>header		PKIHeader,
 *	<br>body		PKIBody,
 *	<br>protection	[0] PKIProtection	OPTIONAL,
 *	<br>extraCerts	[1] ExtraCertificates	OPTIONAL}
 *	<br>PKIProtection ::= BIT STRING
 *	<br>ExtraCertificates ::= SEQUENCE SIZE (1..MAX) OF Certificate
 *
 * @see PKIHeader
 * @see PKIBody
 * @see com.lordara.pki.x509.Certificates
 */

public class PKIMessage extends ASN1Object implements Cloneable {

    private PKIHeader header;
    private PKIBody body;
    private Certificates extraCerts;
    /**
     * Rule: while contentModified is false, encContent holds exactly the body bytes that the last
     * getProtectedBody call used.
     */
    private byte[] encContent;      // cached encoded body, used
	// when computing message protection.
    private boolean contentModified; // true when the body must be
	// re-encoded before use
    private ASN1BitString
	protection;

	/**
	 * Creates a new PKIMessage object.
	 *
	 */
    public PKIMessage() {
        header = new PKIHeader();
        body = new PKIBody();

        // OPTIONAL
        extraCerts = new Certificates(); 
		encContent = null; // cached for use when computing
		// message protection.
        contentModified = true;
        modified = true;
        protection = null;
    }

	/**
	 * encoded data를 이용하여 PKIMessage를 구성한다.
	 * <br> PKIMessage를 encoded form으로 저장할 것을 복구할 때 사용한다.
	 * <br> <b>이때, 파라미터로 전달되는 byte[] encoded은 PKIMessage의 프로토콜에 부합되는
	 * <br>encoded data이어야 한다.</b>
	 *
	 * @param       encoded 
	 * 				PKIMessage requires the DER encoded content of a PKIMessage.
	 * @exception   ASN1Exception throws com.lordara.pki.asn1.ASN1Exception.
	 */
    public PKIMessage(byte[] encoded) throws ASN1Exception {
        // Runs first so extraCerts exists before decode fills or clears it.
        this();

        DERDecoder dec = new DERDecoder(encoded);

        decode(dec);

	// cache the imported DER content
        this.encoded = (byte[]) encoded.clone(); 
        // Decode does not fill encContent. Verifying a decoded message therefore re-encodes the
        // body from its decoded fields, and the result must match the received bytes for the check
        // to pass.
        modified = false;
    }


    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int exp;
        int id = enc.encodeSequence(); // PKIMessage sequence.
        // header
        enc.encodeAny(header.getEncoded());
        // body - encoded version cached for use
		// when computing message protection.
        if (contentModified || (encContent == null)) {
            // Encoding here does not refresh encContent or clear contentModified; only
            // getProtectedBody does.
            body.encode(enc); // re-encode only if modified
        } else {
            enc.encodeAny(encContent); // write cached encoded
		// version.
        }

        // protection - OPTIONAL
        if (protection != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeBitString(protection);
            enc.endOf(exp);
        }

        // extraCerts - OPTIONAL, SEQ OF Certificates
        if (extraCerts.size() > 0) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            extraCerts.encode(enc);
            enc.endOf(exp);
        }

        // End
        enc.endOf(id);
    }

    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int exp = 0;
        int id = dec.decodeSequence(); // outermost PKIMessage sequence.
        // header
        header.decode(dec);
        // body
        body.decode(dec);
        // protection - OPTIONAL
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            protection = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            protection = dec.decodeBitString();
            dec.endOf(exp);
        }

        // extraCerts - OPTIONAL, SEQ OF Certificates
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            // Cleared when absent so a reused message does not keep certificates from an earlier
            // decode.
            extraCerts.clear();
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            extraCerts.decode(dec);
            dec.endOf(exp);
        }

        dec.endOf(id);
    }

	/**
	 * Sets the header of PKIMessage
	 *
	 * @param       hdr
	 *	            Header of PKIMessage.
	 */
    public void setHeader(PKIHeader hdr) {
        modified = true;
        header = hdr;
    }

	/**
	 * Gets the header of PKIMessage
	 *
	 * @return      header
	 * 				Header of PKIMessage.
	 */
    public PKIHeader getHeader() { return header; }

	/**
	 * Checks whether the PKIMessage carries a protection value
	 *
	 * @return      true if protection is present
	 */
    public boolean hasProtection() { 
		return protection != null; 
	}

	/**
	 * Gets the protection of PKIMessage
	 *<br>Protection of PKIMessage
	 *<br>If signature-based protection is used in addition to certificates 
	 *<br>supplied by the sender in extraCerts.
	 *<br>
	 *<br>CMP Version 2000 Draft 
	 *<br>ProtectedPart ::= SEQUENCE {
	 *<br>	header    PKIHeader,
	 *<br>	body      PKIBody
	 *<br>}
	 *<br>PKIProtection ::= BIT STRING
	 *<br>
	 *<br>RFC 2510
	 *<br>The addition of the protection bit string is authenticated, 
	 *<br> along with the body field, by one of the mechanisms specified
	 *<br> in the header.protectionAlg field.
	 *
	 * @return      protection
	 *				byte value of PKIMessage protection
	 */
    public byte[] getProtection() {
        return (protection == null) ? null : protection.getAsByteArray();
    }

	/**
	 * Sets the protection of PKIMessage
	 *
	 * @param       protectionValue
	 *				byte value of PKIMessage protection
	 */
    public void setProtection(byte[] protectionValue) {
        modified = true;

        if (protection == null) {
            // The bit string is created on the first call; later calls overwrite the bytes of the
            // existing one.
            protection = new ASN1BitString(0, protectionValue);
        } else {
            protection.setByteArray(protectionValue);
        }
    }

	/**
	 * Set the content of PKIMessage
	 *<br> Content of PKIMessage encoded as body of 
	 *
	 * @param       type
	 * 				integer value of PKIBody content type
	 * @param       obj
	 *				ASN.1 Object value of PKIMessage
	 * @exception   ASN1Exception
	 *				If cannot be set.
	 */
    public void setContent(int type, Object obj) throws ASN1Exception {
        modified = true;
        // Both flags go up so the next encode and getProtectedBody re-encode the body. An existing
        // protection value is not recomputed.
        contentModified = true;
        body.setContent(type, obj);
    }

	/**
	 * Gets the content type of PKIMessage
	 *
	 * @return		content type of PKIMessage
	 * 				int value of PKIBody content type
     */
    public int getContentType() { 
		return body.getContentType(); 
	}

	/**
	 * Gets the body of PKIMessage
	 *
	 * @see         PKIBody
	 * @return		content of PKIBody
	 * 				Object value of PKIMessage Body
     */
    public Object getContentBody() { 
		return body.getContentBody(); 
	}

	/**
	 * Gets the body to be protected
	 *
	 * @return      value of Protected Body
	 */
    public byte[] getProtectedBody() throws ASN1Exception {
        // Builds SEQUENCE { header, body }, the bytes that signing and MAC are computed over.
        // Because the header is included, protectionAlg must already be set when this is called.
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequence();
        // header
        enc.encodeAny(header.getEncoded());
        // body - if (re)encoded, cache the encoded body
        // for use either by sign or verify.
        if (contentModified) {
            // Re-encodes the body and caches it, then clears contentModified, so a later encode
            // writes these same body bytes.
            DEREncoder enc_ = new DEREncoder();
            body.encode(enc_);
            encContent = enc_.toByteArray();
            contentModified = false;
        }
        enc.encodeAny(encContent);
        enc.endOf(id);

        return enc.toByteArray();
    }


	/**
	 * Adds the extra Certificates of PKIMessage
	 *
	 * @param       cert
	 *				Extra Certificate
	 */
    public void addExtraCertificate(X509Certificate cert) {
        modified = true;
        extraCerts.add(cert);
    }

	/**
	 * The verify method is used to check if a CMP Message is valid.
	 * <br>An unprotected PKIMessage is not verified.
	 *
	 * @param key The key used to verify the signature is either a PublicKey, or a byte Array containing
	 * the UTF8 encoded shared secret between the sender and recipient parties.
	 * @return true if successfully verified.
	 * @exception InvalidKeyException is thrown if an invalid Public Key or invalid
	 *						  shared secret byte array is given.
	 * @exception SignatureException is thrown if trouble verifying signature.
	 */
    public boolean verify(Object key)
	throws NoSuchAlgorithmException, InvalidKeyException,
		InvalidAlgorithmParameterException, SignatureException {
        boolean ret;

        // A null key matches neither instanceof test and ends up in InvalidKeyException.
        if (key instanceof PublicKey) {
            ret = verifySign((PublicKey) key);
        } else if (key instanceof byte[]) {
            ret = verifyMac((byte[]) key, "LordaraPKIX");
        } else {
            throw new InvalidKeyException();
        }

        return ret;
    }
	
    public boolean verify(Object key, String provider)
            throws NoSuchAlgorithmException, InvalidKeyException,
                   InvalidAlgorithmParameterException, SignatureException {
        boolean ret;

        if (key instanceof PublicKey) {
            ret = verifySign((PublicKey) key, provider);
        } else if (key instanceof byte[]) {
            ret = verifyMac((byte[]) key, provider);
        } else {
            throw new InvalidKeyException();
        }

        return ret;
    }

	/**
	 * The verifySign method is used to check if a CMP Message is valid.
	 *<br> This function is only support Signature Validation.
	 *
	 * @param key is the Signer's PublicKey used to verify the signature of the protected part of the message.
	 * @return true if successfully verified.
	 * @exception InvalidKeyException is thrown if an invalid Public Key is given.
	 * @exception SignatureException is thrown if trouble verifying signature.
	 */
    public boolean verifySign(PublicKey key)
	throws NoSuchAlgorithmException, InvalidKeyException,
		SignatureException {
        boolean ret;
	// unprotected PKIMessage is not verified.
        if (protection == null) ret = false; else {
            Signature sig;
            AlgorithmID alg = header.getProtectionAlg();

            if (alg == null) ret = false; else {
                try {
                	System.out.println("verifySign");
                    sig = Signature.getInstance(alg.getAlgName());
                    
                	sig.initVerify(key);
                    sig.update(this.getProtectedBody());
                } catch (Exception e) {
                    throw new SignatureException(e.toString());
                }

                // Kept outside the try, so a SignatureException from verify propagates unwrapped.
                ret = sig.verify(protection.getAsByteArray());
            }
        }

        return ret;
    }
    
    /**
	 * The verifySign method is used to check if a CMP Message is valid.
	 *<br> This function is only support Signature Validation.
	 *
	 * @param key is the Signer's PublicKey used to verify the signature of the protected part of the message.
	 * @param provider The name of provider string.
	 * @return true if successfully verified.
	 * @exception InvalidKeyException is thrown if an invalid Public Key is given.
	 * @exception SignatureException is thrown if trouble verifying signature.
	 */
    public boolean verifySign(PublicKey key, String provider)
            throws NoSuchAlgorithmException, InvalidKeyException,
            SignatureException {
        boolean ret;
        // unprotected PKIMessage is not verified.
        if (protection == null) {
            ret = false;
        } else {
            Signature sig;
            AlgorithmID alg = header.getProtectionAlg();

            if (alg == null) {
                ret = false;
            } else {
                try {
                	sig = Signature.getInstance(alg.getAlgName(), provider);
                    sig.initVerify(key);
                    sig.update(this.getProtectedBody());
                } catch (Exception e) {
                    throw new SignatureException(e.toString());
                }

                ret = sig.verify(protection.getAsByteArray());
            }
        }
        return ret;
    }


	/**
	 * Signs CMP message with Signature algorithm.
	 *
	 * @param key The signature key.
	 * @param algId AlgorithmID of the signature algorithm.
	 * @exception InvalidKeyException
	 * @exception SignatureException
	 * @exception NoSuchAlgorithmException
	 * @see			com.lordara.pki.asn1.useful.AlgorithmID
	 * @see			java.security.Signature
	 * @see			java.security.InvalidKeyException
	 * @see			java.security.NoSuchAlgorithmException
	 * @see			java.security.SignatureException
	 */
    public void sign(PrivateKey key, AlgorithmID algId) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        // Looked up before the header changes, so an unknown algorithm throws
        // NoSuchAlgorithmException and leaves protectionAlg untouched.
        Signature sig = Signature.getInstance(algId.getAlgName());
        // Must run before getProtectedBody. The signed bytes include the header, and the verifier
        // recomputes them with this protectionAlg in place.
        header.setProtectionAlg(algId);

        try {
            sig.initSign(key);
            sig.update(getProtectedBody());

            if (protection == null)
                protection = new ASN1BitString();

            protection.setByteArray(sig.sign());

            modified = true;
            // Raised after signing, so the next encode or getProtectedBody re-encodes the body
            // instead of reusing the cache.
            contentModified = true;

        } catch (ASN1Exception ae) {
            throw new SignatureException(ae.toString());
        }
    }

	/**
	 * Signs CMP message with Signature algorithm.
	 *
	 * @param key The signature key.
	 * @param algId AlgorithmID of the signature algorithm.
	 * @param provider The name of provider string.
	 * @exception InvalidKeyException
	 * @exception SignatureException
	 * @exception NoSuchAlgorithmException
	 * @see			com.lordara.pki.asn1.useful.AlgorithmID
	 * @see			java.security.Signature
	 * @see			java.security.InvalidKeyException
	 * @see			java.security.NoSuchAlgorithmException
	 * @see			java.security.SignatureException
	 */
    public void sign(PrivateKey key, AlgorithmID algId, String provider) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        Signature sig;
        try {
            // A missing provider is reported as SignatureException. It is thrown before
            // protectionAlg is set.
            sig = Signature.getInstance(algId.getAlgName(), provider);
        } catch (NoSuchProviderException npe) {
            throw new SignatureException(npe.toString());
        }
        header.setProtectionAlg(algId);

        try {

            sig.initSign(key);

            sig.update(getProtectedBody());

            if (protection == null) protection = new ASN1BitString();
            protection.setByteArray(sig.sign());

            modified = true;
            contentModified = true;

        } catch (ASN1Exception ae) {
            throw new SignatureException(ae.toString());
        }
    }

	/**
	 * Verify the CMP Message MAC protection.
	 * <br> The default provider is "LordaraPKIX".
	 * @param key Shared Secret between the CA and User.	
	 * @return true if MAC value is same, else false.
	 * @exception SignatureException 
	 * @exception NoSuchAlgorithmException
	 * @exception InvalidKeyException
	 * @exception InvalidAlgorithmParameterException
	 * @see			com.lordara.pkix.cmp.PBMParameter
	 */
    public boolean verifyMac(byte[] key)
            throws SignatureException, NoSuchAlgorithmException,
                   InvalidKeyException, InvalidAlgorithmParameterException {
        return verifyMac(key, "LordaraPKIX");
    }

    /**
     * <p>Verify the CMP Message MAC protection.</p>
     * @param key Shared Secret between the CA and User.
     * @param provider The name of provider string.
     * @return true if MAC value is same, else false.
     * @exception SignatureException
     * @exception NoSuchAlgorithmException
     * @exception InvalidKeyException
     * @exception InvalidAlgorithmParameterException
     */
    public boolean verifyMac(byte[] key, String provider)
            throws SignatureException, NoSuchAlgorithmException,
                   InvalidKeyException, InvalidAlgorithmParameterException {
        boolean ret;

        if (protection == null) {
            ret = false;
        } else {
            AlgorithmID alg = header.getProtectionAlg();

            if (alg == null) {
                ret = false;
            } else {
                AlgorithmParameterSpec spec;
                Mac mac;
                byte[] newMac;
                try {
                    // password based MAC
                    if ("1.2.840.113533.7.66.13".equals(alg.getAlg())) {
                        PBMParameter pbm;
                        // With no parameters in protectionAlg, a PBMParameter filled by
                        // setETRIParam is used instead of failing.
                        if (alg.getParameter() == null) {
                            System.out.println("ETRI");
                            pbm = new PBMParameter();
                            pbm.setETRIParam();
                            
                        } else {
                        	System.out.println("not ETRI");
                            pbm = new PBMParameter(alg.getParameter());
                        }

                        spec = pbm;

                        // The MAC algorithm named inside the PBM parameters picks the engine: one
                        // specific identifier selects "PasswordBasedMacETRI", and any other uses
                        // the name from protectionAlg.
                        String keyMac = new String(pbm.getMACAlg());
                        if (keyMac.equals("1.3.14.3.2.10")) {
                        	System.out.println("PasswordBasedMacETRI");
                        	System.out.println(alg.getAlgName());
                        	mac = Mac.getInstance("PasswordBasedMacETRI", provider);
                            
                        } else {
                        	System.out.println("not PasswordBasedMacETRI");
                        	mac = Mac.getInstance(alg.getAlgName(), provider);
                        }

                    } else if ("1.2.840.113533.7.66.30".equals(alg.getAlg())) {
                        // Diffie-Hellman based MAC
                        spec = new DHBMParameter(alg.getParameter());
                        
                        mac = Mac.getInstance(alg.getAlgName(), provider);
                    } else {
                        throw new NoSuchAlgorithmException(alg.getAlg());
                    }
                } catch (NoSuchProviderException npe) {
                    throw new SignatureException(npe.toString());
                } catch (ASN1Exception ae) {
                    throw new SignatureException(ae.toString());
                }

                try {
                    // The raw shared secret bytes are wrapped in CMPMacKey and combined with the
                    // parameter spec chosen above.
                    mac.init(new CMPMacKey(key), spec);
                    mac.update(getProtectedBody());
                    newMac = mac.doFinal();
                    System.out.println("newMac: "+Hex.dumpHex(newMac));
                    System.out.println("protection: "+Hex.dumpHex(protection.getAsByteArray()));
                } catch (ASN1Exception ae) {
                    throw new SignatureException(ae.toString());
                }

                // A MAC value that differs in any byte or in length yields false, not an
                // exception.
                ret = ArrayComparator.equals(newMac, protection.getAsByteArray());
            }
        }

        return ret;
    }

	/**
	 * Mac the CMP message
	 *<br> The default provider is "LordaraPKIX".
     *
     * @param key Shared secret between the User and CA.
     * @param algId AlgorithmID of the MAC algorithm.
     *
     * @see         com.lordara.pki.asn1.useful.AlgorithmID
     * @see			com.lordara.cryptox.Mac
     * @exception SignatureException
     * @exception NoSuchAlgorithmException
     * @exception InvalidKeyException
     * @exception InvalidAlgorithmParameterException
     */
    public void mac(byte[] key, AlgorithmID algId)
            throws SignatureException, NoSuchAlgorithmException,
                   InvalidKeyException, InvalidAlgorithmParameterException {
        mac(key, algId, "LordaraPKIX");
    }
    /**
     * Unlike verifyMac, password-based parameters are always read from algId, with no default
     * fallback.
     */
    public void mac(byte[] key, AlgorithmID algId, String provider)
            throws SignatureException, NoSuchAlgorithmException,
                   InvalidKeyException, InvalidAlgorithmParameterException {
        Mac mac;
        PBMParameter pbm = null;
        AlgorithmParameterSpec params = null;
        try {
            // password based MAC
            if ("1.2.840.113533.7.66.13".equals(algId.getAlg())) {
                pbm = new PBMParameter(algId.getParameter());
                params = pbm;
            } else if ("1.2.840.113533.7.66.30".equals(algId.getAlg())) {
                // Diffie-Hellman based MAC
                params = new DHBMParameter(algId.getParameter());
            } else {
                throw new NoSuchAlgorithmException(algId.getAlg());
            }
        } catch (ASN1Exception ae) {
            throw new SignatureException(ae.toString());
        }

        try {
            // The engine choice mirrors verifyMac, so the same parameters select the same MAC
            // implementation on both sides.
            if (pbm != null && pbm.getMACAlg().equals("1.3.14.3.2.10")) {
                mac = Mac.getInstance("PasswordBasedMacETRI", provider);
            } else {
                mac = Mac.getInstance(algId.getAlgName(), provider);
            }
        } catch (NoSuchProviderException npe) {
            throw new SignatureException(npe.toString());
        }
        // Set only after the engine lookup succeeds, and before getProtectedBody, so the MAC
        // covers a header carrying this algorithm.
        header.setProtectionAlg(algId);

        try {
            mac.init(new CMPMacKey(key), params);
            mac.update(getProtectedBody());
            if (protection == null)
                protection = new ASN1BitString();
            protection.setByteArray(mac.doFinal());
            contentModified = true;
            modified = true;
        } catch (ASN1Exception ae) {
            throw new SignatureException(ae.toString());
        }
    }


	/**
	 * Gets the clone of PKIMessage.
	 *
	 * @return		Object
	 *				Object of PKIMessage.
	 */
    @Override
    public Object clone() {
        PKIMessage ret = null;
        try {
            // Cloning round-trips through the DER encoding, so the result shares no objects with
            // this message.
            byte[] msg = getEncoded();
            ret = new PKIMessage(msg);
        } catch (Exception ce) {
            try {
                // This fallback runs only when encoding or decoding fails. If it also fails, the
                // method returns null.
                ret = (PKIMessage) super.clone();
            } catch (CloneNotSupportedException ce2) {
                // no op
            }
        }
        return ret;
    }
}
