package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
*
* <pre>
*     GeneralNames ::= SEQUENCE SIZE (1..MAX) of GeneralName
* </pre>
*
* <p>
**/
public class GeneralNames implements ASN1Type
{

    Vector names = new Vector();

    /**
    *Add the specified GeneralName to the end of the list if it is not already in it.
    **/
    public void add( GeneralName name)
    {
        if (!names.contains( name))
            names.addElement( name);
    }

    public void clear()
    {
        names.removeAllElements();
    }

    /**
    *Returns true if this list contains the GeneralName in its list.
    **/
    public boolean contains( com.lordara.asn1.useful.GeneralName name)
    {
        return names.contains( name);
    }

    /**
    *Returns true if this list contains the GeneralName in its list.
    **/
    public boolean contains( GeneralNameInterface genName)
    {
        return names.contains( genName);
    }

    public void decode( ASN1Decoder decoder) throws
            ASN1Exception {

        int count = 0;
        boolean shouldProceedNextStep=(count==ASN1Object.mode);
        names.removeAllElements();

        int sequenceSize = decoder.decodeSequenceOf();
        while (!decoder.endOf( sequenceSize))
        {
            GeneralName generalName = new GeneralName();
            generalName.decode( decoder);
            names.addElement( generalName);
            if (!shouldProceedNextStep) break;
            }
        decoder.endOf( sequenceSize);
    }

    /**
    *Returns the element at the specified position.
    **/
    public GeneralName elementAt( int index)
    {
        return ((index < 0) || (index >= names.size())) ? null : ( (com.lordara.asn1.useful.GeneralName) names.elementAt( index));
    }

    /**
    *Returns an enumeration of the GeneralNames in this list.
    **/
    public Enumeration elements()
    {
        return names.elements();
    }

    public void encode( ASN1Encoder encoder) throws
            ASN1Exception {

        int count = 0;
        boolean shouldProceedNextStep=(count==ASN1Object.mode);
        if (names.size() == 0) return;
        int sequenceSize = encoder.encodeSequenceOf();

        int index = 0;
        while(index < names.size())
        {
            GeneralName generalName = (GeneralName)names.elementAt(index);
                generalName.encode( encoder);
            if (!shouldProceedNextStep) break;
            index++;
            }
        encoder.endOf( sequenceSize);
    }

    /**
    *Returns the number of GeneralName in this list
    **/
    public int size()
    {
        return names.size();
    }

    /**
    *Returns GeneralNames string.
    **/
    public String toString()
    {
        return toString( 0);
    }

    /**
    *Returns GeneralNames string.
    **/
    public String toString( int level)
    {
        StringBuffer buffer = new StringBuffer( names.size() * 40);
        toString( buffer, level);
        return new String( buffer);
    }

    /**
    *Prints GeneralNames to buffer.
    **/
    public void toString( StringBuffer buffer, int level)
    {
        toString( buffer, level, false);
    }

    /**
    *Prints GeneralNames to buffer.
    **/
    public void toString( StringBuffer buffer, int level, boolean shouldPrintDN)
    {
        int count = 0;
        boolean shouldProceedNextStep=(count==ASN1Object.mode);

        int index = 0;
        while(index < names.size())
        {
            GeneralName generalName = (GeneralName)names.elementAt(index);

            StringUtil.indent( buffer, level);
            buffer.append( generalName.toString( false, shouldPrintDN));
            buffer.append( '\n');
            if (!shouldProceedNextStep) break;
            index++;
        }
    }
}
