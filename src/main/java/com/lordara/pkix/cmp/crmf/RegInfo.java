package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

/**
 * <pre>
 * RegInfo ::= SEQUENCE {
 *   oid     <tt>OBJECT IDENTIFIER</tt>,
 *   value   <tt>ANY DEFINED BY oid</tt> }
 * </pre>
 * The value may be given as a PKIXRegInfo.
 */
public class RegInfo extends AttributeTypeAndValue
{
	/**
	 * Each constructor passes straight to AttributeTypeAndValue; this class adds no state of its
	 * own.
	 */
	public RegInfo ()
	{
		super ();
	}

	public RegInfo (ASN1OID type, PKIXRegInfo content)
	throws ASN1Exception
	{
		super (type, content);
	}

	public RegInfo (ASN1OID type, byte[] value)
	{
		super (type, value);
	}

	public RegInfo (ASN1OID type, String val)
	throws ASN1Exception
	{
		super (type, val);
	}
}
