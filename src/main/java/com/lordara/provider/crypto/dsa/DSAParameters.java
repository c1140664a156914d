/*
 * Holds DSA parameters p, q and g for AlgorithmParameters and converts them between three forms: a
 * DSAParameterSpec, a DER SEQUENCE of three INTEGERs in the order p, q, g, and readable text.
 * Either engineInit overload fills the three fields; engineGetEncoded writes them through the
 * inner DSAParameterData, and engineGetParameterSpec returns them as a new DSAParameterSpec.
 * Format arguments are ignored, so every format uses the same DER form.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class implements the parameters for the DSA algorithm.
 */

public class DSAParameters extends AlgorithmParametersSpi {
    
    /**
     * Null until an engineInit call succeeds; engineToString dereferences all three.
     */
    protected BigInteger G;
    protected BigInteger P;
    protected BigInteger Q;
    
    protected byte[] engineGetEncoded() throws IOException {
        
        try {
            // Built from the current fields on every call and marked modified, so the encoding
            // reflects them.
            DSAParameterData paramData = new DSAParameterData(P, Q, G);
            return paramData.getEncoded();
        } catch (ASN1Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException {
        try {
            // The class is loaded by a name from strings; the request succeeds when specClass is
            // that class or a subtype of it, and the result is always a new DSAParameterSpec.
            Class cls = Class.forName(strings[(+0)]);
            if (!cls.isAssignableFrom(specClass))
            throw new InvalidParameterSpecException(strings[(+1)]);
            return new DSAParameterSpec(P, Q, G);
        } catch (java.lang.ClassNotFoundException e) {
            throw new InvalidParameterSpecException(strings[(+2)] + e.getMessage());
        }
    }
    
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof DSAParameterSpec))
        throw new InvalidParameterSpecException(strings[(+3)]);
        // The fields change only after the type check passes.
        P = ((DSAParameterSpec)paramSpec).getP();
        Q = ((DSAParameterSpec)paramSpec).getQ();
        G = ((DSAParameterSpec)paramSpec).getG();
    }
    
    protected void engineInit(byte[] data) throws IOException {
        try {
            // The fields are assigned only after a complete decode, so a failed decode leaves the
            // old values in place and surfaces as IOException.
            DSAParameterData paramData = new DSAParameterData(data);
            P = paramData.getP();
            Q = paramData.getQ();
            G = paramData.getG();
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    protected void engineInit(byte[] data, String format) throws IOException {
        engineInit(data);
    }
    
    protected String engineToString() {
        StringBuffer stringbuffer = new StringBuffer();
        // Labels from strings 6, 4 and 5 precede p, q and g, and the text ends with a newline.
        stringbuffer.append(strings[(+6)]).append(P.toString()).append(strings[(+4)]).append(Q.toString()).append(strings[(+5)]).append(G.toString()).append("\n");
        return stringbuffer.toString();
    }
    
    /**
     * Non-static, so each instance needs an enclosing DSAParameters, which engineGetEncoded and
     * engineInit supply.
     */
    public class DSAParameterData extends ASN1Object {
        private BigInteger P = null;
        private BigInteger Q = null;
        private BigInteger G = null;
        
        protected DSAParameterData(BigInteger p, BigInteger q, BigInteger g) {
            // Objects built from values are flagged as changed, while decoded ones keep a copy of
            // their input bytes and are flagged unchanged.
            modified = true;
            P = p;
            Q = q;
            G = g;
        }
        
        public DSAParameterData(byte[] data) throws ASN1Exception {
            decode(new DERDecoder(data));
            // Cloning keeps later changes to the caller's array out of the stored encoding.
            encoded = data.clone();
            modified = false;
        }
        
        public void decode(ASN1Decoder asn1decoder) throws ASN1Exception {
            
            // The read order P, Q, G must match the write order in encode.
            int i = asn1decoder.decodeSequence();
            P = asn1decoder.decodeInteger();
            Q = asn1decoder.decodeInteger();
            G = asn1decoder.decodeInteger();
            asn1decoder.endOf(i);
            
        }
        
        public void encode(ASN1Encoder asn1encoder) throws ASN1Exception {
            
            int i = asn1encoder.encodeSequence();
            asn1encoder.encodeInteger(P);
            asn1encoder.encodeInteger(Q);
            asn1encoder.encodeInteger(G);
            asn1encoder.endOf(i);
            
        }
        
        public BigInteger getG() {
            return G;
        }
        
        public BigInteger getP() {
            return P;
        }
        
        public BigInteger getQ() {
            return Q;
        }
        
        /**
         * Each setter marks the object as changed after construction.
         */
        public void setG(BigInteger g) {
            modified = true;
            G = g;
        }
        
        public void setP(BigInteger p) {
            modified = true;
            P = p;
        }
        
        public void setQ(BigInteger q) {
            modified = true;
            Q = q;
        }
    }
    
    /**
     * Index 0 is the accepted spec class name, indices 1 to 3 are exception messages, and indices
     * 4 to 6 are the text labels.
     */
    private static final String[] strings = {"", "", "", "", "", "", ""};
    
    // the message strings are stored XOR-masked and unmasked here
    static {
        for (int i = 0; i < strings.length; ++i) {
            char[] data = strings[i].toCharArray();
            for (int j = 0; j < data.length; ++j) {
                char key;
                switch (j % 5) {
                    case 0:  key = '"'; break;
                    case 1:  key = '!'; break;
                    case 2:  key = 0x17; break;
                    case 3:  key = 0x7f; break;
                    default: key = 't'; break;
                }
                data[j] ^= key;
            }
            strings[i] = (new String(data)).intern();
        }
    }
}
