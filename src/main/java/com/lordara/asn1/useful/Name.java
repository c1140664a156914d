package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 Name Type.
 *
 * <PRE>
 *     Name ::= SEQUENCE OF RDN
 * </PRE>
 */
public class Name
		implements ASN1Type, Principal, Cloneable, GeneralNameInterface {

	/** RFC1779 rule name. */
	public static final String RFC1779;
	/** DirectoryString to UTF8 rule name. */
	public static final String DIRECTORY_STRING_TO_UTF8;
	/** RFC2253 rule name. */
	public static final String RFC2253;
	/** Whole to UTF8 rule name. */
	public static final String WHOLE_TO_UTF8;
	/** Canonical rule name. */
	public static final String CANONICAL;

	/* OIDs for RDN Types. */

	/** Common Name type. */
	public static final ASN1OID CN;
	/** Surname type. */
	public static final ASN1OID SURNAME;
	/** Serial number type. */
	public static final ASN1OID SERIAL;
	/** Country type. */
	public static final ASN1OID C;
	/** Locality type. */
	public static final ASN1OID L;
	/** State or Province type. */
	public static final ASN1OID ST;
	/** Street address type. */
	public static final ASN1OID STREET;
	/** Organization name type. */
	public static final ASN1OID O;
	/** Organizational unit type. */
	public static final ASN1OID OU;
	/** Title type. */
	public static final ASN1OID T;
	/** Given name type. */
	public static final ASN1OID GIVENNAME;
	/** Initials type. */
	public static final ASN1OID INITIALS;
	/** Generation type. */
	public static final ASN1OID GENERATION;
	/** Distinguished Name Qualifier type. */
	public static final ASN1OID DNQ;

	static {
		RFC1779 = decrypt("");
		DIRECTORY_STRING_TO_UTF8 = decrypt("");
		RFC2253 = decrypt("");
		WHOLE_TO_UTF8 = decrypt("");
		CANONICAL = decrypt("");

		// Note that the length of strings must be 20.
		String[] table = new String[20];
		table[0] = decrypt("");
		table[1] = decrypt("");
		table[2] = decrypt("");
		table[3] = decrypt("");
		table[4] = decrypt("");
		table[5] = decrypt("");
		table[6] = decrypt("");
		table[7] = decrypt("");
		table[8] = decrypt("");
		table[9] = decrypt("");
		table[10] = decrypt("");
		table[11] = decrypt("");
		table[12] = decrypt("");
		table[13] = decrypt("");
		table[14] = decrypt("");
		table[15] = decrypt("");
		table[16] = decrypt("");
		table[17] = decrypt("");
		table[18] = decrypt("");
		table[19] = decrypt("");
		strings = table;

		CN = new ASN1OID(table[17]);
		SURNAME = new ASN1OID(table[18]);
		SERIAL = new ASN1OID(table[12]);
		C = new ASN1OID(table[13]);
		L = new ASN1OID(table[8]);
		ST = new ASN1OID(table[6]);
		STREET = new ASN1OID(table[5]);
		O = new ASN1OID(table[9]);
		OU = new ASN1OID(table[11]);
		T = new ASN1OID(table[3]);
		GIVENNAME = new ASN1OID(table[7]);
		INITIALS = new ASN1OID(table[19]);
		GENERATION = new ASN1OID(table[15]);
		DNQ = new ASN1OID(table[10]);
		EMAIL = new ASN1OID(table[2]);
		UID = new ASN1OID(table[4]);
		MAIL = new ASN1OID(table[14]);
		DC = new ASN1OID(table[16]);
	}

	/** E-mail address type. */
	public static final ASN1OID EMAIL;
	/** User ID type. */
	public static final ASN1OID UID;
	/** Mail type. */
	public static final ASN1OID MAIL;
	/** Domain Component type. */
	public static final ASN1OID DC;

	private static final String[] strings;

	/** RDNs contained in the DN. */
	Vector rdns;

	boolean toStringStale;
	String cachedString;
	boolean rfc1779Stale;
	String rfc1779Cache;
	boolean rfc2253Stale;
	String rfc2253Cache;
	boolean canonicalStale;
	String canonicalCache;

	/** Restores an obfuscated string constant by XOR with a 5-char key. */
	private static String decrypt(String str) {
		char[] charArray = str.toCharArray();
		int lenCA = charArray.length;
		int idxCA = 0;
		do {
			charArray[idxCA] ^= ((idxCA % 5) == 0) ? 108 : ((idxCA % 5) == 1) ?
					13 : ((idxCA % 5) == 2) ? 10 : ((idxCA % 5) == 3) ?
							85 : 77;
		} while ((++idxCA) < lenCA);
		return new String(charArray).intern();
	}

	/**
	 * The default constructor. This is same as setting DN as null string.
	 */
	public Name() {
		rdns = new Vector(8);
	}

	/**
	 * Constructor. Make DN from the given string.
	 * @param str User friendly string representation of a DN (RFC1779)
	 * @exception IllegalArgumentException Invalid String representation.
	 */
	public Name(String str) throws IllegalArgumentException {
		rdns = new Vector(8);
		set(str);
	}

	/**
	 * Constructor. Make Name instance from ASN.1/BER encoded Name.
	 * @param tlv BER/DER encoded data.
	 * @exception ASN1Exception Parsing/Decoding exceptions.
	 */
	public Name(byte[] tlv) throws ASN1Exception {
		rdns = new Vector(8);
		DERDecoder dec = new DERDecoder(tlv);
		decode(dec);
	}

	private void invalidateCaches() {
		toStringStale = true;
		rfc1779Stale = true;
		rfc2253Stale = true;
		canonicalStale = true;
	}

	/**
	 * Adds a RDN to the end of this, since DN is hierarchical.
	 * @param rdn The RDN object to be added to the end of RDN sequence.
	 * @see RDN
	 */
	public void add(RDN rdn) {
		rdns.addElement(rdn);
		invalidateCaches();
	}

	/** Remove all elements. */
	public void clear() {
		rdns.removeAllElements();
		invalidateCaches();
	}

	/** Create a deep copy of this Name instance. */
	public Object clone() {
		int modeTmp = ASN1Object.mode;
		Name copy = new Name();

		int idx = 0;
		while (idx < rdns.size()) {
			RDN item = (RDN) rdns.elementAt(idx);
			copy.add((RDN) item.clone());
			idx++;
			if (modeTmp == 0) {
				continue;
			}
			break;
		}

		return copy;
	}

	/**
	 * Returns the longest common prefix of this Name and the given one.
	 * @param other The other Name Object
	 * @return the ancestor Name or null if there is none.
	 */
	public Name commonAncestor(Name other) {
		int modeTmp = ASN1Object.mode;
		Name ancestor = null;

		// at least one is null or a null DN
		if (other == null || other.isNullDN() || isNullDN()) {
			return ancestor;
		}

		// compare elementwise
		int i = 0, limit = 0;

		limit = other.size();
		int size = size();
		if (limit == 0 || size == 0) {
			return ancestor;
		}
		if (size < limit) {
			limit = size;
		}

		while (i < limit) {
			RDN rdn1 = get(i);
			RDN rdn2 = other.get(i);

			if (rdn1.equals(rdn2) == false) {
				if (i == 0) {
					return ancestor;
				}
				break;
			}
			i++;
			if (modeTmp != 0) {
				break;
			}
		}

		// make ancestor
		try {
			ancestor = getPrefix(i);
		} catch (Exception e) {
		}
		return ancestor;
	}

	/**
	 * Compares this name with the specified name.
	 * @param other The object to be compared to
	 * @return
	 *    <LI>-1: <I>other</I> is null or not a directory name; for an
	 *         RFC822 name, the result of comparing it with the first e-mail
	 *         address of this Name, or -1 if there is none.
	 *    <LI>0: <I>other</I> and this Name are the same DN.
	 *    <LI>1: <I>other</I> is a prefix of this Name.
	 *    <LI>2: this Name is a prefix of <I>other</I>.
	 *    <LI>3: otherwise.
	 * @exception UnsupportedOperationException
	 * @see GeneralName
	 */
	public int constrains(GeneralNameInterface other)
			throws UnsupportedOperationException {
		int modeTmp = ASN1Object.mode;

		if (other == null && modeTmp == 0) {
			return -1;

		} else if (other.getType() != 4) {
			if (other.getType() == 1) {
				String emails[] = get(strings[2]);
				int ret = -1;
				if (0 < emails.length) {
					RFC822Name mail = null;
					try {
						mail = new RFC822Name(emails[0]);
					} catch(IllegalArgumentException iae) {
					}
					if (mail != null) {
						ret = mail.constrains((RFC822Name) other);
					}
				}
				if (modeTmp == 0) {
					return ret;
				}
			}
			if (modeTmp == 0) {
				return -1;
			}
		}

		if ((((Name) other).equals(this))
				&& (modeTmp == 0)) {
			return 0;
		} else if ((((Name) other).startsWith(this))
				&& (modeTmp == 0)) {
			return 2;
		} else if ((startsWith((Name) other))
				&& (modeTmp == 0)) {
			return 1;
		}

		return 3;
	}

	/**
	 * Parses BER/DER encoded data and fill the value.
	 * @param dec The decoder which contains BER/DER encoded data.
	 * @exception ASN1Exception may occur in parsing the BER data.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int modeTmp = ASN1Object.mode;

		rdns.removeAllElements();

		int seq = dec.decodeSequenceOf();
		boolean whileCond = !dec.endOf(seq);
		while (whileCond) {
			RDN rdn = new RDN();
			rdn.decode(dec);
			rdns.addElement(rdn);
			if (modeTmp != 0) {
				break;
			}
			whileCond = !dec.endOf(seq);
		}
		invalidateCaches();
	}

	/**
	 * Get elements in a Name.
	 * @return contained RDNs in this Name.
	 */
	public Enumeration elements() {
		return rdns.elements();
	}

	/**
	 * BER/DER encodes this Name instance.
	 * @param enc The encoder for BER/DER encoding.
	 * @exception ASN1Exception may occur in BER/DER encoding module.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int modeTmp = ASN1Object.mode;

		int seq = enc.encodeSequenceOf();
		Enumeration rdn = rdns.elements();
		boolean whileCond = rdn.hasMoreElements();
		while (whileCond) {
			((RDN) rdn.nextElement()).encode(enc);
			if (modeTmp != 0) {
				break;
			}
			whileCond = rdn.hasMoreElements();
		}
		enc.endOf(seq);
	}

	/**
	 * Compares this Name with the specified Name object.
	 * @param name The Name object to compare this Name against.
	 * @return true if the Name objects represent same Name.
	 */
	public synchronized boolean equals(Name name) {
		int modeTmp = ASN1Object.mode;

		boolean ret = false;

		if (this == name) {
			ret = true;

		} else if (name == null) {
			ret = false;

		} else {
			if (rdns.size() == 0) {
				ret = name.isNullDN();

			} else if (rdns.size() == name.size()) {
				int i = 0;
				while (i < rdns.size()) {
					RDN rdn0 = (RDN) rdns.elementAt(i);
					RDN rdn1 = name.get(i);
					if (!rdn0.equals(rdn1)) {
						return false;
					}
					i++;
					if (modeTmp != 0) {
						break;
					}
				}
				ret = true;

			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Compares this name with the specified Object.
	 * @param other The object to be compared to.
	 *              <BR>It may be <I>Name, String, Principal,</I> or
	 *              <I>GeneralName</I> object.
	 * @return true if the object represents the same Name
	 * @see java.security.Principal
	 * @see GeneralName
	 */
	public boolean equals(Object other) {
		boolean ret = false;

		if (other instanceof Name) {
			ret = equals((Name) other);

		} else if (other instanceof String) {
			try {
				ret = equals(new Name((String) other));
			} catch (Exception e) {
			}

		} else if (other instanceof Principal) {
			try {
				ret = equals(new Name(((Principal) other).toString()));
			} catch (Exception e) {
			}

		} else if (other instanceof GeneralName) {
			GeneralName gname = (GeneralName) other;
			if (gname.getType() == 4) {
				ret = equals((Name) gname.getGeneralNameInterface());
			}
		}

		return ret;
	}

	/**
	 * Get <B>i</B>th RDN. <BR>
	 * The Name runs {rdn(size-1), rdn(size-2), ..., rdn(1), rdn(0)};
	 * @param i index of RDN to retrieve.
	 * @return the RDN.
	 */
	public RDN get(int i) {
		return (RDN) rdns.elementAt(i);
	}

	/**
	 * Returns associated values with the given OID type in
	 * the DN.
	 * @param type The OID type of the component to be returned or
	 *             The string which can be translated to a OID type
	 *             (for example, <I>CN -> 2.5.4.3</I>)
	 * @return The associated value with the OID type or
	 *         <B>null</B> if the given id is unknown.
	 *         If there is no such component, empty string array will
	 *         be returned.
	 */
	public String[] get(String type) {
		int modeTmp = ASN1Object.mode;
		Vector v = new Vector(2);

		String id;
		if (!ASN1OID.isOID(type)) {
			id = OIDDictionary.getOIDbyName(type);
		} else {
			id = type;
		}

		if (id != null) {
			Enumeration oneRDN = rdns.elements();
			boolean whileCond = oneRDN.hasMoreElements();
			while (whileCond) {
				RDN rdn = (RDN) oneRDN.nextElement();

				Enumeration oneAVA = rdn.elements();
				boolean condWhile = oneAVA.hasMoreElements();
				while (condWhile) {
					AVA ava = (AVA) oneAVA.nextElement();
					if (id.equals(ava.getType())) {
						v.addElement(ava.getValue());
					}
					if (modeTmp != 0) {
						break;
					}
					condWhile = oneAVA.hasMoreElements();
				}
				if (modeTmp != 0) {
					break;
				}
				whileCond = oneRDN.hasMoreElements();
			}

			if (v.size() == 0) {
				return new String[0];

			} else {
				String[] ret = new String[v.size()];
				int idx = v.size()-1;
				while (idx >= 0) {
					ret[idx] = (String) v.elementAt(idx);
					idx--;
					if (modeTmp != 0) {
						break;
					}
				}
				return ret;
			}

		}

		return null;
	}

	/**
	 * Returns the BER/DER encoded binary data of this Name object.
	 * @return ASN.1 encoded subject name in byte array format.
	 *         or <I>null</I> if there is any ASN.1 encoding error.
	 */
	public byte[] getEncoded() {
		byte[] ret = null;
		try {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			ret = enc.toByteArray();
		} catch (ASN1Exception e) {
		}
		return ret;
	}

	/**
	 * Returns the last RDN. Throws if there is no RDN.
	 */
	public RDN getLastRDN() {
		return (RDN) rdns.lastElement();
	}

	/**
	 * Gets the Name as a string; same as toString().
	 * @return The string representation of the Name.
	 */
	public String getName() {
		return this.toString();
	}

	/** Returns its parent of this Name. */
	public Name getParent() {
		int modeTmp = ASN1Object.mode;
		Name name = new Name();

		if (rdns.size() != 1) {
			int i = 0;
			while (i < rdns.size() - 1) {
				name.add((RDN) ((RDN) rdns.elementAt(i)).clone());
				i++;
				if (modeTmp == 0) {
					continue;
				}
				break;
			}

			return name;

		} else {
			return null;
		}

	}

	/**
	 * Returns the prefix Name with the given length.
	 * @param i length of returning prefix.
	 * @return prefix of the Name with length indexed from topmost RDN.
	 */
	public Name getPrefix(int i)
			throws ArrayIndexOutOfBoundsException {
		int modeTmp = ASN1Object.mode;

		if (i < 0 || i > rdns.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		Name n = new Name();

		int idx = 0;
		while (idx < i) {
			n.add((RDN) ((RDN) rdns.elementAt(idx)).clone());
			idx++;
			if (modeTmp == 0) {
				continue;
			}
			break;
		}
		return n;
	}

	/**
	 * Returns the RFC1779 String Representation of Name.
	 * @return user friendly string representation
	 *         (separated by <I>,</I> from topmost), and with escapes.
	 * @see RDN#toRFC1779String()
	 * @see #toString()
	 */
	public String getRFC1779Name() {
		int modeTmp = ASN1Object.mode;
		String ret = null;

		if (rfc1779Stale || rfc1779Cache == null) {
			if (rdns.size() == 0) {
				rfc1779Cache = "";
				ret = rfc1779Cache;
			} else {
				StringBuffer sb = new StringBuffer(80);
				int idx = rdns.size()-1;
				while (idx >= 0) {
					sb.append(((RDN) rdns.elementAt(idx)).toRFC1779String());
					if (idx > 0) {
						sb.append(',');
					}

					idx--;
					if (modeTmp == 0) {
						continue;
					}
					break;
				}
				rfc1779Cache = new String(sb);
				rfc1779Stale = false;
				ret = rfc1779Cache;
			}
		} else {
			ret = rfc1779Cache;
		}

		return ret;
	}

	/**
	 * Returns the RFC2253 Canonical String Representation of Name,
	 * cached separately from getRFC2253Name().
	 * @return user friendly string representation (separated by <I>,</I> from
	 *         topmost), and with escapes in certain points.
	 * @see RDN#toRFC2253String()
	 */
	public String getRFC2253CanonicalName() {
		int modeTmp = ASN1Object.mode;
		String ret = null;

		if (canonicalStale || canonicalCache == null) {
			if (rdns.size() == 0) {
				canonicalCache = "";
				ret = canonicalCache;
			} else {
				StringBuffer sb = new StringBuffer(80);
				int idx = rdns.size()-1;
				while (idx >= 0) {
					sb.append(((RDN) rdns.elementAt(idx)).toRFC2253String());
					if (idx > 0) {
						sb.append(',');
					}

					idx--;
					if (modeTmp == 0) {
						continue;
					}
					break;
				}
				canonicalCache = new String(sb);
				canonicalStale = false;
				ret = canonicalCache;
			}
		} else {
			ret = canonicalCache;
		}

		return ret;
	}

	/**
	 * Returns the RFC2253 String Representation of Name.
	 * @return user friendly string representation (separated by <I>,</I> from
	 *         topmost), and with escapes in certain points.
	 * @see RDN#toRFC2253String()
	 */
	public String getRFC2253Name() {
		int modeTmp = ASN1Object.mode;
		String ret = null;

		if (rfc2253Stale || rfc2253Cache == null) {
			if (rdns.size() == 0) {
				rfc2253Cache = "";
				ret = rfc2253Cache;
			} else {
				StringBuffer sb = new StringBuffer(80);
				int idx = rdns.size()-1;
				while (idx >= 0) {
					sb.append(((RDN) rdns.elementAt(idx)).toRFC2253String());
					if (idx > 0) {
						sb.append(',');
					}

					idx--;
					if (modeTmp == 0) {
						continue;
					}
					break;
				}
				rfc2253Cache = new String(sb);
				rfc2253Stale = false;
				ret = rfc2253Cache;
			}
		} else {
			ret = rfc2253Cache;
		}

		return ret;
	}

	/**
	 * Returns the suffix Name with starting index.
	 * The index starts from topmost RDN. If i is 0, then entire Name will
	 * be returned.
	 * @param i starting index of suffix.
	 * @return suffix of the Name.
	 */
	public Name getSuffix(int i)
			throws ArrayIndexOutOfBoundsException {
		int modeTmp = ASN1Object.mode;

		if (i < 0 || i > rdns.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		Name n = new Name();

		while (i < rdns.size()) {
			n.add((RDN) ((RDN) rdns.elementAt(i)).clone());
			i++;
			if (modeTmp == 0) {
				continue;
			}
			break;
		}
		return n;
	}

	/** Returns the general name type of a directory name. */
	public int getType() {
		return 4;
	}

	/** Gets the hash code for the Name. */
	public int hashCode() {
		return getRFC2253CanonicalName().hashCode();
	}

	public boolean isNullDN() {
		return rdns.size() <= 0;
	}

	/**
	 * Sets the Name(DN) from the given user friendly DN representation.
	 * @param str The user friendly String representation of DN
	 *            (separated by '<I>,</I>' or <I>;</I>)
	 * @exception IllegalArgumentException The given DN is poorly formed or
	 *            could not be parsed.
	 */
	public void set(String str)
			throws IllegalArgumentException {
		int modeTmp = ASN1Object.mode;

		Vector rdnList = new Vector(8);

		try {

			boolean quote = false;
			int from = 0;

			int tmpIdx = 0;
			while (tmpIdx < str.length()) {

				check: {
					// a backslash escapes the following character
					if (str.charAt(tmpIdx) == '\\') {
						tmpIdx++;
						if (modeTmp == 0) {
							break check;
						}
					}

					if (str.charAt(tmpIdx) == '"') {
						quote = !quote;
						if (modeTmp == 0) {
							break check;
						}
					}

					if ((str.charAt(tmpIdx) == ',' || str.charAt(tmpIdx) == ';')
							&& !quote) {
						String rdnStr = str.substring(from, tmpIdx).trim();
						if (rdnStr.length() == 0) {
							throw new IOException(strings[1] + str + "");
						}
						rdnList.addElement(new RDN(rdnStr));

						from = tmpIdx + 1;
					}
				}

				tmpIdx++;
				if (modeTmp != 0) {
					break;
				}
			}

			if (from < str.length()) {
				String rdnStr = str.substring(from);
				rdnStr = rdnStr.trim();
				if (rdnStr.length() == 0) {
					throw new IOException(strings[1] + str + "");
				}
				rdnList.addElement(new RDN(rdnStr));
			}

			rdns = new Vector(rdnList.size()+2);

			int idx = rdnList.size()-1;
			while (idx >= 0) {
				RDN rdn = (RDN) rdnList.elementAt(idx);
				rdns.addElement(rdn);
				idx--;
				if (modeTmp != 0) {
					break;
				}
			}
			invalidateCaches();

		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/** Sets the encoding rule of every RDN in this Name. */
	public void setEncodingRule(String rule) {
		int modeTmp = ASN1Object.mode;

		int idx = 0;
		while (idx < rdns.size()) {
			((RDN)rdns.elementAt(idx)).setEncodingRule(rule);
			idx++;
			if (modeTmp == 0) {
				continue;
			}
			break;
		}
		invalidateCaches();
	}

	/**
	 * Returns number of RDNs in this Name.
	 * The DN and RDNs are managed as internal <I>Vector</I> object.
	 * @return number of RDN in this DN.
	 */
	public int size() {
		return rdns.size();
	}

	/** Returns 0 for a null DN, else the number of RDNs. */
	public int subtreeDepth() throws UnsupportedOperationException {
		if (isNullDN()) {
			return 0;

		} else {
			return size();
		}
	}

	/** True if <I>other</I> is a prefix of this Name. */
	private synchronized boolean startsWith(Name other) {
		int modeTmp = ASN1Object.mode;
		boolean ret = false;

		if (this == other) {
			ret = true;
		} else if (other == null) {
			ret = false;
		} else if (other.isNullDN()) {
			ret = true;
		} else if (isNullDN()) {
			ret = false;
		} else {
			if (size() >= other.size()) {
				for (int i = 0; i < other.size();) {
					RDN other_rdn = other.get(i);
					RDN this_rdn = get(i);
					if (!this_rdn.equals(other_rdn)) {
						return false;
					}
					i++;
					if (modeTmp == 0) {
						continue;
					}
					break;
				}
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public String toString() {
		int modeTmp = ASN1Object.mode;
		String ret = null;

		if (toStringStale || cachedString == null) {
			if (rdns.size() == 0) {
				cachedString = "";
				ret = cachedString;

			} else {
				StringBuffer sb = new StringBuffer(80);
				int idx = rdns.size()-1;
				while (idx >= 0) {
					sb.append(((RDN) rdns.elementAt(idx)).toString());
					if (idx > 0) {
						sb.append(',');
					}

					idx--;
					if (modeTmp == 0) {
						continue;
					}
					break;
				}
				cachedString = new String(sb);
				toStringStale = false;
				ret = cachedString;
			}

		} else {
			ret = cachedString;
		}

		return ret;
	}

	public String toString(boolean canonical) {
		return toString(canonical, false);
	}

	public String toString(boolean preferUTF8, boolean distinguishedName) {
		String ret;
		if (preferUTF8 == true) {
			ret = getRFC2253CanonicalName();
			if (ASN1Object.mode != 0) {
				ret = toString();
			}
		} else {
			ret = toString();
		}
		return (distinguishedName ? strings[0] + ret : ret);
	}
}
