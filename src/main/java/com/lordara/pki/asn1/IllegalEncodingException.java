package com.lordara.pki.asn1;

/**
 * Defines an <tt>IllegalEncodingException</tt> to describe an illegal
 * encoding exception on various internal processes of this package.
 */
public class IllegalEncodingException
    extends Exception
{
    /**
     * Constructs an otherwise unspecified <tt>IllegalEncodingException</tt>
     *
     */
    public IllegalEncodingException()
    {
        super();
    }


    /**
     * Constructs an <tt>IllegalEncodingException</tt> with a detail message.
     *
     * @param msg the detail message.
     */
    public IllegalEncodingException(String msg)
    {
        super(msg);
    }
}
