package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A representation of the CertReqMessages structure.
 *
 * <pre>
 * CertReqMessages ::= SEQUENCE OF CertReqMsg
 *
 * CertReqMsg ::= SEQUENCE {
 *      certReq           CertRequest,
 *      popo               ProofOfPossession  OPTIONAL,
 *               -- content depends upon key type
 *      regInfo       SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue OPTIONAL }
 *
 * CertRequest ::= SEQUENCE {
 *      certReqId         INTEGER,          -- ID for matching request and reply
 *      certTemplate       CertTemplate ,  -- Selected fields of cert to be issued
 *      controls           Controls  OPTIONAL }   -- Attributes affecting issuance
 * </pre>
 */
public class CertReqMessages
	implements ASN1Type {
	private Vector msgs = new Vector(2);
	private int nextId = 0;

	/**
	 * Creates a new CertReqMsg object and assigns id.
	 */
	public CertReqMsg createNewRequest() {
		CertReqMsg m = new CertReqMsg();
		// IDs come from a counter that starts at 0 and increases by one for each new request. A
		// message passed to add keeps whatever ID it already has.
		m.setCertReqId(nextId++);
		msgs.addElement(m);
		return m;
	}

	/**
	 * Adds the CertReqMsg object.
	 *
	 * @param msg CertReqMsg
	 */
	public void add(CertReqMsg msg) {
		msgs.addElement(msg);
	}

	public int size() {
		return msgs.size();
	}

	public Enumeration elements() {
		return msgs.elements();
	}

	public void clear() {
		msgs.removeAllElements();
		// The ID counter restarts at 0 together with the list.
		nextId = 0;
	}

	public CertReqMsg elementAt(int i) {
		// An index out of range gives null instead of throwing.
		return (i >= 0 && i < msgs.size()) ? (CertReqMsg) msgs.elementAt(i) : null;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequenceOf();
		CertReqMsg msg;
		for (int i = 0; i < msgs.size(); i++) {
			msg = (CertReqMsg) msgs.elementAt(i);
			enc.encodeAny(msg.getEncoded());
		}
		enc.endOf(id);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		clear();
		int id = dec.decodeSequenceOf();
		CertReqMsg msg;
		while (!dec.endOf(id)) {
			msg = new CertReqMsg();
			msg.decode(dec);
			msgs.addElement(msg);
			// After decoding, the counter equals the number of messages read, not the largest ID
			// found. For example, decoding IDs 5 and 9 leaves the next new request with ID 2.
			nextId++;
		}
	}
}
