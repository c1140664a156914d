package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;

/**
 * AttributeTypeAndValue class represents an attribute in the CRMF
 * message.  An attribute is composed of an OID that
 * indicates what the content of the attribute is, and the value of
 * the attribute.  The actual value type should be determinable
 * from the OID.
 * <p>
 * @see CertTemplate
 */
public class AttributeTypeAndValue extends ASN1Object
{
	/**
	 * Both fields start empty, so an instance made with the no-arg constructor can be filled by
	 * decode or by the setters.
	 */
	private ASN1OID type = new ASN1OID();
	private ASN1Any value = new ASN1Any();

	/**
	 * Constructs an object with an empty type and value.
	 */
	public AttributeTypeAndValue() {
	}

	/**
	 * Constructs an object with an ASN1OID type and a content.
	 *
	 * @param type the object identifier for this attribute value
	 * @param content content for this attribute value
	 */
	public AttributeTypeAndValue(ASN1OID type, AttributeTypeAndValueContent content)
		throws ASN1Exception {
		this.type.set(type);
		// Only the content's encoding is kept; later changes to the content object do not reach
		// this attribute.
		this.value.setValue(content.getEncoded());
		modified = true;
	}

	/**
	 * Constructs an object with an ASN1OID type and a String value.
	 *
	 * @param type the object identifier for this attribute value
	 * @param val string value for this attribute value
	 */
	public AttributeTypeAndValue(ASN1OID type, String val)
		throws ASN1Exception {
		this.type.set(type);
		this.value.setString(val);
		modified = true;
	}

	/**
	 * Constructs an object with an ASN1OID type and a byte array value.
	 *
	 * @param type the object identifier for this attribute value
	 * @param value byte array value for this attribute value
	 */
	public AttributeTypeAndValue(ASN1OID type, byte[] value) {
		this.type.set(type);
		this.value.setValue(value);
		modified = true;
	}

	/**
	 * Sets the type of the attribute by taking an ASN1OID object.
	 *
	 * @param id object identifier for this attribute value
	 */
	public void setType(ASN1OID id)
	{
		modified = true;
		type.set(id);
	}

	/**
	 * Sets the type of the attribute by taking a string object
	 * representing an object identifier.
	 *
	 * @param id object identifier for this attribute value
	 */
	public void setType(String id)
	{
		modified = true;
		type.set(id);
	}

	/**
	 * Sets the value of this object from an encoded byte array.
	 *
	 * @param v value for this attribute value specified as a byte array
	 */
	public void setValue(byte[] v)
	{
		modified = true;
		value.setValue(v);
	}

	/**
	 * Sets the value of the attribute to be an ASN1Type.
	 *
	 * @param t value for this attribute value specified as an ASN1Type
	 */
	public void setValue(ASN1Type t) throws ASN1Exception {
		// The value is always held as encoded bytes, so an ASN1Type is DER-encoded here before it
		// is stored.
		DEREncoder enc = new DEREncoder();
		t.encode(enc);
		modified = true;
		value.setValue(enc.toByteArray());
	}

	/**
	 * Sets the value of the attribute by taking a string.
	 *
	 * @param v value for this attribute as a string object
	 */
	public void setValue(String v) throws ASN1Exception
	{
		modified = true;
		value.setString(v);
	}

	/**
	 * Sets the value of the attribute by taking a string
	 * with an identifier to indicate what kind of
	 * string this attribute value is.
	 *
	 * @param v value for this attribute as a string object
	 * @param type an identifier to indicate what kind of String this is
	 */
	public void setValue(String v, int type) throws ASN1Exception
	{
		modified = true;
		value.setString(v, type);
	}
	/**
	 * Returns the ASN1OID representing the type of this
	 * attribute value.
	 */
	public ASN1OID getType()
	{
		return type;
	}
	/**
	 * Returns the object identifier indicating the type
	 * of this attribute value.
	 */
	public String getTypeOID()
	{
		return type.get();
	}
	/**
	 * Returns the name of the type of this attribute value.
	 */
	public String getTypeName()
	{
		return type.getName();
	}

	/**
	 * Returns the value of this attribute.
	 */
	public byte[] getValueAsByteArray()
	{
		return value.getValue();
	}

	/**
	 * Returns the string representation of the value of this
	 * attribute.
	 * <p>
	 * @see ASN1Any#getValueAsString()
	 */
	public String getValueAsString() throws ASN1Exception {
		return value.getValueAsString();
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		// The order is fixed as type first, then value, inside one SEQUENCE; decode reads the
		// fields back in the same order.
		int id = enc.encodeSequence();
		enc.encodeObjectIdentifier(type);
		enc.encodeAny(value);
		enc.endOf(id);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence();
		// Decoding assigns new objects instead of filling the old ones, so a reference taken
		// earlier from getType no longer reflects this attribute afterwards.
		type  = dec.decodeObjectIdentifier();
		value = dec.decodeAny();
		dec.endOf(id);
	}
}
