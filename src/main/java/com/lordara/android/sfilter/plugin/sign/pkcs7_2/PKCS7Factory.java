/*
 * Maps a PKCS#7 content type, given either as an ASN1OID or as a type name, to a new empty
 * PKCS7Type of the matching class, ready to decode or fill. The six type OIDs are built once in
 * the static initializer from strings made by unscramble. An unmatched type raises a
 * RuntimeException instead of returning null, so callers such as PKCS7EncryptedType.getContent
 * never receive a null instance.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1OID;

public class PKCS7Factory {
	
	/**
	 * Tests the six OIDs in the order shown and returns a fresh object on each call; nothing is
	 * cached or shared.
	 */
	public static PKCS7Type getInstance( ASN1OID oid ) {
		PKCS7Type instance = null;
		if ( data.equals(oid) )
			instance = new Data();
		else if ( signedData.equals( oid ) )
			instance = new SignedData();
		else if ( envelopedData.equals( oid ) )
			instance = new EnvelopedData();
		else if ( digestedData.equals( oid ) )
			instance = new DigestedData() ;
		else if ( encryptedData.equals( oid ) )
			instance = new EncryptedData();
		else if ( signedAndEnvelopedData.equals( oid ) )
			instance = new SignedAndEnvelopedData();
		else
			throw new RuntimeException( strings[0] );
		return instance;
	}
	
	/**
	 * Matches typeName against getName() of each OID in the same order as the OID overload, so
	 * both overloads choose the same class for a given type.
	 */
	public static PKCS7Type getInstance( String typeName ) {
		PKCS7Type instance = null;
		if ( data.getName().equals(typeName) )
			instance = new Data();
		else if ( signedData.getName().equals( typeName ) )
			instance = new SignedData();
		else if ( envelopedData.getName().equals( typeName ) )
			instance = new EnvelopedData();
		else if ( digestedData.getName().equals( typeName ) )
			instance = new DigestedData() ;
		else if ( encryptedData.getName().equals( typeName ) )
			instance = new EncryptedData();
		else if ( signedAndEnvelopedData.getName().equals( typeName ) )
			instance = new SignedAndEnvelopedData();
		else
			throw new RuntimeException( strings[0] );
		return instance;
	}
	
	public static final ASN1OID data;
	
	public static final ASN1OID signedData;
	
	public static final ASN1OID envelopedData;
	
	public static final ASN1OID signedAndEnvelopedData;
	
	public static final ASN1OID digestedData;
	
	public static final ASN1OID encryptedData;
	
	private static final String[] strings;

	static {
		// strings[0] is the unknown-type message, and strings[1] to strings[6] supply the six OIDs
		// assigned below.
		strings = new String[7];

		strings[0] = unscramble( "" );
		strings[1] = unscramble( "" );
		strings[2] = unscramble( "" );
		strings[3] = unscramble( "" );
		strings[4] = unscramble( "" );
		strings[5] = unscramble( "" );
		strings[6] = unscramble( "" );

		data = new ASN1OID( strings[6] );
		signedData = new ASN1OID( strings[2] );
		envelopedData = new ASN1OID( strings[5] );
		signedAndEnvelopedData = new ASN1OID( strings[4] );
		digestedData = new ASN1OID( strings[3] );
		encryptedData = new ASN1OID( strings[1] );
	}

	/**
	 * XORs each character with one of five constants chosen by its index modulo 5 and interns the
	 * result.
	 */
	private static String unscramble(String arg0) {
		char chars[] = arg0.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '\f';
				break;
			case 1:
				chars[i] ^= 'F';
				break;
			case 2:
				chars[i] ^= 3;
				break;
			case 3:
				chars[i] ^= 'r';
				break;
			case 4:
				chars[i] ^= 'z';
				break;
			}
		}

		return new String(chars).intern();
	}
}
