/*
 * Abstract decoding contract with no state and no code of its own; every method is abstract and a
 * concrete decoder supplies it. An ASN1Type reads its fields by calling the decode methods in the
 * order of its ASN.1 definition, and it can use the peek and skip methods to look at or pass over
 * the next element.
 */
package com.lordara.pki.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * The abstract base of the ASN.1 decoders ({@link BERDecoder} and its
 * subclasses). An {@link ASN1Type} pulls its encoding from a decoder through
 * these methods.
 *
 * @see BERDecoder
 * @see DERDecoder
 */
public abstract class ASN1Decoder
{

	/**
	 * Paired with IndefiniteLengthAllowed, which reports the value set here.
	 */
	public abstract void allowIndefiniteLength(boolean b);

	public abstract boolean IndefiniteLengthAllowed();

	public abstract boolean endOf(int x) throws ASN1Exception;

	public abstract boolean nextIsOptional(int tag) throws ASN1Exception;

	public abstract boolean nextIsDefault(int tag) throws ASN1Exception;

	public abstract void nextIsImplicit(int tag) throws ASN1Exception;

	public abstract void nextHasAlphabetConstraint(String charSet) throws ASN1Exception;

	public abstract void nextHasSizeConstraints(long lowerBound, long upperBound) throws ASN1Exception;

	public abstract int decodeSequence() throws ASN1Exception;

	public abstract int decodeSequenceOf() throws ASN1Exception;

	public abstract int decodeSet() throws ASN1Exception;

	public abstract int decodeSetOf() throws ASN1Exception;

	public abstract int decodeExplicit(int tag) throws ASN1Exception;

	/**
	 * Takes the candidate tags of the alternatives as an array.
	 */
	public abstract int decodeChoice(int tags[]) throws ASN1Exception;

	public abstract boolean decodeBoolean() throws ASN1Exception;

	/**
	 * The INTEGER decoders share one encoding and differ only in the Java type returned: int, long
	 * or BigInteger.
	 */
	public abstract int decodeIntegerAsInt() throws ASN1Exception;

	public abstract long decodeIntegerAsLong() throws ASN1Exception;

	public abstract BigInteger decodeInteger() throws ASN1Exception;

	public abstract int decodeEnumeration() throws ASN1Exception;

	public abstract void decodeNull() throws ASN1Exception;

	public abstract ASN1OID decodeObjectIdentifier() throws ASN1Exception;

	public abstract byte[] decodeOctetString() throws ASN1Exception;

	/**
	 * Returns an ASN1BitString object rather than bare bytes.
	 */
	public abstract ASN1BitString decodeBitString() throws ASN1Exception;

	/**
	 * Returns an ASN1Any object; decodeAnyAsByteArray returns a plain byte array instead.
	 */
	public abstract ASN1Any decodeAny() throws ASN1Exception;

	public abstract byte[] decodeAnyAsByteArray() throws ASN1Exception;

	/**
	 * The string decoders each return a Java String, one per ASN.1 string type.
	 */
	public abstract String decodeBMPString() throws ASN1Exception;

	public abstract String decodeIA5String() throws ASN1Exception;

	public abstract String decodeNumericString() throws ASN1Exception;

	public abstract String decodePrintableString() throws ASN1Exception;

	public abstract String decodeT61String() throws ASN1Exception;

	public abstract String decodeUTF8String() throws ASN1Exception;

	public abstract String decodeVisibleString() throws ASN1Exception;

	/**
	 * UTCTime and GeneralizedTime both come back as java.util.Date.
	 */
	public abstract Date decodeUTCTime() throws ASN1Exception;

	public abstract Date decodeGeneralizedTime() throws ASN1Exception;

	public abstract int peekNextTag() throws ASN1Exception;

	public abstract int peekNextValueLength() throws ASN1Exception;

	public abstract int getTLVLength() throws ASN1Exception;

	public abstract void skipNextTag() throws ASN1Exception;

}
