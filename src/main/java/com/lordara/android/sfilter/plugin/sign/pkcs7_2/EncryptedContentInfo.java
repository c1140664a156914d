/*
 * Holds encrypted content: a content-type identifier, the content encryption algorithm and the
 * encrypted bytes, stored as a SEQUENCE with the bytes under implicit context tag [0]. The encrypt
 * overloads take or build a javax.crypto Cipher, run doFinal over the plaintext and keep the
 * result. The decrypt overloads do the reverse and return the plaintext re-wrapped as a complete
 * encoding that can be parsed. Overloads that take a key build the Cipher from the AlgorithmID's
 * name, adding its stored parameters when there are any. The static debug flag turns on printed
 * traces.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.Hex;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedContentInfo implements ASN1Type {

	/**
	 * Public and static, so it is shared by every instance and can be switched from other classes.
	 */
	public static boolean debug = false;
	/**
	 * Prefixes for the printed traces, chosen by index in encrypt and decrypt.
	 */
	private static final String[] strings =  {
	            "".intern(), //0
	            "".intern(), //1
	            "".intern(), //2
	            "".intern(), //3
	            "".intern(), //4
	            "".intern(), //5
	            "".intern(), //6
	            "".intern(), //7
	            "".intern(), //8
	            "".intern(), //9
	            "".intern(), //10
	            "".intern()  //11
            };	

	private ASN1OID contentType;
	private AlgorithmID contentEncryptionAlgorithm;
	/**
	 * Null until it is decoded, encrypted or set; while null, encode leaves out the [0] part.
	 */
	private byte[] encryptedContent;

	public EncryptedContentInfo() {
		this.contentType = new ASN1OID();
		this.contentEncryptionAlgorithm = new AlgorithmID();
		this.encryptedContent = null;
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception {

		int seq = decoder.decodeSequence();

		// Goes through setContentType, so the decoded identifier replaces the one made in the
		// constructor.
		this.setContentType( decoder.decodeObjectIdentifier() );
		this.contentEncryptionAlgorithm.decode( decoder );

		// The [0] part is optional. When it is absent, the bytes stay null unless singleEntry is
		// set, in which case a [0] octet string is read anyway.
		if ( decoder.nextIsOptional( ASN1Tag.makeContextTag( 0 ) ) ) {
			this.encryptedContent = null;
			if ( PKCS7Exception.singleEntry ) {
				decoder.nextIsImplicit( ASN1Tag.makeContextTag( 0 ) );
				this.encryptedContent = decoder.decodeOctetString();
			}

		} else {
			// The octet string carries implicit context tag [0] instead of its universal tag, so
			// the decoder must be told this before reading.
			decoder.nextIsImplicit( ASN1Tag.makeContextTag( 0 ) );
			this.encryptedContent = decoder.decodeOctetString();
		}

		decoder.endOf( seq );

	}

	/**
	 * The cipher must already be initialised for decryption. Data content is re-encoded as an
	 * OCTET STRING, and any other type is wrapped as a SEQUENCE, so the caller always gets a full
	 * encoding. Any failure prints a stack trace and is rethrown as PKCS7Exception.
	 */
	public byte[] decrypt( Cipher cipher ) throws PKCS7Exception {
		try {
			// doFinal processes the whole encrypted array in one call, so encryptedContent must be
			// set before decrypting.
			byte[] result = cipher.doFinal( this.encryptedContent );
			if ( debug ) {

				  System.out .println( strings[3]  + this.encryptedContent.length );
				  System.out .println( strings[7] + result.length );
				  System.out .println( strings[6] + this.contentType );
				  System.out .println( strings[5] + new String( cipher.getIV() ) );
				  System.out .println( strings[4] + new String( result ) );
				  System.out .println( strings[2] + Hex.dumpHex( this.encryptedContent ) );

			} 
			
			// The content type decides the wrapping: the data identifier gets an OCTET STRING, and
			// anything else gets the SEQUENCE wrapper.
			if ( this.contentType.equals( PKCS7Factory.data ) ) {

					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					// The encoder writes into bout, and finish is called before the bytes are
					// taken, so the Data encoding is complete in the result.
					BEREncoder encoder = new BEREncoder( bout );
					Data dataItem = new Data( result );		
					dataItem.encode( encoder );
					encoder.finish();
					result = bout.toByteArray();

			} else {

				// wrap the plain content in an indefinite-length SEQUENCE
				byte[] tmp = new byte[ result.length + 4 ];
				// 0x30 is the SEQUENCE tag and 0x80 marks an indefinite length. The two trailing
				// zero bytes are the end-of-contents marker, hence 4 extra bytes: a 10-byte
				// plaintext becomes 14 bytes.
				tmp[0] = 0x30;
				tmp[1] = (byte)0x80;
				System.arraycopy( result, 0, tmp, 2, result.length );
				tmp[tmp.length -2] = 0x00;
				tmp[tmp.length -1] = 0x00;
				result = tmp;


			}
			return( result );

		} catch ( Exception e ) {
			e.printStackTrace();
			throw new PKCS7Exception( e.toString() );
		}
	}

	/**
	 * Builds a decrypting cipher from the algorithm name. If the AlgorithmID holds parameters,
	 * they are loaded into AlgorithmParameters and passed to init; otherwise init uses the key
	 * alone. The actual decryption and wrapping happen in decrypt(Cipher).
	 */
	public byte[] decrypt( SecretKey key ) throws PKCS7Exception {
		try {
			Cipher cipher = null;
			if ( this.contentEncryptionAlgorithm.hasParameter() ) {
				if ( debug ) {
		
					System.out.println( strings[10] );
					System.out.println( strings[11] + this.contentEncryptionAlgorithm.getAlgName() );
					System.out.println( strings[9] + Hex.dumpHex( this.contentEncryptionAlgorithm.getParameter() ) );

				}
				
				System.out.println( strings[10] );
				System.out.println( strings[11] + this.contentEncryptionAlgorithm.getAlgName() );
				System.out.println( strings[9] + Hex.dumpHex( this.contentEncryptionAlgorithm.getParameter() ) );
			

				// The parameters are looked up by algorithm name together with the provider name
				// held in strings[8], then initialised from the AlgorithmID's encoded parameter
				// bytes.
				AlgorithmParameters param = AlgorithmParameters.getInstance( this.contentEncryptionAlgorithm.getAlgName(), strings[8] );
				param.init( this.contentEncryptionAlgorithm.getParameter() );

				cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
				cipher.init( Cipher.DECRYPT_MODE, key, param );

			} else {
				
				cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
				cipher.init( Cipher.DECRYPT_MODE, key );
			
			}
			return( decrypt( cipher ) );

		} catch ( Exception e ) {
			e.printStackTrace();
			throw new PKCS7Exception( e.toString() );
		}
	}

	/**
	 * Uses the given IV, not any parameters held in the AlgorithmID, and does not print the
	 * parameter trace.
	 */
	public byte[] decrypt( SecretKey key, IvParameterSpec ivSpec ) throws PKCS7Exception {
		try {
			Cipher cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
			cipher.init( Cipher.DECRYPT_MODE, key, ivSpec );
			return( decrypt( cipher ) );
		} catch ( Exception e ) {
			throw new PKCS7Exception( e.toString() );
		}
	}

	public void encode( ASN1Encoder encoder ) throws ASN1Exception {

		int seq = encoder.encodeSequence( true );

		encoder.encodeObjectIdentifier( getContentType() );

		this.contentEncryptionAlgorithm.encode( encoder );
		// The [0] part is written only when encrypted bytes exist, matching the optional read in
		// decode.
		if ( this.encryptedContent != null ) {
			encoder.nextIsImplicit( ASN1Tag.makeContextTag( 0 ) );
			encoder.encodeOctetString( this.encryptedContent );
		}

		encoder.endOf( seq );

	}

	/**
	 * Encrypts the whole array; a null content throws NullPointerException before the cipher runs,
	 * because content.length is read outside any try.
	 */
	public void encrypt( Cipher cipher, byte[] content ) throws PKCS7Exception {
		encrypt( cipher, content, 0, content.length );
	}

	/**
	 * The cipher must already be initialised for encryption. The result replaces encryptedContent;
	 * if doFinal fails, the previous value stays and a PKCS7Exception is thrown.
	 */
	public void encrypt( Cipher cipher, byte[] content, int offset, int length ) throws PKCS7Exception {
		try {
			this.encryptedContent = cipher.doFinal( content, offset, length );
			if ( debug ) {
		
				System.out .println( strings[1] + new String( content ) );
				System.out .println( strings[0] + Hex.dumpHex( this.encryptedContent ) );
		
			}
		
		} catch ( Exception e ) {
				throw new PKCS7Exception( e.toString() );
		}
	}

	/**
	 * Initialises the cipher with the given IV instead of any parameters held in the AlgorithmID.
	 */
	public void encrypt( SecretKey key, IvParameterSpec ivSpec, byte[] content ) throws PKCS7Exception {
		try {
			Cipher cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
			cipher.init( Cipher.ENCRYPT_MODE, key, ivSpec );
			encrypt( cipher, content, 0, content.length );
		} catch ( Exception e ) {
			throw new PKCS7Exception( e.toString() );
		}
	}

	public void encrypt( SecretKey key, byte[] content )  throws PKCS7Exception {
		encrypt( key, content, 0, content.length );
	}

	public void encrypt( SecretKey key, byte[] content, int offset, int length ) throws PKCS7Exception {
		try {
			Cipher cipher = null;
			if ( this.contentEncryptionAlgorithm.hasParameter() ) {
				// Unlike the decrypt path, the parameters here are looked up by algorithm name
				// alone, with no provider argument.
				AlgorithmParameters param = AlgorithmParameters.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
				param.init( this.contentEncryptionAlgorithm.getParameter() );

				cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
				cipher.init( Cipher.ENCRYPT_MODE, key, param );

			} else {
				cipher = Cipher.getInstance( this.contentEncryptionAlgorithm.getAlgName() );
				cipher.init( Cipher.ENCRYPT_MODE, key );
			}
			encrypt( cipher, content, offset, length );
		} catch ( Exception e ) {
			throw new PKCS7Exception( e.toString() );
		}
	}

	public AlgorithmID getContentEncryptionAlgorithm() {
		return( this.contentEncryptionAlgorithm );
	}

	public ASN1OID getContentType() {
		return( this.contentType );
	}

	public byte[] getEncryptedContent() {
		return( this.encryptedContent );
	}

	/**
	 * Replaces the algorithm that every later key-based encrypt or decrypt call uses for its name
	 * and parameters.
	 */
	public void setContentEncryptionAlgorithm( AlgorithmID contentEncryptionAlgorithm ) {
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
	}

	public void setContentType( ASN1OID contentType ) {
		this.contentType = contentType;
	}

	/**
	 *
	 * Sets the encrypted content.
	 */
	public void setEncryptedContent( byte[] encryptedContent ) {
		this.encryptedContent = encryptedContent;
	}

}
