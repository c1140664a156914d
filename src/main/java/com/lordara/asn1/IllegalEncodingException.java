package com.lordara.asn1;

/**
 * An <code>IllegalEncodingException</code> signals an illegal encoding.
 */

public
class IllegalEncodingException extends Exception
{

    /**
     * Constructs a new
     * <code>IllegalEncodingException</code>.
     */

    public IllegalEncodingException()
    {
        super();
    }


    /**
     * Constructs a new
     * <code>IllegalEncodingException</code> 
     * with a detail message. The message can later be retrieved
     * by the <code>getMessage</code> method of 
     * <code>java.lang.Throwable</code> class.
     *
     * @param	detailMessage	The detail message.
     */

    public IllegalEncodingException(String detailMessage)
    {
        super(detailMessage);
    }
}
