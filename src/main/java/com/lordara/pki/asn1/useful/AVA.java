/*
 * Holds one attribute type and value pair of a distinguished name: an OID plus either a text value
 * or raw DER bytes, at most one of which is set. set parses a string form such as "CN=foo",
 * "OID.2.5.4.3=#4142" or a quoted value. decode and encode move the pair through an ASN.1
 * SEQUENCE. The toRFC methods render it as text, writing hex of the DER encoding when the value is
 * binary or the type has no short name. The tag field carries the chosen string tag, filled lazily
 * from typeTable unless setEncodingRule forces UTF8String.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1StringFactory;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.IllegalCharactersException;
import com.lordara.pki.asn1.OIDDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

public class AVA extends ASN1Object implements Cloneable {
	protected ASN1OID type;
	protected String value;
	/**
	 * One-element array holding the string tag. -1 means not chosen yet, and checkCorrectTag fills
	 * it whenever it is zero or less. It is passed to decodeAsString as an array, so that call can
	 * write the element.
	 */
	protected int[] tag;
	/**
	 * Raw DER bytes of a value that is not a string. When non-null they take precedence over value
	 * in encode and in every text form.
	 */
	protected byte[] binary;

	private static final String HEXASTRING = "0123456789ABCDEF";
	/**
	 * Characters that get a backslash in RFC 2253 output and force quoting in RFC 1779 output.
	 * When parsing, these characters may follow a backslash literally instead of a hex pair.
	 */
	private static final String SPECIALS = ",+=\n<>#;";
	/**
	 * Maps dotted OID strings to a string syntax name. checkCorrectTag passes that name to
	 * ASN1StringFactory, and setEncodingRule reads it to decide which types may switch to
	 * UTF8String. OIDs not listed get a tag chosen from the value alone.
	 */
	static Properties typeTable = new Properties();
	static {
		typeTable.setProperty("2.5.4.3", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.4", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.5", "PRINTABLESTRING");
		typeTable.setProperty("2.5.4.6", "PRINTABLESTRING");
		typeTable.setProperty("2.5.4.7", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.8", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.9", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.10", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.11", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.12", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.42", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.43", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.44", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.46", "PRINTABLESTRING");
		typeTable.setProperty("1.2.840.113549.1.9.1", "IA5STRING");
		typeTable.setProperty("1.2.840.113549.1.9.2", "PKCS9STRING");
		typeTable.setProperty("1.2.840.113549.1.9.8",
		"PKCS9DIRECTORYSTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.2", "PKCS9DIRECTORYSTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.3", "PRINTABLESTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.4", "PRINTABLESTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.5", "PRINTABLESTRING");
		typeTable.setProperty("0.9.2342.19200300.100.1.1", "DIRECTORYSTRING");
		typeTable.setProperty("0.9.2342.19200300.100.1.3", "IA5STRING");
		typeTable.setProperty("0.9.2342.19200300.100.1.25", "IA5STRING");
	}

	public AVA() {
		this.type = new ASN1OID();
		this.value = null;
		tag = new int[1];
		tag[0] = -1;
		modified = true;
	}

	public AVA(String v) throws IllegalArgumentException {
		this();

		set(v);
	}

	public AVA(String id, String val) {
		this.type = new ASN1OID(id);
		this.value = new String(val);
		tag = new int[1];
		tag[0] = -1;
		modified = true;
	}

	/**
	 * Copies the arrays so that a later setEncodingRule on the clone cannot change this object's
	 * tag. modified stays true from new AVA(), so the clone re-encodes on getEncoded.
	 */
	public Object clone() {
		AVA ret = new AVA();
		ret.type = (ASN1OID) this.type.clone();
		ret.value = (this.value != null) ? new String(this.value) : null;
		ret.tag = (int[]) this.tag.clone();
		ret.binary = (this.binary != null) ? (byte[]) this.binary.clone()
						: null;
		ret.encoded = (this.encoded != null) ? (byte[]) this.encoded.clone()
						: null;

		return ret;
	}

	/**
	 * "WHOLE_TO_UTF8" forces UTF8String for any type. "DIRECTORY_STRING_TO_UTF8" does so only for
	 * types listed as DIRECTORYSTRING or PKCS9DIRECTORYSTRING. Any other rule or type leaves tag
	 * unchanged, so checkCorrectTag will still pick one later.
	 */
	public void setEncodingRule(String rule) {
		// 12 is the UTF8String tag
		if (rule.equals("WHOLE_TO_UTF8")) {
			tag[0] = 12;
		} else if (rule.equals("DIRECTORY_STRING_TO_UTF8")) {
			String strType = (String) typeTable.getProperty(type.get());
			if (strType != null) {
        if (strType.equals("DIRECTORYSTRING")) {
        	tag[0] = 12;
        } else if (strType.equals("PKCS9DIRECTORYSTRING")) {
        	tag[0] = 12;
        }
			}
		}
	}

	/**
	 * Runs only while no tag is set, so a tag from decode, set or setEncodingRule is kept. Types
	 * listed in typeTable are matched against their syntax name; others are matched from the
	 * characters of value.
	 */
	private void checkCorrectTag() throws IllegalCharactersException {
		if (tag[0] <= 0) {
			String strType = (String) typeTable.getProperty(type.get());
			if (strType == null) {
				tag[0] = ASN1StringFactory.identifyStringTag(value);
			} else {
				tag[0] = ASN1StringFactory.identifyStringTag(strType, value);
			}
		}
	}

	/**
	 * Expects SEQUENCE { OID, value }. If the next tag is a string type, the text goes to value
	 * and its tag into tag; otherwise the whole element is kept as bytes in binary, and value is
	 * cleared.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();

		this.type = dec.decodeObjectIdentifier();

		if (ASN1StringFactory.isString(dec.peekNextTag())) {
			this.value = ASN1Any.decodeAsString(dec, tag);
			this.binary = null;
		} else {
			this.binary = dec.decodeAnyAsByteArray();
			this.value = null;
		}
		dec.endOf(id);
	}

	/**
	 * Binary bytes are written back unchanged; only text values go through checkCorrectTag to
	 * choose a string type.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();

		enc.encodeObjectIdentifier(this.type);
		if (binary != null) {
			enc.encodeAny(binary);
		} else {
			checkCorrectTag();
			ASN1Any.encodeAsString(enc, value, tag[0]);
		}
		enc.endOf(id);
	}

	/**
	 * Returns the name of the attribute type
	 */
	public String getTypeName() {
		return this.type.getName();
	}

	/**
	 * Returns the OID in String type
	 */
	public String getType() {
		return this.type.get();
	}

	public boolean isBinary() {
		return binary != null;
	}

	/**
	 * Requires a text value; after a binary decode or hex parse, value is null, so check isBinary
	 * first.
	 */
	public String getValue() {
		return new String(this.value);
	}

	public byte[] getBinaryValue() {
		return (byte[]) this.binary.clone();
	}

	/**
	 * Compares canonical strings, so "CN=Foo  Bar" and "cn=foo bar" are equal.
	 */
	public boolean equals(AVA obj) {
		if (obj == null) {
			return false;
}
		return this.toRFC2253CanonicalString().equals(obj.toRFC2253CanonicalString());
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AVA)) {
			return false;
}
		return this.equals((AVA) obj);
	}

	/**
	 * Parses "name=value" into type and either value or binary. The name may be a keyword,
	 * "OID."-prefixed dotted digits, plain dotted digits, or a name known to OIDDictionary. The
	 * value may be hex after '#', a quoted string or an unquoted string. Any parse error throws
	 * IllegalArgumentException.
	 */
	public void set(String name) throws IllegalArgumentException {
		try {
			StringReader sr = new StringReader(name);

			// Expect an OID or a string
			StringBuffer buf = new StringBuffer(name.length());

			// Read OID
			for (;;) {
				// Everything before the first '=' is the attribute name; input ending before any
				// '=' is rejected.
				int l = sr.read();
				if (l == -1) {
					throw new IllegalArgumentException("Incorrect Value");
}
				if ((char) l == '=') {
					break;
}
				else {
					buf.append((char) l);
}
			}
			// Upper-casing and trimming make " cn " match the CN keyword.
			String oid = buf.toString().toUpperCase().trim();

			String t;
			if (oid.equals("CN"))
				type = Name.CN;
			else if (oid.equals("OU"))
				type = Name.OU;
			else if (oid.equals("O"))
				type = Name.O;
			else if (oid.equals("C"))
				type = Name.C;
			else if (oid.equals("DC"))
				type = Name.DC;
			else if (oid.equals("SERIAL") || oid.equals("SERIALNUMBER"))
				type = Name.SERIAL;
			else if (oid.equals("UID"))
				type = Name.UID;
			else if (oid.equals("L"))
				type = Name.L;
			else if (oid.equals("S") || oid.equals("ST"))
				type = Name.ST;
			else if (oid.equals("STREET"))
				type = Name.STREET;
			else if (oid.equals("T"))
				type = Name.T;
			else if (oid.equals("GIVENNAME"))
				type = Name.GIVENNAME;
			else if (oid.equals("INITIALS"))
				type = Name.INITIALS;
			else if (oid.equals("GENERATION"))
				type = Name.GENERATION;
			else if (oid.equals("DNQ") || oid.equals("DNQUALIFIER"))
				type = Name.DNQ;
			else if (oid.equals("SURNAME") || oid.equals("SN"))
				type = Name.SURNAME;
			else if (oid.equals("MAIL"))
				type = Name.MAIL;
			else if (oid.equals("EMAILADDRESS") || oid.equals("EMAIL"))
				type = Name.EMAIL;
			else {
				// Currently only these attributes are supported

				// it is not a keyword, so it should be
				// [ALPHA] *[ (* ALPHA / DIGIT / HYPEN) ALPHA/DIGIT]
				// or
				// "OID." oid-string
				// oid-string = digits [ 1*("." digits)]
				// digits = 1*9(DIGIT)
				if (oid.startsWith("OID.")) {
					t = oid.substring(4);
				} else {
					t = oid;
				}

				if (!ASN1OID.isOID(t)) {
					String t2 = OIDDictionary.getOIDbyName(t);
					if (t2 == null) {
						throw new IllegalArgumentException(new StringBuilder(
														"Invalid OID : ")
														.append(t).toString());
					}
					t = t2;
				}
				type = new ASN1OID(t);
			}

			// Read value
			buf = new StringBuffer();

			// Skip spaces
			int j = 0;
			char c;
			while (true) {
				c = (char) sr.read();
				if (c != ' ' && c != '\n') {
					break;
}
			}

			// Switch on first character
			if (c == (char) -1) {
				throw new IllegalArgumentException("Incorrect AVA");
			} else if (c == '#') { // Hexa string
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte b = 0;
				// Reads hex digits until end of input or one of + , ; >. Digits are
				// case-insensitive, and any other character throws.
				while (true) {
					int i;
					c = (char) (i = sr.read());

					if (i == -1 || c == '+' || c == ',' || c == ';'
									|| c == '>') {
						break;
}

					int k = HEXASTRING.indexOf(Character.toUpperCase(c));

					if (k == -1) {
						throw new IllegalArgumentException(new StringBuilder(
																		"Invalid Hexa Digit : ")
																		.append(c)
																		.toString());
					}

					// An even count j stores the high nibble, and an odd count combines and writes
					// the byte: "41" gives b=4, then 4*16+1=65. Zero digits or an odd digit count
					// is rejected after the loop.
					if (j % 2 == 1) {
						b = (byte) (b * 16 + ((byte) k));
						baos.write(b);
					} else {
						b = (byte) k;
					}
					j++;
				}

				if (j == 0) {
					throw new IllegalArgumentException("Zero hex digits");
				}

				if (j % 2 == 1) {
					throw new IllegalArgumentException(
													"Odd number of hex digits");
				}
				// Tries to read the bytes as a DER string. On success, the text goes to value and
				// binary is cleared; on failure, binary keeps the bytes and value becomes null.
				binary = baos.toByteArray();
				try {
					BERDecoder dec = new BERDecoder(binary);

					this.value = ASN1Any.decodeAsString(dec, tag);
					this.binary = null;
				} catch (ASN1Exception ex) {
					this.value = null;
				}
			} else if (c == '"') { //quoted string
				j = sr.read();
				c = (char) j;

				if (j == -1) {
					throw new IllegalArgumentException(
									"String did not end in Quote");
				}

				{
					// Appends characters until the closing quote. After that quote, only spaces
					// and newlines may follow up to the end of input, and reaching the end before
					// it throws.
					while (true) {
						if (c == '"') { // check if we have non space chars
														// after the closing "
							for (j = sr.read(), c = (char) j; j != -1
											&& (c == '\n' || c == ' '); j = sr
											.read(), c = (char) j) {
}

							if (j != -1) {
								throw new IllegalArgumentException(
																"AVA had characters other than white space after terminating quote");
							} else {
								break;
							}
						} else if (c == '\\') {
							j = sr.read();
							c = (char) j;

							if (j == -1) {
								throw new IllegalArgumentException(
																"Quoted string did not end in quote");
							}

							// After a backslash, another backslash, a quote or a SPECIALS
							// character is taken literally; otherwise two hex digits make one
							// character, so "\41" gives 'A' (4*16+1). A non-hex digit throws.
							if (c != '\\' && c != '"'
											&& SPECIALS.indexOf(c) < 0) {
								c = Character.toUpperCase(c);

								if (HEXASTRING.indexOf(c) < 0) {
									throw new IllegalArgumentException(
																	"Invalid escaped character");
								}
								j = sr.read();

								if (j == -1) {
									throw new IllegalArgumentException(
																	"Quoted string did not end in quote");
								}

								char c2 = Character.toUpperCase((char) j);

								if (HEXASTRING.indexOf(c2) < 0) {
									throw new IllegalArgumentException(
																	"Invalid escaped character");
								}

								c = (char) (HEXASTRING.indexOf(c) * 16 + HEXASTRING
												.indexOf(c2));
							}
						}

						buf.append(c);

						j = sr.read();
						c = (char) j;

						if (j == -1) {
							throw new IllegalArgumentException(
															"String did not end in Quote");
						}
					}

					binary = null;

					value = buf.toString().trim();
				}
			} else { // unquoted string - try Pair
				// The same escape rules apply outside quotes. Reading stops at end of input or at
				// + ; , >, and the collected text is trimmed.
				while (true) {
					if (c == '\\') { // check it is plain or not
						j = sr.read();
						c = (char) j;

						if (j == -1) {
							throw new IllegalArgumentException(
															"Invalid escape character");
						}

						if (c != '\\' && c != '"'
										&& SPECIALS.indexOf(c) < 0) {
							c = Character.toUpperCase(c);

							if (HEXASTRING.indexOf(c) < 0) {
								throw new IllegalArgumentException(
																"Invalid escaped character");
							}
							j = sr.read();

							if (j == -1) {
								throw new IllegalArgumentException(
																"Invalid escaped character");
							}

							char c2 = Character.toUpperCase((char) j);

							if (HEXASTRING.indexOf(c2) < 0) {
								throw new IllegalArgumentException(
																"Invalid escaped character");
							}

							c = (char) (HEXASTRING.indexOf(c) * 16 + HEXASTRING
											.indexOf(c2));
						}
					}

					buf.append(c);

					j = sr.read();
					c = (char) j;

					if (j == -1 || c == '+' || c == ';' || c == ','
									|| c == '>') {
						break;
}
				}

				binary = null;
				value = buf.toString().trim();
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException(
											new StringBuilder("Illegal AVA : ")
											.append(name).toString());
		}
		modified = true;
	}

	/**
	 * Short names exist only for these seven types; any other type gets "OID." plus dotted digits,
	 * which makes toRFC1779String write the value as hex.
	 */
	private String toRFC1779AttributeName() {
		return (type.equals(Name.CN)) ? "CN"
						: (type.equals(Name.L)) ? "L"
										: (type.equals(Name.ST)) ? "ST"
														: (type
																		.equals(Name.O)) ? "O"
																		: (type
																						.equals(Name.OU)) ? "OU"
																						: (type
																										.equals(Name.C)) ? "C"
																										: (type
																														.equals(Name.STREET)) ? "STREET"
																														: ("OID."
																														+ type.get());
	}

	/**
	 * Adds DC and UID to the RFC 1779 names. Other types come out as bare dotted digits, and that
	 * leading digit makes the RFC 2253 writers use hex.
	 */
	private String toRFC2253AttributeName() {
		return (type.equals(Name.CN)) ? "CN"
						: (type.equals(Name.L)) ? "L"
										: (type.equals(Name.ST)) ? "ST"
														: (type
																		.equals(Name.O)) ? "O"
																		: (type
																						.equals(Name.OU)) ? "OU"
																						: (type
																										.equals(Name.C)) ? "C"
																										: (type
																														.equals(Name.STREET)) ? "STREET"
																														: (type
																																		.equals(Name.DC)) ? "DC"
																																		: (type
																																						.equals(Name.UID)) ? "UID"
																																						: type
																																										.get();
	}

	/**
	 * Uses the OID's own name, which may differ from the RFC 2253 short names. If that name starts
	 * with a digit, the value is written as hex.
	 */
	private String toAttributeName() {
		return type.getName();
	}

	public String toString() {
		return toRFC2253String(toAttributeName());
	}

	/*
	 * Canonical form: binary values and dotted OID types as hex, otherwise
	 * trimmed with inner whitespace collapsed; the result is lower case.
	 */
	public String toRFC2253CanonicalString() {
		// Builds the string used by equals and hashCode, so both ignore case and runs of
		// whitespace.
		StringBuffer buf = new StringBuffer(64);

		buf.append(toRFC2253AttributeName());
		buf.append('=');

		// A first character that is a digit means the type was written as dotted digits, so the
		// value is DER-encoded and hex-printed.
		if ((binary != null) || ('0' <= buf.charAt(0) && buf.charAt(0) <= '9')) {
			buf.append('#');
			byte[] data;
			if (binary == null) {
				DEREncoder enc = new DEREncoder();
				try {
					checkCorrectTag();
					ASN1Any.encodeAsString(enc, value, tag[0]);
					data = enc.toByteArray();
				} catch (ASN1Exception ex) {
					throw new IllegalArgumentException(
													"Failed to encode String : "
													+ value);
				}
			} else {
				data = binary;
			}

			for (int i = 0; i < data.length; i++) {
				// The mask strips sign extension: byte 0xC3 is -61, -61 >> 4 is -4, and -4 & 0x0F
				// is 12, giving 'C'.
				buf.append(HEXASTRING.charAt((data[i] >> 4) & 0x0F));
				buf.append(HEXASTRING.charAt(data[i] & 0x0F));
			}
		} else {
			char[] ca = value.toCharArray();
			int j = 0;
			int k = 0;
			boolean inWhiteSpace = false;

			// Find the first and last non-whitespace characters; for an all-whitespace value, k
			// ends below j and nothing is appended.
			for (; j < ca.length; j++) {
				if (!Character.isWhitespace(ca[j])) {
					break;
				}
			}
			// skip trailing whitespace
			for (k = ca.length - 1; k >= 0; k--) {
				if (!Character.isWhitespace(ca[k])) {
					break;
				}
			}

			for (int i = j; i <= k; i++) {
				char c = ca[i];

				// Only the first character of each whitespace run is kept: "A \t b" becomes "A b".
				if (Character.isWhitespace(c)) {
					if (!inWhiteSpace) {
						inWhiteSpace = true;
						buf.append(c);
					}
				} else {
					inWhiteSpace = false;

					if (SPECIALS.indexOf(c) >= 0) {
						buf.append('\\');
					}
					buf.append(c);
				}
			}
		}
		// Locale.US keeps the result independent of the default locale, so equal values hash the
		// same everywhere.
		return buf.toString().toUpperCase(Locale.US).toLowerCase(Locale.US);
	}

	public String toRFC2253String() {
		return toRFC2253String(toRFC2253AttributeName());
	}

	/**
	 * Binary values and digit-leading names are written as '#' plus hex of the DER encoding. Other
	 * values are written as text, with SPECIALS characters escaped.
	 */
	private String toRFC2253String(String t) {
		StringBuffer buf = new StringBuffer(64);
		buf.append(t);
		buf.append('=');

		if ((binary != null) || ('0' <= buf.charAt(0) && buf.charAt(0) <= '9')) {
			buf.append('#');
			byte[] data;
			if (binary == null) {
				DEREncoder enc = new DEREncoder();
				try {
					checkCorrectTag();
					ASN1Any.encodeAsString(enc, value, tag[0]);
					data = enc.toByteArray();
				} catch (ASN1Exception ex) {
					throw new IllegalArgumentException(
													"Failed to encode String : "
													+ value);
				}
			} else {
				data = binary;
			}
			for (int i = 0; i < data.length; ++i) {
				buf.append(HEXASTRING.charAt((data[i] >> 4) & 0xF));
				buf.append(HEXASTRING.charAt(data[i] & 0xF));
			}

		} else {
			// Escape specials; leading and trailing line breaks as hex
			char[] ca = value.toCharArray();
			int j = 0;
			int k = 0;

			// j and k bound the span between leading and trailing CR or LF characters, which are
			// written as hex escapes instead of literally.
			for (; j < ca.length; j++)
				if (ca[j] != '\n' && ca[j] != '\r') {
					break;
				}

			for (k = ca.length - 1; k >= 0; k--)
				if (ca[k] != '\n' && ca[k] != '\r') {
					break;
				}

			for (int i = 0; i < ca.length; ++i) {
				if (i >= j && i <= k) {
					if (SPECIALS.indexOf(ca[i]) >= 0) {
						buf.append('\\');
						buf.append(ca[i]);
					} else {
						buf.append(ca[i]);
					}
				} else {
					// An edge line break becomes a hex pair: '\n' is 0x0A, so "\nAB" is written as
					// "\0AAB".
					buf.append('\\');
					buf.append(HEXASTRING.charAt((ca[i] >>> 4)));
					buf.append(HEXASTRING.charAt(ca[i] & 0x0F));
				}
			}
		}

		return new String(buf);
	}

	/**
	 * Uses '#' plus hex for binary values and "OID." types. Other values are quoted when they
	 * contain a SPECIALS character or start or end with a space or newline, so "a,b" becomes "a,b"
	 * in quotes.
	 */
	public String toRFC1779String() {
		StringBuffer buf = new StringBuffer(64);
		String t = toRFC1779AttributeName();
		boolean oid = t.startsWith("OID.");

		buf.append(t);
		buf.append('=');

		if ((binary != null) || oid) {
			buf.append('#');
			byte[] data;
			if (binary == null) {
				DEREncoder enc = new DEREncoder();
				try {
					checkCorrectTag();
					ASN1Any.encodeAsString(enc, value, tag[0]);
					data = enc.toByteArray();
				} catch (ASN1Exception ex) {
					throw new IllegalArgumentException(
													"Failed to encode String : "
													+ value);
				}
			} else {
				data = binary;
			}
			for (int i = 0; i < data.length; ++i) {
				buf.append(HEXASTRING.charAt((data[i] >> 4) & 0xF));
				buf.append(HEXASTRING.charAt(data[i] & 0xF));
			}
		} else {
			// Quote the value if needed, escape backslashes and quotes
			char[] ca = value.toCharArray();
			boolean quoted = false;

			for (int i = 0; i < SPECIALS.length(); i++) {
				if (value.indexOf(SPECIALS.charAt(i)) >= 0) {
					quoted = true;
					break;
				}
			}

			// An empty value skips these index checks.
			int l = value.length() - 1;
			if (!quoted && l >= 0
							&& (value.charAt(0) == ' ' || value.charAt(0) == '\n'
											|| value.charAt(l) == ' ' || value
											.charAt(l) == '\n')) {
 quoted = true;
}

			if (quoted) {
				buf.append('"');
			}

			for (int i = 0; i < value.length(); ++i) {
				char c = value.charAt(i);

				// Backslashes and quotes are escaped whether or not the value is quoted.
				if (c == '\\' || c == '"') {
					buf.append('\\');
				}
				buf.append(c);
			}

			if (quoted) {
				buf.append('"');
			}
		}

		return new String(buf);
	}

	/**
	 * Hashes the same canonical string that equals compares, which keeps the two consistent.
	 */
	public int hashCode() {
		return this.toRFC2253CanonicalString().hashCode();
	}
}
