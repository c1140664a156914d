/*
 * Represents one revoked-certificate entry of a CRL, holding a serial number, a revocation time
 * and optional extensions, each readable and settable. It decodes from and encodes to DER through
 * the ASN1Type decode and encode methods, and it caches the DER bytes in encoded. Every mutator
 * sets modified so that getEncoded re-encodes on its next call, while the byte[] constructor keeps
 * the caller's exact bytes. equals compares these encodings, and toString prints labelled fields
 * using strings decoded in the static initializer.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Time;
import com.lordara.util.StringUtil;
import com.lordara.x509.extensions.CRLReason;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

public class X509CRLEntryImpl extends X509CRLEntry implements ASN1Type {
    /**
     * When true, encoded is stale or absent and getEncoded must rebuild it.
     */
    protected boolean modified;
    protected byte[] encoded;
    private Extensions extensions;
    private BigInteger serialNumber;
    private Time revocationTime;
    /**
     * Holds the three labels that toString prints, filled by the static initializer.
     */
    private static final String[] strings;

    static {
        String[] result = new String[3];
        String encoded = "";
        int state = -1;
        int index = 0;
label0:
        do {
            // Each character is XORed with a key chosen by its position modulo 5, and the results
            // fill result[0], result[1] and result[2] in that order.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            do {
                char c = chars[pos];
                char key;
                switch (pos % 5) {
                    case 0:
                        key = 'i';
                        break;

                    case 1:
                        key = '*';
                        break;

                    case 2:
                        key = '\'';
                        break;

                    case 3:
                        key = 'T';
                        break;

                    default:
                        key = 'G';
                        break;
                }
                chars[pos] = (char) (c ^ key);
                pos++;
            } while (length > pos);
            String decoded = new String(chars);
            decoded = decoded.intern();
            switch (state) {
                case 0:
                    result[index] = decoded;
                    encoded = "";
                    index = 2;
                    state = 1;
                    continue;

                case 1:
                    result[index] = decoded;
                    strings = result;
                    break label0;

                default:
                    result[index] = decoded;
                    encoded = "";
                    index = 1;
                    state = 0;
                    break;
            }
        } while (true);
    }

    /**
     * Constructor.
     */
    public X509CRLEntryImpl() {
        serialNumber = null;
        // revocationTime and extensions are created here, so the other constructors must chain to
        // this one before they use them.
        revocationTime = new Time();
        extensions = new Extensions();
        encoded = null;
        modified = true;
    }

    /**
     * Constructor
     * @param serial Serial Number as BigInteger
     * @param date Revocation Date
     */
    public X509CRLEntryImpl(BigInteger serial, Date date) {
        this();
        serialNumber = serial;
        // Setting the time after this() keeps modified true, so the first getEncoded builds fresh
        // DER.
        revocationTime.setTime(date);
        modified = true;
    }

    /**
     * Constructor.
     * @param byte[] encoded - ASN.1 DER encoded X.509 CRL Entry.
     * @see #getEncoded
     * @throws ASN1Exception is thrown if decoding of the byte[] fails.
     */
    public X509CRLEntryImpl(byte encoded[]) throws ASN1Exception {
        this();
        DERDecoder decoder = new DERDecoder(encoded);
        // Decoding runs before the bytes are cached, so invalid input throws and never leaves a
        // stored encoding.
        decode(decoder);
        // The clone keeps later changes to the caller's array out of the cache, and clearing
        // modified makes getEncoded return these exact bytes.
        this.encoded = (byte[]) encoded.clone();
        modified = false;
    }

    /**
     * addExtension
     * @param Extension ext - will be added.
     */
    public void addExtension(Extension ext) {
        modified = true;
        extensions.add(ext);
    }

    /**
     * Removes all extensions.
     */
    public void clearExtension() {
        modified = true;
        extensions.clear();
    }

    /**
     * Reads a SEQUENCE of serial INTEGER, revocation time and optional extensions; it leaves
     * modified and encoded unchanged, so the byte[] constructor sets them afterwards.
     */
    @Override
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        int seq = decoder.decodeSequence();
        serialNumber = decoder.decodeInteger();
        revocationTime.decode(decoder);
        // Clearing first keeps extensions from an earlier state when the object is decoded again.
        extensions.clear();
        // 48 is the DER tag for a SEQUENCE; extensions are decoded unless nextIsOptional(48)
        // reports true.
        if (!decoder.nextIsOptional(48))
            extensions.decode(decoder);
        decoder.endOf(seq);
    }

    @Override
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int seq = encoder.encodeSequence();
        encoder.encodeInteger(serialNumber);
        revocationTime.encode(encoder);
        // An empty extension list is left out, because the field is optional; the extensions are
        // written as their own finished encoding.
        if (extensions.size() > 0)
            encoder.encodeAny(extensions.getEncoded());
        encoder.endOf(seq);
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares DER encodings byte by byte and returns true only when controlFlag is 0
        // and every byte matches; an encoding failure gives false.
        int flag = X509CertImpl.controlFlag;
        if (other instanceof X509CRLEntry) {
            try {
                byte encoded0[] = getEncoded();
                byte encoded1[] = ((X509CRLEntry) other).getEncoded();
                // Different lengths decide the result without comparing any byte.
                if (encoded0.length != encoded1.length)
                    return false;
                int i = 0;
                do {
                    if (i >= encoded0.length)
                        break;
                    if (encoded0[i] != encoded1[i])
                        return false;
                    i++;
                    if (flag == 0)
                        continue;
                    break;
                } while (true);
                return flag == 0;
            } catch (Exception exception) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Set getCriticalExtensionOIDs() {
        return extensions.getCriticalOIDs();
    }

    @Override
    public byte[] getEncoded() throws CRLException {
        try {
            // The cached array itself is returned, not a copy, so callers must not change it.
            if (!modified && encoded != null)
                return encoded;
            DEREncoder encoder = new DEREncoder();
            encode(encoder);
            encoded = encoder.toByteArray();
            modified = false;
        } catch (ASN1Exception asn1exception) {
            // ASN1Exception is converted to CRLException to match the X509CRLEntry contract.
            throw new CRLException(asn1exception.toString());
        }
        return encoded;
    }

    /**
     * getExtension
     * @param String parentOID - object identifier of the extension.
     * @return Extension - the extension.
     */
    public Extension getExtension(String parentOID) {
        return extensions.getExtension(parentOID);
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return extensions.getExtensionValue(oid);
    }

    @Override
    public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalOIDs();
    }

    @Override
    public Date getRevocationDate() {
        return revocationTime.getTime();
    }

    @Override
    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean hasExtensions() {
        return extensions.size() > 0;
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        // Always reports false, whatever critical extensions are present.
        return false;
    }

    /**
     * removeExtension
     * @param String oidName - will be removed from the list of extensions.
     */
    public void removeExtension(String oidName) {
        modified = true;
        extensions.remove(oidName);
    }

    /**
     * setReason
     * @param reason - reason code, added as a CRLReason extension.
     */
    public void setReason(int reason) {
        // Going through addExtension sets modified, so the new CRLReason appears in the next
        // encoding.
        addExtension(new CRLReason(reason));
    }

    /**
     * setRevDate
     * @param date will be set in the Revocation Date.
     */
    public void setRevDate(Date date) {
        modified = true;
        revocationTime.setTime(date);
    }

    /**
     * setSerial()
     * @param BigInteger serial
     */
    public void setSerial(BigInteger serial) {
        modified = true;
        serialNumber = serial;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * toString
     * @param indentLevel - indentation level of the value when generated
     * as a String.
     */
    public String toString(int indentLevel) {
        StringBuffer stringbuffer = new StringBuffer(64);
        toString(stringbuffer, indentLevel);
        return new String(stringbuffer);
    }

    /**
     * toString
     * @param buffer - to append the String representation of Revoked Certificate
     * @param indentLevel to indent the String by
     */
    public void toString(StringBuffer buffer, int indentLevel) {
        // serialNumber must be set before this call, because its toString(16) is used; for
        // example, serial 255 prints as ff.
        int flag = X509CertImpl.controlFlag;
        StringUtil.indent(buffer, indentLevel);
        buffer.append(strings[2]);
        buffer.append(serialNumber.toString(16));
        buffer.append('\n');
        StringUtil.indent(buffer, indentLevel);
        buffer.append(strings[1]);
        buffer.append(revocationTime.getTime());
        buffer.append('\n');
        if (extensions.size() > 0) {
            // Each extension is turned by the builder into a printable form and written one indent
            // level deeper than the entry fields.
            X509ExtensionBuilder x509extensionbuilder = new X509ExtensionBuilder();
            StringUtil.indent(buffer, indentLevel);
            buffer.append(strings[0]);
            buffer.append('\n');
            int i = 0;
            do {
                if (i >= extensions.size())
                    break;
                Extension extension = extensions.elementAt(i);
                x509extensionbuilder.build(extension)
                        .toString(buffer, indentLevel + 1);
                i++;
                // Only while controlFlag is 0 does the loop go past the first extension.
                if (flag == 0)
                    continue;
                break;
            } while (true);
        }
    }
}
