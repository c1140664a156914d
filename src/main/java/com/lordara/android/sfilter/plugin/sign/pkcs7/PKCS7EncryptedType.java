/*
 * Holds an encrypted PKCS #7 content in one of three forms and converts between them on demand.
 * `status` records which form is current: a parsed `PKCS7Type`, plain bytes, or encrypted bytes
 * inside `encryptedContentInfo`. `getContent` decodes plain bytes into a parsed object through
 * `PKCS7Factory`, using the content type from `encryptedContentInfo`. `getPlainContent`
 * DER-encodes a parsed object back into bytes. The three setters each make one form current and
 * change `status` to match. Only one form is valid at a time, so the getters throw when asked for
 * a form they cannot reach from the current `status`.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.io.ByteArrayInputStream;

public abstract class PKCS7EncryptedType implements PKCS7Type {

    /**
     * Never assigned in this class, so it must be non-null before `getContentType`, `setContent`
     * or `setEncryptedContent` run.
     */
    protected EncryptedContentInfo encryptedContentInfo;

    protected PKCS7Type p7content;

    protected byte[] plainContent;

    /**
     * Picks which of `p7content`, `plainContent` or the encrypted bytes is current; the other
     * fields may hold stale values that are not read while `status` points elsewhere.
     */
    protected int status;

    /**
     * Static and mutable, so it affects every instance; when it is true, `PKCS7RSAKey`'s array
     * constructor stops after the first certificate.
     */
    public static boolean singleCertificateOnly = false;

    /**
     * From `STAT_NONE`, both `getContent` and `getPlainContent` throw.
     */
    public static final int STAT_NONE = 0;
    public static final int STAT_PKCS7_TYPE = 1;
    public static final int STAT_PLAIN_CONTENT = 2;
    public static final int STAT_ENCRYPTED_CONTENT = 3;

    @Override
    public PKCS7Type getContent() throws PKCS7Exception {
        // The cached parsed object is returned as is, with no fresh decode.
        if (status == STAT_PKCS7_TYPE) {
            return p7content;
        }

        if (status == STAT_NONE) {
            throw new PKCS7Exception();
        }

        // Get Plain Content Byte first.
        byte[] plainContent = getPlainContent();

        // Get Content's Type.
        ASN1OID contentType = getContentType();

        // Make PKCS7Type for this Content, which is the 'plainContent'
        // variable value.
        BERDecoder d = new BERDecoder(new ByteArrayInputStream(plainContent));
        // An unknown OID makes the factory throw a `RuntimeException`; this call sits outside the
        // try, so that exception is not wrapped in `PKCS7Exception`.
        p7content = PKCS7Factory.getInstance(contentType);
        try {
            p7content.decode(d);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }
        // `plainContent` stays in the field but is no longer served; a later `getPlainContent`
        // re-encodes `p7content` instead.
        status = STAT_PKCS7_TYPE; // not STAT_PLAIN_CONTENT
        return p7content;
    }

    @Override
    public ASN1OID getContentType() {
        return encryptedContentInfo.getContentType();
    }

    public byte[] getEncryptedContent() throws PKCS7Exception {
        // Even if `encryptedContentInfo` still holds bytes, this throws after `setContent` or
        // `setPlainContent` has moved `status` away.
        if (status != STAT_ENCRYPTED_CONTENT) {
            // only available while the content is held in encrypted form.
            throw new PKCS7Exception(lookupStrings[2]);
        }
        return encryptedContentInfo.getEncryptedContent();
    }

    public byte[] getPlainContent() throws PKCS7Exception {
        if (status == STAT_PLAIN_CONTENT) {
            return plainContent;
        }

        // Only parsed content can be turned into bytes, so `STAT_NONE` and
        // `STAT_ENCRYPTED_CONTENT` stop here.
        if (status != STAT_PKCS7_TYPE) {
            throw new PKCS7Exception(lookupStrings[1]);
        }

        // Make plainContent from this.p7content;
        DEREncoder e = new DEREncoder();
        try {
            // Any encoding failure becomes a `PKCS7Exception` carrying the original exception's
            // text.
            p7content.encode(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }
        status = STAT_PLAIN_CONTENT;

        try {
            // The encoded bytes are cached, so repeated calls in `STAT_PLAIN_CONTENT` return the
            // same array.
            plainContent = e.toByteArray();
            return plainContent;
        } catch (Exception ex) {
            throw new PKCS7Exception(lookupStrings[0]);
        }
    }

    @Override
    public void setContent(PKCS7Type content) {
        // Keeps the declared content type in step with the new object, so `getContentType` then
        // reports `content.getType()`.
        encryptedContentInfo.setContentType(content.getType());
        this.p7content = content;
        status = STAT_PKCS7_TYPE;

        // previous plain content is useless from now on.
    }

    public void setEncryptedContent(byte[] content) {
        // Clears both `p7content` and `plainContent` first, so neither survives as a stale cached
        // form.
        setPlainContent(null);
        encryptedContentInfo.setEncryptedContent(content);
        status = STAT_ENCRYPTED_CONTENT;
    }

    public void setPlainContent(byte[] content) {
        // Dropping `p7content` forces the next `getContent` to decode these bytes afresh.
        this.p7content = null;
        this.plainContent = content;
        status = STAT_PLAIN_CONTENT;
    }

    /**
     * Filled once by the static block below: slot 0 is used for a failed `toByteArray`, slot 1 for
     * `getPlainContent`'s state check, slot 2 for `getEncryptedContent`.
     */
    private static final String[] lookupStrings;

    static {
        // Fills the slots in order: state -1 writes slot 0, state 0 writes slot 1, and state 1
        // writes slot 2, publishes the array and leaves the outer loop.
        String[] target = new String[3];
        String encoded = "";
        String[] result = target;
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            // A one-char string starts with its transform pending; for any other length the loop
            // first checks whether `pos` has reached `length`.
            if (length == 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] buffer = chars;
                    int at = pos;
                    while (true) {
                        char c = chars[at];
                        int key;
                        // Each char is XORed with one of five keys chosen by its position modulo
                        // 5, one char per pass, alternating with the end check below.
                        switch (pos % 5) {
                            case 0:
                                key = 126;
                                break;
                            case 1:
                                key = 90;
                                break;
                            case 2:
                                key = 63;
                                break;
                            case 3:
                                key = 32;
                                break;
                            default:
                                key = 81;
                                break;
                        }
                        chars[at] = (char) (c ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        chars = buffer;
                        at = length;
                    }
                    chars = buffer;
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interned, so equal strings share one instance.
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            target[slot] = value;
                            encoded = "";
                            slot = 2;
                            target = result;
                            state = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            lookupStrings = result;
                            break decode;
                        default:
                            target[slot] = value;
                            encoded = "";
                            slot = 1;
                            target = result;
                            state = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }
}
