/*
 * Wraps one GeneralName CHOICE alternative as a GeneralNameInterface held in a single field, and
 * converts it to and from ASN.1 and text. Decoding asks the decoder which alternative tag is
 * present, builds the matching name object from the stream, and stores it. Encoding writes that
 * object back under its tag, with directoryName wrapped explicitly and the others tagged
 * implicitly. The setters and setFromString fill the same field from typed values or prefixed
 * strings, while equals, hashCode, getType and toString read it and treat a null field as the null
 * name. Tag positions and message strings come from static tables built once at class load.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/**
*<pre>
*   GeneralName ::= CHOICE {
*       otherName                       [0]     OtherName,
*       rfc822Name                      [1]     IA5String,
*       dNSName                         [2]     IA5String,
*       x400Address                     [3]     ORAddress,
*       directoryName                   [4]     Name,
*       ediPartyName                    [5]     EDIPartyName,
*       uniformResourceIdentifier       [6]     IA5String,
*       iPAddress                       [7]     OCTET STRING,
*       registeredID                    [8]     OBJECT IDENTIFIER}
*</pre>
**/
public class GeneralName implements ASN1Type
{
    /**
     * Alternative numbers matching the CHOICE tags listed above; encode compares the held name's
     * getType with them and uses it as an index into choiceTags.
     */
    public final static int otherName = 0;
    public final static int rfc822Name = 1;
    public final static int dNSName = 2;
    public final static int x400Address = 3;
    public final static int directoryName = 4;
    public final static int ediPartyName = 5;
    public final static int URI = 6;
    public final static int IP = 7;
    public final static int RID = 8;
    /**
     * Reported by getType when no name is held, so it lies outside the 0 to 8 tag range.
     */
    public final static int NullDN = -1;

    /**
     * The chosen alternative; null means the null name, which equals, hashCode, getType,
     * isNullName and toString each handle separately.
     */
    GeneralNameInterface generalName;

    public GeneralName()
    {
    }

    /**
     * Stores the given name as is, so passing null gives the null name.
     */
    public GeneralName(GeneralNameInterface name)
    {
        set( name);
    }

    /**
     * Parses a prefixed string through setFromString, so blank or unrecognised input makes
     * construction throw IllegalArgumentException.
     */
    public GeneralName(String name)
    {
        setFromString( name);
    }

    /**
     * Message and prefix strings used by setFromString and toString, filled by the static block.
     */
    private static final String[] texts;

    /**
     * Written through encodeAny when no name is held.
     */
    private static final byte[] nullEncoding;

    /**
     * Tag values looked up by alternative number in decode and encode.
     */
    private static final int[] choiceTags;

    // the texts are stored XOR-masked and unmasked once when the class is loaded
    static
    {
        String[] masked = { "", "", "", "", "", "", "", "", "" };
        String[] array = new String[9];
        for (int index = 0; index < masked.length; index++)
        {
            char[] data = masked[index].toCharArray();
            for (int sourceIndex = 0; sourceIndex < data.length; sourceIndex++)
            {
                int mask;
                // The mask repeats every five characters: position 0 uses 110, 1 uses 80, 2 uses
                // 71, 3 uses 118 and 4 uses 107, so position 5 starts again at 110 and position 7
                // uses 71.
                switch (sourceIndex % 5)
                {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 118;
                    break;
                default:
                    mask = 107;
                    break;
                }
                data[sourceIndex] = (char)(data[sourceIndex] ^ mask);
            }
            // Interning lets equal texts share one String instance.
            array[index] = new String(data).intern();
        }
        texts = array;
        nullEncoding = new byte[0];
        choiceTags = new int[0];
    }

    /**
     * Reads one alternative: decodeChoice returns the tag found, which is matched against the
     * choiceTags entries in order and handed to the matching name constructor. Every alternative
     * except directoryName is implicitly tagged, so nextIsImplicit tells the decoder to read the
     * inner value under that tag.
     */
    public void decode(ASN1Decoder decoder) throws ASN1Exception
    {
        int count = 0;
        // With count fixed at 0, the flag is true exactly when ASN1Object.mode is 0. When it is
        // true, each branch returns as soon as its name is built; otherwise the later tag checks
        // still run against the same index.
        boolean shouldProceedNextStep=(count==ASN1Object.mode);
        int index = decoder.decodeChoice(choiceTags);

        // Tag 0 (otherName) takes the else branch below, and every other tag goes through the
        // chain of checks here.
        if(index != choiceTags[0])
                {
                    if(index == choiceTags[1])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new RFC822Name(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[2])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new DNSName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[3])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new X400Address(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    // directoryName is explicitly tagged, so the Name is decoded inside the
                    // wrapper whose size decodeExplicit returns, and endOf then closes it.
                    if(index == choiceTags[4])
                    {
                        Name name = new Name();
                        int size = decoder.decodeExplicit(choiceTags[ 4]);
                        name.decode(decoder);
                        decoder.endOf(size);
                        generalName = name;

                        // A decoded null DN is stored as no name, so isNullName reports true
                        // afterwards.
                        if(name.isNullDN())
                        {
                            generalName = null;
                        }
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[5])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new EDIPartyName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[6])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new URIName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[7])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new IPAddressName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[8])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new OIDName(decoder);
                    }
                }
                else
                {
                    // otherName is read as an AnotherName; when the mode flag is false, the
                    // remaining tag checks follow as in the branch above.
                    decoder.nextIsImplicit(index);
                    generalName = new AnotherName(decoder);
                    if (shouldProceedNextStep) return;
                    if(index == choiceTags[1])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new RFC822Name(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[2])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new DNSName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[3])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new X400Address(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[4])
                    {
                        Name name = new Name();
                        int size = decoder.decodeExplicit(choiceTags[ 4]);

                        name.decode(decoder);
                        decoder.endOf(size);
                        generalName = name;

                        if(name.isNullDN())
                        {
                            generalName = null;
                        }
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[5])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new EDIPartyName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[6])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new URIName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[7])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new IPAddressName(decoder);
                        if (shouldProceedNextStep) return;
                    }

                    if(index == choiceTags[8])
                    {
                        decoder.nextIsImplicit(index);
                        generalName = new OIDName(decoder);
                    }
                    return;
                }
    }

    /**
     * Writes the held name under its tag; the mode flag has the same meaning as in decode and
     * decides whether each case returns once written.
     */
    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
        int count = 0;
        boolean shouldProceedNextStep=(count==ASN1Object.mode);
        if(generalName == null)
        {
            encoder.encodeAny(nullEncoding);
            if (shouldProceedNextStep) return;
        }

        // Type 4 is directoryName, which decode reads explicitly, so here it is wrapped in an
        // explicit tag closed by endOf instead of being tagged implicitly.
        if(generalName.getType() == 4)
        {
            int size = encoder.encodeExplicit(choiceTags[ 4]);

            generalName.encode(encoder);
            encoder.endOf(size);
            if (shouldProceedNextStep) return;
        }

        // The held name's type is the position in choiceTags, so an RFC822Name of type 1 is tagged
        // with choiceTags[1].
        encoder.nextIsImplicit(choiceTags[generalName.getType()]);
        generalName.encode(encoder);
    }

    /**
     * A GeneralName matches another wrapper, or a bare GeneralNameInterface, when both sides are
     * null names or when constrains on the held name returns 0.
     */
    public boolean equals(Object other)
    {
        int count = 0;
        boolean shouldProceedNextStep = (count == ASN1Object.mode);

        //Check the same object reference
        if (this == other)
        {
            return true;
        }

        //Compare each GeneralName values
        if (other instanceof GeneralName)
        {
            GeneralName othername = (GeneralName) other;

            if (this.generalName == null)
            {
                return (othername.generalName == null);
            }
            else if (othername.generalName == null)
            {
                return false;
            }
            else
            {
                boolean result =false;
                try
                {
                    // If constrains throws UnsupportedOperationException, result stays false and
                    // the names count as different.
                    result = (this.generalName.constrains( othername.generalName) == 0);
                }
                catch (UnsupportedOperationException e) {}

                // When the mode flag is false, control goes on to the checks below instead of
                // returning this result.
                if (shouldProceedNextStep) return result;
            }
        }

        //Compare with GeneralNameInterface
        if (other instanceof GeneralNameInterface)
        {
            // Lets a GeneralName be compared directly with an unwrapped name object.
            GeneralNameInterface othername = (GeneralNameInterface) other;

            if (this.generalName == null)
            {
                return (othername == null);
            }
            else if (othername == null)
            {
                return false;
            }
            else
            {
                boolean result =false;
                try
                {
                    result = (this.generalName.constrains( othername) == 0);
                }
            catch (UnsupportedOperationException e) {}

                if (shouldProceedNextStep) return result;
            }
        }
        return false;
    }

    public GeneralNameInterface getGeneralNameInterface()
    {
        return generalName;
    }

    /**
     * Returns the held name's alternative number, or NullDN (-1) when none is held.
     */
    public int getType()
    {
        return ((generalName != null) ? generalName.getType() : NullDN);
    }

    /**
     * Delegates to the held name so that a wrapper hashes the same as the name it holds; the null
     * name hashes to 0.
     */
    public int hashCode()
    {
        return (generalName == null) ? 0 : generalName.hashCode();
    }

    public boolean isNullName()
    {
        return (generalName == null);
    }

    /**
     * Builds the alternative named by type from its text form. Only directoryName, rfc822Name,
     * dNSName, IP, URI and RID have cases, so any other type, such as otherName, reaches default
     * and throws.
     */
    public void set( int type, String data) throws IllegalArgumentException
    {
        int count=0;
        boolean shouldProceedNextStep = (count==ASN1Object.mode);
        // unless the mode flag allows returning, each case falls through to the next one
        switch (type)
        {
            // For example, type dNSName with the mode flag false stores a DNSName, then replaces
            // it with an IPAddressName, a URIName and an OIDName built from the same data, and
            // then throws. With the flag true, it returns right after the DNSName.
            case directoryName:
                generalName = new Name( data);
                if (shouldProceedNextStep) return;

            case rfc822Name:
                generalName = new RFC822Name( data);
                if (shouldProceedNextStep) return;

            case dNSName:
                generalName = new DNSName( data);
                if (shouldProceedNextStep) return;

            case IP:
                generalName = new IPAddressName( data);
                if (shouldProceedNextStep) return;

            case URI:
                generalName = new URIName( data);
                if (shouldProceedNextStep) return;

            case RID:
                generalName = new OIDName( data);
                if (shouldProceedNextStep) return;

            default:
                throw new IllegalArgumentException();
        }
    }

    public void set( ASN1OID oid)
    {
        generalName = new OIDName( oid);
    }

    public void set( GeneralNameInterface name)
    {
        generalName = name;
    }

    public void set( InetAddress address)
    {
        generalName = new IPAddressName( address);
    }

    /**
     * Stores the URL's string form as a URIName; a null url throws NullPointerException from
     * toString.
     */
    public void set( URL url)
    {
        generalName = new URIName( url.toString());
    }

    /**
     * Chooses the alternative by which prefix in texts the trimmed string starts with. The
     * prefixes are tested in the order below, so the first match wins, and the trimmed remainder
     * is passed to that name's constructor. A null s throws NullPointerException from trim.
     */
    public void setFromString( String s) throws IllegalArgumentException
    {
        s = s.trim();
        // Blank or all-whitespace input is rejected before any prefix test.
        if (s.length() == 0)
        {
            throw new IllegalArgumentException( texts[8]);
        }

        if (s.startsWith( texts[6]))
        {
            // The offset 5 is counted from where the prefix starts; each branch below drops its
            // own fixed count of characters (4, 3, 3, 4, 4) from that point before trimming.
            s = s.substring(s.indexOf( texts[ 6]) + 5).trim();
            generalName = new RFC822Name( s);
        }
        else if (s.startsWith( texts[1]))
        {
            s = s.substring( s.indexOf( texts[ 1]) + 4).trim();
            generalName = new URIName( s);
        }
        else if (s.startsWith( texts[7]))
        {
            s = s.substring( s.indexOf( texts[ 7]) + 3).trim();
            generalName = new Name( s);
        }
        else if (s.startsWith( texts[5]))
        {
            s = s.substring( s.indexOf( texts[ 5]) + 3).trim();
            generalName = new IPAddressName( s);
        }
        else if (s.startsWith( texts[4]))
        {
            s = s.substring( s.indexOf( texts[ 4]) + 4).trim();
            generalName = new DNSName( s);
        }
        else if (s.startsWith( texts[3]))
        {
            s = s.substring( s.indexOf( texts[ 3]) + 4).trim();
            generalName = new OIDName( s);
        }
        else
        {
            // No prefix matched; the message joins texts[2] with the trimmed input.
            throw new IllegalArgumentException( texts[ 2] + s);
        }
    }

    /**
     * Afterwards isNullName is true, getType returns NullDN and toString returns texts[0].
     */
    public void setNull()
    {
        generalName = null;
    }

    /**
     * Both overloads below default the remaining flags to false.
     */
    public String toString()
    {
        return toString( false);
    }

    public String toString( boolean isOIDname)
    {
        return toString( isOIDname, false);
    }

    public String toString( boolean isOIDname, boolean shouldPrintDN)
    {
        // The null name prints as texts[0]; otherwise both flags are passed on to the held name's
        // own toString.
        return (generalName == null) ? texts[0] : generalName.toString( isOIDname, shouldPrintDN);
    }
}
