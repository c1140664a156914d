/*
 * Carries the publication control, which holds an action flag and an optional list of
 * SinglePubInfo entries. Any add call forces the action to PLZ_PUBLISH. clear empties the list but
 * keeps the action. encode writes the list only when the action is nonzero and the list has
 * entries. decode empties the list when the optional SEQUENCE is missing and otherwise appends
 * each decoded entry.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <pre>
 * cmp v2 controls<br>
 * PKIPublicationInfo ::= SEQUENCE {
 *   action     INTEGER {
 *                dontPublish (0),
 *                pleasePublish (1) },
 *   pubinfos   SEQUENCE OF SinglePubInfo OPTIONAL }
 * </pre>
 *
 */
public class PKIPublicationInfo
	extends ASN1Object
	implements PKIXControl
{
	public final static int DONT_PUBLISH = 0;
	public final static int PLZ_PUBLISH = 1;

	private int action = DONT_PUBLISH;
	private Vector pinfos = new Vector (4);

	public PKIPublicationInfo ()
	{
	}

	public PKIPublicationInfo (byte[] encoded)
	throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder (encoded);
		decode (dec);
		this.encoded = (byte[])encoded.clone ();
		this.modified = false;
	}

	public void setAction (int act)
	{
		modified = true;
		action = act;
	}

	public int getAction ()
	{
		return action;
	}

	public void clear ()
	{
		// Does not reset action.
		modified = true;
		pinfos.removeAllElements ();
	}

	public int size ()
	{
		return pinfos.size ();
	}

	public Enumeration elements ()
	{
		return pinfos.elements ();
	}

	public SinglePubInfo getPubInfo (int i)
	{
		// Out-of-range indices yield null instead of throwing; with two entries, i = 2 gives null.
		return (i<0 || i>pinfos.size ()-1) ? null : (SinglePubInfo)pinfos.elementAt (i);
	}

	public void add (SinglePubInfo spi)
	{
		modified = true;
		action = PLZ_PUBLISH;
		pinfos.addElement (spi);
	}

	public void add (int method)
	{
		modified = true;
		action = PLZ_PUBLISH; // If SinglePubInfo is set, action must be PLZ_PUBLISH
		pinfos.addElement (new SinglePubInfo (method));
	}

	public void add (int method, String uri)
	{
		modified = true;
		action = PLZ_PUBLISH;
		pinfos.addElement (new SinglePubInfo (method, uri));
	}

	public void encode (ASN1Encoder enc)
	throws ASN1Exception
	{
		int id = enc.encodeSequence ();

		enc.encodeInteger (action);
		// With DONT_PUBLISH, or after clear has emptied the list, the optional SEQUENCE OF is
		// omitted entirely.
		if (action != 0 && pinfos.size () > 0) {
			int sub = enc.encodeSequenceOf ();
			for (int i = 0; i < pinfos.size (); i ++) {
				SinglePubInfo spi = (SinglePubInfo)pinfos.elementAt (i);
				// Each entry is encoded by its own getEncoded and inserted as raw bytes.
				enc.encodeAny (spi.getEncoded ());
			}
			enc.endOf (sub);
		}

		enc.endOf (id);
	}

	public void decode (ASN1Decoder dec)
	throws ASN1Exception
	{
		int id = dec.decodeSequence ();

		action = dec.decodeIntegerAsInt ();
		// 16 is the universal SEQUENCE tag number; when nextIsOptional reports it true, the list
		// is emptied and no pubinfos are read.
		if (dec.nextIsOptional (16)) {
			pinfos.removeAllElements ();
		} else {
			int sub = dec.decodeSequenceOf ();
			// endOf returns true once the SEQUENCE OF content is used up, ending the loop.
			while (!dec.endOf (sub)) {
				SinglePubInfo spi = new SinglePubInfo ();
				spi.decode (dec);
				pinfos.addElement (spi);
			}
		}

		dec.endOf (id);
	}
}
