package com.lordara.provider.crypto.kcdsa;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KCDSASignedData extends ASN1Object
{
  private ASN1BitString rBits = new ASN1BitString();
  private BigInteger s;
  
  public KCDSASignedData(byte[] signature) throws ASN1Exception {
	  DERDecoder der = new DERDecoder(signature);
	  decode(der);	  
	  encoded = (byte[])signature.clone();
	  modified = false;
  }
  
  /** 
   * Construct KCDSASignedData from the r and s values.
   * The unused bits of r BitString will be initialized 
   * as 0.
   * @param r
   * @param s
   */
  public KCDSASignedData(byte[] r, BigInteger s){
	  rBits.setByteArray(r);
	  rBits.setUnusedBits(0);
	  this.s = s;
  }
  
  @Override
  public void decode(ASN1Decoder decoder) throws ASN1Exception {
	int len = decoder.decodeSequence();

	rBits = decoder.decodeBitString();
	s = decoder.decodeInteger();
    
    decoder.endOf(len);         
  }
  
  /** Encode method.
      Invoke this method in the encoder.
      @param coder the ASN1Encoder.
  */
  @Override
  public void encode(ASN1Encoder coder) throws ASN1Exception
  {
	  int len = coder.encodeSequence();
	  coder.encodeBitString(rBits);
	  coder.encodeInteger(s);	  
	  coder.endOf(len);
  }
  
  public byte[] getR() {
	  return rBits.getAsByteArray();
  }
  
  public BigInteger getS() {
	  return s;
  }
}
