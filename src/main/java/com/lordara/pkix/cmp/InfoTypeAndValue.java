/*
 * Pairs an OID with an optional ANY value, where a null value field means infoValue is absent and
 * encode then writes only the OID. The constructors and setters set the inherited modified flag,
 * and decode replaces both fields from the decoder.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pkix.cmp.info.InfoTypeAndValueContent;

/**
 * see also, rfc2510
 * InfoTypeAndValue ::= SEQUENCE {
 *	infoType	ASN1OID,
 *	infoValue	ANY DEFINED BY infoType OPTIONAL
 * }
 */

public class InfoTypeAndValue extends ASN1Object {

	private ASN1OID type = new ASN1OID();

	private ASN1Any value = new ASN1Any();


	public InfoTypeAndValue() {
	}

	public InfoTypeAndValue(ASN1OID type) {
		this.type = new ASN1OID();
		this.value = null;		// 사용자가 후에 설정하도록 함

		this.type.set(type);
		modified = true;
	}

	public InfoTypeAndValue(ASN1OID type, String value) throws ASN1Exception {
		this.type.set(type);
		this.value.setString(value);
		modified = true;
	}

	public InfoTypeAndValue(ASN1OID type,  byte[] value) {
		this.type.set(type);
		// The value is cleared first so that setValue decides the result: a null array leaves the
		// value absent, and otherwise a new ASN1Any is created.
		this.value = null;
		setValue(value);
		modified = true;
	}

	public InfoTypeAndValue(String type) {
		this(new ASN1OID(type));
	}

	public InfoTypeAndValue(InfoTypeAndValueContent iandv) {
		this(iandv.getOID(), iandv.getEncoded());
	}

	public InfoTypeAndValue(String type, byte[] value) {
		this(new ASN1OID(type), value);
	}

	public InfoTypeAndValue(String type, String value) throws ASN1Exception {
		this(new ASN1OID(type), value);
	}


	public void
	setType(ASN1OID type)
	{
		modified = true;
		this.type.set(type);
	}

	public void
	setType(String type)
	{
		modified = true;
		this.type.set(type);
	}

	public void
	setValue(InfoTypeAndValueContent iandv)
	{
		setValue(iandv.getEncoded());
	}

	public void
	setValue(byte[] value)
	{
		modified = true;
		// A null argument removes infoValue from the encoding; a later non-null call creates the
		// ASN1Any again.
		if(value == null) {
			this.value = null;
		}
		else {
			if(this.value == null) {
				this.value = new ASN1Any();
			}
			this.value.setValue(value);
		}
	}

	public void
	setValue(String value) throws ASN1Exception {
		modified = true;
		if(value == null)
			this.value = null;
		else {
			if(this.value == null)
				this.value = new ASN1Any();
			this.value.setString(value);
		}
	}

	public String
	getType()
	{
		return this.type.get();
	}

	public ASN1OID
	getTypeID()
	{
		// Returns the field itself rather than a copy, so changing it changes this entry.
		return this.type;
	}

	public String
	getTypeName()
	{
		return this.type.getName();
	}

	public byte[]
	getValueAsByteArray()
	{
		// Null when infoValue is absent; otherwise the bytes held by the ASN1Any.
		return (value == null) ? null : this.value.getValue();
	}

	public String
	getValueAsString()
		throws ASN1Exception
	{
		return (value == null) ? null : this.value.getValueAsString();
	}


	public void
	encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seqID = enc.encodeSequence();
	
		enc.encodeObjectIdentifier(type);
		if(value != null)
			enc.encodeAny(value);

		enc.endOf(seqID);	
	}

	public void
	decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seqID = dec.decodeSequence();

		type = dec.decodeObjectIdentifier();
		// The value is reset before the optional check so that a value from an earlier decode does
		// not remain when the incoming SEQUENCE carries only the OID.
		value = null;
		// infoValue is optional
		if(!dec.endOf(seqID)) {
			value = dec.decodeAny();
			dec.endOf(seqID);
		}
	}

}
