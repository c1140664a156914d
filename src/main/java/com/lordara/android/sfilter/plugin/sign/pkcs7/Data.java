package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

import java.io.ByteArrayOutputStream;

/**
 * Data type defined in RFC3852.
 *
 */
public class Data implements PKCS7Type {

	final byte[] empty = new byte[0];
	// Data ::= OCTET STRING
	private byte content[];

	/**
	 * Creates a Data without content.
	 */
	public Data() {
	}

	/**
	 * Creates a Data with the given content.
	 * @param content Data content
	 */
	public Data(byte[] content) {
		this.content = content;
	}

	/**
	 * Decodes the Data type.<br>
	 * A constructed octet string is collected from its segments;
	 * otherwise the content is a plain octet string.
	 * @param dec Decoder to decode
	 * @throws ASN1Exception
	 */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {

		boolean singleCertificateOnly = PKCS7EncryptedType.singleCertificateOnly;
		if((dec.peekNextTag() & 0x20) != 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dec.nextIsImplicit(4);
			int tmpSeqPos = dec.decodeSequence();
			while(!dec.endOf(tmpSeqPos)) {
				byte[]tmp = dec.decodeOctetString();
				try {
					bos.write(tmp);
				}
				catch(Exception e) {
				}
				if(singleCertificateOnly)
					break;
			}
			content = bos.toByteArray();
			if(!singleCertificateOnly)
				return ;
		}
		content = dec.decodeOctetString();
	}

	/**
	 * Encodes the Data
	 * @param enc Encoder to encode
	 * @throws ASN1Exception
	 *                  Throws when an error occurs
	 */
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {

		if(content == null)
			enc.encodeOctetString(empty);
		else
			enc.encodeOctetString(content);
	}

	/**
	 * There are no inner values in data
	 *
	 * @return null;
	 * @throws PKCS7Exception
	 */
	@Override
	public PKCS7Type getContent() throws PKCS7Exception {
		return null;
	}

	/**
	 * There are no inner values in Data.
	 * @return null
	 */
	@Override
	public ASN1OID getContentType() {
		return null;
	}

	/**
	 * Gets data.
	 * @return data value
	 */
	public byte[] getRawContent() {
		return content;
	}

	/**
	 * Gets the ASN.1 Object ID of data.
	 * @return Data type
	 */
	@Override
	public ASN1OID getType() {
		return PKCS7Factory.data;
	}

	@Override
	public void setContent(PKCS7Type content) {
	}

	/**
	 * Sets data.
	 * @param content content A value to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Convert to string from data content
	 */
	@Override
	public String toString() {
		return new String (content);
	}
}
