/*
 * Represents one PKCS#12 bag, taking its bag type OID from the Java class of the value and leaving
 * the value's DER conversion to BagFactory. encode writes the BagFactory bytes inside an explicit
 * [0] after the OID, then the attributes if there are any. decode reverses these steps and
 * converts the value bytes last.
 */
package com.lordara.pki.pkcs12;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;

import java.security.cert.CRL;
import java.security.cert.Certificate;

/**
 * <p>PKCS#12 SafeBag. The bag type follows from the class of the value; BagFactory converts
 * the value to and from its DER form.
 * <PRE>
 * SafeBag ::= SEQUENCE {
 *   bagId          BAG-TYPE.&id ({PKCS12BagSet}),
 *   bagValue       [0] EXPLICIT BAG-TYPE.&Type({PKCS12BagSet}{@bagId}),
 *   bagAttributes  SET OF PKCS12Attribute OPTIONAL
 * }
 * </PRE>
 */
public class SafeBag implements ASN1Type {

	private ASN1OID bagId;
	private Object bagValue;
	private Attributes bagAttr;

	public SafeBag() {
	}

	public SafeBag(Object value, Attributes attrs) {
		bagValue = value;
		bagAttr = attrs;
		// The classes are checked in this order; a value of any other class leaves bagId null, as
		// the no-argument constructor does.
		if (value instanceof PrivateKeyInfo)
			bagId = BagFactory.keyBag;
		else if (value instanceof EncryptedPrivateKeyInfo)
			bagId = BagFactory.pkcs8ShroudedKeyBag;
		else if (value instanceof Certificate)
			bagId = BagFactory.certBag;
		else if (value instanceof CRL)
			bagId = BagFactory.crlBag;
		else if (value instanceof SafeContents)
			bagId = BagFactory.safeContentBag;
	}

	public Object getBagValue() {
		return bagValue;
	}

	public Attributes getBagAttr() {
		return bagAttr;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		byte[] value;
		try {
			// The value is converted before anything is written, so a PKCS12Exception leaves the
			// encoder untouched; it is rethrown as an ASN1Exception carrying its toString text.
			value = BagFactory.encodeBag(bagId, bagValue);
		} catch (PKCS12Exception e) {
			throw new ASN1Exception(e.toString());
		}
		int id = enc.encodeSequence();
		enc.encodeObjectIdentifier(bagId);
		int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
		enc.encodeAny(value);
		enc.endOf(exp);
		// With no attributes, the optional SET OF is left out entirely.
		if (bagAttr != null) {
			bagAttr.encode(enc);
		}
		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		bagId = dec.decodeObjectIdentifier();
		int exp = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
		byte[] value = dec.decodeAnyAsByteArray();
		dec.endOf(exp);
		// A true result means the sequence ended after the value; otherwise the remaining content
		// is read as the attribute set and the sequence is closed again.
		if (dec.endOf(id)) {
			bagAttr = null;
		} else {
			bagAttr = new Attributes();
			bagAttr.decode(dec);
			dec.endOf(id);
		}
		try {
			// The value is converted only after the whole bag structure has been read.
			bagValue = BagFactory.decodeBag(bagId, value);
		} catch (PKCS12Exception e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
