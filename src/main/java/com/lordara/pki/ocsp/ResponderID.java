/*
 * Encodes the CHOICE that names an OCSP responder, either by Name under [1] or by key identifier
 * octets under [2]. selected holds 1 or 2 and doubles as the context tag number when encoding. The
 * setters switch the choice, and the certificate-based ones derive the value from the certificate
 * and leave the object unchanged when that fails.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Certificate;

public class ResponderID extends ASN1Object {
    // explicit context tags [1] byName and [2] byKey
    private static final int[] taglist = {161, 162};
    /**
     * Only the field picked by selected is encoded; byKey stays null until set.
     */
    byte[] byKey;
    Name byName;
    int selected;

    public ResponderID() {
        this.byName = new Name();
        // Defaults to the by-name choice with an empty Name.
        this.selected = 1;
    }

    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        if (this.selected == 1) {
            // selected is used directly as the tag number, so 1 gives [1] and 2 gives [2].
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(this.selected));
            this.byName.encode(enc);
            enc.endOf(exp);
        }
        else if (this.selected == 2) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(this.selected));
            enc.encodeOctetString(this.byKey);
            enc.endOf(exp);
        }
    }

    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        // decodeChoice reports which of the listed tags comes next, and any other tag raises an
        // ASN1Exception.
        int tag = dec.decodeChoice(taglist);
        if (tag == taglist[0]) {
            int exp = dec.decodeExplicit(taglist[0]);
            this.byName.decode(dec);
            dec.endOf(exp);
            this.selected = 1;
        }
        else if (tag == taglist[1]) {
            int exp = dec.decodeExplicit(taglist[1]);
            this.byKey = dec.decodeOctetString();
            dec.endOf(exp);
            this.selected = 2;
        }
        else {
            throw new ASN1Exception("Unexpected tag: " + ASN1Tag.tagToString(tag));
        }
    }

    public void setByName(Name n) {
        this.byName = n;
        this.selected = 1;
        this.modified = true;
    }

    public void setByName(X509Certificate crt) {
        try {
            if (!(crt instanceof X509CertImpl)) {
                // A certificate of another class is re-parsed from its DER so the subject can be
                // read as a Name; any exception leaves the previous choice in place.
                crt = new X509CertImpl(crt.getEncoded());
            }
            this.byName = (Name) ((X509CertImpl) crt).getSubjectDN();
            this.selected = 1;
            this.modified = true;
        } catch (Exception e) {
        }
    }

    public void setByKey(byte[] k) {
        // The array is stored as passed, without a copy.
        this.byKey = k;
        this.selected = 2;
        this.modified = true;
    }

    public void setByKey(X509Certificate crt) {
        try {
            byte[] d = crt.getExtensionValue("2.5.29.14");
            SubjectKeyIdentifier skid;

            if (d != null) {
                skid = new SubjectKeyIdentifier(d);
            }
            else {
                skid = new SubjectKeyIdentifier(crt.getPublicKey());
            }
            this.byKey = skid.getKID();

            this.selected = 2;
            this.modified = true;
        } catch (Exception e) {
        }
    }
}
