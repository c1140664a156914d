/*
 * Keeps a list of registration-info entries, each pairing an OID with a value. Storage and adding
 * are left to AttributeTypeAndValueList. The getters pass an ASN1OID or a String to
 * getAttributeTypeAndValue and return its byte array.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

public class RegInfos extends AttributeTypeAndValueList
{
	public RegInfos ()
	{
		super ();
	}

	public void add (ASN1OID oid, PKIXRegInfo ctl)
	throws ASN1Exception
	{
		super.add (oid, ctl);
	}

	public void add (Control ctl)
	{
		super.add (ctl);
	}

	public byte[] getRegInfoValue (ASN1OID oid)
	{
		return getAttributeTypeAndValue (oid);
	}

	public byte[] getRegInfoValue (String oid)
	{
		return getAttributeTypeAndValue (oid);
	}
}
