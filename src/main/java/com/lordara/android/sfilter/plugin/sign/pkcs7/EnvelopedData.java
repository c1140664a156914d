package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;

import java.security.PrivateKey;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 본 클래스 객체를 이용하여 EnvelopedData 메시지의 생성 및 복호화를 수행할 수 있다. 
 * 이 구조는 공개키 기반의 키관리를 이용하여 수신자 리스트를 생성한다. 블록암호알고리즘을 세션키로 이용하여 메시지의 평문을
 * 암호화한다. 리스트의 각 수신자는 메시지 복호에 사용된 세션키를 암호화한 형태를 리스트 형식으로 기술할 수 있다.  
 */
public class EnvelopedData extends PKCS7EncryptedType {
  public static boolean debug = false;

  private static final String stringTable[];

  static {
    String table[]= new String[17];
    String rawStrings= "";
    String rawString= null;
    char chars[]= null;
    int key= 0;
    int state= -1;
    int entry= 0;
    decode:
    while (true)
    {
      chars= rawStrings.toCharArray();
      for (key= 0;  key < chars.length; key++)
      {
        switch (key%5)
        {
          case 0:
                  chars[key]^= 0x15;
                  break;
          case 1:
                  chars[key]^= 0x22;
                  break;
          case 2:
                  chars[key]^= 0x02;
                  break;
          case 3:
                  chars[key]^= 0x38;
                  break;
          default:
                  chars[key]^= 0x54;
                  break;

        }
      }
      rawString= (new String(chars)).intern();
      switch (state)
      {
        case 0:
                table[entry]= rawString;
                rawStrings= "";
                state= 1;
                entry= 2;
                break;
        case 1:
                table[entry]= rawString;
                rawStrings= "";
                state= 2;
                entry= 3;
                break;
        case 2:
                table[entry]= rawString;
                rawStrings= "";
                state= 3;
                entry= 4;
                break;
        case 3:
                table[entry]= rawString;
                rawStrings= "";
                state= 4;
                entry= 5;
                break;
        case 4:
                table[entry]= rawString;
                rawStrings= "";
                state= 5;
                entry= 6;
                break;
        case 5:
                table[entry]= rawString;
                rawStrings= "";
                state= 6;
                entry= 7;
                break;
        case 6:
                table[entry]= rawString;
                rawStrings= "";
                state= 7;
                entry= 8;
                break;
        case 7:
                table[entry]= rawString;
                rawStrings= "";
                state= 8;
                entry= 9;
                break;
        case 8:
                table[entry]= rawString;
                rawStrings= "";
                state= 9;
                entry= 10;
                break;
        case 9:
                table[entry]= rawString;
                rawStrings= "";
                state= 10;
                entry= 11;
                break;
        case 10:
                table[entry]= rawString;
                rawStrings= "";
                state= 11;
                entry= 12;
                break;
        case 11:
                table[entry]= rawString;
                rawStrings= "";
                state= 12;
                entry= 13;
                break;
        case 12:
                table[entry]= rawString;
                rawStrings= "";
                state= 13;
                entry= 14;
                break;
        case 13:
                table[entry]= rawString;
                rawStrings= "";
                state= 14;
                entry= 15;
                break;
        case 14:
                table[entry]= rawString;
                rawStrings= "";
                state= 15;
                entry= 16;
                break;
        case 15:
                table[entry]= rawString;
                break decode;
        default:
                table[entry]= rawString;
                rawStrings= "";
                state= 0;
                entry= 1;
                break;

      }
    }
    stringTable= table;
  }

  private int version = 0;
  private Vector recipientInfos = new Vector(); // of type RecipientInfo

  public EnvelopedData() {
    super();
    encryptedContentInfo= new EncryptedContentInfo();
  }

  // sorts the elements by their DER encoding when DER output is requested
  public static void sortDERSet(Vector v, boolean derEncoded) throws ASN1Exception
  {
    Object o1;
    Object o2;
    byte[] e1;
    byte[] e2;

    if (derEncoded)
    {
      byte[][] eles = new byte[v.size()][];
      for (int k = 0; k < v.size(); k++)
      {
        DEREncoder dEnc = new DEREncoder();
        ((ASN1Type) v.elementAt(k)).encode(dEnc);
        eles[k] = dEnc.toByteArray();
        if (singleCertificateOnly) break;
      }

      for (int j = 0; j < v.size() - 1; j++)
      {
        for (int n = j + 1; n < v.size(); n++)
        {
          if (ArrayComparator.compare(eles[j], eles[n]) > 0)
          {
            e1 = eles[j];
            e2 = eles[n];
            eles[j] = e2;
            eles[n] = e1;
            o1 = v.elementAt(j);
            o2 = v.elementAt(n);
            v.setElementAt(o2, j);
            v.setElementAt(o1, n);
          }
          if (singleCertificateOnly) break;
        }
        if (singleCertificateOnly) return;
      }
    }
  }

  /**
   * @param decoder 디코더 객체.
   * @throws ASN1Exception
   */
  @Override
  public void decode(ASN1Decoder decoder) throws ASN1Exception
  {
    int length;
    int setLength;

    length= decoder.decodeSequence();
    version= (int) decoder.decodeIntegerAsInt();
    setLength= decoder.decodeSetOf();
    while (! decoder.endOf(setLength))
    {
      RecipientInfo recipientInfo= new RecipientInfo();
      recipientInfo.decode(decoder);

      recipientInfos.add(recipientInfo);
      if (singleCertificateOnly) break;
    }

    encryptedContentInfo.decode(decoder);

    decoder.endOf(length);

    status= 3;
  }

  /**
   * @param encoder 인코더 객체.
   * @throws ASN1Exception
   */
  @Override
  public void encode(ASN1Encoder encoder) throws ASN1Exception
  {
    int length;
    int setLength;

    if (status != 3) throw new ASN1Exception(stringTable[0]);

    if (encoder instanceof DEREncoder)
    {
      sortDERSet(recipientInfos, true);
    }
    else
    {
      sortDERSet(recipientInfos, false);
    }

    length= encoder.encodeSequence(true);

    encoder.encodeInteger(version);
    setLength= encoder.encodeSetOf(true);

    for (int i= 0; i < recipientInfos.size(); i++)
    {
      ((RecipientInfo) recipientInfos.elementAt(i)).encode(encoder);
      if (singleCertificateOnly) break;
    }

    encoder.endOf(setLength);

    encryptedContentInfo.encode(encoder);

    encoder.endOf(length);
  }

  /**
   * @return 암호화된 메시지에 대한 컨텐츠 암호화 알고리즘 .
   */
  public AlgorithmID getContentEncAlg() {
    return (encryptedContentInfo.getContentEncryptionAlgorithm());
  }

  /**
   * @return 암호화 된 메시지.
   */
  public EncryptedContentInfo getEncryptedContentInfo() {
    return (encryptedContentInfo);
  }

  /**
   * @return 수신자 정보 리스트.
   */
  public Vector getRecipientInfos() {
    return (recipientInfos);
  }

  @Override
  public ASN1OID getType() {
    return (PKCS7Factory.envelopedData);
  }

  /**
   * 수신자 정보 리스트의 각 수신자에 대하여 먼저 메시지 복호에 사용될 대칭키를 복구한다.
   * 대칭키는 메시지의 수신자 정보 리스트중 자신의 키관리 토큰(PKCS7KeyManager)에
   * 키쌍을 가지고 있는 수신자의 엔트리를 복호화하여 바로 사용할 수 있다.
   * 대칭키의 복호에는 수신자 엔트리 정보의 KeyEncryptionAlgorithm 필드의 알고리즘을 사용한다.
   * ContentEncryptionAlgorithm 필드의 알고리즘과 Parameter 값에 따라 복호한 대칭키를 이용하여 
   * EncryptedContentInfo 필드에 암호화 된 형태로 저장된 메시지를 복호화 한 후 평문구조로 plainContent 필드에 저장한다.
   * @param km 수신자 키 관리 토큰.
   * @throws PKCS7Exception
   */
  public void open(PKCS7KeyManager km) throws PKCS7Exception {
    if (3 != status) throw new PKCS7Exception(stringTable[2]);

    try {
      // recover the content decryption key
      byte[] contentEncryptionKey= null;
      boolean found= false;
      int i= 0;

      for (; (! found) && (i < recipientInfos.size()); i++) {
        RecipientInfo recInfo= (RecipientInfo) recipientInfos.elementAt(i);
        PrivateKey recPrivateKey= km.getPrivateKey(recInfo.getIssuerAndSerialNumber());

        if (null == recPrivateKey) {
          if (recipientInfos.size() - 1 == i) {
            throw new PKCS7Exception(stringTable[6]);
          } //end if

          continue;
        } //end if         

        found= true;

        Cipher keyDecryptor = Cipher.getInstance(recInfo.getKeyEncryptionAlgorithm().getAlgName() + stringTable[7]);
        keyDecryptor.init(Cipher.DECRYPT_MODE, recPrivateKey);
        contentEncryptionKey= keyDecryptor.doFinal(recInfo.getEncryptedKey());
        if (debug) {
          System.out.println(stringTable[8] + (contentEncryptionKey.length) + "");
        } //end if
      } //end for      

      // initialize the content decryption engine 
      String cipherAlgorithm= encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName();
      if (debug) {
        System.out.println(stringTable[9] + cipherAlgorithm + "");
      } //end if      
      SecretKeySpec keySpec = new SecretKeySpec(contentEncryptionKey, cipherAlgorithm);      
      if (debug) {
        System.out.println(stringTable[3]);
      } //end if
      SecretKeyFactory keyFac;
      keyFac = SecretKeyFactory.getInstance(cipherAlgorithm);
      if (debug) {
        System.out.println(stringTable[4]);
      } //end if
      SecretKey key = keyFac.generateSecret(keySpec);
      if (debug) {
        System.out.println(stringTable[10]);
      } //end if
      
      byte[] iv= encryptedContentInfo.getContentEncryptionAlgorithm().getParameter();

      if (debug) {
        System.out.println(stringTable[1] + (Hex.dumpHex(iv)) + "");
      } //end if
      if (stringTable[12].equals(Hex.dumpHex(iv))) {
        IvParameterSpec aps= new IvParameterSpec(stringTable[5].getBytes());
        plainContent= encryptedContentInfo.decrypt(key,aps);
        if (singleCertificateOnly) {
          plainContent= encryptedContentInfo.decrypt(key);
        }
      } else {
        plainContent= encryptedContentInfo.decrypt(key);
      }
      if (debug) {
        System.out.println(stringTable[11] + (Hex.dumpHex(plainContent)) + "");
      }

      status= 2;
    } //end try
    catch (PKCS7Exception pe) {
      pe.printStackTrace();
      pe.printStackTrace(System.out);
      throw pe;
    }
    catch (Exception e) {
      e.printStackTrace();
      e.printStackTrace(System.out);
      throw new PKCS7Exception(e.toString());
    } //end catch         

    return;
  } //end open

  /**
   * 수신자 정보 리스트의 각 수신자에 대하여 먼저 평문을 암호화 한다. 
   * 평문의 암호화에 사용될 대칭키는 외부로부터 주어진다.
   * 평문은 입력데이터의 타입이 Data 타입인지 여부에 따라 getPlainContent() (컨텐츠의 DER 인코딩)이거나 ((Data)<data>).getRawContent() 가 선택된다.
   * 평문은 입력받은 대칭키와 알고리즘을 기반으로 암호화되어 EncryptedContentInfo 필드에 저장된다.
   * 각 수신자와 연관된 Sealer(수신자 정보 생성을 위한 실제 암호화 수행)객체의 리스트를 입력으로 받는다. 
   * 이 리스트를 이용하여 먼저 입력되는 대칭키를 각 수신자정보 엔트리(RecipientInfo)를 생성하기 위하여 각 수신자별로 암호화하여 저장한다. 
   * @param contentEncryptionAlgorithm 컨텐츠 암호화 알고리즘.
   * @param key 컨텐츠 암호화 키.
   * @param theRecipients 수신자 리스트.
   * @throws PKCS7Exception
   */
  public void seal(AlgorithmID contentEncryptionAlgorithm, SecretKey key, Sealer[] theRecipients) throws PKCS7Exception {
    if (debug) {
      System.out.println(stringTable[14] + (contentEncryptionAlgorithm.getAlgName()) + "");
    } //end if

    encryptedContentInfo.setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
    try {
      // encrypt the enveloped content
      PKCS7Type ce = getContent();
      byte[] cBytes = (ce instanceof Data) ? ((Data) ce).getRawContent() : getPlainContent();
      if (debug) {
        System.out.println(stringTable[15] + (ce.toString().length()));
      }

      if (debug) {
        System.out.println(stringTable[16] + (new String(ce.toString())));
      }
          
      IvParameterSpec aps= new IvParameterSpec(stringTable[5].getBytes()); 

      encryptedContentInfo.encrypt(key, aps, cBytes); 
      status= 3;

      // seal the content-encryption key for every intended recipient

      byte[] encKey= key.getEncoded();

      for (int i2= 0; i2 < theRecipients.length; i2++) {
        theRecipients[i2].encryptKey(encKey);
        recipientInfos.add(theRecipients[i2].getRecipientInfo());
        if (singleCertificateOnly) break;
      } //end for
    } //end try

    catch (PKCS7Exception e) {
      throw e;
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    } //end catch        
  } //end seal

  /**
   * 수신자 정보 리스트의 각 수신자에 대하여 먼저 평문을 암호화 한다. 
   * 평문의 암호화에 사용될 대칭키는 KeyGenerator 로 생성한다.
   * 평문은 입력데이터의 타입이 Data 타입인지 여부에 따라 getPlainContent() (컨텐츠의 DER 인코딩)이거나 ((Data)<data>).getRawContent() 가 선택된다.
   * 평문은 생성한 대칭키와 알고리즘을 기반으로 암호화되어 EncryptedContentInfo 필드에 저장된다.
   * 각 수신자와 연관된 Sealer(수신자 정보 생성을 위한 실제 암호화 수행)객체의 리스트를 입력으로 받는다. 
   * 이 리스트를 이용하여 생성한 대칭키를 각 수신자정보 엔트리(RecipientInfo)를 생성하기 위하여 각 수신자별로 암호화하여 저장한다. 
   * @param contentEncryptionAlgorithm 컨텐츠 암호화 알고리즘.
   * @param theRecipients 수신자 리스트.
   * @throws PKCS7Exception
   */
  public void seal(AlgorithmID contentEncryptionAlgorithm, Sealer[] theRecipients) throws PKCS7Exception {
    if (debug) {
      System.out.println(stringTable[14] + (contentEncryptionAlgorithm.getAlgName()) + "");
    }

    encryptedContentInfo.setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
    try {
      String keyAlg = contentEncryptionAlgorithm.getAlgName();
      KeyGenerator kg = KeyGenerator.getInstance(keyAlg);
        
      SecretKey contentEncryptionKey = kg.generateKey();

      // encrypt the enveloped content


      PKCS7Type ce = getContent();
      byte[] cBytes = (ce instanceof Data) ? ((Data) ce).getRawContent() : getPlainContent();
      if (debug) {
        System.out.println(stringTable[15] + (ce.toString().length()));
      }

      if (debug) {
        System.out.println(stringTable[16] + (new String(ce.toString())));
      }
          
      IvParameterSpec aps= new IvParameterSpec(stringTable[5].getBytes());       
      encryptedContentInfo.encrypt(contentEncryptionKey, aps, cBytes);
      status= 3;

      // seal the content-encryption key for every intended recipient

      byte[] encKey= contentEncryptionKey.getEncoded();

      for (int i2= 0; i2 < theRecipients.length; i2++) {
        theRecipients[i2].encryptKey(encKey);
        recipientInfos.add(theRecipients[i2].getRecipientInfo());
        if (singleCertificateOnly) break;
      } //end for
    } //end try

    catch (PKCS7Exception e) {
      throw e;
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    }
  } //end seal
}
