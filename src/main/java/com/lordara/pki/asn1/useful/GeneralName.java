package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/**
 * GeneralName implemetatino for the GeneralNameInterface classes.
 */
public class GeneralName implements ASN1Type {

    /** NULL DN DER encoding bytes */
    private final static byte[] NULL_DN = new byte[]{(byte) 0xA4, 2, 0x30, 0};

    /** Type identifier constant: >otherName< */
    public final static int otherName = 0;

    /** Type identifier constant: >rfc822Name< */
    public final static int rfc822Name = 1;

    /** Type identifier constant: >dNSName< */
    public final static int dNSName = 2;

    /** Type identifier constant: >x400Address< */
    public final static int x400Address = 3;

    /** Type identifier constant: >directoryName< */
    public final static int directoryName = 4;

    /** Type identifier constant: >ediPartyName< */
    public final static int ediPartyName = 5;

    /** Type identifier constant: >URI< */
    public final static int URI = 6;

    /** Type identifier constant: >IP< */
    public final static int IP = 7;

    /** Type identifier constant: >RID< */
    public final static int RID = 8;

    /** Type identifier constant: >Null DN< */
    public final static int NullDN = -1;

    /** context tags of the CHOICE alternatives, indexed by type */
    private static final int[] taglist = new int[] {
        160,
        129,
        130,
        163,
        164,
        165,
        134,
        135,
        136,
    };

    /**
     * Null means the null general name; getType reports NullDN and encode writes the NULL_DN
     * bytes.
     */
    GeneralNameInterface name;

    /**
     * Create a GeneralName object.
     *
     */
    public GeneralName() {
    }

    /**
     * Create a GeneralName object.
     *
     * @param gni	General Name
     */
    public GeneralName(GeneralNameInterface gni) {
        set(gni);
    }

    /**
     * Create a GeneralName object.
     *
     * @param name	String for a general name.
     */
    public GeneralName(String name) {
        // Throws IllegalArgumentException for an empty or unprefixed string, and
        // NullPointerException for null, before any field is set.
        this.setFromString(name);
    }

    /**
     * Set object to a null general name.
     */
    public void setNull() {
        name = null;
    }

    /**
     * Test if the object has a null general name.
     *
     * @return      if the object has a null general name.
     */
    public boolean isNullName() {
        return name == null;
    }

    /**
     * Return the type of this GeneralName.
     *
     * @see #otherName
     * @see #rfc822Name
     * @see #dNSName
     * @see #x400Address
     * @see #directoryName
     * @see #ediPartyName
     * @see #URI
     * @see #IP
     * @see #RID
     * @see #NullDN
     * @return      the type of this GeneralNam.e
     */
    public int getType() {
        // A null name is reported as NullDN (-1), which must never be used to index taglist.
        return (name != null) ? name.getType() : NullDN;
    }

    /**
     * Return the object associated with this GeneralName.
     *
     * @see #getType
     * @return      the object associated with this GeneralName.
     */
    public GeneralNameInterface getGeneralNameInterface() {
        return name;
    }

    /**
     * Set the object for this GeneralName.
     *
     * @param gni   GeneralName.
     */
    public void set(GeneralNameInterface gni) {
        name = gni;
    }

    /**
     * Set the object for this RID GeneralName.
     *
     * @param id    RID OID.
     */
    public void set(ASN1OID id) {
        name = new OIDName(id);
    }

    /**
     * Set the object for this IP GeneralName.
     *
     * @param addr  IP Address.
     */
    public void set(InetAddress addr) {
        name = new IPAddressName(addr);
    }

    /**
     * Set the object for this URI GeneralName.
     *
     * @param url   URL object
     */
    public void set(URL url) {
        // Only the URL's text is kept, so later changes to the URL object have no effect here.
        name = new URIName(url.toString());
    }

    /**
     * Set the object for this GeneralName.
     *
     * @param type      type of the GeneralName
     * @see #otherName
     * @see #rfc822Name
     * @see #dNSName
     * @see #x400Address
     * @see #directoryName
     * @see #ediPartyName
     * @see #URI
     * @see #IP
     * @see #RID
     * @see #NullDN
     * @param val       string representation.
     * @exception IllegalArgumentException
     */
    public void set(int type, String val)
            throws IllegalArgumentException {

        // otherName, x400Address and ediPartyName have no string form here and fall to the
        // default, as does NullDN.
        switch (type) {
        case GeneralName.rfc822Name:
            name = new RFC822Name(val);
            break;
        case GeneralName.dNSName:
            name = new DNSName(val);
            break;
        case GeneralName.directoryName:
            name = new Name(val);
            break;
        case GeneralName.IP:
            name = new IPAddressName(val);
            break;
        case GeneralName.RID:
            name = new OIDName(val);
            break;
        case GeneralName.URI:
            name = new URIName(val);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return      the hash code
     */
    public int hashCode() {
        // Consistent with equals for the null case only; two names that equals treats as equal
        // through constrains may still hash differently.
        return (name == null) ? 0 : name.hashCode();
    }

    /**
     * Decode a GeneralName object.
     *
     * @param dec		ASN1Decoder object
     * @exception ASN1Exception			error in decoding
     */
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        // Returns one of the taglist values; the branches below compare against the same array, so
        // its order must match the type constants.
        int tag = dec.decodeChoice(taglist);

        if (tag == taglist[0]) {	// otherName
            // All alternatives except directoryName are implicitly tagged, so the context tag
            // replaces the inner type's own tag.
            dec.nextIsImplicit(tag);

            name = new AnotherName(dec);
        } else if (tag == taglist[1]) {	// rfc822Name
            dec.nextIsImplicit(tag);

            name = new RFC822Name(dec);
        } else if (tag == taglist[2]) {	// dNSName
            dec.nextIsImplicit(tag);

            name = new DNSName(dec);
        } else if (tag == taglist[3]) {	// x400Address
            dec.nextIsImplicit(tag);

            name = new X400Address(dec);
        } else if (tag == taglist[4]) {	// directoryName
            Name dirName = new Name();
            // directoryName is explicitly tagged because Name is a CHOICE, which cannot carry an
            // implicit tag; the wrapper must be closed with endOf.
            int id = dec.decodeExplicit(taglist[4]);
            dirName.decode(dec);
            dec.endOf(id);
            name = dirName;
            // An empty DN decodes to the null name, so decoding then re-encoding round-trips
            // through NULL_DN.
            if (dirName.isNullDN()) {
                name = null;
            }
        } else if (tag == taglist[5]) {	// ediPartyName
            dec.nextIsImplicit(tag);

            name = new EDIPartyName(dec);
        } else if (tag == taglist[6]) {	// URI
            dec.nextIsImplicit(tag);

            name = new URIName(dec);
        } else if (tag == taglist[7]) {	// IP
            dec.nextIsImplicit(tag);

            name = new IPAddressName(dec);
        } else if (tag == taglist[8]) {	// RID
            dec.nextIsImplicit(tag);

            name = new OIDName(dec);
        }
    }

    /**
     * Encode a GeneralName object.
     *
     * @param enc	ASN1Encoder object
     * @exception ASN1Exception			error in encoding
     */
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        if (name == null) {
            // null DN
            enc.encodeAny(NULL_DN);
        } else {
            // directoryName is the one explicit alternative, mirroring decode; the rest are
            // implicit.
            if (name.getType() == directoryName) {
                int id = enc.encodeExplicit(taglist[directoryName]);
                name.encode(enc);
                enc.endOf(id);
            } else {
                // getType is used as an index into taglist, so it must lie in 0..8 for every
                // non-null name.
                enc.nextIsImplicit(taglist[name.getType()]);
                name.encode(enc);
            }
        }
    }

    /**
     * Test if the two GeneralNames are same or not.
     *
     * @param another	another GeneralName
     * @return      if the two GeneralNames are same, return true,
     * 			otherwise false.
     */
    public boolean equals(Object another) {
        boolean ret = false;

        if (this == another) {
            ret = true;
        } else if (another instanceof GeneralName) {
            GeneralName o = (GeneralName) another;

            if (name == null) {
                // this is a null  name;
                ret = (o.name == null);
            } else if (o.name == null) {
                // this is not a null name other
                ret = false;
            } else {
                // constrains() returns 0 when the names match
                try {
                    // Equality is delegated to constrains, where 0 means the same name; types that
                    // do not support constrains are never equal.
                    ret = (name.constrains(o.name) == 0);
                } catch (UnsupportedOperationException e) {
                    ret = false;
                }
            }
        } else if (another instanceof GeneralNameInterface) {
            GeneralNameInterface o = (GeneralNameInterface) another;

            if (name == null) {
                // this is a null  name;
                ret = (o == null);
            } else if (o == null) {
                // this is not a null name other
                ret = false;
            } else {
                try {
                    ret = (name.constrains(o) == 0);
                } catch (UnsupportedOperationException e) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Set the value of this GeneralName object with a string representation.
     * THe string has a form like 'MAIL:user@mail.example'
     *
     * @param raw	string representation
     * @exception IllegalArgumentException
     */
    public void setFromString(String raw) throws IllegalArgumentException {
        // Throws NullPointerException for null; leading and trailing spaces around both the prefix
        // and the value are ignored.
        String s = raw.trim();
        String value;

        if (s.length() == 0) {
            throw new IllegalArgumentException("Zero length string");
        }

        // Prefixes are case sensitive, and startsWith guarantees indexOf returns 0, so the value
        // is everything after the prefix, e.g. "MAIL: a@b" gives "a@b".
        if (s.startsWith("MAIL:")) {
            value = s.substring(s.indexOf("MAIL:") + 5).trim();
            name = new RFC822Name(value);
        } else if (s.startsWith("URI:")) {
            value = s.substring(s.indexOf("URI:") + 4).trim();
            name = new URIName(value);
        } else if (s.startsWith("DN:")) {
            value = s.substring(s.indexOf("DN:") + 3).trim();
            name = new Name(value);
        } else if (s.startsWith("IP:")) {
            value = s.substring(s.indexOf("IP:") + 3).trim();
            name = new IPAddressName(value);
        } else if (s.startsWith("DNS:")) {
            value = s.substring(s.indexOf("DNS:") + 4).trim();
            name = new DNSName(value);
        } else if (s.startsWith("RID:")) {
            value = s.substring(s.indexOf("RID:") + 4).trim();
            name = new OIDName(value);
        } else {
            // The current name is left unchanged when the prefix is not recognized.
            throw new IllegalArgumentException("Unsupported GeneralName type & value : " + s);
        }
    }

    /**
     * Returns the string representation of this object.
     *
     * @return      the string representation of this object.
     */
    public String toString() {
        return toString(false);
    }

    /**
     * Returns the string representation of this object with given format
     *
     * @param can       is canonical or not
     * @param withType  is type shown or not
     * @return          the string representation of this object.
     */
    public String toString(boolean can, boolean withType) {
        String ret = null;

        if (name == null) {
            // This placeholder text is not accepted back by setFromString.
            ret = "<NULL NAME>";
        } else {
            ret = name.toString(can, withType);
        }

        return ret;
    }

    /**
     * Returns the string representation of this object with given format
     *
     * @param can       is canonical or not
     * @return          the string representation of this object.
     */
    public String toString(boolean can) {
        return toString(can, false);
    }
}
