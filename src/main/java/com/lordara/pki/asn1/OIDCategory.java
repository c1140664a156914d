/*
 * Integer codes for the kinds of object identifier a dictionary entry can carry; UNKNOWN is -1.
 */
package com.lordara.pki.asn1;

public interface OIDCategory
{
    static final int UNKNOWN = -1;
    static final int ATTRIBUTE = 0;
    static final int CIPHER = 1;
    static final int EXTENSION = 2;
    static final int MD = 3;
    static final int PUBLIC_KEY_ALGORITHM = 4;
    static final int MAC = 5;
    static final int SIGNATURE = 6;
}
