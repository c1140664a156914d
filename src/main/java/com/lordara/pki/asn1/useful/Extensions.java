/*
 * Keeps an ordered Vector of Extension objects and reads or writes them as a DER SEQUENCE OF. When
 * an ExtensionBuilder is supplied, decode hands each generically decoded entry to it so a more
 * specific object can replace it. Lookups compare OID strings, and the mutators raise the
 * inherited modified flag.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class Extensions extends ASN1Object
{
	private Vector extensions = new Vector (8);
	private ExtensionBuilder builder;
	
	public Extensions ()
	{
	}
	
	public Extensions (ExtensionBuilder builder)
	{
		this.builder = builder;
	}

	/**
	 * Returns the OID strings of extensions marked critical; duplicates added with forceAdd
	 * collapse into one entry.
	 */
	public Set getCriticalOIDs ()
	{
		HashSet retval = new HashSet ();
		
		Enumeration e = extensions.elements ();
		while (e.hasMoreElements ())
		{
			Extension extn = (Extension)e.nextElement ();
			
			if (extn.isCritical ())
			{
				retval.add (extn.getExtOID ());
			}
		}
		
		return retval;
	}
	
	public Set getNonCriticalOIDs ()
	{
		HashSet retval = new HashSet ();
		
		Enumeration e = extensions.elements ();
		while (e.hasMoreElements ())
		{
			Extension extn = (Extension)e.nextElement ();
			
			if (!extn.isCritical ())
			{
				retval.add (extn.getExtOID ());
			}
		}
		
		return retval;
	}

	/**
	 * Appends without checking for an existing entry with the same OID, unlike add.
	 */
	public void forceAdd (Extension ext)
	{
		modified = true;
		extensions.addElement (ext);
	}
	
	public void add (Extension ext)
	{
		modified = true;
		String oid = ext.getExtOID ();
		// Replaces the first extension with the same OID in place, so its position in the encoding
		// is kept.
		for (int i = 0; i < extensions.size (); i++)
		{
			Extension extn = (Extension)extensions.elementAt (i);
			if (oid.equals (extn.getExtOID ()))
			{
				extensions.setElementAt (ext, i);
				return;
			}
		}
		
		extensions.addElement (ext);
	}
	
	public void remove (String oid)
	{
		String id = oid;
		// A non-OID argument is treated as a name and resolved through OIDDictionary; an unknown
		// name returns without changing the list or marking it modified.
		if (!ASN1OID.isOID (id))
		{
			id = OIDDictionary.getOIDbyName (oid);
			if (id == null)
			{
				return;
			}
		}
		
 		for (int i = 0; i < extensions.size (); i++)
		{
			Extension extn = (Extension)extensions.elementAt (i);
			if (id.equals (extn.getExtOID ()))
			{
				extensions.removeElementAt (i);
				// Only the first match is removed, so a duplicate added by forceAdd remains.
				break;
			}
		}
 		
 		modified = true;
	}
	
	public void clear ()
	{
		extensions.removeAllElements ();
		modified = true;
	}
	
	public int size ()
	{
		return extensions.size ();
	}
	
	public Enumeration elements ()
	{
		return extensions.elements ();
	}
	
	public Extension elementAt (int i)
	{
		// Out-of-range indices give null instead of an exception.
		if (i < 0 || i >= extensions.size ())
		{
			return null;
		} 

		return (Extension)extensions.elementAt (i);
	}
	
	public Extension getExtension (ASN1OID oid)
	{
		Enumeration e = extensions.elements ();
	
		while (e.hasMoreElements ())
		{
			Extension extn = (Extension)e.nextElement ();
			if (oid.equals (extn.getExtOID ()))
			{
				return extn;
			}
		}
		
		return null;
	}
	
	public Extension getExtension (String oid)
	{
		return getExtension (new ASN1OID (oid));
	}
	
	public byte[] getExtensionValue (ASN1OID oid)
	{
		Extension extn = getExtension (oid);
		
		return extn != null ? extn.getExtValue () : null;
	}
	
	public byte[] getExtensionValue (String oid)
	{
		Extension extn = getExtension (oid);
		
		return extn != null ? extn.getExtValue () : null;
	}

	@Override
	public void decode (ASN1Decoder dec) throws ASN1Exception
	{		
		// Clearing first means decoding replaces the earlier contents rather than appending to
		// them.
		extensions.removeAllElements ();
		
		int seqEnd = dec.decodeSequenceOf ();
		while (!dec.endOf (seqEnd))
		{
			Extension ext = new Extension ();
			ext.decode (dec);
			if (builder != null)
			{
				ext = builder.build (ext);
			}
			
			extensions.addElement (ext);
		}
	}
	
	@Override
	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		int seqEnd = enc.encodeSequenceOf ();
		
		Enumeration e = extensions.elements ();
		while (e.hasMoreElements ())
		{
			Extension extn = (Extension)e.nextElement ();
			// Each entry is written from its own getEncoded bytes as a raw element.
			enc.encodeAny (extn.getEncoded ());
		}
		
		enc.endOf (seqEnd);
	}
}
