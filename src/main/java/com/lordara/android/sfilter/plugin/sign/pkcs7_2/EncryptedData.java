/*
 * Models a PKCS#7 EncryptedData value, which is a version integer followed by an
 * EncryptedContentInfo and is read and written in ASN.1 as a SEQUENCE. Encryption takes the plain
 * content held by the parent type, passes it to the content info with a cipher or a secret key,
 * and sets status to 3. Decryption goes the other way: it stores the result as plain content and
 * sets status to 2. Any checked exception that is not already a PKCS7Exception is rewrapped as
 * one, using its toString text.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class EncryptedData extends PKCS7EncryptedType {

    /**
     * Written as the first INTEGER of the SEQUENCE; decode overwrites it with the stored value.
     */
    private int version = 0;

    public EncryptedData() {
        encryptedContentInfo = new EncryptedContentInfo();
    }
    
    /**
     * Returns the number of bytes in the outer tag and length header, so that the key-based
     * encrypt can skip them. The short form (second byte below 0x80) and the indefinite form
     * (0x80) give 2. The long form adds the count of length bytes, so 0x30 0x82 0x01 0x2C gives 2
     * + 2 = 4. The array needs at least two bytes.
     */
    private int getHeaderLength(byte[] content){
        // 2 為 *0x30   *0x82/0x80/0x84
        
        if(content[1] == (byte) 0x80 || (content[1] & 0x80) == 0)
            return 2;
         
        int len = content[1] & 0x7f;
        
        return 2 + len;
    }
    
//  EncryptedData ::= SEQUENCE {
//  version CMSVersion,
//  encryptedContentInfo EncryptedContentInfo,
//  }

    @Override
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
            int pos = decoder.decodeSequence();
            {
                version = decoder.decodeIntegerAsInt();
                encryptedContentInfo.decode(decoder);
            }
            decoder.endOf(pos);
    }
    
    /**
     * The cipher must already be initialised for decryption; status 2 marks the plain content as
     * available.
     */
    public void decrypt(Cipher cipher) throws PKCS7Exception {
        try {
            plainContent = encryptedContentInfo.decrypt(cipher);
            status = 2;
        }catch (PKCS7Exception e) {
            throw e;
        }catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }    	
    }

    public void decrypt(SecretKey key) throws PKCS7Exception {
        try {
            plainContent = encryptedContentInfo.decrypt(key);
            status = 2;
        }catch (PKCS7Exception e) {
            throw e;
        }catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    @Override
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
            int pos = encoder.encodeSequence(true);
            {
                encoder.encodeInteger(version);
                encryptedContentInfo.encode(encoder);
            }
            encoder.endOf(pos);
    }

    public void encrypt(AlgorithmID alg, Cipher cipher) throws PKCS7Exception {
        // The algorithm is set before encryption starts, so it stays set even if encryption then
        // throws.
        encryptedContentInfo.setContentEncryptionAlgorithm(alg);
        try {            
            encryptedContentInfo.encrypt(cipher, getPlainContent());
            status = 3;
        }catch (PKCS7Exception e) {
            throw e;
        }catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }
    
    /**
     * Unlike the cipher overload, this encrypts only the value bytes of the plain content's outer
     * encoding. The header measured by getHeaderLength is skipped, so a 300-byte encoding with a
     * 4-byte header passes offset 4 and length 296.
     */
    public void encrypt(AlgorithmID alg, SecretKey key) throws PKCS7Exception {
        encryptedContentInfo.setContentEncryptionAlgorithm(alg);
        try {               	
        	byte[] plain = getPlainContent();
        	int offset = getHeaderLength(plain);
        	
            encryptedContentInfo.encrypt(key, plain, offset, plain.length - offset /* length*/);
            status = 3;
        }catch (PKCS7Exception e) {
            throw e;
        }catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    public AlgorithmID getContentEncryptionAlgorithm() {
            return encryptedContentInfo.getContentEncryptionAlgorithm();
    }
    
    @Override
    public ASN1OID getType() {
        return PKCS7Factory.encryptedData;
    }
    
}
