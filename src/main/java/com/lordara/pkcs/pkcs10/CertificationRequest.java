package com.lordara.pkcs.pkcs10;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Holds a PKCS#10 request as the to-be-signed info (version, subject, public key, attributes), a
 * signature algorithm and a signature bit string. The to-be-signed encoding is cached in
 * cachedTBSInfo and reused while tbsStale is false, so every setter of a to-be-signed field must
 * set tbsStale first.
 */
public class CertificationRequest extends ASN1Object
{
   public static int signCount;

   private int version = 0;
   private Name  subject = new Name(); 
   private PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
   private Attributes attributes = new Attributes();
   /**
    * Starts true so the first encode or sign builds the to-be-signed bytes from the fields rather
    * than using a null cache.
    */
   private boolean         tbsStale = true;
   private byte[] cachedTBSInfo;
   private AlgorithmID     signatureAlgorithm = new AlgorithmID();
   private ASN1BitString   signature = new ASN1BitString();

   /**
    *   A CertificationRequest Request is a wrapper for a Contract
    *   Information (CI). The CI contains a subject's name, public key,
    *   and <i>Attributes</i>.
    */
   public CertificationRequest()
   {
      super();
   }

/**
 * Create an X509 certificate request based on the given DER encoded data.
 *
 * @param data data from which to create a certification request
 */
   public CertificationRequest(byte[] data)
      throws ASN1Exception
   {
      // Runs the no-argument constructor first so the fields exist before decode fills them.
      this();
      DERDecoder d = new DERDecoder(data);
      decode(d);
      // Keeps a private copy of the input so later changes to the caller's array do not alter the
      // bytes getEncoded returns.
      super.encoded = (byte[])data.clone();
      // Clears the flag decode may leave, so getEncoded returns the exact input bytes unless
      // something is changed afterwards.
      modified = false;
   }

/**
 * Decodes a DER encoded contract information (CI). 
 * @param data the CI to parse
 */
   private void decodeTBSInfo(byte[] data)
      throws ASN1Exception
   {
      DERDecoder d = new DERDecoder(data);
      int ciSeq = d.decodeSequence();
      version = d.decodeIntegerAsInt();
      subject.decode(d);
      publicKeyInfo.decode(d);
      /* Clear old optional attributes, if they exist */
      attributes.clear();
      // The attributes are read under the implicit context tag [0], matching encodeTBSInfo.
      d.nextIsImplicit(ASN1Tag.makeContextTag(0));
      attributes.decode(d);
      d.endOf(ciSeq);
   }

/**
 * DER encode the contents of the contact information (CI) so that
 * the result can be signed.
 */
   private byte[] encodeTBSInfo()
      throws ASN1Exception
   {
      // Both checks are needed: tbsStale can be false while the cache is still null.
      if((tbsStale == false) && (cachedTBSInfo != null))
      {
         return cachedTBSInfo;
      }
      DEREncoder e = new DEREncoder();
      int ciSeq = e.encodeSequence();
      e.encodeInteger(version);
      subject.encode(e);
      // Writes the key info's own encoding unchanged, so its bytes match getEncoded on the key
      // info.
      e.encodeAny(publicKeyInfo.getEncoded());
      e.nextIsImplicit(ASN1Tag.makeContextTag(0));
      attributes.encode(e);
      e.endOf(ciSeq);
      cachedTBSInfo = e.toByteArray();
      e.finish();
      // Cleared only after the bytes are built, so a failed encode leaves the cache marked stale.
      tbsStale = false;
      return cachedTBSInfo;
   }

/**
 * Add an attribute to this certification request.
 */
   public void add(Attribute attr)
   {
      tbsStale = true;
      attributes.add(attr);
   }

/**
 * Removes all attributes from this certification request.
 */
   public void clearAttributes()
   {
      tbsStale = true;
      attributes.clear();
   }

    /**
     * Decode the contents of this certification request
     * from the specified decoder.
     *
     * @param d the decoder
     */
   public void decode(ASN1Decoder d)
      throws ASN1Exception
   {
      int seq = d.decodeSequence();
      // Keeps the received to-be-signed bytes as they are, and marks them current, so verify
      // checks exactly the signed bytes rather than a re-encoding that might differ.
      cachedTBSInfo = d.decodeAnyAsByteArray();
      tbsStale = false;
      decodeTBSInfo(cachedTBSInfo);
      signatureAlgorithm.decode(d);
      signature = d.decodeBitString();
      d.endOf(seq);
   }

    /**
     * Encode the contents of this certification request using the
     * specified encoder.
     *
     * @param e the encoder
     */
   public void encode(ASN1Encoder e)
      throws ASN1Exception
   {
      int seq = e.encodeSequence();
      // Uses the cached bytes when they are current, so a decoded request is written back with its
      // original to-be-signed info.
      e.encodeAny(encodeTBSInfo());
      signatureAlgorithm.encode(e);
      e.encodeBitString(signature);
      e.endOf(seq);
   }

/**
 * Returns the specified attribute.
 */
   public Attribute getAttribute(String oid)
   {
      return attributes.get(oid);
   }

/**
 * Returns all the attributes of this certification request.
 * @return an enumeration of Attributes
 */
   public Enumeration getAttributes()
   {
      return attributes.elements();
   }

    public byte[] getEncoded()
        throws ASN1Exception 
    {
        // Rebuilds the encoding when the to-be-signed fields or the signature fields have changed;
        // otherwise returns the stored bytes.
        if (tbsStale || modified || super.encoded == null)
            super.getEncoded();
        return super.encoded;
    }

/**
 * Returns the public key of this certification request.
 * @return the public key, or null if it cannot be obtained
 */
   public PublicKey getPublicKey()
   {
      // Any failure while building the key is printed and turned into null, so callers must check
      // for null.
      PublicKey k = null;
      try
      {
         k = publicKeyInfo.getPublicKey();
      }
      catch(Exception e)
      {
         e.printStackTrace();
         k = null;
      }
      return k;
   }

/**
 * Returns the public key as an identifier.
 * @return the bytes of the public key identifier
 */
   public byte[] getPublicKeyAsIdentifier()
   {
      return publicKeyInfo.getPublicKeyAsIdentifier();
   }

/**
 * Returns the bytes of the signature.
 */
   public byte[] getSignature()
   {
      return signature.getAsByteArray();
   }

/**
 * Returns the algorithm ID used to generate the signature.
 */
   public AlgorithmID getSignatureAlgorithm()
   {
      return signatureAlgorithm;
   }

/**
 * Returns the subject.
 */
   public Name getSubject()
   {
      return subject;
   }

/**
 * Returns the encoded format of the contents that were signed 
 * (<i> to be signed info </i>).
 * @return the encoded contract information
 */
   public byte[] getTBSInfo()
   {
      // Returns null when encoding fails instead of throwing.
      byte[] tbi = null;
      try
      {
         tbi = encodeTBSInfo();
      }
      catch(ASN1Exception e)
      {
         tbi = null;
      }
      return tbi;
   }

/**
 * Sets the public key of this certification request.
 */
   public void setPublicKey(PublicKey key)
      throws InvalidKeyException
   {
      this.tbsStale = true;
      this.publicKeyInfo.setPublicKey(key);
   }

/**
 * Sets the signature of this certification request.
 */
   public void setSignature(byte[] sig)
   {
      // Only the outer encoding is affected; the to-be-signed cache stays valid.
      modified = true;
      signature.setByteArray(sig);
   }

/**
 * Sets the algorithm ID of this certification request.
 */
   public void setSignatureAlgorithm(AlgorithmID algID)
   {
      modified = true;
      // Stores a copy, so later changes to the caller's object do not change this request.
      signatureAlgorithm = (AlgorithmID)algID.clone();
   }

/**
 * Sets the subject of this certification request.
 */
   public void setSubject(Name name)
   {
      tbsStale = true;
      // Stores the caller's object itself, so changing it afterwards changes this request, and
      // tbsStale is not set again.
      subject = name;
   }

/**
 * Sets the subject of this certification request
 */
   public void setSubject(String name)
   {
      tbsStale = true;
      // Changes the existing Name in place, which is also the object getSubject returned.
      subject.set(name);
   }

/**
 * Signs a certification request using the provided private key.
 *
 * <p>
 * Upon success, getSignatureAlgorithm and getSignature
 * are updated with the new content.
 *
 * @param key the key to use to sign
 * @param algID the AlgorithmID to use to sign.
 * @exception SignatureException is thrown when the signature
 *                cannot be generated
 * @exception InvalidKeyException is thrown when the private key
 *                handed is incorrect or not usable.
 * @exception NoSuchAlgorithmException is thrown when the signing
 *                algorithm is not found
*/
   public void sign(PrivateKey key, AlgorithmID algID)
      throws SignatureException, InvalidKeyException,
             NoSuchAlgorithmException
   {
      sign(key, algID, LordaraProvider.NAME);
   }

/**
 * Signs a certification request using the provided private key from provider.
 * <p>
 * Upon success, getSignatureAlgorithm and getSignature
 * are updated with the new content.
 *
 * @param key the key to use to sign
 * @param algID the AlgorithmID to use to sign.
 * @param providerName the provider
 * @exception SignatureException is thrown when the signature
 *                cannot be generated
 * @exception InvalidKeyException is thrown when the private key
 *                handed is incorrect or not usable.
 * @exception NoSuchAlgorithmException is thrown when the signing
 *                algorithm is not found
*/
   public void sign(PrivateKey key, AlgorithmID algID, String providerName)
         throws SignatureException, InvalidKeyException,
             NoSuchAlgorithmException
   {
      Signature signEngine;

      try
      {
         // A missing provider is reported as SignatureException, so callers see the same exception
         // type for every signing failure.
         signEngine = Signature.getInstance(algID.getAlgName(),
              providerName);
      }
      catch(NoSuchProviderException e)
      {
         throw new SignatureException(e.toString());
      }
      // initSign must come before update; a bad key throws InvalidKeyException here before
      // anything is changed.
      signEngine.initSign(key);
      try
      {
         signEngine.update(encodeTBSInfo());
      }
      catch(ASN1Exception e)
      {
         throw new SignatureException(e.toString());
      }
      // The signature is stored before the algorithm. If setSignatureAlgorithm throws, the new
      // signature is left paired with the old algorithm.
      signature.setByteArray(signEngine.sign());
      setSignatureAlgorithm(algID);
      if(ASN1Tag.flag == true)
         signCount++;
   }

/**
 * Signs a certraficate request using the provided private key and
 * signature algoirhtm from the default provider.
 * <p>
 * Upon success, getSignatureAlgorithm and getSignature
 * are updated with the new content.
 *
 * @param key the key to use to sign
 * @param algName the name of the algorithm to use to sign.
 * @exception SignatureException is thrown when the signature
 *                cannot be generated
 * @exception InvalidKeyException is thrown when the private key
 *                handed is incorrect or not usable.
 * @exception NoSuchAlgorithmException is thrown when the signing
 *                algorithm is not found
 */
   public void sign(PrivateKey key, String algName)
      throws SignatureException, InvalidKeyException,
             NoSuchAlgorithmException
   {
      sign(key, algName, LordaraProvider.NAME);
   }

/**
 * Signs a certification request using the specified private key and
 * algorithm from the named provider.
 * <p>
 * Upon success, the signature algorithm and signature of this
 * certification request are updated with the new content.
 *
 * @param key the key to use to sign
 * @param algName the name of the algorithm to use to sign.
 * @param providerName the provider
 * @exception SignatureException is thrown when the signature
 *                cannot be generated
 * @exception InvalidKeyException is thrown when the private key
 *                handed is incorrect or not usable.
 * @exception NoSuchAlgorithmException is thrown when the signing
 *                algorithm is not found
 */
   public void sign(
         PrivateKey key, String algName, String providerName)
      throws SignatureException, InvalidKeyException,
             NoSuchAlgorithmException
   {
      sign(key, new AlgorithmID(algName), providerName);
   }

/**
 * Verify the signature of the certificate request using the
 * default provider. The public key in the certificate
 * request is used to verify its signature with the algorithm
 * indicated in the request's signature ID.
 *
 * @return true if signature is OK, false otherwise
 * @exception SignatureException is thrown when the signature
 *                cannot be verified
 * @exception InvalidKeyException is thrown when the public key
 *                retrieved is incorrect or not usable.
 */
   public boolean verify()
      throws SignatureException, InvalidKeyException
   {
      return verify(LordaraProvider.NAME);
   }

/**
 * Verify the signature of the certificate request using the
 * specified provider.  The public key in the certificate request
 * is used to verify its signature with the algorithm indicated 
 * in the algorithm identifier.
 *
 * @return true if signature is OK, false otherwise
 * @exception SignatureException is thrown when the signature
 *                cannot be verified
 * @exception InvalidKeyException is thrown when the public key
 *                retrieved is incorrect or not usable.
 */
   public boolean verify(String providerName)
      throws SignatureException, InvalidKeyException
   {
      PublicKey vKey = null;
      Signature sigVerifier = null;
      byte[] sigData;

      // Verifies against the key inside the request itself, so the check shows only that the
      // request was signed by the holder of that key.
      if((vKey = getPublicKey()) == null)
         throw new InvalidKeyException();

      try
      {
         sigVerifier = Signature.getInstance(
            signatureAlgorithm.getAlgName(), providerName);
         sigVerifier.initVerify(vKey);
         sigVerifier.update(encodeTBSInfo());
         sigData = signature.getAsByteArray();
         // Returns false for a signature that does not match; any exception, including a missing
         // provider or algorithm, becomes SignatureException.
         return sigVerifier.verify(sigData);
      }
      catch(Exception e)
      {
         throw new SignatureException(e.toString());
      }
   }
}
