package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
  The class KeySpecificInfo implements a simple Key Specific Information structure.
  <PRE><CODE>
  KeySpecificInfo ::= SEQUENCE { 
      algorithm       OBJECT IDENTIFIER, 
      counter         OCTET STRING SIZE (4..MAX) 
  }
  </CODE></PRE>
 */
public class KeySpecificInfo extends ASN1Object 
{

	/** A flag that switches the handling of oversized counters
	 *  and of the optional partyAInfo field. Zero selects the
	 *  default handling.
	 */
    public static int strictFlag;
    
    private ASN1OID algorithm = new ASN1OID();
    private byte counter[] = null;

    /**
     * Decodes the DER-encoded data into this object. 
     * The format for KeySpecificInfo is defined as  
     * <PRE><CODE> 
     *      KeySpecificInfo ::= SEQUENCE { 
     *          algorithm   OBJECT IDENTIFIER, 
     *          counter     OCTET STRING SIZE (4..MAX) 
     *      } 
     * </CODE></PRE> 
	 *
	 * @param dec A class to decode the data from DER formatted bytes.
	 *
	 * @exception ASN1Exception if it is failed to decode. 
     */
    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int rh = dec.decodeSequence(); 
        {
            algorithm = dec.decodeObjectIdentifier(); 
            counter = dec.decodeOctetString(); 
        }
        dec.endOf(rh); 
    }

    /**
     * Encodes this object to DER-encoded bytes. 
     * The format for KeySpecificInfo is defined as  
     * <PRE><CODE> 
     *      KeySpecificInfo ::= SEQUENCE { 
     *          algorithm   OBJECT IDENTIFIER, 
     *          counter     OCTET STRING SIZE (4..MAX) 
     *      } 
     * </CODE></PRE> 
	 *
	 * @param enc A class to encode the data to DER formatted bytes.
	 *
	 * @exception ASN1Exception if it is failed to encode. 
     */
    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int ch = enc.encodeSequence();
        {
            enc.encodeObjectIdentifier(algorithm); 
            enc.encodeOctetString(counter); 
        }
        enc.endOf(ch); 
    }

	/**
	  * Returns an algorithm identifier of this object.
	  *
	  * @return an algorithm Oid.
	  */
    public String getAlgorithm() {
        return algorithm.get();
    }

	/**
	  * Returns a counter associated with this key information.
	  *
	  * @return an counter in big integer format.
	  */
    public BigInteger getCounter() {
        return new BigInteger(1, counter );
    }

	/**
	  * Sets an algorithm as an given object value.
	  *
	  * @param algo an algorithm object.
	  */
    public void setAlgorithm(ASN1OID algo) {
        modified = true;
        algorithm.set(algo);
    }

	/**
	  * Sets an algorithm as an given string. 
	  *
	  * @param algo an algorithm string.
	  */
    public void setAlgorithm(String algo) {
        modified = true;
        algorithm.set(algo);
    }

	/**
	  * Sets a counter as an given big integer.
	  *
	  * @param cnt an counter. This VALUE MUST be
	  * an unsigned integer. However this implementation 
	  * does not check whether the 'cnt' is 
	  * negative or not.
	  */
    public void setCounter(BigInteger cnt) {
        byte tmp[] = new byte[4];
        byte src[] = cnt.toByteArray();

        if (src.length > tmp.length) { 
            System.arraycopy(src, src.length - tmp.length, tmp, 0, tmp.length);

            if (strictFlag != 0) {
                System.arraycopy(src, 0, tmp, tmp.length - src.length, src.length);
            }
        }
        else {
            System.arraycopy(src, 0, tmp, tmp.length - src.length, src.length);
        }
        
        this.counter = tmp;
        modified = true;
    }
}
