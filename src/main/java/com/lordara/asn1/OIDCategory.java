package com.lordara.asn1;

/**
 * This interface provides category values of OID for the use of
 * <code>getCategorybyOID</code> method
 * of <code>OIDDictionary</code>.
 *
 * Current categories are attribute, cipher, extension, message digests,
 * public key algorithm, MAC algorithms, and signature algorithms.
 *
 * The category values defined  in this interface are the following:
 * <pre>
 * ATTRIBUTE		0
 * CIPHER		1
 * EXTENSION		2
 * MD			3	// for message digests
 * PUBLIC_KEY_ALGORITHM	4
 * MAC			5 	// for MAC algorithms
 * SIGNATURE		6	// for signature algorithms
 * </pre>
 *
 * @see OIDDictionary
 */

public
interface OIDCategory
{

    /** attribute */
    public static final int ATTRIBUTE = 0;

    /** cipher */
    public static final int CIPHER = 1;

    /** extension */
    public static final int EXTENSION = 2;

    /** message digests */
    public static final int MD = 3;

    /** public key algorithm */
    public static final int PUBLIC_KEY_ALGORITHM = 4;

    /** MAC algorithm */
    public static final int MAC = 5;

    /** Signature algorithm */
    public static final int SIGNATURE = 6;

    /** Unknown */
    public static final int UNKNOWN = -1;

}
