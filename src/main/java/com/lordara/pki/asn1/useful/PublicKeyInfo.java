package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.util.Hex;
import com.lordara.pki.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * This class represents the ASN.1 SubjectPublicKeyInfo, which is found in
 * an X509 certificate.  This class can easily create PublicKeys, and can
 * retrieve other information from these public keys.
 *
 * @see com.lordara.pki.asn1.useful.AlgorithmID
 */
public class PublicKeyInfo extends ASN1Object implements PublicKey {
    /// The AlgorithmID information about this public key.
    protected AlgorithmID algId;

    /// The BitString which contains the actual public key.
    protected ASN1BitString pkey;

    /**
     * Create a new PublicKeyInfo object and automatically create a new
     * BitString and AlgorithmID.
     */
    public PublicKeyInfo() {
        algId = new AlgorithmID();
        pkey = new ASN1BitString();
        // A new object starts with empty fields, no cached encoding and is marked unmodified.
        modified = false;
        encoded = null;
    }

    /**
     * Create a new PublicKeyInfo object based on a DER encoded Public Key.
     * @param   eKey   The byte array containing the actual DER encoded
     *                  data that makes up a public key.
     * @exception  ASN1Exception   Thrown if there is an error while
     *                              parsing the byte array.
     */
    public PublicKeyInfo(byte[] eKey) throws ASN1Exception {
        this();
        DERDecoder dec = new DERDecoder(eKey);
        decode(dec);
        // The bytes are cached only after decode succeeds, so a parse failure throws before any
        // encoding is stored. They are cloned so later changes to the caller's array do not reach
        // this object.
        encoded = (byte[])eKey.clone();
        modified = false;
    }

    /**
     * Create a new PublicKeyInfo from a raw PublicKey object.
     * @param   key   The public key to create from.
     * @exception  InvalidKeyException   If there is a format problem with
     *                                   the PublicKey.
     */
    public PublicKeyInfo(java.security.PublicKey key)
            throws java.security.InvalidKeyException {
        this();
        algId.setAlgorithm(key.getAlgorithm());
        setPublicKey(key);
    }

    /**
     * Retrieve the raw parameter information for this public key, if any.
     * @return  If there is a parameter for this AlgorithmID, it is returned
     *          as a byte array, or null is returned.
     */
    public byte[] getAlgParameter() {
        byte[] ret = (byte[])null;
        if(algId.hasParameter()){
            ret = algId.getParameter();
        }
        return ret;
    }

    /**
     * Set the raw parameter for this public key's AlgorithmID data.
     * @param    param   The new byte array holding the parameter data.
     */
    public void setAlgParameter(byte[] param){
        modified = true;
        algId.setParameter(param);
    }

    /**
     * Retrieve the name of the algorithm that this public key can be used
     * with.
     * @return  The name of the algorithm as a String.
     */
    public String getAlgName(){
        return algId.getAlgName();
    }

    /**
     * Retrieve the OID for the algorithm this public key can be used with.
     * @return  The OID, in string format, for the AlgorithmID.
     */
    public String getAlg(){
        return algId.getAlg();
    }

    /**
     * Get the byte array that represents the actual public key data.
     * @return  The byte array that makes up the public key.
     */
    public byte[] getPublicKeyAsByteArray(){
        return pkey.getAsByteArray();
    }

    /**
     * Get the byte array that represents the identifying hash of the
     * public key.  This is useful when comparing a public key to a
     * reference to a public key, such as when doing key identifer
     * comparisons.
     * @return  The byte array that is the hash for this public key data.
     * @see #getPublicKeyAsIdentifier(String)
     */
    public byte[] getPublicKeyAsIdentifier(){
        // The default digest runs over the BIT STRING contents only, not the whole
        // SubjectPublicKeyInfo. With SHA1 the identifier is 20 bytes.
        return getPublicKeyAsIdentifier("SHA1");
    }

    /**
     * Get the byte array that represents the identifying hash of the
     * public key.  This is useful when comparing a public key to a
     * reference to a public key, such as when doing key identifer
     * comparisons.
     * @param       alg  The algorithm to use when generating the hash.
     * @return  The byte array that is the hash for this public key data,
     *          or null if the hash could not be computed.
     */
    public byte[] getPublicKeyAsIdentifier(String alg){
        // Any failure, including an unknown digest name, is swallowed and yields null, so callers
        // must check for null.
        byte[] result=null;
        try{
            java.security.MessageDigest dgst =
                java.security.MessageDigest.getInstance(alg);
            result = dgst.digest(pkey.getAsByteArray());
        } catch (Exception e){ }
        return result;
    }

    /**
     * Set a new AlgorithmID for this public key.  Note that the new
     * AlgorithmID will be cloned, and the clone will be added, not
     * passed in directly.
     *
     * @param   id   The AlgorithmID to use for the new public key.
     */
    public void setAlgorithm(AlgorithmID id){
        modified = true;
        // The clone keeps later changes to the caller's AlgorithmID from reaching this key.
        algId = (AlgorithmID)id.clone();
    }

    /**
     * Set the name of the algorithm that this public key can be used
     * with.
     * @param name The name of the algorithm as a String.
     */
    public void setAlgName(String name){
        modified = true;
        algId.setAlgorithm(name);
    }

    /**
     * Set the name of the algorithm that this public key can be used
     * with.
     * @param name The name of the algorithm as an OID.
     */
    public void setAlgName(com.lordara.pki.asn1.ASN1OID name){
        modified = true;
        algId.setAlgorithm(name);
    }

    /**
     * Set the Public Key data for this public key.
     * @param data The byte array of the public key data.
     */
    public void setPublicKey(byte[] data){
        modified = true;
        pkey.setByteArray(data);
    }

    /**
     * Set the BitString for this public key to the supplied raw PublicKey
     * object.
     * @param key The PublicKey java object.
     * @exception InvalidKeyException Thrown if the raw PublicKey is not in
     *                                an X509 format and can't be used.
     */
    public void setPublicKey(java.security.PublicKey key)
            throws java.security.InvalidKeyException{
        String format = key.getFormat();
        // Both spellings of the X.509 format name are accepted. Any other format is rejected
        // before its bytes are decoded.
        if (!"X.509".equals(format) && !"X509".equals(format)) {
            throw new InvalidKeyException("Format "+key.getFormat()+" is not supported");
        }
        try {
            byte[] t=key.getEncoded();
            DERDecoder dec = new DERDecoder(t);
            // decode replaces both the AlgorithmID and the key bits with what the key's own
            // encoding holds.
            decode(dec);
            encoded = t;
            modified = false;
        } catch (Exception ex){
            // Every decoding failure is rewrapped, keeping only its text.
            throw new InvalidKeyException(ex.toString());
        }
    }

    /**
     * Converts this PublicKeyInfo to a PublicKey.
     * @return The PublicKey for this PublicKeyInfo, or this object itself
     *         if no KeyFactory can build one.
     */
    public java.security.PublicKey getPublicKey(){
        java.security.PublicKey key;
        try {
            byte[] ePkey = getEncoded();
            // getEncoded returns null when encoding fails, and that case gives a null key rather
            // than the fallback.
            if(ePkey == null){
                key = (java.security.PublicKey)null;
            } else{
                java.security.KeyFactory keyFact =
                    java.security.KeyFactory.getInstance(algId.getAlgName());
                key = keyFact.generatePublic(
                    new java.security.spec.X509EncodedKeySpec(ePkey));
            }
        } catch (Exception e){
            // The fallback is this object, which is itself a PublicKey, so no exception ever
            // escapes. Callers can tell the cases apart only by checking the returned type.
            key = this;
        }
        return key;
    }

    /**
     * Initialize this object and its parameters from a DER decoder.
     * @param dec    The decoder to decode the type from.
     * @exception ASN1Exception Thrown if there is a problem reading the
     *                          data in.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception{
        // The SEQUENCE is read as AlgorithmIdentifier, then BIT STRING. This must match the order
        // used in encode.
        int id = dec.decodeSequence();
        algId.decode(dec);
        pkey = dec.decodeBitString();
        dec.endOf(id);
    }

    /**
     * Retrieve the format method for the PublicKey for java.
     */
    public String getFormat(){
        return "X.509";
    }

    //================================================================
    // java.security.Key methods
    //----------------------------------------------------------------

    /**
     * Get the algorithm that this public key can be used with.  This
     * method is mostly equivalent to getAlgName().
     * See java.security.Key.getAlgorithm().
     * @return       The algorithm name as a String.
     */
    public String getAlgorithm(){
        // This returns the same value as getAlgName.
        return algId.getAlgName();
    }

    /**
     * Get the encoded byte array that represents this public key.
     * See java.security.Key.getEncoded().
     * @return The byte[] of the Der encoded PublicKeyInfo.
     */
    public byte[] getEncoded(){
        byte[] result = null;
        try{
            result = super.getEncoded();
        } catch (ASN1Exception ex) { }

        return result;
    }

    /**
     * Encode this object to the DER encoder.
     * @param enc The encoder to use to encode this object.
     * @exception ASN1Exception  Thrown if there is an error while
     *                           encoding the object.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id = enc.encodeSequence();
        algId.encode(enc);
        enc.encodeBitString(pkey);
        enc.endOf(id);
    }

    /**
     * Return this class in an easier to read format in the supplied
     * StringBuffer.
     * @param buf The StringBuffer to hold the string.
     * @param nest The nesting level to output.
     */
    public void toString(StringBuffer buf, int nest){
        StringUtil.indent(buf, nest);
        buf.append("Public Key : ");
        buf.append(algId.getAlgName());
        buf.append('\n');
        // 3*16 = 48 is passed as the dump width.
        buf.append(Hex.prettyDump(pkey.getAsByteArray(),3*16,' ',nest+1));
        buf.append('\n');
    }

    /**
     * Return this class in an easier to read format in a new String.
     */
    public String toString(){
        StringBuffer buf = new StringBuffer(80);
        toString(buf, 0);
        return new String(buf);
    }
}
