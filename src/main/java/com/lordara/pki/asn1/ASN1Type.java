package com.lordara.pki.asn1;

import java.io.Serializable;

/**
 * A high-level interface for encoding and decoding data objects as DER
 * encodings.
 * 
 * <P>
 * This interface extends {@link ASN1EncType} and adds a method to decode
 * objects from their DER encoding form.
 * 
 * @see ASN1EncType
 */
public interface ASN1Type extends ASN1EncType, Serializable {

  /**
   * Decodes the object from DER encodings pulled from the given ASN1Decoder.
   * 
   * @param d
   *          The ASN1Decoder to get the encodings from.
   * 
   * @throws ASN1Exception
   *           If an ASN1 error occurs during decoding.
   */
  public void decode(ASN1Decoder d) throws ASN1Exception;

}
