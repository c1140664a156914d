/*
 * Holds an EDI party name, SEQUENCE { [0] assigner OPTIONAL, [1] party }, each value explicitly
 * tagged and read or written through ASN1Any as a string. encode leaves out the assigner when it
 * is null, and decode leaves it null when nextIsOptional reports its tag. equals compares both
 * fields, treating null as equal only to null. constrains and subtreeDepth can throw
 * UnsupportedOperationException instead of answering, and toString joins the fields with fixed
 * pieces from the string table.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;

public class EDIPartyName implements GeneralNameInterface {
	/**
	 * Repeating key for unmask: character i is XORed with MASK[i % 5].
	 */
	private static final int[] MASK = { 61, 101, 115, 43, 63 };
	/**
	 * Filled once by the static block; holds the exception messages and the toString pieces.
	 */
	private static final String[] strings;
	/**
	 * encode always writes this as the [1] element.
	 */
	String party;
	/**
	 * Null means the [0] element is left out.
	 */
	String assigner;

	// string table, each entry XOR-masked with a five-value key
	static {
		String[] encoded = { "", "", "", "", "", "" };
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

	/**
	 * The decoder must be positioned at the start of the SEQUENCE.
	 */
	EDIPartyName(ASN1Decoder decoder) throws ASN1Exception {
		super();
		this.decode(decoder);
	}

	public EDIPartyName(String party) throws ASN1Exception {
		super();
		this.party = party;
	}

	public EDIPartyName(String assigner, String party) {
		super();
		this.assigner = assigner;
		this.party = party;
	}

	/**
	 * With mode 0, a null name or a name of another type gives -1, while another ediPartyName
	 * throws.
	 */
	public int constrains(GeneralNameInterface name) throws UnsupportedOperationException {
		int mode = ASN1Object.mode;
		if((name == null) && (mode == 0)) {
		} else if((name.getType() != GeneralName.ediPartyName) && (mode == 0)) {
		} else {
			throw new UnsupportedOperationException(strings[5]);
		}

		return -1;
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int sequence = decoder.decodeSequence();
		// When nextIsOptional returns true and mode is 0, assigner stays null and no [0] element
		// is read.
		if(decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			this.assigner = null;
			if(ASN1Object.mode != 0) {
				int assignerTag = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
				this.assigner = ASN1Any.decodeAsString(decoder);
				decoder.endOf(assignerTag);
			}
		} else {
			int assignerTag = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			this.assigner = ASN1Any.decodeAsString(decoder);
			decoder.endOf(assignerTag);
		}

		// Party is read unconditionally, and the sequence is closed only after it.
		int partyTag = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(1));
		this.party = ASN1Any.decodeAsString(decoder);
		decoder.endOf(partyTag);
		decoder.endOf(sequence);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int sequence = encoder.encodeSequence();
		if(this.assigner != null) {
			int assignerTag = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
			ASN1Any.encodeAsString(encoder, this.assigner, -1);
			encoder.endOf(assignerTag);
		}

		int partyTag = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
		ASN1Any.encodeAsString(encoder, this.party, -1);
		encoder.endOf(partyTag);
		encoder.endOf(sequence);
	}

	/**
	 * With mode 0, both fields must match: a null assigner or party equals only null.
	 */
	public boolean equals(Object other) {
		boolean result;
		if(this == other) {
			result = true;
		} else if(!(other instanceof EDIPartyName)) {
			result = false;
		} else {
			EDIPartyName name = (EDIPartyName)other;
			if(this.assigner == null) {
				if(name.assigner != null) {
					return false;
				}
			} else if(!this.assigner.equals(name.assigner)) {
				return false;
			}

			if(this.party == null) {
				if(name.party != null) {
					return false;
				}
			} else if(!this.party.equals(name.party)) {
				return false;
			}

			result = true;
		}

		return result;
	}

	public String getAssigner() {
		return this.assigner;
	}

	public String getParty() {
		return this.party;
	}

	public int getType() {
		return GeneralName.ediPartyName;
	}

	/**
	 * Always throws; no depth is defined for this name type.
	 */
	public int subtreeDepth() throws UnsupportedOperationException {
		throw new UnsupportedOperationException(strings[0]);
	}

	public String toString() {
		return this.toString(false, false);
	}

	public String toString(boolean detailed) {
		return this.toString(detailed, false);
	}

	/**
	 * The assigner segment appears only when one is set; a null party is appended as the text
	 * null. withPrefix puts strings[4] in front of the result.
	 */
	public String toString(boolean detailed, boolean withPrefix) {
		StringBuffer appended;
		StringBuffer buffer = new StringBuffer(40);
		if(this.assigner != null) {
			buffer.append(strings[2]);
			buffer.append(this.assigner);
			buffer.append(strings[1]);
		}

		appended = buffer.append(strings[3] + this.party);
		String text = new String(appended);
		if(withPrefix) {
			text = strings[4] + text;
		}

		return text;
	}
}
