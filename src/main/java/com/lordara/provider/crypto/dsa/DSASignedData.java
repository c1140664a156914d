/*
 * Models a DSA signature value as an ASN.1 SEQUENCE of two INTEGERs, r then s, read and written
 * through the decode and encode hooks of ASN1Object. It also carries a static debug switch that
 * NonHashedDSA consults while signing and setting parameters.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;


public class DSASignedData extends ASN1Object {

	/**
	 * Global flag read by NonHashedDSA. When true, getRandom ignores a caller's SecureRandom and
	 * engineSetParameter throws even after loading valid parameters. Each buffer-form signature
	 * also flips ASN1Tag.debugFlag.
	 */
	public static boolean debugMode = false;
	private BigInteger r = null;
	private BigInteger s = null;

	public DSASignedData() {}


	public DSASignedData( BigInteger r_s, BigInteger  s_s ) {
		this.setR( r_s );
		this.setS( s_s );
		// Marks the values as not yet encoded, whereas the byte constructor stores the encoding it
		// was given.
		this.modified = true;
	}


	public DSASignedData( byte[] encoded_vals ) throws ASN1Exception {
		this.decode( new DERDecoder( encoded_vals ) );
        // Decode runs first so malformed input throws before anything is stored; the clone keeps
        // later changes to the caller's array out of the cached encoding.
        this.encoded = (byte[])encoded_vals.clone();
        this.modified = false;
	}

	/**
	 * endOf closes the sequence at the position decodeSequence returned; the field order matches
	 * what encode writes.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {

		int dec_sequence = dec.decodeSequence();
		this.r = dec.decodeInteger();
		this.s = dec.decodeInteger();
		dec.endOf( dec_sequence );

	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int enc_sequence = enc.encodeSequence();
		enc.encodeInteger( this.r );
		enc.encodeInteger( this.s );
		enc.endOf( enc_sequence );

	}

	public BigInteger getR()  { return r; }

	public BigInteger getS()  { return s; }

	public void setR(BigInteger r_r)  { this.r = r_r; }

	public void setS(BigInteger s_s)  { this.s = s_s; }
}
