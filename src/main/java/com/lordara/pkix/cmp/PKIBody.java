/*
 * Holds one alternative of the CMP message body CHOICE, with the int selector doubling as the
 * context-specific tag number that wraps the content on the wire. setContent records the selector
 * and stores the value in the field for that alternative. getContentBody reads that field back,
 * and several request and response types share one field. encode writes an explicit context tag
 * numbered by the selector around the content. decode peeks that tag to pick the selector, then
 * fills the matching field, reusing an instance held from an earlier call where one exists.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.pkcs10.CertificationRequest;
import com.lordara.pki.x509.CRLs;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.crmf.CertReqMessages;

import java.security.cert.X509Certificate;

/**
 * Represents a PKIBody of a PKIMessage.
 * 
 */
public class PKIBody extends ASN1Object {

	/**
	 * Each constant is both the choice ID passed to setContent and the context tag number written
	 * by encode and read by decode.
	 */
	public final static int ir = 0;

	public final static int ip = 1;

	public final static int cr = 2;

	public final static int cp = 3;

	public final static int p10cr = 4;

	public final static int popdecc = 5;

	public final static int popdecr = 6;

	public final static int kur = 7;

	public final static int kup = 8;

	public final static int krr = 9;

	public final static int krp = 10;

	public final static int rr = 11;

	public final static int rp = 12;

	public final static int ccr = 13;

	public final static int ccp = 14;

	public final static int ckuann = 15;

	public final static int cann = 16;

	public final static int rann = 17;

	public final static int crlann = 18;

	/**
	 * conf and pkiconf share the value 19, so the switches can only have one case for it. encode
	 * and decode treat it as an ASN.1 NULL body with no field.
	 */
	public final static int conf = 19;

	public final static int pkiconf = 19;

	public final static int nested = 20; // aka nestedMessageContent

	public final static int genm = 21;

	public final static int genp = 22;

	public final static int error = 23;

	public final static int certConf = 24;

	public final static int pollReq = 25;

	public final static int pollRep = 26;

	/** CertReqMessages for [ir cr kur krr ccr] */
	private CertReqMessages crms;

	/** CertRepMessage for [ip cp kup ccp] */
	private CertRepMessage crpm;

	/** PKCS#10 certification request for p10cr */
	private CertificationRequest pkcs10;

	/** POPODecKeyChallContent for popdecc */
	private POPODecKeyChallContent _popdecc;

	/** POPODecKeyRespContent for popdecr */
	private POPODecKeyRespContent _popdecr;

	/** KeyRecRepContent for krp */
	private KeyRecRepContent _krp;

	/** RevReqContent for rr */
	private RevReqContent _rr;

	/** RevRepContent for rp */
	private RevRepContent _rp;

	/** CAKeyUpdAnnContent for ckuann */
	private CAKeyUpdAnnContent _ckuann;

	/** Certificate for cann */
	private X509Certificate _crtann;

	/** RevAnnContent for rann */
	private RevAnnContent _revann;

	/** CertificateList for crlann */
	private CRLs _crlann = new CRLs();

	/** GeneralMessage for genm; genp */
	private GeneralMessage _genm;

	/** ErrorMsgContent for error */
	private ErrorMsgContent _error;

	/** CertConfirmContent for certConf */
	private CertConfirmContent _certconf;

	/** PollReqContent for pollReq */
	private PollReqContent _pollReq;

	/** PollRepContent for pollRep */
	private PollRepContent _pollRep;

	/**
	 * A temporary place for storing nested pkimessage bytes.
	 */
	private byte[] _nested;

	/**
	 * Choice Selector.
	 */
	private int selected = -1;

	/**
	 * Default constructor.
	 */
	public PKIBody() {
	}

	/**
	 * Gets the type of content.
	 * 
	 * @return the constant ID specifies the choice of body type.
	 */
	public int getContentType() {
		// Stays -1 until setContent or decode assigns it.
		return selected;
	}

	/**
	 * Gets the body of content.
	 * 
	 * @return an appointed body type.
	 */
	public Object getContentBody() {
		Object ret = null;

		// Types that share a field return the same object, so the caller needs getContentType to
		// tell ir from cr. Selector 19, -1 and any unknown value fall through and return null.
		switch (selected) {
		case ir:
		case cr:
		case kur:
		case krr:
		case ccr:
			ret = crms;

			break;

		case ip:
		case cp:
		case kup:
		case ccp:
			ret = crpm;

			break;

		case p10cr:
			ret = pkcs10;

			break;

		case popdecc:
			ret = _popdecc;

			break;

		case popdecr:
			ret = _popdecr;

			break;

		case krp:
			ret = _krp;

			break;

		case rr:
			ret = _rr;

			break;

		case rp:
			ret = _rp;

			break;

		case ckuann:
			ret = _ckuann;

			break;

		case cann:
			ret = _crtann;

			break;

		case rann:
			ret = _revann;

			break;

		case crlann:
			ret = _crlann;

			break;

		case nested:
			// The nested alternative is returned as raw DER bytes, not as a parsed message.
			ret = _nested;

			break;

		case genm:
		case genp:
			ret = _genm;

			break;

		case error:
			ret = _error;

			break;

		case certConf:
			ret = _certconf;

			break;

		case pollReq:
			ret = _pollReq;

			break;

		case pollRep:
			ret = _pollRep;
			break;

		}// of switch

		return ret;
	}// of getContentBody()

	/**
	 * Sets the content of PKIBody.
	 * 
	 * @param type
	 *            content type
	 * @param value
	 *            content value
	 * @exception ASN1Exception
	 *                if error occurs while encoding a nested message.
	 */
	public void setContent(int type, Object value) throws ASN1Exception {
		// The selector is recorded before the switch, so an unknown type is kept even though no
		// field is set. encode will later reject it.
		selected = type;

		switch (selected) {
		case ir:

		case cr:

		case kur:

		case krr:

		case ccr:
			// The cast throws ClassCastException when the value does not match the type. Fields of
			// other alternatives keep their earlier values.
			crms = (CertReqMessages) value;

			break;

		case ip:

		case cp:

		case kup:

		case ccp:
			crpm = (CertRepMessage) value;

			break;

		case p10cr:
			pkcs10 = (CertificationRequest) value;

			break;

		case popdecc:
			_popdecc = (POPODecKeyChallContent) value;

			break;

		case popdecr:
			_popdecr = (POPODecKeyRespContent) value;

			break;

		case krp:
			_krp = (KeyRecRepContent) value;

			break;

		case rr:
			_rr = (RevReqContent) value;

			break;

		case rp:
			_rp = (RevRepContent) value;

			break;

		case ckuann:
			_ckuann = (CAKeyUpdAnnContent) value;

			break;

		case cann:
			_crtann = (X509Certificate) value;

			break;

		case rann:
			_revann = (RevAnnContent) value;

			break;

		case crlann:
			_crlann = (CRLs) value;

			break;

		case nested:
			// A byte array, a PKIMessage or a PKIMessages are all reduced to DER bytes. Any other
			// value leaves _nested as it was.
			if (value instanceof byte[]) {
				_nested = (byte[]) value;
			} else if (value instanceof PKIMessage) {
				_nested = ((PKIMessage) value).getEncoded();
			} else if (value instanceof PKIMessages) {
				// A separate DEREncoder is used, so only the PKIMessages encoding ends up in
				// _nested.
				DEREncoder enc = new DEREncoder();
				((PKIMessages) value).encode(enc);
				_nested = enc.toByteArray();
			}
			break;

		case genm:

		case genp:
			_genm = (GeneralMessage) value;

			break;

		case error:
			_error = (ErrorMsgContent) value;

			break;

		case certConf:
			_certconf = (CertConfirmContent) value;

			break;

		case pollReq:
			_pollReq = (PollReqContent) value;

			break;

		case pollRep:
			_pollRep = (PollRepContent) value;
			break;
		}// of switch

	}// of setContent

	/**
	 * Encodes relevant fields as BER/DER
	 * 
	 * @param enc
	 *            ASN1Encoder to encode ASN1 structure.
	 * @exception ASN1Exception
	 *                if error occurs while encoding a PKIBody.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		// Opens the explicit wrapper. For example, cr (2) produces a [2] constructed tag whose
		// content is the CertReqMessages encoding. enc.endOf(id) closes it after the switch.
		int id = enc.encodeExplicit(ASN1Tag.makeContextTag(selected));

		switch (selected) {
		case ir:

		case cr:

		case kur:

		case krr:

		case ccr:
			crms.encode(enc);

			break;

		case ip:

		case cp:

		case kup:

		case ccp:
			crpm.encode(enc);

			break;

		case p10cr:
			// The PKCS#10 request and the announced certificate are inserted as already-encoded
			// bytes through encodeAny, not re-encoded field by field.
			enc.encodeAny(pkcs10.getEncoded());

			break;

		case popdecc:
			_popdecc.encode(enc);

			break;

		case popdecr:
			_popdecr.encode(enc);

			break;

		case krp:
			_krp.encode(enc);

			break;

		case rr:
			_rr.encode(enc);

			break;

		case rp:
			_rp.encode(enc);

			break;

		case ckuann:
			_ckuann.encode(enc);

			break;

		case cann:

			// X509Certificate.getEncoded throws a checked encoding exception, which is wrapped so
			// that encode only throws ASN1Exception.
			try {
				enc.encodeAny(_crtann.getEncoded());
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}

			break;

		case rann:
			_revann.encode(enc);

			break;

		case crlann:
			_crlann.encode(enc);

			break;

		case pkiconf:
			enc.encodeNull();

			break;

		case nested:
			enc.encodeAny(_nested);

			break;

		case genm:

		case genp:
			_genm.encode(enc);

			break;

		case error:
			_error.encode(enc);

			break;

		case certConf:
			_certconf.encode(enc);

			break;

		case pollReq:
			_pollReq.encode(enc);

			break;

		case pollRep:
			_pollRep.encode(enc);
			break;

		default:
			throw new ASN1Exception("Unexpected Choice Alternative "
					+ selected);
		}

		// Closes the wrapper using the id returned by encodeExplicit, so the outer length covers
		// exactly the content written.
		enc.endOf(id);
	}// of encode()

	/**
	 * Decodes the PKIBody structure encoded in BER/DER format.
	 * 
	 * @param dec
	 *            ASN1Decoder to decode ASN1 structure.
	 * @exception ASN1Exception
	 *                if error occurs while decodes ASN1Structure.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// The tag is only peeked, not consumed, because decodeExplicit must read that same tag to
		// open the wrapper.
		int tag = dec.peekNextTag();
		int tagclass = ASN1Tag.getTagClass(tag);
		selected = ASN1Tag.getTagNumber(tag);

		// the body must carry a context-specific tag
		if (tagclass != 128) {
			// The check comes after selected has been set from the tag number.
			throw new ASN1Exception("Invalid tag");
		}

		int id = dec.decodeExplicit(ASN1Tag.makeContextTag(selected));

		switch (selected) {
		case ir:

		case cr:

		case kur:

		case krr:

		case ccr:

			// The content object is created on first use. An instance left from setContent or an
			// earlier decode is decoded into rather than replaced.
			if (crms == null) {
				crms = new CertReqMessages();
			}
			crms.decode(dec);

			break;

		case ip:

		case cp:

		case kup:

		case ccp:

			if (crpm == null) {
				crpm = new CertRepMessage();
			}
			crpm.decode(dec);

			break;

		case p10cr:

			if (pkcs10 == null) {
				pkcs10 = new CertificationRequest();
			}
			pkcs10.decode(dec);

			break;

		case popdecc:

			if (_popdecc == null) {
				_popdecc = new POPODecKeyChallContent();
			}
			_popdecc.decode(dec);

			break;

		case popdecr:

			if (_popdecr == null) {
				_popdecr = new POPODecKeyRespContent();
			}
			_popdecr.decode(dec);

			break;

		case krp:

			if (_krp == null) {
				_krp = new KeyRecRepContent();
			}
			_krp.decode(dec);

			break;

		case rr:

			if (_rr == null) {
				_rr = new RevReqContent();
			}
			_rr.decode(dec);

			break;

		case rp:

			if (_rp == null) {
				_rp = new RevRepContent();
			}
			_rp.decode(dec);

			break;

		case ckuann:

			if (_ckuann == null) {
				_ckuann = new CAKeyUpdAnnContent();
			}
			_ckuann.decode(dec);

			break;

		case cann:
			// Unlike the other alternatives, a fresh certificate object is built on every decode.
			_crtann = new X509CertImpl();
			((X509CertImpl) _crtann).decode(dec);

			break;

		case rann:

			if (_revann == null) {
				_revann = new RevAnnContent();
			}
			_revann.decode(dec);

			break;

		case crlann:
			// The CRL list is cleared before decoding, so CRLs from an earlier setContent or
			// decode are not kept alongside the decoded ones.
			_crlann.clear();
			_crlann.decode(dec);

			break;

		case pkiconf:
			dec.decodeNull();

			break;

		case nested:
			// The nested message is captured as its raw encoded bytes. Parsing it into a message
			// is left to the caller.
			_nested = dec.decodeAnyAsByteArray();

			break;

		case genm:

		case genp:

			if (_genm == null) {
				_genm = new GeneralMessage();
			}
			_genm.decode(dec);

			break;

		case error:

			if (_error == null) {
				_error = new ErrorMsgContent();
			}
			_error.decode(dec);

			break;

		case certConf:

			if (_certconf == null) {
				_certconf = new CertConfirmContent();
			}
			_certconf.decode(dec);

			break;

		case pollReq:

			if (_pollReq == null) {
				_pollReq = new PollReqContent();
			}
			_pollReq.decode(dec);

			break;

		case pollRep:

			if (_pollRep == null) {
				_pollRep = new PollRepContent();
			}
			_pollRep.decode(dec);
			break;

		default:
			// Tag numbers with no alternative, for example 27 and above, are rejected here, after
			// the explicit header has already been consumed.
			throw new ASN1Exception("Unexpected Choice Alternative "
					+ selected);
		}

		dec.endOf(id);
	}// of decode()

}
