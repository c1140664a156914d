package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
  The class OtherInfo implements a simple Other Information structure.
  <PRE><CODE>
  OtherInfo ::= SEQUENCE { 
      keyInfo         KeySpecificInfo, 
      partyAInfo      [0] EXPLICIT OCTET STRING OPTIONAL, 
      suppPubInfo     [2] EXPLICIT OCTET STRING
  }
  </CODE></PRE>
 */
public class OtherInfo  extends ASN1Object 
{
    KeySpecificInfo keyInfo = new KeySpecificInfo();
    byte partyAInfo[] = null;
    byte suppPubInfo[] = null;
 
	/**
	 * Decodes the DER-encoded data into this object. 
     * The format for OtherInfo is defined as  
     * <PRE><CODE> 
     * 	OtherInfo ::= SEQUENCE { 
     *		keyInfo         KeySpecificInfo, 
     *		partyAInfo      [0] EXPLICIT OCTET STRING OPTIONAL, 
     *		suppPubInfo     [2] EXPLICIT OCTET STRING
     *}
     * </CODE></PRE> 
	 * handle optional field partyAInfo as a strict flag.
	 *
	 * @param dec A class to decode the data from DER formatted bytes.
	 *
	 * @exception ASN1Exception if it is failed to decode. 
	 */
    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int rh = dec.decodeSequence(); 
        {
            keyInfo.decode(dec); 
            if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
                partyAInfo = null;
                if (KeySpecificInfo.strictFlag != 0) {
                    int trh = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
                    partyAInfo = dec.decodeOctetString(); 
                    dec.endOf(trh);
                }
            }
            else {
                int trh = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
                partyAInfo = dec.decodeOctetString(); 
                dec.endOf(trh); 
            }
            int trh = dec.decodeExplicit(ASN1Tag.makeExplicitTag(2));
            suppPubInfo = dec.decodeOctetString(); 
            dec.endOf(trh);
        }
        dec.endOf(rh); 
    }

	/**
	  * Encodes this object to DER-encoded bytes. 
	  * The format for OtherInfo is defined as  
	  * <PRE><CODE> 
	  * 	OtherInfo ::= SEQUENCE { 
	  *		keyInfo         KeySpecificInfo, 
	  *		partyAInfo      [0] EXPLICIT OCTET STRING OPTIONAL, 
	  *		suppPubInfo     [2] EXPLICIT OCTET STRING
	  *}
	  * </CODE></PRE> 
	  *
	  * @param enc A class to encode the data to DER formatted bytes.
	  *
	  * @exception ASN1Exception if it is failed to encode. 
	  */
    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int rh= enc.encodeSequence();
        {
            enc.encodeAny(keyInfo.getEncoded()); 

			if (partyAInfo != null) {
            	int arh= enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            	{
                	enc.encodeOctetString(partyAInfo); 
            	}
            	enc.endOf(arh);
			}
            
			int brh= enc.encodeExplicit(ASN1Tag.makeContextTag(2));
            {
                enc.encodeOctetString(suppPubInfo); 
            }
            enc.endOf(brh);
        }
        enc.endOf(rh); 
    }


	/**
	  * Returns a key information.
	  */
	public KeySpecificInfo getKeyInfo() {
		return keyInfo;
	}

	/**
	  * Returns a copy of the party info. 
	  *
	  * @return the party info bytes. 
	  */
	public byte[] getPartyAInfo() {
		return (byte[]) partyAInfo.clone(); 
	}
	
	/**
	  * Returns a supplemental public information. 
	  *
	  * @return a supplemental public information in BigInteger format. 
	  */
	public BigInteger getSuppPubInfo() {
		return (suppPubInfo == null) ? null : new BigInteger(suppPubInfo); 
	}

	/**
	  * Sets a key information as an given object.
	  *
	  * @param info an key information object.
	  */
	public void setKeyInfo(KeySpecificInfo info) {
		this.modified = true; 
		this.keyInfo.setAlgorithm(info.getAlgorithm()); 
		this.keyInfo.setCounter(info.getCounter()); 
	}

	/**
	  * Sets a party info as an given bytes. 
	  *
	  * @param p an party info bytes.
	  */
	public void setPartyAInfo(byte[] p) {
		if (p == null) {
			partyAInfo = null;
			if (KeySpecificInfo.strictFlag == 0) return; 
		}

		partyAInfo = (byte[])p.clone();
	}

	/**
	  * Sets a supplemental public information as a big integer.
	  *
	  * @param pub a supplemental public information as a big integer.
	  */
	public void setSuppPubInfo(BigInteger pub) {
        byte tmp[] = new byte[4];
	    byte src[] = pub.toByteArray();

        if (src.length > tmp.length) { 
            System.arraycopy(src, src.length - tmp.length, tmp, 0, tmp.length);

            if (KeySpecificInfo.strictFlag != 0) {
                System.arraycopy(src, 0, tmp, tmp.length - src.length, src.length);
            }
        }
        else {
            System.arraycopy(src, 0, tmp, tmp.length - src.length, src.length);
        }
        
	    this.suppPubInfo = tmp;
	    modified = true;
    }


}
