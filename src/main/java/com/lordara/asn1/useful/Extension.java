/*
 * Models one extension: an OID, a critical flag and a value kept as a whole OCTET STRING encoding
 * (tag 4, length, contents). decode reads SEQUENCE {OID, optional BOOLEAN, value}, then
 * decodeExtValue0 briefly swaps extVal for the bare contents so an overriding decodeExtValue can
 * parse them, and then restores the wrapped bytes. On encode, a subclass refills extVal through
 * encodeExtValue0, which calls encodeExtValue and wraps its output; the plain class writes extVal
 * as stored. Setters raise the inherited modified flag, which getExtValue checks before rebuilding
 * the value.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.DERDecoder;
import com.lordara.util.Hex;

public class Extension extends ASN1Object {
	/**
	 * Repeating key for unmask: character i is XORed with MASK[i % 5].
	 */
	private static final int[] MASK = { 53, 13, 94, 2, 119 };
	private static final String[] strings;
	protected ASN1OID extId;
	protected boolean critical;
	/**
	 * Outside the hooks this holds the full OCTET STRING encoding, so index 1 is its first length
	 * byte; null until set or decoded.
	 */
	protected byte[] extVal;

	// string table, each entry XOR-masked with a five-value key
	static {
		String[] encoded = { "", "", "", "" };
		strings = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++) {
			strings[i] = unmask(encoded[i]);
		}
	}

	private static String unmask(String text) {
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ MASK[i % 5]);
		}
		return new String(chars).intern();
	}

	public Extension() {
		super();
		this.extId = new ASN1OID();
		this.critical = false;
		this.extVal = null;
	}

	/**
	 * Decodes first, then keeps a copy of the input as the inherited cached encoding and clears
	 * modified; if decode throws, neither is set.
	 */
	public Extension(byte[] encoding) throws ASN1Exception {
		super();
		this.extId = new ASN1OID();
		this.critical = false;
		this.extVal = null;
		this.decode(new DERDecoder(encoding));
		this.encoded = encoding.clone();
		this.modified = false;
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int sequence = decoder.decodeSequence();
		this.extId = decoder.decodeObjectIdentifier();
		// When nextIsOptional(1) returns true and mode is 0, no BOOLEAN is read and critical stays
		// false.
		if(decoder.nextIsOptional(1)) {
			this.critical = false;
			if(ASN1Object.mode != 0) {
				this.critical = decoder.decodeBoolean();
			}
		} else {
			this.critical = decoder.decodeBoolean();
		}

		this.extVal = decoder.decodeAnyAsByteArray();
		decoder.endOf(sequence);
		this.decodeExtValue0();
	}

	/**
	 * Hook for subclasses; while it runs, extVal holds only the OCTET STRING contents. Empty here.
	 */
	protected void decodeExtValue() throws ASN1Exception {
	}

	// strips the OCTET STRING header so decodeExtValue sees the inner value
	protected void decodeExtValue0() throws ASN1Exception {
		byte lengthByte;
		byte[] wrapped = this.extVal;
		// Bit 7 of the first length byte marks long form, whose low seven bits count the length
		// octets. Example: 04 82 01 2C gives contents from index 4 of length total minus 4; short
		// form 04 05 copies 5 bytes from index 2.
		if((wrapped[1] & 128) != 0) {
			lengthByte = wrapped[1];
			this.extVal = new byte[wrapped.length - (lengthByte & 127) - 1 - 1];
			System.arraycopy(wrapped, ((lengthByte & 127) + 2), this.extVal, 0, this.extVal.length);
		} else {
			this.extVal = new byte[(wrapped[1] & 127)];
			System.arraycopy(wrapped, 2, this.extVal, 0, this.extVal.length);
			if(ASN1Object.mode != 0) {
				byte longLengthByte = wrapped[1];
				this.extVal = new byte[wrapped.length - (longLengthByte & 127) - 1 - 1];
				System.arraycopy(wrapped, ((longLengthByte & 127) + 2), this.extVal, 0, this.extVal.length);
			}
		}

		this.decodeExtValue();
		// Puts the wrapped bytes back and clears modified, since the parsed fields now match the
		// encoding.
		this.extVal = wrapped;
		this.modified = false;
	}

	/**
	 * A subclass rebuilds extVal from its fields before writing; the plain class writes extVal
	 * unchanged, so it must already carry the OCTET STRING header.
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		if(!this.shouldOmitted()) {
			if(this.getClass() != Extension.class) {
				this.encodeExtValue0();
			}

			int sequence = encoder.encodeSequence();
			encoder.encodeObjectIdentifier(this.extId);
			// A false flag is written by leaving the BOOLEAN out.
			if(this.critical) {
				encoder.encodeBoolean(true);
			}

			encoder.encodeAny(this.extVal);
			encoder.endOf(sequence);
		}

		return;
	}

	/**
	 * Hook for subclasses: must set extVal to the bare contents, which encodeExtValue0 then wraps.
	 */
	protected void encodeExtValue() throws ASN1Exception {
	}

	// wraps the encoded value in an OCTET STRING header (short or long length form)
	protected void encodeExtValue0() throws ASN1Exception {
		int mode = ASN1Object.mode;
		this.encodeExtValue();
		int length = this.extVal.length;
		// Under 128 bytes with mode 0 the short form is used: 5 content bytes become 04 05
		// followed by those bytes.
		if(length < 128) {
			byte[] shortForm = new byte[length + 2];
			shortForm[0] = 4;
			shortForm[1] = ((byte)length);
			System.arraycopy(this.extVal, 0, shortForm, 2, length);
			if(mode == 0) {
				this.extVal = shortForm;
				this.modified = false;
				return;
			}
		}

		// With mode 0 the fewest length octets are used: 1 for 128 to 255, 2 up to 65535, 3 up to
		// 0xFFFFFF, else 4. Example: 300 bytes gives 04 82 01 2C.
		int lengthSize = 1;
		if(length > 255) {
			if((length > 65535) && (mode == 0)) {
				lengthSize = (length > 0xFFFFFF) ? 4 : 3;
			} else if(mode == 0) {
				lengthSize = 2;
			}
		}

		byte[] longForm = new byte[lengthSize + 2 + this.extVal.length];
		longForm[0] = 4;
		longForm[1] = ((byte)(lengthSize | 128));
		// Big-endian length; copying only its last lengthSize bytes drops the leading zero bytes.
		byte[] lengthBytes = { (byte)(length >>> 24), (byte)(length >>> 16), (byte)(length >>> 8), (byte)length };
		System.arraycopy(lengthBytes, (4 - lengthSize), longForm, 2, lengthSize);
		System.arraycopy(this.extVal, 0, longForm, (lengthSize + 2), this.extVal.length);
		this.extVal = longForm;
		this.modified = false;
	}

	public String getExtName() {
		return this.extId.getName();
	}

	public String getExtOID() {
		return this.extId.get();
	}

	/**
	 * Rebuilds the wrapped value when a subclass has changes or no value is held; any exception
	 * during the rebuild makes the result null.
	 */
	public byte[] getExtValue() {
		if((this.modified && (this.getClass() != Extension.class)) || (this.extVal == null)) {
			try {
				this.encodeExtValue0();
			}
			catch(Exception e) {
				this.extVal = null;
			}
		}

		return this.extVal;
	}

	/**
	 * With mode 0, appends strings[3] once per depth level.
	 */
	protected void indent(StringBuffer buffer, int depth) {
		int mode = ASN1Object.mode;
		int count = 0;
		while(count < depth) {
			buffer.append(strings[3]);
			++count;
			if(mode != 0) {
				break;
			}
		}

		return;
	}

	public boolean isCritical() {
		return this.critical;
	}

	public void setCritical(boolean critical) {
		this.modified = true;
		this.critical = critical;
	}

	/**
	 * Stores the array reference as given; encode and toString read it as a wrapped OCTET STRING.
	 */
	public void setExtension(byte[] extVal) {
		this.modified = true;
		this.extVal = extVal;
	}

	public void setExtensionID(String oid) {
		this.modified = true;
		this.extId.set(oid);
	}

	/**
	 * Hook: returning true makes encode write nothing.
	 */
	protected boolean shouldOmitted() {
		return false;
	}

	public final String toString() {
		return this.toString(0);
	}

	public final String toString(int depth) {
		StringBuffer buffer = new StringBuffer(80);
		this.toString(buffer, depth);
		return new String(buffer);
	}

	public void toString(StringBuffer buffer, int depth) {
		int offset;
		int innerDepth;
		String text;
		this.indent(buffer, depth);
		buffer.append(strings[2]);
		buffer.append(this.extId.get());
		buffer.append(':');
		if(this.critical) {
			buffer.append(strings[1]);
		}

		buffer.append("\n");
		// With no value and mode 0, only the strings[0] line follows the header.
		if(this.extVal == null) {
			this.indent(buffer, (depth + 1));
			buffer.append(strings[0]);
			if(ASN1Object.mode == 0) {
				return;
			}

		}

		// Skips the OCTET STRING header by the same length-byte rule as decodeExtValue0 to reach
		// the inner tag.
		if((this.extVal[1] & 128) != 0) {
			offset = (this.extVal[1] & 127) + 2;
		} else {
			offset = 2;
		}

		int tagByte = this.extVal[offset];
		int tag = tagByte & 255;
		int totalLength = this.extVal.length;
		int remaining = totalLength - offset;
		// A string-typed inner value is decoded to text; on failure, or for any other tag, the
		// whole extVal, header included, is hex dumped 48 wide.
		if(ASN1StringFactory.isString(tag)) {
			int valueDepth = depth + 1;
			try {
				DERDecoder valueDecoder = new DERDecoder(this.extVal, offset, remaining);
				text = ASN1Any.decodeAsString(valueDecoder);
				this.indent(buffer, valueDepth);
			}
			catch(ASN1Exception e) {
				text = Hex.prettyDump(this.extVal, 48, ' ', valueDepth);
			}
		} else {
			innerDepth = depth + 1;
			char separator = ' ';
			text = Hex.prettyDump(this.extVal, 48, separator, innerDepth);
		}

		buffer.append(text);
		buffer.append('\n');
	}
}
