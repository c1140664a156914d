package com.lordara.pki.asn1;

import java.io.InputStream;

/**
 * Implements DER decoding rule as defined in CCITT X.690.
 * <i> DER encoding rule is a subset of BER encoding rule.
 * </i>
 * The source can be either
 * <code>java.io.InputStream</code> or byte array. The following example
 * demonstrates how to use <code>DERDecoder</code>.
 * <pre>
 *  DERDecoder dd = new DERDecoder(yourByteArray);
 *  while(dd.hasNext()){
 *   System.out.println(dd.decodeInteger());
 *  }
 * </pre>
 * @see ASN1Exception
 * @see BaseBERDecoder
 * @see BERDecoder
 * @see DEREncoder
 */
public class DERDecoder extends BERDecoder
{
    /**
     * Constructs a DERDecoder based on byte array source.
     * This constructor invokes super class' corresponding constructor.
     */
    public DERDecoder(byte[] src)
    {
        // The whole array is decoded.
        this(src, 0, src.length);

    }

    /**
     * Constructs a DERDecoder based on byte array source.
     * This constructor invokes super class' corresponding constructor.
     */
    public DERDecoder(byte[] src, int offset, int length)
    {
        super(src, offset, length);
        // Indefinite length is refused for byte array sources; the stream constructor leaves this
        // flag as the superclass sets it.
        forbidIndef = true;
    }

    /**
     * Constructs a DERDecoder based on java.io.InputStream source.
     * This constructor invokes super class' corresponding constructor.
     */
    public DERDecoder(InputStream is)
    {
        super(is);
    }

    /**
     * Specifies whether indefinite length is allowed by this class.
     * It is forbidden by DER rule.
     *
     * @param indef Flag value of whether indefinite length is allowed.
     */
    public void allowIndefiniteLength(boolean indef)
    {
       // do nothing :)
    }

    /**
     * Checks that a boolean is encoded as a single 0x00 or 0xff octet.
     */
    public boolean decodeBoolean() throws ASN1Exception
    {
        decodeTagAndLength();
        checkTag(ASN1Tag.BOOLEAN);

        // A length of exactly 1 is required; any other length is rejected before getOctet reads.
        if (valueLength != 1)
        {
            throw new ASN1Exception("Illegal boolean encoding in DER");
        }

        int b = getOctet();
        // DER allows only 0x00 and 0xFF, while BER takes any non-zero octet as true.
        if (b != 0 && b != 0xff)
        {
            throw new ASN1Exception("Illegal boolean encoding in DER");
        }
        return (b == 0) ? false : true;
    }
}
