package com.lordara.pki.asn1;

/**
 * Defines an <tt>IllegalCharactersException</tt> to describe an illegal
 * characters exception on various internal processes of this package.
 *
 *
 */
public class IllegalCharactersException
    extends ASN1Exception
{
    /**
     * Constructs an otherwise unspecified <tt>IllegalCharactersException</tt>.
     *
     * @param type character type name.
     * @param str illegal characters string.
     */
    public IllegalCharactersException(String type, String str)
    {
        // The message quotes the offending string and names the character type.
        super("'" + str + "' contains illegal " + type + " characters");
    }
}
