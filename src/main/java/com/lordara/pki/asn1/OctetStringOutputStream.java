/*
 * Collects written bytes and encodes them through an ASN1Encoder as one OCTET STRING. In BER mode,
 * prepareEncode opens an indefinite-length constructed wrapper under the given tag, and each full
 * 1024-byte buffer is emitted as its own segment. Otherwise the buffer grows and the whole content
 * is encoded once in finalizeEncode. Calls must run in the order prepareEncode, writes,
 * finalizeEncode.
 */
package com.lordara.pki.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class OctetStringOutputStream
    extends OutputStream
{
    private int id;
    private ASN1Encoder enc;
    private boolean isBER;
    private int tag;
    private byte[] buffer;
    private int bufferPointer;

    public OctetStringOutputStream(ASN1Encoder enc, int tag)
    {
        this.enc = enc;
        this.isBER = (enc instanceof BEREncoder);
        this.tag = tag;
        this.buffer = new byte[1024];
        this.bufferPointer = 0;
    }

    public OctetStringOutputStream(ASN1Encoder enc, boolean isBER, int tag)
    {
        this.enc = enc;
        this.isBER = (enc instanceof BEREncoder);
        // BER segmentation needs both a BEREncoder and the caller's flag.
        this.isBER = this.isBER && isBER;
        this.tag = tag;
        this.buffer = new byte[1024];
        this.bufferPointer = 0;
    }

    public void prepareEncode()
        throws ASN1Exception
    {
        if (isBER)
        {
            enc.nextIsImplicit(tag);
            id = enc.encodeSequence(true);
        }
    }

    public void write(int i)
        throws IOException
    {
        if (buffer.length <= bufferPointer)
            update();

        buffer[bufferPointer++] = (byte)(i & 0xff);
    }

    public void write(byte[] bytes)
        throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int len)
        throws IOException
    {
        int i = offset;
        for (i = offset; i < offset + len; i++)
            write(bytes[i] & 0xff);
    }

    private void update()
        throws IOException
    {
        try
        {
            if (isBER)
            {
                enc.encodeOctetString(
                    buffer, 0, bufferPointer);
                bufferPointer = 0;
            }
            else
            {
                // In DER mode the buffer grows by 1024 bytes each time it fills, so writing 2500
                // bytes grows it from 1024 to 2048 and then to 3072.
                byte[] newBuffer = new byte[buffer.length + 1024];
                System.arraycopy(
                    buffer, 0, newBuffer, 0, buffer.length);
                buffer = newBuffer;
            }
        }
        catch(Exception e)
        {
            throw new IOException(e.toString());
        }
    }

    public void finalizeEncode()
        throws ASN1Exception
    {
        if (isBER)
        {
            try
            {
                // Flushes the last partial buffer as a final segment before the wrapper is closed;
                // if nothing was written, this emits one empty segment.
                update();
            }
            catch(Exception e)
            {
                throw new ASN1Exception(e.toString());
            }
            enc.endOf(id);
        }
        else
        {
            // A non-default tag is applied as an implicit tag on the single primitive string.
            if (tag != ASN1Tag.OCTETSTRING)
                enc.nextIsImplicit(tag);
            enc.encodeOctetString(buffer, 0, bufferPointer);
        }
    }
}
