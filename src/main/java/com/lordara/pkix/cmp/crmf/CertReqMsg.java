package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

/**
 * This class represents the CertReqMsg structure.
 * This is a combination of structures, CertRequest, POPO and RegInfo.
 *
 * <pre>
 * CertReqMsg ::= SEQUENCE {
 *      certReq           CertRequest,
 *      popo               ProofOfPossession  OPTIONAL,
 *               -- content depends upon key type
 *      regInfo       SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue OPTIONAL }
 * </pre>
 * The structure type & value for CertRequest is defined as follows:
 * <pre>
 * CertRequest ::= SEQUENCE {
 *      certReqId         INTEGER,          -- ID for matching request and reply
 *      certTemplate       CertTemplate ,  -- Selected fields of cert to be issued
 *      controls           Controls  OPTIONAL }   -- Attributes affecting issuance
 *
 * CertTemplate ::= SEQUENCE {
 *      version           [0] Version               OPTIONAL,
 *      serialNumber      [1] INTEGER               OPTIONAL,
 *      signingAlg        [2] AlgorithmIdentifier   OPTIONAL,
 *      issuer            [3] Name                  OPTIONAL,
 *      validity          [4] OptionalValidity      OPTIONAL,
 *      subject           [5] Name                  OPTIONAL,
 *      publicKey         [6] SubjectPublicKeyInfo  OPTIONAL,
 *      issuerUID         [7] UniqueIdentifier      OPTIONAL,
 *      subjectUID        [8] UniqueIdentifier      OPTIONAL,
 *      extensions        [9] Extensions            OPTIONAL }
 *
 * OptionalValidity ::= SEQUENCE {
 *      notBefore         [0] Time  OPTIONAL,
 *      notAfter          [1] Time  OPTIONAL } --at least one must be present
 *
 * Controls  ::= SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue
 * </pre>

 * <p>
 * @see CertReqMessages
 * @see ProofOfPossession
 *
 */
public class CertReqMsg extends ASN1Object {
	private int id;
	private CertTemplate template;
	private Controls controls;
	private ProofOfPossession pop;
	private RegInfos reginfo;
	/**
	 * This caches the encoded CertRequest (the certReqId, the template and the controls). It is
	 * rebuilt only when there is no cached value or when this object or its template reports a
	 * change.
	 */
	private byte[] crCache;

	public CertReqMsg() {
		controls = new Controls();
		pop = null;
		reginfo = new RegInfos();
		crCache = null;
	}

	/**
	 * Sets the certificate request id for this certificate request.
	 * Certificate request id is used for reference by other records.
	 */
	public void setCertReqId(int id) {
		modified = true;
		this.id = id;
	}

	/**
	 * Sets certificate template portion of the request.
	 */
	public void setCertTemplate(CertTemplate tmpl) {
		modified = true;
		template = tmpl;
	}

	/**
	 * Returns the certificate request id for this request.
	 *
	 * @return id the certificate request id for this request
	 */
	public int getCertReqId() {
		return id;
	}

	/**
	 * Returns a certificate template object in this request.
	 */
	public CertTemplate getCertTemplate() {
		return template;
	}

	/**
	 * Returns ASN1 encoded byte array representation of the
	 * CertRequest object.
	 */
	public byte[] getCertRequest() {
		if (crCache == null || template.isModified() || modified) {
			try {
				DEREncoder enc = new DEREncoder();
				int i = enc.encodeSequence();
				// The order here is the certReqId INTEGER, then the template, then the optional
				// Controls, as in the CertRequest SEQUENCE.
				enc.encodeInteger(id);
				enc.encodeAny(template.getEncoded());
				// Controls has SIZE(1..MAX), so an empty list is left out instead of being encoded
				// as an empty SEQUENCE.
				if (controls.size() > 0) {
					controls.encode(enc);
				}
				enc.endOf(i);
				crCache = enc.toByteArray();
			} catch (ASN1Exception ex) {
				// If encoding fails, the cache is cleared and null is returned, so the caller
				// receives null instead of an exception.
				ex.printStackTrace();
				crCache = null;
			}
		}
		return crCache;
	}

	/**
	 * Returns true if this CertReqMsg contains Proof Of Possession.
	 * Note that getProofOfPossession() creates an empty one
	 * if none is present.
	 *
	 * @return true if contains POP information, false otherwise
	 */
	public boolean containsPOP() {
		// This checks the field directly, because calling getProofOfPossession would create a POP
		// and make this return true.
		return pop != null;
	}

	/**
	 * Returns the ProofOfPossession object.
	 */
	public ProofOfPossession getProofOfPossession() {
		// The POP is created on first access. From then on it is encoded with the message even if
		// nothing was set in it.
		if (pop == null) {
			pop = new ProofOfPossession();
		}
		return pop;
	}

	/**
	 * Sets the ProofOfPossession object.
	 */
	public void setProofOfPossession(ProofOfPossession pop) {
		modified = true;
		this.pop = pop;
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for Control object
	 * @param val the string value of the control item
	 */
	public void addControl(String oid, String val)
		throws ASN1Exception {
		controls.add(new Control(new ASN1OID(oid), val));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for Control object
	 * @param val the byte array value of the control item
	 */
	public void addControl(String oid, byte[] val) {
		controls.add(new Control(new ASN1OID(oid), val));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for Control object
	 * @param ctl the object representing the content of the control
	 */
	public void addControl(String oid, PKIXControl ctl)
		throws ASN1Exception {
		controls.add(new Control(new ASN1OID(oid), ctl));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID for Control object
	 * @param val the string value of the control item
	 */
	public void addControl(ASN1OID oid, String val)
		throws ASN1Exception {
		controls.add(new Control(oid, val));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID for Control object
	 * @param val the byte array value of the control item
	 */
	public void addControl(ASN1OID oid, byte[] val) {
		controls.add(new Control(oid, val));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param oid OID for Control object
	 * @param ctl the object representing the content of the control
	 */
	public void addControl(ASN1OID oid, PKIXControl ctl)
		throws ASN1Exception {
		// The control is stored as encoded bytes, so later changes to the PKIXControl object are
		// not picked up.
		controls.add(new Control(oid, ctl.getEncoded()));
	}

	/**
	 * Adds a control item to the controls portion of this
	 * certificate request message.
	 *
	 * @param ctl the object representing a control
	 */
	public void addControl(Control ctl) {
		controls.add(ctl);
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for RegInfo object
	 * @param val the string value of the registration information item
	 */
	public void addRegInfo(String oid, String val)
		throws ASN1Exception {
		reginfo.add(new RegInfo(new ASN1OID(oid), val));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for RegInfo object
	 * @param val the byte array value of the registration information item
	 */
	public void addRegInfo(String oid, byte[] val) {
		reginfo.add(new RegInfo(new ASN1OID(oid), val));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID string representation for RegInfo object
	 * @param ctl the object representing the content of the registration info
	 */
	public void addRegInfo(String oid, PKIXRegInfo ctl)
		throws ASN1Exception {
		reginfo.add(new RegInfo(new ASN1OID(oid), ctl));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID for RegInfo object
	 * @param val the string value of the registration information item
	 */
	public void addRegInfo(ASN1OID oid, String val)
		throws ASN1Exception {
		reginfo.add(new RegInfo(oid, val));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID for RegInfo object
	 * @param val the byte array value of the registration information item
	 */
	public void addRegInfo(ASN1OID oid, byte[] val) {
		reginfo.add(new RegInfo(oid, val));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param oid OID for RegInfo object
	 * @param ctl the object representing the content of the registration info
	 */
	public void addRegInfo(ASN1OID oid, PKIXRegInfo ctl)
		throws ASN1Exception {
		reginfo.add(new RegInfo(oid, ctl.getEncoded()));
	}

	/**
	 * Adds a registration information item to the regInfo portion of this
	 * certificate request message.
	 *
	 * @param ctl the object representing the registration info
	 */
	public void addRegInfo(RegInfo ctl) {
		reginfo.add(ctl);
	}

	/**
	 * Returns a control content of a given type OID.
	 *
	 * @param oid type OID of a control object
	 */
	public byte[] getControlValue(String oid) {
		return controls.getControlValue(oid);
	}

	/**
	 * Returns a RegInfo content of a given type OID.
	 *
	 * @param oid type OID of a RegInfo object
	 */
	public byte[] getRegInfoValue(String oid) {
		return reginfo.getRegInfoValue(oid);
	}

	/**
	 * Returns the registration information bundled in this
	 * certificate request.
	 */
	public RegInfos getRegistrationInfo() {
		return reginfo;
	}

	/**
	 * Returns all the controls used in this certificate request.
	 */
	public Controls getControls() {
		return controls;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int crmid = enc.encodeSequence();
		// The CertRequest is written from its cached encoding. An encoding failure in
		// getCertRequest reaches this call as null and is reported here.
		byte[] cr = getCertRequest();
		if (cr == null) {
			throw new ASN1Exception("CertRequest could not be encoded");
		}
		enc.encodeAny(cr);

		if (pop != null) {
			pop.encode(enc);
		}

		// regInfo is also SIZE(1..MAX), so an empty list is left out.
		if (reginfo.size() > 0) {
			reginfo.encode(enc);
		}
		enc.endOf(crmid);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int crmid = dec.decodeSequence();
		// This opens the nested CertRequest SEQUENCE; it must be closed before the POP and regInfo
		// that follow it are read.
		int crid = dec.decodeSequence();
		id = dec.decodeIntegerAsInt();
		// An existing template object is reused and filled in place.
		if (template == null) {
			template = new CertTemplate();
		}
		template.decode(dec);
		// The lists are cleared before the optional parts are read, so an absent element leaves
		// them empty instead of keeping earlier entries.
		controls.clear();
		// 16: SEQUENCE tag of the optional Controls
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			controls.decode(dec);
		}
		dec.endOf(crid);

		int nt = dec.peekNextTag();
		// a context-specific tag means a ProofOfPossession follows
		if ((nt & 0x80) > 0) {
			// An existing POP object is reused. If no POP is present, a POP from earlier is
			// removed.
			if (pop == null) {
				pop = new ProofOfPossession();
			}
			pop.decode(dec);
		} else {
			pop = null;
		}
		reginfo.clear();
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			reginfo.decode(dec);
		}
		dec.endOf(crmid);
	}
}
