/*
 * Models digested data: version, digest algorithm, a nested ContentInfo and the digest, read and
 * written in that order inside one SEQUENCE. digest() hashes the nested content and stores the
 * result, and checkDigest compares the hash of a given content with the stored digest. Both
 * DER-encode the content, cut off its tag and length header, and hash only the content octets with
 * the algorithm named by the AlgorithmID.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestedData implements PKCS7Type {

	private static final String algorithmName = "".intern();

	private int version;
	private AlgorithmID digestAlgorithm;
	private ContentInfo contentInfo;
	private byte[] digest;

	public DigestedData() {
		version = 0;
		digestAlgorithm = new AlgorithmID( algorithmName );
		contentInfo = new ContentInfo();
	}

	/**
	 * Counts the tag and length bytes, assuming a one-byte tag. The indefinite form 0x80 and the
	 * short form (high bit clear) take 2 bytes; long form 0x82 is followed by two length bytes,
	 * giving 2 + 2 = 4.
	 */
	private int headerLength( byte[] raw ) {
		if ( raw[1] == (byte) 0x80 ) {
			return( 2 );
		} else if ( ( raw[1] & 0x80 ) == 0 ) {
			return( 2 );
		} else {
			return( ( raw[1] & 0x7f ) + 2 );
		}
	}

	/**
	 * Returns true only when the recomputed hash matches the stored digest. Any exception during
	 * encoding or hashing becomes a PKCS7Exception carrying its text.
	 */
	public boolean checkDigest( PKCS7Type type ) throws PKCS7Exception {
		try {
			DEREncoder encoder = new DEREncoder();

			type.encode( encoder );
			byte array[] = encoder.toByteArray();

			int offset = headerLength( array );

			MessageDigest md = MessageDigest.getInstance( this.digestAlgorithm.getAlgName() );
			md.update( array, offset, array.length - offset );

			return( MessageDigest.isEqual( md.digest(), this.digest ) );
		} catch ( NoSuchAlgorithmException e ) {
			throw new PKCS7Exception( e.toString() );
		} catch ( Exception e ) {
			throw new PKCS7Exception( e.toString() );
		}
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception {

		int sequence = decoder.decodeSequence();

		// The version is read as a plain int and kept so that encode can write it back.
		this.version = decoder.decodeIntegerAsInt();
		this.digestAlgorithm.decode( decoder );
		this.contentInfo.decode( decoder );
		this.digest = decoder.decodeOctetString();

		decoder.endOf( sequence );

	}

	/**
	 * Content must already be set through setContent or decode; if it is missing, the resulting
	 * exception becomes a PKCS7Exception. The new hash replaces the stored digest, so call this
	 * once the content is final and before encode.
	 */
	public void digest() throws PKCS7Exception {

		try {
			DEREncoder encoder = new DEREncoder();

			this.contentInfo.getContent().encode( encoder );
			byte[] array = encoder.toByteArray();

			int offset = headerLength( array );

			MessageDigest md = MessageDigest.getInstance( this.digestAlgorithm.getAlgName() );
			md.update( array, offset, array.length - offset );

			this.digest = md.digest();

		} catch ( NoSuchAlgorithmException e ) {
			throw new PKCS7Exception( e.toString() );
		} catch ( Exception e ) {
			throw new PKCS7Exception( e.toString() );
		}

	}

	public void encode( ASN1Encoder encoder ) throws ASN1Exception {

		int seq = encoder.encodeSequence( true );

		encoder.encodeInteger( this.version );
		this.digestAlgorithm.encode( encoder );
		this.contentInfo.encode( encoder );
		encoder.encodeOctetString( this.digest );

		encoder.endOf( seq );

	}

	public PKCS7Type getContent() {
		return( this.contentInfo.getContent() );
	}

	public ASN1OID getContentType() {
		return( this.contentInfo.getContentType() );
	}

	public byte[] getDigest() {
		return( this.digest );
	}

	public ASN1OID getType() {
		return PKCS7Factory.digestedData;
	}

	/**
	 * Goes through ContentInfo.setContent, so the nested content type is also updated.
	 */
	public void setContent( PKCS7Type content ) {
		this.contentInfo.setContent( content );
	}

	public void setDigest( byte[] digest ) {
		this.digest = digest;
	}

	public void setDigestAlgorithm( AlgorithmID digestAlgorithm ) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public void setDigestAlgorithm( String algorithm ) {
		this.digestAlgorithm.setAlgorithm( algorithm );
	}

}
