/*
 * Reads and writes a ContentInfo structure: a SEQUENCE holding a content-type object identifier
 * and then, when present, the content inside explicit tag [0]. When decoding, the object
 * identifier picks the concrete PKCS7Type through PKCS7Factory, and that object decodes the
 * wrapped content itself. When encoding, the type is taken from the content object. The shared
 * static flag PKCS7Exception.singleEntry changes how a missing [0] part is handled.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;

public class ContentInfo {

	/**
	 * Null when the [0] part is absent; setContent keeps contentType in step with it.
	 */
	private PKCS7Type content;
	private ASN1OID contentType;

	public ContentInfo() {
		contentType = new ASN1OID();
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception {

		// The sequence handle is kept so that endOf can close the sequence after the optional
		// part.
		int seq = decoder.decodeSequence();
		this.contentType = decoder.decodeObjectIdentifier();
		// If nextIsOptional reports the [0] part as missing, decoding ends here unless singleEntry
		// is set; with singleEntry set it still goes on to read the explicit [0].
		if ( decoder.nextIsOptional( ASN1Tag.makeExplicitTag( 0 ) ) ) {

			this.content = null;
			if ( !PKCS7Exception.singleEntry ) {
				decoder.endOf( seq );
				return;
			}

		}

		int explicit = decoder.decodeExplicit( ASN1Tag.makeExplicitTag( 0 ) );
		// The factory chooses the implementation from the identifier just read, so the identifier
		// must be decoded before the content.
		this.content = PKCS7Factory.getInstance( this.contentType );
		this.content.decode( decoder );

		decoder.endOf( explicit );
		decoder.endOf( seq );

	}

	public void encode( ASN1Encoder encoder ) throws ASN1Exception {

		int seq = encoder.encodeSequence( true );
		if ( this.content == null ) {

			encoder.encodeObjectIdentifier( contentType );
			if ( PKCS7Exception.singleEntry ) {
				encoder.encodeObjectIdentifier( this.content.getType() );
			}

		} else {
			// With content present, the identifier written is the content object's own type, not
			// the contentType field.
			encoder.encodeObjectIdentifier( this.content.getType() );
		}

		if ( this.content != null ) {
			int explicit = encoder.encodeExplicit( ASN1Tag.makeExplicitTag( 0 ), true );
			this.content.encode( encoder );

			encoder.endOf( explicit );
		}

		encoder.endOf( seq );
	}

	public PKCS7Type getContent() {
		return( this.content );
	}

	public ASN1OID getContentType() {
		return( this.contentType );
	}

	/**
	 * Non-null content also replaces contentType with the content's type; null leaves the previous
	 * type in place.
	 */
	public void setContent( PKCS7Type content ) {
		this.content = content;
		if ( content != null ) {
			this.contentType = content.getType();
		}
	}

	public void setContentType( ASN1OID contentType ) {
		this.contentType = contentType;
	}

}
