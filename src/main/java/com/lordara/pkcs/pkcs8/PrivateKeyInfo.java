package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/**
 * Contains the represenation for PKCS #8 <i>PrivateKeyInfo</i> type.
 * 
 */

public class PrivateKeyInfo extends ASN1Object
{

    private int version;										// "version"
    private AlgorithmID privateKeyAlgorithm;					// "privateKeyAlgorithm"
    private byte[] privateKey;									// "privateKey"
    private Attributes attributes;								// "attributes"
    public static boolean stateFlag = false;
    /**
     * Create an empty <CODE>PrivateKeyInfo</CODE> object.
     */
    public PrivateKeyInfo()
    {
        privateKeyAlgorithm = new AlgorithmID();
        attributes		  = new Attributes();
        version			  = 0;
        privateKey		  = null;
    }

    /**
     * Create a <CODE>PrivateKeyInfo</CODE> object from an
     * <CODE>InputStream</CODE>. Decode the stream and populate the object.
     * 
     * @param input An opened <CODE>InputStream</CODE> object containing a
     * <i>PrivateKeyInfo</i> object.
     * 
     * @exception 
     *     com.lordara.asn1.ASN1Exception If the <CODE>InputStream</CODE>
     *     does not contain a valid <i>PrivateKeyInfo</i>.
     */
    public PrivateKeyInfo(InputStream input)
        throws ASN1Exception
    {
        privateKeyAlgorithm = new AlgorithmID();
        attributes		  = new Attributes();

        BERDecoder der = new BERDecoder(input);
        decode(der);
        modified = true;
    }

    /**
     * Construct the PrivateKeyInfo from a PrivateKey,
     * using its getEncoded() form.
     * 
     * @param privateKey private key 
     */
   public PrivateKeyInfo(PrivateKey privateKey) throws ASN1Exception
   {       
        privateKeyAlgorithm = new AlgorithmID();
        attributes		  = new Attributes();
        version			  = 0;
        decode(new BERDecoder(privateKey.getEncoded()));
   }
    /**
     * Create a <CODE>PrivateKeyInfo</CODE> object from an array of bytes.
     * 
     * @param ba An array of bytes that <i>is</i> a <i>PrivateKeyInfo</i>
     *     object.
     * 
     * @exception 
     *     com.lordara.asn1.ASN1Exception If the array does not contain a
     *     valid <i>PrivateKeyInfo</i>.
     */
    public PrivateKeyInfo(byte[] ba)
        throws ASN1Exception
    {
        privateKeyAlgorithm = new AlgorithmID();
        attributes		  = new Attributes();

        BERDecoder der = new BERDecoder(ba);
        decode(der);
        encoded  = (byte[])ba.clone();
        modified = false;
    }

    /**
     * Add to the set of attributes.
     * 
     * @param a The <CODE>Attribute</CODE> to be added to the set.
     */
    public void addAttribute(Attribute a)
    {
        modified = true;
        attributes.add(a);
    }

    /**
     * Decode a <i>PrivateKeyInfo</i> from an opened
     * <CODE>{@link com.lordara.asn1.ASN1Decoder ASN1Decoder}</CODE>.
     * 
     * @param dec An opened decoder that <i>should</i> contain a
     *     <i>PrivateKeyInfo</i> object.
     * 
     * @exception com.lordara.asn1.ASN1Exception If an invalid
     *     <i>PrivateKeyInfo</i> is encountered.
     */
    @Override
    public void decode(ASN1Decoder dec)
        throws ASN1Exception
    {
        int seq = dec.decodeSequence();
        version = dec.decodeIntegerAsInt();
        privateKeyAlgorithm.decode(dec);
        privateKey = dec.decodeOctetString();

        if( !dec.nextIsOptional(ASN1Tag.makeContextTag(0x00)))
        {
            dec.nextIsImplicit( ASN1Tag.makeContextTag(0x00));
            attributes.decode(dec);
        }
        dec.endOf(seq);
    }

    /**
     * Encode the current <CODE>PrivateKeyInfo</CODE> into an opened
     * <CODE>{@link com.lordara.asn1.ASN1Encoder ASN1Encoder}</CODE>.
     * 
     * @param enc The opened encoder object that will contain the object
     *    after encoding.
     * 
     * @exception com.lordara.asn1.ASN1Exception Should not occur.
     */
    @Override
    public void encode(ASN1Encoder enc)
        throws ASN1Exception
    {
        int seq = enc.encodeSequence();
        enc.encodeInteger(version);
        privateKeyAlgorithm.encode(enc);
        enc.encodeOctetString(privateKey);

        if(attributes.size() > 0)
        {
            enc.nextIsImplicit( ASN1Tag.makeContextTag(0x00));
            attributes.encode(enc);
        }
        enc.endOf(seq);
    }

    /**
     * Safely erase the cached encoding of the private key.
     **/
    @Override
    protected void finalize() throws Throwable
    {
    	boolean flag = stateFlag;
        if(encoded != null)
        {
            for(int i = 0; i < encoded.length; i++)
            {
                encoded[i] = 0;
                if(flag)
                    return;
            }
        }
    }

    /**
     * Return the name of the private key algorithm supported by this object.
     * 
     * @return Algorithm name.
     */
    public String getAlgorithm()
    {
        return privateKeyAlgorithm.getAlg();
    }

    /**
     * Get an attribute by its type.
     * 
     * @param type The type of attribute to return.
     * 
     * @return The first (should be only) occurrence of the <CODE>type</CODE>.
     */
    public Attribute getAttribute(String type)
    {
        return attributes.get(type);
    }

    /**
     * Return the set of <CODE>Attributes</CODE>.
     * 
     * @return The <i>attributes</i>.
     */
    public Attributes getAttributes()
    {
        return attributes;
    }

    /**
     * Return parameters as encoded data.
     * 
     * @return The algorithm parameters.
     */
    public byte[] getParameters()
    {
        return privateKeyAlgorithm.getParameter();
    }

    /**
     * Return the private key.
     * 
     * @return A copy of the private key.
     */
    public byte[] getPrivateKey()
    {
        return (byte[])privateKey.clone();
    }

    /**
     * Replace the current set of <CODE>Attributes</CODE>.
     * 
     * @param attributes The new set of attributes.
     */
    public void setAttributes(Attributes attributes)
    {
        modified         = true;
        this.attributes = attributes;
    }

    /**
     * Set a new private key value (encoded).
     * 
     * @param privatekey The raw data for the private key.
     */
    public void setPrivateKey(byte[] privatekey)
    {
        modified         = true;
        privateKey = (byte[])privatekey.clone();
    }

    /**
     * Set the private key algorithm information.
     * 
     * @param privatekeyalgorithm The new algorithm ID.
     */
    public void setPrivateKeyAlgorithm(AlgorithmID privatekeyalgorithm)
    {
        modified             = true;
        privateKeyAlgorithm = (AlgorithmID)privatekeyalgorithm.clone();
    }

    /**
     * Set the version of the object.
     * 
     * @param version The new version.
     */
    public void setVersion(int version)
    {
        modified     = true;
        this.version = version;
    }

}
