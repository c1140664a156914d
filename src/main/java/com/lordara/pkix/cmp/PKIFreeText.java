package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PKIFreeText implements the ASN.1 type PKIFreeText used to describe errors.
 * Each String in the array must be encoded in UTF-8 format.
 * 
 * <PRE>
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </PRE>
 */
public class PKIFreeText extends ASN1Object {
	Vector texts = new Vector(4);

	/**
	 * Constructor for PKIFreeText.
	 */
	public PKIFreeText() {
	}

	/**
	 * Returns the elements of this PKIFreeText.
	 * 
	 * @return an enumeration of the elements of this vector.
	 */
	public Enumeration elements() {
		return texts.elements();
	}

	/**
	 * Adds a new text message to the sequence.
	 * 
	 * @param newText
	 *            The text to be added.
	 */
	public void add(String newText) {
		modified = true;
		texts.addElement(newText);
	}

	/**
	 * Clears the PKIFreeText.
	 */
	public void clear() {
		texts.removeAllElements();
		modified = true;
	}

	/**
	 * Returns the number of messages.
	 * 
	 * @return int Number of messages.
	 */
	public int size() {
		return texts.size();
	}

	/**
	 * Returns the length of the complete text.
	 * 
	 * @return The length of the complete concatenated text in characters.
	 */
	public int length() {
		int len = 0;
		String s;

		for (int i = 0; i < texts.size(); i++) {
			s = (String) texts.elementAt(i);
			// Counts Java chars, not UTF-8 bytes; e.g. texts "ab" and "c" give 3. A null entry
			// added through add makes this throw NullPointerException.
			len = len + s.length();
		}

		return len;
	}

	/**
	 * Get the text messages in an array.
	 * 
	 * @return The message texts as an array.
	 */
	public String[] getAllTexts() {
		int l = texts.size();

		// An empty list gives null rather than an empty array.
		if (l > 0) {
			String tmp[] = new String[l];

			for (int i = 0; i < texts.size(); i++) {
				tmp[i] = (String) texts.elementAt(i);
			}

			return tmp;
		} else {
			return null;
		}
	}

	/**
	 * Decode a PKI free string.
	 * 
	 * @param dec
	 *            ASN1Decoder where string is to be read from.
	 * @exception ASN1Exception
	 *                if decoding fails.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Cleared first so that decoding replaces earlier texts instead of appending to them.
		texts.removeAllElements();

		int id = dec.decodeSequenceOf();

		while (!dec.endOf(id)) {
			String str = dec.decodeUTF8String();
			texts.addElement(str);
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequenceOf();

		for (int i = 0; i < texts.size(); i++) {
			String str = (String) texts.elementAt(i);
			enc.encodeUTF8String(str);
		}

		enc.endOf(id);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(80);

		// Every text, the last included, is followed by a newline: "a" and "b" give "a\nb\n".
		for (int i = 0; i < texts.size(); i++) {
			String str = (String) texts.elementAt(i);
			buf.append(str);
			buf.append('\n');
		}

		return new String(buf);
	}// of toString()

}// of PKIFreeText
