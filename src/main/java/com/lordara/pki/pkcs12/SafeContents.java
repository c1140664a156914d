package com.lordara.pki.pkcs12;

import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.android.sfilter.plugin.sign.pkcs7.ContentInfo;
import com.lordara.android.sfilter.plugin.sign.pkcs7.Data;
import com.lordara.android.sfilter.plugin.sign.pkcs7.EncryptedData;
import com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Factory;
import com.lordara.pki.INISAFEPKI;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;

/**
 * <p>PKCS#12의 SafeContents를 구현한 클래스이다.
 * <P>
 * <PRE>
 * SafeContents ::= SEQUENCE OF SafeBag
 * </PRE>
 *
 */
public class SafeContents implements ASN1Type {

  /**
   * SafeContents mode : SafeContents is empty
   */
  public static final int NONE_CONTENTS = 0;
  /**
   * SafeContents mode : SafeContents is not encrypted.
   */
  public static final int PLAIN_CONTENTS = 1;

  /**
   * SafeContents mode : SafeContents is encrypted.
   */
  public static final int ENCRYPTED_CONTENTS = 2;

  /**
   * SafeContents mode : SafeContents is encrypted using enveloped method.
   *
   */
  public static final int ENVELOPED_CONTENTS = 3;

  /**
   * Algorithm to encrypt data
   */
  private String algorithm;

  /**
   * Iteration count
   */
  private int iteration;

  /**
   * salt to be used to generate a key to encrypt data
   */
  private byte[] salt;

  /**
   * SafeBag이 담겨진 Vector
   */
  private Vector bags = new Vector();

  /**
   * Holds the encoded form: plain Data is rebuilt from the bags on each encode, while
   * EncryptedData is set by encrypt() or decode() and left as is.
   */
  private ContentInfo ci = new ContentInfo();

  /**
   * Starts empty; the first add switches to PLAIN_CONTENTS, and encrypt/decrypt move between
   * PLAIN_CONTENTS and ENCRYPTED_CONTENTS.
   */
  private int mode = NONE_CONTENTS;


  /**
   * Set encryption algorithm
   *
   * @param arg encryption algorithm name
   */
  public void setAlgorithm(String arg) {
    algorithm = arg;
  }

  /**
   * Get encryption algorithm name
   *
   * @return encryption algorithm name
   */
  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Add SafeContents to current SafeContents
   * @param safeContents SafeContents to add
   * @param attrs Attributes to add(Can be null)
   * @throws PKCS12Exception throws this exception if the SafeContents is
   *         already encrypted or enveloped
   */
  public void addSafeContents(SafeContents safeContents, Attributes attrs)
      throws PKCS12Exception {
    add(safeContents, attrs);
  }

  /**
   * Add Certificate to current SafeContents
   * @param cert
   * @param attrs
   * @throws PKCS12Exception
   */
  public void addCertificate(Certificate cert, Attributes attrs)
      throws PKCS12Exception {
    add(cert, attrs);
  }

  /**
   * Add CRL to current SafeContents
   * @param crl
   * @param attrs
   * @throws PKCS12Exception
   */
  public void addCRL(CRL crl, Attributes attrs) throws PKCS12Exception {
    add(crl, attrs);
  }

  /**
   * Add PrivateKeyInfo
   * @param pki
   * @param attrs
   * @throws PKCS12Exception
   */
  public void addPrivateKey(PrivateKeyInfo pki, Attributes attrs)
      throws PKCS12Exception {
    add(pki, attrs);
  }

  /**
   * Add EncryptedPrivateKeyInfo
   * @param epki
   * @param attrs
   * @throws PKCS12Exception
   */
  public void addEncryptedPrivateKey(EncryptedPrivateKeyInfo epki,
          Attributes attrs)
      throws PKCS12Exception {
    add(epki, attrs);
  }

  /**
   * Bags can only be added while the contents are empty or plain; once encrypted, any add throws
   * instead of mixing plain bags into encrypted data.
   */
  private void add(Object obj, Attributes attrs) throws PKCS12Exception {
    if(mode == NONE_CONTENTS) {
      mode = PLAIN_CONTENTS;
    }
    else if(mode != PLAIN_CONTENTS) {
      throw new PKCS12Exception("can't add content to encrypted or enveloped " +
              "contents");
    }

    SafeBag bag = new SafeBag(obj, attrs);
    bags.addElement(bag);
  }

  /**
   * Get the number of SafeBags contained in this SafeContents.
   * @return the number of SafeBags
   */
  public int getSafeBagSize() {
    return bags.size();
  }

  /**
   * Get the SafeBag at the specified index.
   * @param i the index of SafeBag to get
   * @return SafeBag at the specified index
   *         null will be returned if the
   *         specified index is out of range.
   */
  public SafeBag getSafeBagAt(int i) {
    // Out-of-range indexes, negative ones included, give null rather than an exception.
    if(i < 0 || i >= bags.size()) {
      return null;
    }
    return (SafeBag)bags.elementAt(i);
  }

  /**
   * Get Enumeration of SafeBags.
   * @return Enumeration of SafeBags
   */
  public Enumeration elements() {
    return bags.elements();
  }

  public int getMode() {
    return mode;
  }

  protected void setMode(int mode) {
    this.mode = mode;
  }

  
  /**
   * Encrypt SafeContents with the configured algorithm and password.
   * After encryption, mode will be set to ENCRYPTED_CONTENTS.
   * @param password a password used to generate a key to encrypt data
   * @throws PKCS12Exception if any error occurred
   */
  public void encrypt(char[] password) throws PKCS12Exception {
    try {
      String algName;
      // The bags are serialized before encryption, so bags added later are not covered by this
      // ciphertext.
      Data data = new Data(encodeContent());
      EncryptedData ed = new EncryptedData();

      ed.setContent(data);

      // Both branches give the same value, and the calls below use algorithm directly, so a null
      // algorithm fails at the key factory lookup.
      if(algorithm != null)
        algName = algorithm;
      else 
        algName = algorithm;

      PBEKeySpec16 keySpec = new PBEKeySpec16(password);
      SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
      SecretKey secKey = skf.generateSecret(keySpec);
      
      // Each call draws a fresh 8-byte salt; the salt field is not updated here, only the local
      // copy is used and encoded.
      byte[] salt = new byte[8];
      new SecureRandom().nextBytes(salt);
      
      // Any count below 1024, including the unset default of 0, is raised to 2048 and kept in the
      // field for later calls.
      if(iteration < 1024)
        iteration = 2048;
      
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);
      
      Cipher cip = Cipher.getInstance(algorithm, "Lordara");

      cip.init(Cipher.ENCRYPT_MODE, secKey, paramSpec);      
      
      // The algorithm parameters are SEQUENCE { salt OCTET STRING, iterations INTEGER }; decrypt()
      // reads them back in this same order.
      DEREncoder paramEnc = new DEREncoder();

      int seqId = paramEnc.encodeSequence();
      paramEnc.encodeOctetString(salt);
      paramEnc.encodeInteger(iteration);
      paramEnc.endOf(seqId);
      AlgorithmID aid = new AlgorithmID(algorithm, paramEnc.toByteArray());
      
      ed.encrypt(aid, cip);
      ci.setContent(ed);

      // Set last, so a failure partway leaves the mode as it was.
      mode = ENCRYPTED_CONTENTS;
    } catch(Exception e) {
      // Every failure, from lookup to encryption, arrives as a PKCS12Exception carrying only the
      // message text.
      throw new PKCS12Exception(e.toString());
    }
  }

  /**
   * Decrypt SafeContents.
   * After decryption, mode will be set to PLAIN_CONTENTS.
   *
   * @param password a password to decrypt data
   * @throws PKCS12Exception if any error occurred
   */
  public void decrypt(char[] password) throws PKCS12Exception {
    // Only contents that decode() or encrypt() marked as encrypted can be decrypted; plain or
    // empty contents are rejected.
    if(mode != ENCRYPTED_CONTENTS)
      throw new PKCS12Exception("SafeContents is not encrypted or is decrypted");

    try {
      EncryptedData ecdata = (EncryptedData)ci.getContent();
      AlgorithmID aid = ecdata.getContentEncryptionAlgorithm();
      // Algorithm, salt and iteration count are taken from the stored parameters, overwriting
      // whatever was set before.
      algorithm = aid.getAlgName();
      
      byte[] param = aid.getParameter();
      DERDecoder paramDec = new DERDecoder(param);  

      int id = paramDec.decodeSequence();
      salt = paramDec.decodeOctetString();
      iteration = paramDec.decodeIntegerAsInt();
      paramDec.endOf(id);

      PBEKeySpec16 keySpec = new PBEKeySpec16(password);
      SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
      SecretKey secKey = skf.generateSecret(keySpec);
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);

      if(INISAFEPKI.getInstance().isPrint)
	System.out.println("### algorithm["+algorithm+"]###");

      Cipher cip = Cipher.getInstance(algorithm, "Lordara");
      cip.init(Cipher.DECRYPT_MODE, secKey, paramSpec);
      ecdata.decrypt(cip);
      Data data = (Data)ecdata.getContent();
      // Decoded bags are appended to the existing vector; it is not cleared first.
      decodeContent(data.getRawContent());

      // Reached only if every step succeeded; a wrong password or bad parameters leave the mode
      // ENCRYPTED_CONTENTS.
      mode = PLAIN_CONTENTS;
    } catch(Exception ex) {
      ex.printStackTrace();
      throw new PKCS12Exception(ex.toString());
    }
  }

  private byte[] encodeContent()
  throws ASN1Exception 
  {
    DEREncoder enc = new DEREncoder();
    int id = enc.encodeSequence(true);    
    
    // Bags are written in insertion order, and an empty vector gives an empty SEQUENCE.
    for(int i = 0; i < bags.size(); i++) {
      SafeBag bag = (SafeBag)bags.elementAt(i);
      bag.encode(enc);
    }
    enc.endOf(id);
    return enc.toByteArray();
  }

  private void decodeContent(byte[] unsealedContent) 
  throws ASN1Exception
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(unsealedContent);
    BERDecoder dec = new BERDecoder(bais);

    int id = dec.decodeSequence();    
    // Reads SafeBags until the outer SEQUENCE ends, so an empty SEQUENCE adds no bags.
    while(!dec.endOf(id)) {
      SafeBag bag = new SafeBag();
      bag.decode(dec);
      bags.addElement(bag);
    }
  }

  /**
   * Encode with specified encoder
   *
   * @param enc encoder to encode this object...
   */
  @Override
  public void encode( ASN1Encoder enc )
  throws ASN1Exception
  {
    // Only plain contents are re-encoded from the bags; encrypted contents write the stored
    // ciphertext unchanged, and NONE_CONTENTS writes whatever ci already holds.
    if(mode == PLAIN_CONTENTS) {
      Data data = new Data(encodeContent());
      ci.setContent(data);
    }    

    ci.encode(enc);
  }

  /**
   * Decode with specified decoder.
   * 
   * Plain data is decoded into SafeBags right away; encrypted data is kept
   * until decrypt() is called. Enveloped data is not supported.
   *
   * @param dec decoder decodes this object...
   */
  @Override
  public void decode( ASN1Decoder dec )
  throws ASN1Exception
  {
    ci.decode(dec);

    // Plain data is parsed right away; encrypted data stays opaque until decrypt() is called with
    // the password.
    if(ci.getContentType().equals(PKCS7Factory.data)) {
      mode = PLAIN_CONTENTS;
      Data data = (Data)ci.getContent();
      decodeContent(data.getRawContent());
    }    
    else if(ci.getContentType().equals(PKCS7Factory.encryptedData)) {
      mode = ENCRYPTED_CONTENTS;      
    }
    else if(ci.getContentType().equals(PKCS7Factory.envelopedData)) {
      throw new ASN1Exception("not supported content type:"+ci.getContentType());
    }
    else {
      throw new ASN1Exception("not supported content type:"+ci.getContentType());
    }    
  }
}
