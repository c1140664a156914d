/*
 * Declares the calls that every concrete ASN.1 encoder implements. Each primitive value takes one
 * call. A constructed value is opened by a call that returns an int, and that int is later passed
 * to endOf to close it. A type writes itself by calling these in the order of its fields:
 * SafeBag.encode opens a sequence, writes an OID, opens an explicit [0], writes the value with
 * encodeAny, closes the [0] and then closes the sequence. The only method with a body is the
 * whole-array encodeOctetString, which forwards to the ranged form.
 */
package com.lordara.pki.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * The abstract base of the ASN.1 encoders ({@link BaseBEREncoder},
 * {@link DEREncoder}, {@link BEREncoder}). An {@link ASN1EncType} pushes its
 * encoding into an encoder through these methods.
 *
 * @see BaseBEREncoder
 */
public abstract class ASN1Encoder
{

	/**
	 * SafeBag passes the bytes returned by BagFactory.encodeBag here, placed inside an explicit
	 * [0].
	 */
	public abstract void encodeAny(byte[] any) throws ASN1Exception;

	public abstract void encodeAny(ASN1Any asn1any) throws ASN1Exception;

	public abstract void encodeAny(byte[] any, int offset, int length) throws ASN1Exception;

	public abstract void encodeBMPString(String bs) throws ASN1Exception;

	public abstract void encodeBitString(ASN1BitString bs) throws ASN1Exception;

	public abstract void encodeBoolean(boolean b) throws ASN1Exception;

	public abstract void encodeChoice(int tag, int[] tagList) throws ASN1Exception;

	public abstract boolean encodeDefault() throws ASN1Exception;

	public abstract void encodeEnumeration(int enumValue) throws ASN1Exception;

	public abstract void encodeGeneralizedTime(Date d) throws ASN1Exception;

	public abstract void encodeGeneralizedTimeMillis(Date d) throws ASN1Exception;

	public abstract void encodeIA5String(String ia5) throws ASN1Exception;

	public abstract void encodeInteger(BigInteger i) throws ASN1Exception;

	public abstract void encodeInteger(int i) throws ASN1Exception;

	public abstract void encodeInteger(long i) throws ASN1Exception;

	public abstract void encodeNull() throws ASN1Exception;

	public abstract void encodeOctetString(byte[] data, int begin, int len) throws ASN1Exception;

	/**
	 * Encodes the whole array as an OCTET STRING.
	 *
	 * @param data the octets to encode
	 * @throws ASN1Exception
	 */
	public void encodeOctetString(byte[] data) throws ASN1Exception
	{
		// Covers the whole array, from offset 0 to data.length; a null array fails here with
		// NullPointerException before the ranged form runs.
		encodeOctetString(data, 0, data.length);
	}

	public abstract void encodeNumericString(String ns) throws ASN1Exception;

	public abstract void encodeObjectIdentifier(String oidString) throws ASN1Exception;

	public abstract void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception;

	public abstract void encodePrintableString(String ps) throws ASN1Exception;

	public abstract void encodeT61String(String t61) throws ASN1Exception;

	public abstract void encodeUTCTime(Date d) throws ASN1Exception;

	public abstract void encodeUTF8String(String us) throws ASN1Exception;

	public abstract void encodeVisibleString(String vs) throws ASN1Exception;

	public abstract void nextHasAlphabetConstraint(String charSet) throws ASN1Exception;

	public abstract void nextHasSizeConstraints(long min, long max) throws ASN1Exception;

	public abstract void nextIsImplicit(int tag) throws ASN1Exception;

	public abstract int encodeConstructedString(int tag) throws ASN1Exception;

	/**
	 * The returned int is later given to endOf; SafeBag builds the tag argument with
	 * ASN1Tag.makeExplicitTag(0).
	 */
	public abstract int encodeExplicit(int tag) throws ASN1Exception;

	public abstract int encodeExplicit(int tag, boolean indef) throws ASN1Exception;

	/**
	 * SafeBag.encode keeps the returned int and passes it to endOf after the last member, after it
	 * has closed the explicit element opened inside the sequence.
	 */
	public abstract int encodeSequence() throws ASN1Exception;

	public abstract int encodeSequence(boolean indef) throws ASN1Exception;

	public abstract int encodeSequenceOf() throws ASN1Exception;

	public abstract int encodeSequenceOf(boolean indef) throws ASN1Exception;

	public abstract int encodeSet() throws ASN1Exception;

	public abstract int encodeSet(boolean indef) throws ASN1Exception;

	public abstract int encodeSetOf() throws ASN1Exception;

	public abstract int encodeSetOf(boolean indef) throws ASN1Exception;

	public abstract void endOf(int logicalIndex) throws ASN1Exception;

	public abstract void finish() throws ASN1Exception;

}
