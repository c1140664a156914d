package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * 본 클래스 객체를 이용하여 EncryptedData 메시지의 생성 및 복호화를 수행할 수 있다. 
 * EncryptedData 메시지는 메시지 자체를 암호화 할 때(무인증) 사용되는 ContentInfo 의 구조이다.
 * EnvelopedData 구조와는 다르게 공개키 기반이 아닌 공유 대칭키를 사용한다.
 */
public class EncryptedData extends PKCS7EncryptedType
{
  private int version = 0;

  public EncryptedData()    
  {
    super();
    encryptedContentInfo= new EncryptedContentInfo();
  }

  // length of the tag and length octets at the start of a DER encoding
  private int getHeaderLength(byte[] buffer) {
    boolean longForm= ((buffer[1] == (byte) 0x80) || ((buffer[1]&(byte) 0x80) != 0));
    return ((longForm)? 2+(buffer[1]&0x7f): 2);
  }

  /**
   * @param decoder 디코더 객체.
   * @throws ASN1Exception
   */
  @Override
  public void decode(ASN1Decoder decoder) throws ASN1Exception
  {
    int length;

    length= decoder.decodeSequence();
    version= (int) decoder.decodeIntegerAsInt();
    encryptedContentInfo.decode(decoder);

    decoder.endOf(length);
  }

  /**
   * 메시지의 암호화 구조를 복호화 하여 평문.. plainContent 필드에 저장한다.
   * @param decryptor 복호화에 사용할 Cipher 객체.
   * @throws PKCS7Exception
   */
  public void decrypt(Cipher decryptor) throws PKCS7Exception
  {
    try
    {
      plainContent= encryptedContentInfo.decrypt(decryptor);
      status= 2;
    }
    catch (PKCS7Exception ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * 메시지의 암호화 구조를 복호화 하여 평문.. plainContent 필드에 저장한다.
   * ContentEncryptionAlgorithm 필드의 값(OID)을 기반으로 알고리즘을 결정하고 Parameter 가 있다면 이를 기반으로 디코딩을 수행한다.
   * 즉, 필드의 값은 (공유)대칭키 암호화에 필요한 모든 정보를 포함해야 한다.
   * @param decParams 공유 대칭키.
   * @throws PKCS7Exception
   */
  public void decrypt(SecretKey decParams) throws PKCS7Exception
  {
    try
    {
      plainContent= encryptedContentInfo.decrypt(decParams);
      status= 2;
    }
    catch (PKCS7Exception ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * @param encoder 인코더 객체.
   * @throws ASN1Exception
   */
  @Override
  public void encode(ASN1Encoder encoder) throws ASN1Exception
  {
    int length;
    length= encoder.encodeSequence(true);

    encoder.encodeInteger(version);
    encryptedContentInfo.encode(encoder);

    encoder.endOf(length);
  }

  /**
   * 메시지의 평문 구조를 지정한 알고리즘과 지정한 Cipher 객체를 기반으로 암호화 구조를 생성한다.
   * ContentEncryptionAlgorithm 필드의 값(OID)을 기반으로 알고리즘을 결정하고 Parameter 가 필요하다면 이를 세팅할 수 있다.
   *  즉, 필드의 값은 (공유)대칭키 암호화에 필요한 모든 정보를 포함해야 한다.
   * @param cryptoAlg 알고리즘.
   * @param encryptor 암호화에 사용할 Cipher 객체.
   * @throws PKCS7Exception
   */
  public void encrypt(AlgorithmID cryptoAlg, Cipher encryptor) throws PKCS7Exception
  {
    this.encryptedContentInfo.setContentEncryptionAlgorithm(cryptoAlg);
    try
    {
      this.encryptedContentInfo.encrypt(encryptor,this.getPlainContent());
      status= 3;
    }
    catch (PKCS7Exception ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * 메시지의 평문 구조를 지정한 알고리즘과 지정한 공유대칭키를 기반으로 암호화 구조를 생성한다.
   *  즉, 필드의 값은 (공유)대칭키 암호화에 필요한 모든 정보를 포함해야 한다.
   * @param cryptoAlg 알고리즘.
   * @param key 공유 대칭키.
   * @throws PKCS7Exception
   */
  public void encrypt(AlgorithmID cryptoAlg, SecretKey key) throws PKCS7Exception
  {
    this.encryptedContentInfo.setContentEncryptionAlgorithm(cryptoAlg);
    try
    {
      byte[] buf = this.getPlainContent();
      int headerLen = getHeaderLength(buf);
      this.encryptedContentInfo.encrypt(key,buf,headerLen,buf.length-headerLen);
      status= 3;
    }
    catch (PKCS7Exception ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * @return 평문 구조를 암호화 할 때 사용된 암호알고리즘 정보 객체 attribute.
   */
  public AlgorithmID getContentEncryptionAlgorithm() {
    return encryptedContentInfo.getContentEncryptionAlgorithm();
  }

  @Override
  public ASN1OID getType()
  {
    return (PKCS7Factory.encryptedData);
  }
}
