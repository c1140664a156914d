/*
 * Holds an ECDSA signature as the pair (r, s) and reads or writes it as an ASN.1 SEQUENCE of two
 * INTEGERs, r first, through the inherited ASN1Object encode and decode hooks.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class ECDSASigValue extends ASN1Object {
   private BigInteger r;
   private BigInteger s;

   public ECDSASigValue() {
      this.r = null;
      this.s = null;
   }

   public ECDSASigValue(BigInteger r, BigInteger s) {
      this.r = null;
      this.s = null;
      this.setR(r);
      this.setS(s);
      // Flags this value as built from fields rather than read from bytes.
      this.modified = true;
   }

   public ECDSASigValue(byte[] data) throws ASN1Exception {
      this.r = null;
      this.s = null;
      this.decode(new DERDecoder(data));
      // Keeps a copy of the input as the stored encoding, so later changes to the caller's array
      // do not touch it.
      this.encoded = (byte[])((byte[])data.clone());
      this.modified = false;
   }

   @Override
   public void decode(ASN1Decoder decoder) throws ASN1Exception {
      // The marker from decodeSequence is passed back to endOf to close the same sequence after
      // both integers are read.
      int sequence = decoder.decodeSequence();
      this.r = decoder.decodeInteger();
      this.s = decoder.decodeInteger();
      decoder.endOf(sequence);
   }

   @Override
   public void encode(ASN1Encoder encoder) throws ASN1Exception {
      int sequence = encoder.encodeSequence();
      encoder.encodeInteger(this.r);
      encoder.encodeInteger(this.s);
      encoder.endOf(sequence);
   }

   public BigInteger getR() {
      return this.r;
   }

   public BigInteger getS() {
      return this.s;
   }

   /**
    * The setters leave the modified flag unchanged.
    */
   public void setR(BigInteger r) {
      this.r = r;
   }

   public void setS(BigInteger s) {
      this.s = s;
   }
}
