/*
 * Holds an ordered list of InfoTypeAndValue entries and encodes it as a SEQUENCE OF, writing each
 * entry as its own encoded bytes. The add overloads wrap their arguments in new entries at the end
 * of the list. exist and getInfoValue search by type string, while the index accessors and
 * elements read entries by position. decode clears the list before filling it, so decoding into an
 * instance replaces its entries rather than appending to them.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pkix.cmp.info.InfoTypeAndValueContent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralMsgContent is defined as follows
 *
 * GenMsgContent ::= SEQUENCE (SIZE(1..MAX)) OF InfoTypeAndValue
 *
 */

public class GeneralMessage implements ASN1Type {


	public static final ASN1OID CA_PROT_ENC_CERT
		= new ASN1OID("1.3.6.1.5.5.7.4.1");
	public static final ASN1OID SIGN_KEY_PAIR_TYPES
		= new ASN1OID("1.3.6.1.5.5.7.4.2");
	public static final ASN1OID ENC_KEY_PAIR_TYPES
		= new ASN1OID("1.3.6.1.5.5.7.4.3");
	public static final ASN1OID PREFERRED_SYMM_ALG
		= new ASN1OID("1.3.6.1.5.5.7.4.4");
	public static final ASN1OID CA_KEY_UPDATE_INFO
		= new ASN1OID("1.3.6.1.5.5.7.4.5");
	public static final ASN1OID CURRENT_CRL
		= new ASN1OID("1.3.6.1.5.5.7.4.6");
	public static final ASN1OID UNSUPPORTED_OIDS
		= new ASN1OID("1.3.6.1.5.5.7.4.7");
	public static final ASN1OID KEY_PAIR_PARAM_REQ
		= new ASN1OID("1.3.6.1.5.5.7.4.10");
	public static final ASN1OID KEY_PAIR_PARAM_REP
		= new ASN1OID("1.3.6.1.5.5.7.4.11");
	public static final ASN1OID REV_PASSPHRASE
		= new ASN1OID("1.3.6.1.5.5.7.4.12");
	public static final ASN1OID IMPLICIT_CONFIRM
		= new ASN1OID("1.3.6.1.5.5.7.4.13");
	public static final ASN1OID CONFIRM_WAIT_TIME
		= new ASN1OID("1.3.6.1.5.5.7.4.14");
	public static final ASN1OID ORIG_PKI_MESSAGE
		= new ASN1OID("1.3.6.1.5.5.7.4.15");
	public static final ASN1OID SUPP_LANG_TAGS
		= new ASN1OID("1.3.6.1.5.5.7.4.16");


		/**
		 * Entries are kept in insertion order, and several entries may share a type; the lookup
		 * methods stop at the first match.
		 */
		private Vector msgs = new Vector();

	public  GeneralMessage() {
	}

	/**
	 * Treats the string as an OID and adds an entry with no value, which is then encoded as
	 * infoType alone.
	 */
	public void
	add(String msg)
	{
		msgs.addElement(new InfoTypeAndValue(msg));
	}

	public void
	add(ASN1OID type)
	{
		msgs.addElement(new InfoTypeAndValue(type));
	}

	public void
	add(InfoTypeAndValueContent iandvc)
	{
		msgs.addElement(new InfoTypeAndValue(iandvc));
	}

	public void
	add(String type, byte[] value)
	{
		msgs.addElement(new InfoTypeAndValue(new ASN1OID(type), value));
	}

	public void
	add(ASN1OID type, byte[] value)
	{
		msgs.addElement(new InfoTypeAndValue(type, value));
	}

	public void
	add(ASN1OID type, String value)
		throws ASN1Exception
	{
		msgs.addElement(new InfoTypeAndValue(type, value));
	}

	public boolean
	exist(String type)
	{
		// Parsing the argument into an ASN1OID and reading it back means both sides of the
		// comparison come from ASN1OID.get.
		ASN1OID typeid = new ASN1OID(type);
		String typestr = typeid.get();
		boolean ret = false;

		for(Enumeration e = msgs.elements();
			e.hasMoreElements();) {
			InfoTypeAndValue itav = (InfoTypeAndValue) e.nextElement();
			if(typestr.equals(itav.getType())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public byte[]
	getInfoValue(String type)
	{
		ASN1OID typeid = new ASN1OID(type);
		String typestr = typeid.get();
		// This stays null when no entry has the type, and also when the first matching entry has
		// no value, so the result alone cannot tell those cases apart; use exist for that.
		byte[] ret = (byte[]) null;

		for(Enumeration e = msgs.elements();
			e.hasMoreElements();) {
			InfoTypeAndValue itav = (InfoTypeAndValue) e.nextElement();
			if(typestr.equals(itav.getType())) {
				ret = itav.getValueAsByteArray();
				break;
			}
		}
		return ret;
	}

	public void
	clear()
	{
		msgs.removeAllElements();
	}

	public int
	size()
	{
		return msgs.size();
	}

	public Enumeration
	elements()
	{
		return msgs.elements();
	}

	public byte[]
	getValueAt(int index)
	{
		byte[] ret = null;
		// An index outside 0 to size()-1, including a negative one, gives null instead of an
		// exception.
		if(index >= 0 && index < msgs.size()) {
			InfoTypeAndValue itav = (InfoTypeAndValue)msgs.elementAt(index);
			ret = itav.getValueAsByteArray();
		}
		return ret;
	}

	public ASN1OID
	getTypeIdAt(int index)
	{
		ASN1OID ret = null;
		if(index >= 0 && index < msgs.size()) {
			InfoTypeAndValue itav = (InfoTypeAndValue)msgs.elementAt(index);
			ret = itav.getTypeID();
		}
		return ret;
	}

	public void
	encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seqID = enc.encodeSequenceOf();
		for(int i = 0; i < msgs.size(); i++) {
			InfoTypeAndValue itav = (InfoTypeAndValue)msgs.elementAt(i);
			// Each entry's getEncoded output is inserted as raw ANY content, so the entry's own
			// encoding decides these bytes.
			enc.encodeAny(itav.getEncoded());
		}
		enc.endOf(seqID);
	}

	public void
	decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seqOfID = dec.decodeSequenceOf();
		// The list is cleared after the SEQUENCE OF header is read, so earlier entries do not
		// survive; if an entry fails to decode, the list holds only the entries read before it.
		msgs.removeAllElements();
		while(!dec.endOf(seqOfID)) {
			InfoTypeAndValue itav = new InfoTypeAndValue();
			itav.decode(dec);
			msgs.addElement(itav);
		}
	}

}
