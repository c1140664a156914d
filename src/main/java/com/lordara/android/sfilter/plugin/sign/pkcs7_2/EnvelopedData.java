/*
 * Models PKCS#7 EnvelopedData: the content is encrypted once with a freshly generated symmetric
 * key, and that key is encrypted separately for each recipient into a RecipientInfo. seal fills in
 * the encrypted content and the recipient list, and decode fills them from input; both leave
 * status at 3. encode works only in that state and sorts the recipients first when writing DER.
 * open also requires status 3: it recovers the symmetric key through a recipient whose private key
 * the key manager supplies, decrypts the content into plain content, and sets status 2.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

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
 * EnvelopedData 는 다음과 같 ASN1 구조이다.
 * <p>
 * <pre>
 * EnvelopedData ::= SEQUENCE 
 * {
 *   version CMSVersion,
 *   recipientInfos RecipientInfos,
 *   encryptedContentInfo EncryptedContentInfo,
 * }
 * </pre>
 */

public class EnvelopedData extends PKCS7EncryptedType {
	
	/**
	 * Text table indexed by position and filled once by the static block below. Its entries serve
	 * as error messages, debug labels, a cipher-name suffix and IV source bytes.
	 */
	private static final String[] strings;
	
	/**
	 * When true, open and seal print progress labels, the key length and the decrypted bytes to
	 * standard output.
	 */
	public static boolean debug=false;
	
	private int version = 0;
	/**
	 * Holds RecipientInfo objects; both decode and seal append to it without clearing it first.
	 */
	private Vector recipientInfos = new Vector();
	
	// the strings are stored XOR-masked and unmasked when the class is loaded
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		// Each character is XORed with the mask entry at its index modulo 5, so the character at
		// index 7 uses mask[2], which is 34.
		char[] mask = {74, 91, 34, 23, 49};
		strings = new String[encoded.length];
		for(int i=0;i<encoded.length;i++) {
			char[] chars = encoded[i].toCharArray();
			for(int j=0;j<chars.length;j++) {
				chars[j] ^= mask[j % 5];
			}
			strings[i] = new String(chars).intern();
		}
	}
	
	/**
	 * DER requires the members of a SET OF to be in ascending order of their encodings. Each
	 * element is therefore encoded once, and the elements are reordered by comparing those bytes
	 * with a pairwise exchange sort. The sort swaps dec and data at the same indices so the two
	 * stay aligned, and it is quadratic in the element count. When fSorting is false, the vector
	 * is left untouched.
	 */
	public static void sortDERSet(Vector data, boolean fSorting) throws ASN1Exception {
		if( fSorting ) {
			byte[][] dec = new byte[data.size()][];
			int i=0;
			
			for(;i<data.size();i++) {
				DEREncoder enc = new DEREncoder();
				((ASN1Type)data.elementAt(i)).encode(enc);
				dec[i] = enc.toByteArray();
				if( PKCS7Exception.singleEntry )
					break;
			}
			
			for(i=0;i<data.size()-1;i++) {
				for(int j=i+1;j<data.size();j++) {
					if( ArrayComparator.compare( dec[i], dec[j])>0 ) {
						byte[] dataTmp = dec[i];
						dec[i] = dec[j];
						dec[j] = dataTmp;
						
						Object tmp = data.elementAt(i);
						data.setElementAt(data.elementAt(j), i);
						data.setElementAt(tmp, j);
					}
					if( PKCS7Exception.singleEntry )
						break;
				}
				if( PKCS7Exception.singleEntry )
					return;
			}
		}
	}
	
	public EnvelopedData() {
		encryptedContentInfo = new EncryptedContentInfo();
	}

	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int pos = decoder.decodeSequence();
		{
			this.version = decoder.decodeIntegerAsInt();
			int subSetPos = decoder.decodeSetOf();
			// Reads RecipientInfo entries until the decoder reaches the end position of the SET.
			while( !decoder.endOf(subSetPos)) {
				RecipientInfo recInfo = new RecipientInfo();
				recInfo.decode(decoder);
				recipientInfos.add(recInfo);
				if( PKCS7Exception.singleEntry )
					break;
			}
			encryptedContentInfo.decode(decoder);
		}
		decoder.endOf(pos);
		// A decoded envelope counts as sealed, which is the state that open and encode require.
		status = 3;
	}

	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		
		// Only sealed or decoded data can be encoded; after open has set status 2, this throws.
		if(status != 3)
			throw new ASN1Exception(strings[4]);
		
		// RecipientInfos 정렬한다.
		sortDERSet(recipientInfos, encoder instanceof DEREncoder );
		
		int pos = encoder.encodeSequence(true);
		{
			encoder.encodeInteger(this.version);
			// Recipients are written in vector order, which sortDERSet has just put into encoding
			// order when DER is used.
			int subSetPos = encoder.encodeSetOf(true);
			for(int i=0;i<recipientInfos.size();i++) {
				((RecipientInfo)recipientInfos.elementAt(i)).encode(encoder);
				if( PKCS7Exception.singleEntry )
					break;
			}
			encoder.endOf(subSetPos);
			encryptedContentInfo.encode(encoder);
		}
		encoder.endOf(pos);
	}

	public AlgorithmID getContentEncAlg() {
		return encryptedContentInfo.getContentEncryptionAlgorithm();
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	// getter methods;
	public Vector getRecipientInfos() {
		return recipientInfos;
	}

	@Override
	public ASN1OID getType() {
		return PKCS7Factory.envelopedData;
	}

	/**
	 * Each recipient's issuer and serial number is passed to pKey in turn, and recipients with no
	 * matching private key are skipped. The exception is thrown only when the last recipient also
	 * has no key. The first match decrypts the encrypted key with a cipher named after the
	 * key-encryption algorithm plus a fixed suffix, and the loop stops there.
	 */
	public void open(PKCS7KeyManager pKey) throws PKCS7Exception {
		if( 3 != status )
			throw new PKCS7Exception(strings[16]);
		try {
			byte[] skey = null;
			for(int i=0;i<recipientInfos.size();i++) {
				RecipientInfo recp = (RecipientInfo)recipientInfos.elementAt(i);
				// 여기서 Private Key 설정할수 있게 하자.
				PrivateKey pk = pKey.getPrivateKey(recp.getIssuerAndSerialNumber());
				if(pk == null) {
					if( recipientInfos.size()-1 == i )
						throw new PKCS7Exception(strings[9]);		
						continue;
				}	
				
				Cipher rsa = Cipher.getInstance( recp.getKeyEncryptionAlgorithm().getAlgName() + strings[13] );
				rsa.init(Cipher.DECRYPT_MODE, pk);
				skey = rsa.doFinal(recp.getEncryptedKey());
				
				if(debug)System.out.println(strings[12] + skey.length+"");
				if(debug)System.out.println(strings[5]);
				
				break;
			}
			
			String algName = encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName();
			
			if(debug)System.out.println(strings[10]+algName+"");
			// The recovered key bytes are wrapped and run through a SecretKeyFactory for the
			// content algorithm, so an algorithm name the factory does not support fails at this
			// point.
			SecretKeySpec shared = new SecretKeySpec(skey, algName);
			
            if(debug)System.out.println(strings[11]);			
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algName);
            if(debug)System.out.println(strings[14]);
            SecretKey key = factory.generateSecret(shared);
            if(debug)System.out.println(strings[7]);

			byte[] param = encryptedContentInfo.getContentEncryptionAlgorithm().getParameter();
			if(debug)System.out.println(strings[15]+Hex.dumpHex(param)+"");
			
			// When the algorithm parameter dumps to one fixed hex text, the IV is built from fixed
			// string bytes instead of being left to the content info. Any other parameter goes to
			// decrypt(key).
			if(strings[6].equals(Hex.dumpHex(param))) {
				IvParameterSpec iv_param_Tdea = new IvParameterSpec(strings[2].getBytes());
				plainContent = encryptedContentInfo.decrypt(key, iv_param_Tdea);
				if( PKCS7Exception.singleEntry )
					plainContent = encryptedContentInfo.decrypt(key);
			} else {
				plainContent = encryptedContentInfo.decrypt(key);
			}
			 
			if(debug)System.out.println(strings[8]+Hex.dumpHex(plainContent)+"");
			status = 2;
		}catch (PKCS7Exception e) {
			// Each failure is printed to both standard error and standard output before it is
			// rethrown.
			e.printStackTrace();
			e.printStackTrace(System.out);
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(System.out);
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * The content is encrypted first, so status becomes 3 before any recipient is added. Each
	 * Sealer then encrypts the encoded key bytes and supplies a RecipientInfo, and these are
	 * appended in the order of the sealers array.
	 */
	public void seal(AlgorithmID enc, Sealer[] sealers) throws PKCS7Exception {
		
		if(debug)System.out.println(strings[0]+enc.getAlgName()+"");
		encryptedContentInfo.setContentEncryptionAlgorithm(enc);
		try {		    
			// Each call makes a new random key from the JCA KeyGenerator for the algorithm name.
			KeyGenerator gen = KeyGenerator.getInstance(enc.getAlgName());
			SecretKey key = gen.generateKey();
		
			PKCS7Type data = getContent();
			
			// Data content is encrypted as its raw bytes; any other content type goes through
			// getPlainContent.
			byte[] dataDec = ( data instanceof Data ) ? ((Data)data).getRawContent() : getPlainContent();
			
			if(debug)System.out.println(strings[1]+data.toString().length());
			if(debug)System.out.println(strings[3]+new String(data.toString()));
			
			// The IV comes from the bytes of a fixed string in the platform default charset, the
			// same source that open uses.
			IvParameterSpec iv = new IvParameterSpec(strings[2].getBytes());		    
			encryptedContentInfo.encrypt(key, iv, dataDec);
			status = 3;		
			
			byte[] skey = key.getEncoded();
			for(int i=0;i<sealers.length;i++) {
				sealers[i].encryptKey(skey);
				recipientInfos.add( sealers[i].getRecipientInfo() );
			
				if( PKCS7Exception.singleEntry )
					break;
			}
			
		} catch (PKCS7Exception e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}


}
