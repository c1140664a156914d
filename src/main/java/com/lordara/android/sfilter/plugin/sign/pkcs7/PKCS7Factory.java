/*
 * Maps a PKCS #7 content type, given either as an `ASN1OID` or as its name string, to a new empty
 * `PKCS7Type` of the matching concrete class. Both lookups test the six type constants in the same
 * order and throw an unchecked `RuntimeException` when nothing matches. The constants and the
 * error message come from a table built in the static block, so they exist before either lookup
 * can run.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1OID;

public class PKCS7Factory {

    /**
     * Each constant is assigned exactly once, at the end of the static block; class initialization
     * finishes before `getInstance` can dereference them.
     */
    public static final ASN1OID data;
    public static final ASN1OID signedData;
    public static final ASN1OID envelopedData;
    public static final ASN1OID signedAndEnvelopedData;
    public static final ASN1OID digestedData;
    public static final ASN1OID encryptedData;

    /**
     * Returns a fresh instance on every call; the first constant that equals `type` wins, in the
     * order shown, and no match throws with `lookupStrings[0]` as the message.
     */
    public static PKCS7Type getInstance(ASN1OID type) {
        PKCS7Type p7 = null;
        if (data.equals(type)) {
            p7 = new Data();
        } else if (signedData.equals(type)) {
            p7 = new SignedData();
        } else if (envelopedData.equals(type)) {
            p7 = new EnvelopedData();
        } else if (digestedData.equals(type)) {
            p7 = new DigestedData();
        } else if (encryptedData.equals(type)) {
            p7 = new EncryptedData();
        } else if (signedAndEnvelopedData.equals(type)) {
            p7 = new SignedAndEnvelopedData();
        } else {
            throw new RuntimeException(lookupStrings[0]);
        }
        return p7;
    }

    /**
     * Same dispatch by name: each constant's `getName()` is compared with `String.equals`, so a
     * null `oidString` matches nothing and throws.
     */
    public static PKCS7Type getInstance(String oidString) {
        PKCS7Type p7 = null;
        if (data.getName().equals(oidString)) {
            p7 = new Data();
        } else if (signedData.getName().equals(oidString)) {
            p7 = new SignedData();
        } else if (envelopedData.getName().equals(oidString)) {
            p7 = new EnvelopedData();
        } else if (digestedData.getName().equals(oidString)) {
            p7 = new DigestedData();
        } else if (encryptedData.getName().equals(oidString)) {
            p7 = new EncryptedData();
        } else if (signedAndEnvelopedData.getName().equals(oidString)) {
            p7 = new SignedAndEnvelopedData();
        } else {
            throw new RuntimeException(lookupStrings[0]);
        }
        return p7;
    }

    /**
     * Seven slots: slot 0 is the unknown-type message, and slots 1 through 6 feed the six OID
     * constants.
     */
    private static final String[] lookupStrings;

    static {
        String[] result;
        // State -1 writes slot 0 and each later state writes the next slot; state 5 writes slot 6,
        // publishes the array and builds the constants.
        String[] target = result = new String[7];
        int slot = 0;
        String encoded = "";
        int state = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            // A one-char string starts with its transform pending; otherwise the loop first checks
            // whether `pos` has reached `length`.
            if (length == 1) {
                ready = 0;
            } else {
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
                        // 5, one char per pass.
                        switch (pos % 5) {
                            case 0:
                                key = 62;
                                break;
                            case 1:
                                key = 96;
                                break;
                            case 2:
                                key = 95;
                                break;
                            case 3:
                                key = 103;
                                break;
                            default:
                                key = 89;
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
                            target = result;
                            state = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            encoded = "";
                            target = result;
                            state = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            encoded = "";
                            target = result;
                            state = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            encoded = "";
                            target = result;
                            state = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            target[slot] = value;
                            encoded = "";
                            target = result;
                            state = 5;
                            slot = 6;
                            continue decode;
                        case 5:
                            target[slot] = value;
                            lookupStrings = result;
                            // Slots map to constants as `data` 4, `signedData` 3, `envelopedData`
                            // 1, `signedAndEnvelopedData` 6, `digestedData` 5 and `encryptedData`
                            // 2; reordering the slots would swap which OID each type gets.
                            data = new ASN1OID(lookupStrings[4]);
                            signedData = new ASN1OID(lookupStrings[3]);
                            envelopedData = new ASN1OID(lookupStrings[1]);
                            signedAndEnvelopedData = new ASN1OID(lookupStrings[6]);
                            digestedData = new ASN1OID(lookupStrings[5]);
                            encryptedData = new ASN1OID(lookupStrings[2]);
                            break decode;
                        default:
                            target[slot] = value;
                            encoded = "";
                            target = result;
                            state = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }
}
