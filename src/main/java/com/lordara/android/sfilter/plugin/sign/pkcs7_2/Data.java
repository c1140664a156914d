/*
 * Holds the raw bytes of a data content as an OCTET STRING. Decoding accepts a primitive string,
 * or a constructed one whose segments are joined. Encoding always writes a single primitive OCTET
 * STRING, which is empty when no bytes are set. It has no nested PKCS7Type, so the content getters
 * return null and setContent(PKCS7Type) does nothing.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

import java.io.ByteArrayOutputStream;

public class Data implements PKCS7Type {
	/**
	 * Written in place of a null rawContent, so encode always emits a valid zero-length string.
	 */
	final byte[] empty = new byte[0];

	private byte[] rawContent;
	
	public Data() {}

	public Data(byte[] rawContent) {
		this.rawContent = rawContent;
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception {
		
		// constructed encoding: concatenate the octet string segments
		if ( ( decoder.peekNextTag() & 0x20 ) != 0 ) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();


			// The constructed string is read as a sequence of segments under universal tag number
			// 4.
			decoder.nextIsImplicit( 4 );

			int seq = decoder.decodeSequence();
			for ( ; ; ) {

				// endOf returns true once every segment has been read; for example, segments "ab"
				// and "cd" give rawContent "abcd".
				if ( decoder.endOf( seq ) == true ) { break; }

				byte[] data = decoder.decodeOctetString();
				try {
					out.write( data );
				} catch ( Exception e ) {
					// XXX ignore...
				}
				// With singleEntry set, only the first segment is joined, and the method then goes
				// on to read another OCTET STRING into rawContent.
				if ( PKCS7Exception.singleEntry ) { break; }

			}

			rawContent = out.toByteArray();
			if ( !PKCS7Exception.singleEntry ) { return; }
		}


		rawContent = decoder.decodeOctetString();
	}

	public void encode( ASN1Encoder encoder ) throws ASN1Exception {
		if ( this.rawContent == null ) {
			encoder.encodeOctetString( this.empty );
		} else {
			encoder.encodeOctetString( this.rawContent );
		}
	}

	public PKCS7Type getContent() throws PKCS7Exception {
		return null;
	}

	public ASN1OID getContentType() {
		return null;
	}

	public byte[] getRawContent() {
		return rawContent;
	}

	public ASN1OID getType() {
		return PKCS7Factory.data;
	}

	public void setContent( PKCS7Type content ) {
		return;
	}

	public void setContent( byte[] content ) {
		this.rawContent = content;
	}

	/**
	 * Bytes are turned into text with the platform default charset; rawContent must be non-null
	 * here.
	 */
	public String toString() {
		return( new String( this.rawContent ) );
	}

}
