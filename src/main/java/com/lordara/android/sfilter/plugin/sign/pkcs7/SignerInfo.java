/*
 * Holds one signer's entry of a PKCS#7 signed message and converts it to and from ASN.1 through
 * the encode and decode methods of ASN1Type. Both methods walk the same fixed sequence: version,
 * issuer and serial number, digest algorithm, optional authenticated attributes under context tag
 * 0, digest-encryption algorithm, the encrypted digest octets, and optional unauthenticated
 * attributes under context tag 1. Each attribute set stays null until something is added or
 * decoded, and encode leaves out a null set. Typed helpers store the content type, message digest
 * and signing time as authenticated attributes whose first value holds DER bytes. These helpers
 * find attributes by names from a string table that is built once when the class loads.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Time;

import java.util.Date;

public class SignerInfo implements ASN1Type {

	/**
	 * Filled once by the static initializer below. The instance field initializers read entries 1
	 * and 2, and they can rely on them because class initialization finishes before any instance
	 * exists.
	 */
	private static final String[] strings;

    /**
     * Stays null until decode or setEncryptedDigest supplies it; encode writes it as an OCTET
     * STRING.
     */
    private byte[] encryptedDigest;
    private int version = 1;
    private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
    /**
     * The default is named by table entry 2. setDigestAlgorithm replaces this object instead of
     * changing it.
     */
    private AlgorithmID digestAlgorithm = new AlgorithmID(SignerInfo.strings[2]);
    /**
     * Null means the signer has no authenticated attributes. hasAuthenticatedAttributes tests
     * exactly this, and SigningSigner picks its signing path from the result.
     */
    private Attributes authenticatedAttributes = null;
    /**
     * Starts with no parameters. SigningSigner.setSigningKey replaces it with one named after the
     * private key's algorithm.
     */
    private AlgorithmID digestEncryptionAlgorithm = new AlgorithmID(SignerInfo.strings[1], null);
    private Attributes unauthenticatedAttributes = null;

    // Builds the string table.
    static {
        // Each pass of the outer loop turns the current encoded text into chars, runs it through
        // the XOR step when needed, interns the result and stores it at index. The state then
        // picks the next slot.
        String[] table;
        String[] target = table = new String[7];
        int index = 0;
        String encoded = "";
        int state = -1;
        decodeAll: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int done;
            // Text of exactly one character goes straight to the XOR step. Any other length starts
            // at the store check.
            if (length == 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] original = chars;
                    int at = position;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key repeats every five positions, and each character is XORed with
                        // the key for its position. Running the same pass twice gives back the
                        // input.
                        switch (position % 5) {
                            case 0:
                                key = 102;
                                break;
                            case 1:
                                key = 20;
                                break;
                            case 2:
                                key = 1;
                                break;
                            case 3:
                                key = 4;
                                break;
                            default:
                                key = 87;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        position++;
                        // With a nonzero length this inner loop stops after one character. The
                        // enclosing loop comes back through done = 0 until position reaches
                        // length, so each character is handled once.
                        if (length != 0) {
                            break;
                        }
                        chars = original;
                        at = length;
                    }
                    chars = original;
                    done = 1;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    // state starts at -1, so the default branch fills slot 0. States 0 to 4 fill
                    // slots 1 to 5 and each moves to the next state. State 5 fills slot 6 and
                    // publishes the table, which is the only way out of the loop.
                    switch (state) {
                        case 0:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 1;
                            index = 2;
                            continue decodeAll;
                        case 1:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 2;
                            index = 3;
                            continue decodeAll;
                        case 2:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 3;
                            index = 4;
                            continue decodeAll;
                        case 3:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 4;
                            index = 5;
                            continue decodeAll;
                        case 4:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 5;
                            index = 6;
                            continue decodeAll;
                        case 5:
                            target[index] = value;
                            strings = table;
                            break decodeAll;
                        default:
                            target[index] = value;
                            encoded = "";
                            target = table;
                            state = 0;
                            index = 1;
                            continue decodeAll;
                    }
                }
                done = 0;
            }
        }
    }

	/**
	 * Creates the set on the first add. That alone makes encode emit the context-0 element and
	 * sends SigningSigner down its attribute-based path.
	 */
	public void addAuthenticatedAttribute(Attribute attribute) {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
		authenticatedAttributes.add(attribute);
	}

	/**
	 * Created lazily in the same way. Once it is non-null, encode emits the context-1 element.
	 */
	public void addUnauthenticatedAttribute(Attribute attribute) {
		if (unauthenticatedAttributes == null) {
			unauthenticatedAttributes = new Attributes();
		}
		unauthenticatedAttributes.add(attribute);
	}

	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // Reads the fields in exactly the order that encode writes them. The PKCS7EncryptedType
        // flag changes how both optional attribute blocks are handled.
        boolean singleCertificateOnly = PKCS7EncryptedType.singleCertificateOnly;
        int i = decoder.decodeSequence();
        version = decoder.decodeIntegerAsInt();
        issuerAndSerialNumber.decode(decoder);
        digestAlgorithm.decode(decoder);
        // If nextIsOptional reports true for context tag 0 and the flag is off, the set is left
        // null. In every other case the element is read as an implicitly tagged Attributes.
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(0)) && !singleCertificateOnly) {
            authenticatedAttributes = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            authenticatedAttributes = new Attributes();
            authenticatedAttributes.decode(decoder);
        }
        digestEncryptionAlgorithm.decode(decoder);
        // The encrypted digest sits between the digest-encryption algorithm and the
        // unauthenticated attributes, as in encode.
        encryptedDigest = decoder.decodeOctetString();
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(1)) && !singleCertificateOnly) {
            unauthenticatedAttributes = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            unauthenticatedAttributes = new Attributes();
            unauthenticatedAttributes.decode(decoder);
        }
        // Closes the sequence whose marker decodeSequence returned.
        decoder.endOf(i);
    }

	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
        // The returned marker is passed to endOf at the end, so everything written in between
        // forms the sequence content.
        int i = encoder.encodeSequence();
        encoder.encodeInteger(version);
        issuerAndSerialNumber.encode(encoder);
        digestAlgorithm.encode(encoder);
        // Only a null set is left out. An empty set created by setEmptyAuthenticatedAttributes
        // still produces a context-0 element.
        if (authenticatedAttributes != null) {
             // Writes table entry 0 to standard output each time authenticated attributes are
             // encoded.
             System.out.println(strings[0]);
             encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
             authenticatedAttributes.encode(encoder);
        }
        digestEncryptionAlgorithm.encode(encoder);
        encoder.encodeOctetString(encryptedDigest);
        if (unauthenticatedAttributes != null) {
             encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
             unauthenticatedAttributes.encode(encoder);
        }
        encoder.endOf(i);
    }

	/**
	 * Finds the content-type attribute by table entry 6 and DER-decodes its first value as an
	 * object identifier. Returns null when the attribute is absent. Any failure, including an
	 * attribute set that is still null, becomes a PKCS7Exception carrying the cause's text.
	 */
	protected ASN1OID getAttrContentType() throws PKCS7Exception {
		try {
            Attribute attribute = this.getAuthenticatedAttribute(strings[6]);
            if (attribute == null) return null;
            DERDecoder dERDecoder = new DERDecoder(attribute.attributeAt(0));
            return dERDecoder.decodeObjectIdentifier();
        }
        catch (Exception exception) {
             throw new PKCS7Exception(exception.toString());
        }
    }

	/**
	 * Finds the message-digest attribute by table entry 3 and decodes its first value as an OCTET
	 * STRING. An absent attribute ends in PKCS7Exception instead of a null return.
	 */
	protected byte[] getAttrMessageDigest() throws PKCS7Exception {
		byte[] messageDigest = null;
		try {
			Attribute authenticatedAttribute = getAuthenticatedAttribute(SignerInfo.strings[3]);
			DERDecoder decoder = new DERDecoder(authenticatedAttribute
					.attributeAt(0));
			messageDigest = decoder.decodeOctetString();
		} catch (Exception exception) {
			throw new PKCS7Exception(exception.toString());
		}
		return messageDigest;
	}

	/**
	 * Delegates to Attributes.get by name. The set must already exist, because the field stays
	 * null until an attribute is added or decoded.
	 */
	public Attribute getAuthenticatedAttribute(String string) {
		return authenticatedAttributes.get(string);
	}

	/**
	 * Encodes the authenticated attribute set on its own, without the implicit context-0 tag that
	 * encode applies. SigningSigner hashes these bytes to get the value it signs.
	 */
	protected byte[] getDERAuthAttrs() throws ASN1Exception {
		DEREncoder dEREncoder = new DEREncoder();
		this.authenticatedAttributes.encode(dEREncoder);
		return dEREncoder.toByteArray();
	}

	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public AlgorithmID getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public byte[] getEncryptedDigest() {
		return this.encryptedDigest;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return this.issuerAndSerialNumber;
	}

	/**
	 * Decodes the signing-time attribute (table entry 4) through Time and returns null when it is
	 * absent. On failure the exception carries table entry 5, not the cause's text.
	 */
	public Date getSigningTime() throws PKCS7Exception {
        Date date = null;
        try {
            Attribute attribute = this.getAuthenticatedAttribute(strings[4]);
            if (attribute == null) {
                return null;
            }
            DERDecoder dERDecoder = new DERDecoder(attribute.attributeAt(0));
            Time time = new Time();
            time.decode(dERDecoder);
            date = time.getTime();
            return date;
        }
        catch (Exception exception) {
            throw new PKCS7Exception(strings[5]);
        }
    }

	public Attribute getUnauthenticatedAttribute(String string) {
		return unauthenticatedAttributes.get(string);
	}

    public boolean hasAuthenticatedAttributes() {
        // Any non-null set counts, even an empty one.
        if (authenticatedAttributes == null) return false;
        return true;
    }

	/**
	 * Appends a content-type attribute whose single value is the DER OBJECT IDENTIFIER for oid. It
	 * does not look for an existing entry first.
	 */
	protected void setAttrContentType(ASN1OID oid) throws PKCS7Exception {
        try {
            DEREncoder dEREncoder = new DEREncoder();
            dEREncoder.encodeObjectIdentifier(oid);
            Attribute attribute = new Attribute();
            attribute.setAttrName(strings[6]);
            attribute.add(dEREncoder.toByteArray());
            this.addAuthenticatedAttribute(attribute);
            return;
        }
        catch (Exception exception) {
            throw new PKCS7Exception(exception.toString());
        }
    }

	/**
	 * Appends a message-digest attribute whose single value is the DER OCTET STRING of digest.
	 * Like setAttrContentType, it does not look for an existing entry.
	 */
	protected void setAttrMessageDigest(byte[] digest) throws PKCS7Exception {
        try {
            DEREncoder dEREncoder = new DEREncoder();
            // A null digest is stored as a zero-length OCTET STRING instead of failing.
            if (digest == null) {
                digest = new byte[]{};
            }
            dEREncoder.encodeOctetString(digest);
            Attribute attribute = new Attribute();
            attribute.setAttrName(strings[3]);
            attribute.add(dEREncoder.toByteArray());
            this.addAuthenticatedAttribute(attribute);
            return;
        }
        catch (Exception exception) {
            throw new PKCS7Exception(exception.toString());
        }
    }

	public void setDigestAlgorithm(AlgorithmID algorithm) {
		this.digestAlgorithm = algorithm;
	}

	public void setDigestEncryptionAlgorithm(AlgorithmID digEncryptAlgID) {
		this.digestEncryptionAlgorithm = digEncryptAlgID;
	}

	/**
	 * Gives the signer an attribute set with no entries, so hasAuthenticatedAttributes turns true
	 * and encode emits the context-0 element. An existing set is left unchanged.
	 */
	public void setEmptyAuthenticatedAttributes() {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
	}

	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public void setSigningTime() throws PKCS7Exception {
		// Uses the current clock time.
		this.setSigningTime(new Date());
	}

    public void setSigningTime(Date date) throws PKCS7Exception {
        // Adds the attribute only when none exists under table entry 4, so a time that was set or
        // decoded earlier is kept and the call does nothing.
        if (authenticatedAttributes == null || authenticatedAttributes.get(strings[4]) == null) {
            try {
                DEREncoder dEREncoder = new DEREncoder();
                Time time = new Time(date);
                time.encode(dEREncoder);
                Attribute attribute = new Attribute();
                attribute.setAttrName(strings[4]);
                attribute.add(dEREncoder.toByteArray());
                this.addAuthenticatedAttribute(attribute);
                return;
            }
            catch (Exception exception) {
                throw new PKCS7Exception(exception.toString());
            }
        }
        return;
    }

	public void setVersion(int version) {
		this.version = version;
	}
}
