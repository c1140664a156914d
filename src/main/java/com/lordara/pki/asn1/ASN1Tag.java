package com.lordara.pki.asn1;

/**
 * An abstract class representing a bunch of static utility methods pertaining
 * to ASN.1 Tags.
 */
public abstract class ASN1Tag {

	public static boolean flag, toggleFlag, debugToggle, debugFlag, guardFlag, flowToggle, checkEnabled, countingEnabled, tamperFlag, flowFlag, toggle;

	/**
	 * A default length value for indicating an indefinite length.
	 */
	public static final int INDEF_LEN = -1;

	public static final int INVALID = 0;

	/** ASN1 types.
	 */
	public static final int ANY = 0;

	public static final int BOOLEAN = 1;

	public static final int INTEGER = 2;

	public static final int BITSTRING = 3;

	public static final int OCTETSTRING = 4;

	public static final int NULL = 5;

	public static final int OID = 6;

	public static final int SEQUENCE = 16;

	public static final int SET = 17;

	public static final int PRINTABLESTRING = 19;

	public static final int IA5STRING = 22;

	public static final int ENUMERATION = 10;

	public static final int UTCTIME = 23;

	public static final int GENERALIZEDTIME = 24;

	public static final int UTF8STRING = 12;

	public static final int NUMERICSTRING = 18;

	public static final int T61STRING = 20;

	public static final int VISIBLESTRING = 26;

	public static final int BMPSTRING = 30;

	/** The tag class mask.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * | b08 b07|        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 * <li> b08, b07 : Tag class
	 * <li> others   : Tag type
	 * @see #getTagClass
	 * @see #getTagNumber
	 */
	public static final int TAG_CLASS_MASK = 0xc0;

	/** The tag number mask.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * | b08 b07|        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 * <li> b08, b07 : Tag class
	 * <li> others   : Tag type
	 * @see #getTagNumber
	 */
	public static final int TAG_NUMBER_MASK = 0x1f;

	/** Universal tag class.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * |        |        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 */
	public static final int UNIVERSAL_TAG_CLASS = 0x00;

	/** Application tag class.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * |    b07 |        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 */
	public static final int APPLICATION_TAG_CLASS = 0x40;

	/** Context tag class.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * | b08    |        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 */
	public static final int CONTEXT_TAG_CLASS = 0x80;

	/** Private tag class.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * | b08 b07|        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 */
	public static final int PRIVATE_TAG_CLASS = 0xc0;

	/** Primitive tag type.<br>
	 * For simple types such as Integer.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * |        |        |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 * <p>
	 * @see #TAG_CONSTRUCTED
	 */
	public static final int TAG_PRIMITIVE = 0x00;

	/** Constructed tag type.<br>
	 * For compound types such as SEQUENCE.
	 * <PRE>
	 * +--------+--------+--------+--------+
	 * |        |    b06 |        |        |
	 * +--------+--------+--------+--------+
	 *  CLASS                         TYPE
	 * </PRE>
	 * <p>
	 * The value field of a constructed tag must have
	 * the value encoding for complete data types. <br>
	 *
	 * @see #TAG_PRIMITIVE
	 */
	public static final int TAG_CONSTRUCTED = 0x20;

	/** Makes an universal tag with the given tag number.
	 * <p>
	 * E.g. 
	 * <br><code>ASN1Tag.</code><code><b>makeUniversalTag</b>(
	 * {@link com.lordara.pki.asn1.ASN1Tag#INTEGER ASN1Tag.INTEGER}
	 * )</code> will return INTEGER.
	 * 
	 * Context-specific, application and private tags can be built
	 * using one of the following methods :
	 * {@link #changeTagClass(int, int) changeTagClass},
	 * {@link #makeExplicitTag(int) makeExplicitTag},
	 * {@link #makeTag(int, int) makeTag}, 
	 * {@link #makeContextTag(int) makeContextTag},
	 * {@link #makeApplicationTag(int) makeApplicationTag},
	 * {@link #makePrivateTag(int) makePrivateTag}.
	 * <p>
	 * @return the universal tag with the given tag number.
	 * @see #makeTag
	 * @see #changeTagClass
	 * @see #makeExplicitTag(int)
	 */
	public static int makeUniversalTag(int nTagNumber) {
		// The universal class is 0x00, so the result equals nTagNumber. For example, INTEGER (2)
		// stays 2.
		return makeTag(UNIVERSAL_TAG_CLASS, nTagNumber);
	}

	/** Makes an <i>explicit</i> tag from a {@link ASN1Tag#CONTEXT_TAG_CLASS CONTEXT} tag number.
	 * This is equivalent to :
	 * <code>makeExplicitTag(ASN1Tag.CONTEXT_TAG_CLASS, nTagNumber)</code>
	 * <p>
	 * @see #makeExplicitTag(int,int)
	 */
	public static int makeExplicitTag(int nTagNumber) {
		// makeContextTag ORs in the context class again, which has no further effect. For example,
		// nTagNumber 1 gives 0x01|0x20|0x80 = 0xA1.
		return makeContextTag(nTagNumber | TAG_CONSTRUCTED | CONTEXT_TAG_CLASS);
	}

	/** Makes an <i>explicit</i> tag from a particular tag class and tag number.
	 * 
	 * @return an explicit tag.
	 * @see #makeExplicitTag(int)
	 */
	public static int makeExplicitTag(int nTagClass, int nTagNumber) {
		// An explicit tag is always constructed.
		return makeTag(nTagClass, nTagNumber | TAG_CONSTRUCTED);
	}

	/** Makes a tag with a particular tag class and tag number.
	 * <p>
	 * For example, to build a {@link ASN1Tag#CONTEXT_TAG_CLASS context} tag number
	 * 3, use :
	 * <br>
	 * <code>
	 * ASN1Tag.makeTag(ASN1Tag.CONTEXT_TAG_CLASS, 3)
	 * </code>
	 * <p>
	 * Please note that <code>ASN1Tag.makeTag(ASN1Tag.UNIVERSAL_TAG_CLASS, nTagNumber)</code>
	 * is the same as <code>ASN1Tag.makeUniversalTag(nTagNumber)</code>
	 *
	 * @param nTagClass  is one of : 
	 *                   {@link ASN1Tag#UNIVERSAL_TAG_CLASS universal}, 
	 *                   {@link ASN1Tag#APPLICATION_TAG_CLASS application}, 
	 *                   {@link ASN1Tag#CONTEXT_TAG_CLASS context}, 
	 *                   {@link ASN1Tag#PRIVATE_TAG_CLASS private}
	 * @param nTagNumber is {@link ASN1Tag#INTEGER eg. 2} or {@link ASN1Tag#OCTETSTRING eg. 4}, {@link ASN1Tag#BOOLEAN etc.}
	 * @see #UNIVERSAL_TAG_CLASS
	 * @see #CONTEXT_TAG_CLASS
	 * @see #APPLICATION_TAG_CLASS
	 * @see #PRIVATE_TAG_CLASS
	 * @see #BOOLEAN
	 * @see #INTEGER
	 * @see #BITSTRING
	 * @see #OCTETSTRING
	 * @see #NULL
	 * @see #OID
	 * @see #SEQUENCE
	 * @see #SET
	 * @see #PRINTABLESTRING
	 * @see #IA5STRING
	 * @see #UTCTIME
	 * @see #GENERALIZEDTIME
	 * @see #UTF8STRING
	 * @see #BMPSTRING
	 * @see #makeUniversalTag
	 * @see #changeTagClass
	 */
	public static int makeTag(int nTagClass, int nTagNumber) {
		// The parts are combined with OR, without masking. A nTagNumber above 0x1F, or one that
		// already has class or constructed bits set, spills into those bits of the result.
		return nTagClass | nTagNumber;
	}

	/** Makes a CONTEXT-specific tag.
	 * It is equivalent to <code>makeTag(ASN1Tag.CONTEXT_TAG_CLASS, nTagNumber)</code>.
	 *
	 * @return a context tag.
	 * @see #CONTEXT_TAG_CLASS
	 */
	public static int makeContextTag(int nTagNumber) {
		return makeTag(CONTEXT_TAG_CLASS, nTagNumber);
	}

	/** Makes an APPLICATION-specific tag.
	 * It is equivalent to <code>makeTag(ASN1Tag.APPLICATION_TAG_CLASS, nTagNumber)</code>.
	 *
	 * @return an application tag.
	 * @see #APPLICATION_TAG_CLASS
	 */
	public static int makeApplicationTag(int nTagNumber) {
		return makeTag(APPLICATION_TAG_CLASS, nTagNumber);
	}

	/** Makes a PRIVATE-specific tag.
	 * It is equivalent to <code>makeTag(ASN1Tag.PRIVATE_TAG_CLASS, nTagNumber)</code>.
	 *
	 * @return a private tag.
	 * @see #PRIVATE_TAG_CLASS
	 */
	public static int makePrivateTag(int nTagNumber) {
		return makeTag(PRIVATE_TAG_CLASS, nTagNumber);
	}

	/** Changes the tag class of a tag. The tag number is unchanged.
	 * <br>
	 * E.g., a CONTEXT-specific tag <code>0x82</code> changed to the
	 * APPLICATION tag class becomes <code>0x42</code>.
	 *
	 * @return a tag with the same tag number and the given tag class.
	 * @see #TAG_CLASS_MASK
	 * @see #UNIVERSAL_TAG_CLASS
	 * @see #CONTEXT_TAG_CLASS
	 * @see #APPLICATION_TAG_CLASS
	 * @see #PRIVATE_TAG_CLASS
	 * @see #makeTag(int,int)
	 */
	public static int changeTagClass(int nTag, int nTagClass) {

		// The old class bits (b8, b7) are cleared before the new class is ORed in. Without the
		// clear, CONTEXT 0x82 ORed with APPLICATION 0x40 would give 0xC2, which is PRIVATE, and
		// not 0x42. The constructed bit 0x20 and the number bits are kept.
		return ((nTag & ~TAG_CLASS_MASK) | nTagClass);
	}

	/** Returns the tag class of a tag.
	 * <br>
	 * The input parameters can be of the forms:
	 * <dl>
	 * <dt>0x3x
	 * <dd>is <code>UNIVERSAL_TAG_CLASS</code>
	 * <dt>0x4x
	 * <dd>is <code>APPLICATION_TAG_CLASS</code>
	 * <dt>0x6x
	 * <dd>is <code>APPLICATION_TAG_CLASS</code>
	 * <dt>0x8x
	 * <dd>is <code>CONTEXT_TAG_CLASS</code>;
	 * <dt>0xax
	 * <dd>is <code>CONTEXT_TAG_CLASS</code>;
	 * <dt>0xcx
	 * <dd>is <code>PRIVATE_TAG_CLASS</code>
	 * <dt>0xex
	 * <dd>is <code>PRIVATE_TAG_CLASS</code>
	 * </dl>
	 * <p>
	 * @return is one of <code>UNIVERSAL_TAG_CLASS, APPLICATION_TAG_CLASS,
	 *         CONTEXT_TAG_CLASS, PRIVATE_TAG_CLASS</code>
	 * @see #changeTagClass
	 * @see #getTagNumber
	 * @see #TAG_PRIMITIVE
	 * @see #TAG_CONSTRUCTED
	 */
	public static int getTagClass(int nTag) {
		// Only bits 7-8 are kept, so the constructed bit does not affect the class. For example,
		// 0xA3 gives 0x80 (CONTEXT).
		return (nTag & TAG_CLASS_MASK);
	}

	/** Returns the tag number.
	 * <p>
	 * The tag number of any tag can be returned with no regard to the context.
	 * This is because the tag number is a value between 0 and 31 that is
	 * stored in the last 5 bits of the tag type octet.  Of this, tag numbers
	 * from 0 (zero) to 30 (thirty) are called <i>low form</i> and require just
	 * one byte, while larger tag numbers are called <i>high form</i> and
	 * require two (or more) bytes.
	 * <p>
	 * It is important to note however, that this method does <b>not</b> support
	 * <i>high form</i> tag numbers.  In these cases, the tag number will be
	 * stored in the specified positions as an integer 31 (thirty-one), and
	 * bytes 2-N will then be used to store the actual value.
	 *
	 * @return tag number (0 - 30, <b>not</b> high form).
	 * @see #getTagClass
	 */
	public static int getTagNumber(int nTag) {
		// The low 5 bits are kept, so the result is 0-31. A value of 31 marks the high-tag-number
		// form, and the real number is not in this int.
		return (nTag & TAG_NUMBER_MASK);
	}

	/** Returns the string representation of the tag.
	 * Currently always returns an empty string.
	 *
	 * @see #tagClassToString
	 * @see #makeTag
	 * @see #universalTagNumberToString
	 */
	public static String tagToString(int nTag) {
		return "";
	}

	/** Returns the string representation of a universal tag number.
	 * Currently always returns an empty string.
	 *
	 * @exception IllegalArgumentException if the tag is not universal.
	 */
	public static String universalTagNumberToString(int nTag)
			throws IllegalArgumentException {
		// A tag whose class bits are anything other than universal is rejected before the string
		// is looked up.
		if ((nTag & TAG_CLASS_MASK) != UNIVERSAL_TAG_CLASS) {
			throw new IllegalArgumentException("not universal tag");
		}
		return "";
	}

	/** Returns the tag class as a string.
	 * <p>
	 * Useful for debugging.
	 *
	 * @see #getTagNumber
	 * @see #universalTagNumberToString
	 * @see #getTagClass
	 */
	public static String tagClassToString(int nTagClass) {
		String sRes;
		// The argument is masked first, so a full tag can be passed as well as a bare class. For
		// example, 0xA1 prints "CONTEXT SPECIFIC". Every 2-bit class value matches a case, so the
		// default is never reached.
		switch (nTagClass & TAG_CLASS_MASK) {
		case UNIVERSAL_TAG_CLASS:
			sRes = "UNIVERSAL";
			break;
		case APPLICATION_TAG_CLASS:
			sRes = "APPLICATION";
			break;
		case CONTEXT_TAG_CLASS:
			sRes = "CONTEXT SPECIFIC";
			break;
		case PRIVATE_TAG_CLASS:
			sRes = "PRIVATE";
			break;
		default:
			sRes = "UNKNOWN";
			break;
		}
		return sRes;
	}

}
