/*
 * Computes and checks a password-based MAC over a public key's encoding, stored as an AlgorithmID
 * plus a BIT STRING in a DER SEQUENCE. The constructor that takes a secret creates a new
 * PBMParameter, records its encoding in algId and stores the MAC. verify rebuilds the parameter
 * from algId, recomputes the MAC over the same key and compares the result. A decoded instance is
 * checked the same way, because verify reads only algId and value.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.cryptox.Mac;
import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.provider.pkix.mac.CMPMacKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

public class PKMACValue extends ASN1Object {
    /**
     * Both fields start as empty objects rather than null, so getters and encode have an object to
     * work on before anything is set or decoded.
     */
    private AlgorithmID algId = new AlgorithmID();
    private ASN1BitString value = new ASN1BitString();

   
    public PKMACValue() {
    }
    public PKMACValue (byte[] sec, PublicKey pub)
        throws SignatureException,
               NoSuchAlgorithmException,
               InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        Mac mac = null;
        try {
            mac = Mac.getInstance("PasswordBasedMac", "LordaraPKIX");
        } catch (NoSuchProviderException e) {
            // A missing provider is reported as a SignatureException, one of the exceptions the
            // constructor declares.
            e.printStackTrace();
            throw new SignatureException(e.toString());
        }
        try {
            // The parameter's encoding is written into algId so that verify can rebuild the same
            // parameter when it recomputes the MAC.
            PBMParameter param = new PBMParameter();
            algId = new AlgorithmID("1.2.840.113533.7.66.13", param.getEncoded());
            // The secret becomes the MAC key, and the MAC covers exactly the public key's encoded
            // bytes.
            mac.init(new CMPMacKey(sec), param);
            mac.update(pub.getEncoded());
            value.setByteArray(mac.doFinal());
            modified = true;
        } catch (ASN1Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    public boolean verify (byte[] sec, PublicKey pub) 
        throws SignatureException,
               NoSuchAlgorithmException,
               InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        // Uses the same provider name as the constructor.
        return verify (sec, pub, "LordaraPKIX");
    }

    public boolean verify (byte[] sec, PublicKey pub, String provider) 
        throws SignatureException,
               NoSuchAlgorithmException,
               InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        byte [] calculated = null;
        try {
            // Any algorithm OID other than the one the constructor writes is rejected before a MAC
            // is attempted.
            if (!"1.2.840.113533.7.66.13".equals(algId.getAlg())) {
               throw new NoSuchAlgorithmException(algId.getAlg());
            }
            PBMParameter param = new PBMParameter(algId.getParameter());
            // The Mac is looked up by algId's algorithm name within the given provider, so that
            // provider must register that name.
            Mac mac = Mac.getInstance(algId.getAlgName(), provider);
            mac.init(new CMPMacKey(sec), param);
            mac.update(pub.getEncoded());
            calculated = mac.doFinal();
        } catch (ASN1Exception e) {
            throw new SignatureException(e.toString());
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new SignatureException(e.toString());
        }

        // Returns true only when the recomputed bytes equal the stored value; a mismatch returns
        // false rather than throwing.
        return ArrayComparator.equals(calculated, value.getAsByteArray());
    }

    public void setAlgorithmID(AlgorithmID id) {
        modified = true;
        // The AlgorithmID is cloned on the way in, and getMACAlg clones it on the way out, so the
        // caller's object and the stored one stay separate.
        algId = (AlgorithmID)id.clone();
    }

    public void setMACValue(byte[] sig) {
        modified = true;
        value.setByteArray(sig);
    }

    public AlgorithmID getMACAlg() {
        return (AlgorithmID)algId.clone();
    }

    public byte[] getMACValue() {
        return (byte[])value.getAsByteArray().clone();
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        int seq = x.encodeSequence();
        algId.encode(x);
        x.encodeBitString(value);
        x.endOf(seq);
    }

    public void decode(ASN1Decoder x) throws ASN1Exception
    {
        int seq = x.decodeSequence();
        algId.decode(x);
        // value is replaced by a newly decoded BIT STRING, while algId is decoded into the
        // existing object.
        value = x.decodeBitString();
        x.endOf(seq);
    }
}
