/*
 * Presents the content of an OCTET STRING read through an ASN1Decoder as an InputStream, whether
 * it was encoded as one primitive string or as a constructed run of segments. prepareDecode must
 * be called first: it inspects the next tag and opens a constructed wrapper if there is one. Reads
 * then pull one segment at a time into an internal buffer, and finalizeDecode consumes any
 * segments left unread so that the decoder ends up past the whole value.
 */
package com.lordara.pki.asn1;

import java.io.IOException;
import java.io.InputStream;

public class OctetStringInputStream
    extends InputStream
{
    private int id;
    private boolean readEnd;
    private ASN1Decoder dec;
    private boolean isBER;
    private int tag;

    private int bufferPointer;
    private byte[] buffer;

    public OctetStringInputStream(ASN1Decoder dec, int tag)
    {
        this.dec = dec;
        this.isBER = (dec instanceof BERDecoder);
        this.tag = tag;
        this.bufferPointer = 0;
        this.buffer = null;
    }

    public void prepareDecode()
        throws ASN1Exception
    {
        // Bit 0x20 of the peeked tag marks the constructed form, whose decodeSequence handle is
        // kept in id for later endOf checks; id -1 marks the primitive form.
        if ((dec.peekNextTag() & 0x20) != 0) // constructed
        {
            dec.nextIsImplicit(tag);
            id = dec.decodeSequence();
        }
        else
        {
            // A primitive string under its universal tag needs no implicit tag override.
            if (tag != ASN1Tag.OCTETSTRING)
                dec.nextIsImplicit(tag);
            id = -1;
        }

        this.readEnd = false;
        this.buffer = null;
        this.bufferPointer = 0;
    }

    public int read()
        throws IOException
    {
        int value = -1;

        if (buffer == null || buffer.length <= bufferPointer)
        {
            if (!update())
                return -1;
        }

        value = (int)(buffer[bufferPointer++] & 0xff);

        return value;
    }

    public int read(byte[] bytes)
        throws IOException
    {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int offset, int len)
        throws IOException
    {
        int i = offset;
        int c = -1;
        for (i = offset; i < offset + len; i++)
        {
            c = read();
            bytes[i] = (byte)(c & 0xff);
            if (c < 0)
            {
                // Returns the number of bytes copied before the end of the stream, or -1 if no
                // byte was copied.
                len = (i == offset)?-1:i - offset;
                break;
            }
        }

        return len;
    }

    private boolean update()
        throws IOException
    {
        try
        {
            if (readEnd)
                return false;

            // The primitive form is read with a single decodeOctetString call, after which the
            // stream is at its end.
            if (id < 0)
            {
                buffer = dec.decodeOctetString();
                bufferPointer = 0;
                if (buffer == null || buffer.length == 0)
                {
                    readEnd = true;
                    return false;
                }
                readEnd = true;
            }
            else
            {
                if (!dec.endOf(id))
                {
                    buffer = dec.decodeOctetString();
                    bufferPointer = 0;
                    // An empty segment is skipped and reading goes on with the next segment.
                    if (buffer == null || buffer.length == 0)
                        return update();
                }
                else
                {
                    readEnd = true;
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.toString());
        }

        return true;
    }

    public void finalizeDecode()
        throws ASN1Exception
    {
        // There is nothing to drain for the primitive form, or once the end of the segments has
        // been reached.
        if (id < 0 || readEnd)
            return;

        while (!dec.endOf(id))
            buffer = dec.decodeOctetString();
    }

    public long skip(long n)
        throws IOException
    {
        for (long i = 0; i < n; i++)
        {
            if (read() < 0)
            {
                n = i;
                break;
            }
        }

        return n;
    }

    /**
     * Counts only what is left in the current segment; the first call may decode a segment so that
     * there is one.
     */
    public int available()
        throws IOException
    {
        if (buffer == null)
            if (!update())
                 return 0;

        return (buffer.length - bufferPointer);
    }
}
