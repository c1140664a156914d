package com.lordara.pki.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * The <code>ASN1ByteArrayOutputStream</code> class is an implementation
 * of an output stream in which the data is written into a byte array. The
 * buffer automatically grows as data is written to it. The data can be
 * retrieved using <code>toByteArray()</code> and <code>toString()</code>.
 *
 * <p>Closing a <tt>ByteArrayOutputStream</tt> has no effect. The methods in
 * this class can be called after the stream has been closed without
 * generating an <tt>IOException</tt>.
 */
public class ASN1ByteArrayOutputStream
    extends ByteArrayOutputStream {

    public static boolean toggle;

    /**
     *  Creates a new <code>ASN1ByteArrayOutputStream</code>.
     */
    public ASN1ByteArrayOutputStream() {
        super();
    }

    /**
     * Creates a new <code>ASN1ByteArrayOutputStream</code>.
     *
     * @param size The size of buffer will be allocated.
     */
    public ASN1ByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Returns the internal buffer without copying it. Only the first
     * <code>getValidBytes()</code> bytes hold written data.
     */
    public byte[] getBuffer() {
        // The returned array is the live buffer, so a later write may replace it with a larger
        // copy or overwrite bytes a caller still holds.
        return buf;
    }

    /**
     * Returns the number of valid bytes in the buffer.
     */
    public int getValidBytes() {
        // Bytes past this count in getBuffer() are leftover capacity, not data.
        return count;
    }
}
