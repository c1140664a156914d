package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;

/**
 * This class represents the <i>DNSName</i> object used in the
 * <i>GeneralName</i> type. The <i>DNSName</i> is <i>IA5String</i>
 * ASN.1 type similar to the following.
 * <pre>
 * <i>DNSName ::= IA5String</i>
 * </pre>
 * </p>
 * <p>
 * And, it is implemented in the following ASN.1 types.
 * <pre>
 * <i>GeneralName ::= CHOICE {
 * ...
 *      dNSName                         [2]     IA5String ...
 * </i>
 * </pre>
 * </p>
 *
 * @see GeneralName
 */
public class DNSName implements GeneralNameInterface {
    private static final String[] strings;
    String name;

    DNSName(ASN1Decoder dec)
            throws ASN1Exception {
        decode(dec);
    }

    /**
     * Constructs and sets the <i>DNSName</i> object with the specified
     * DNS host name string.
     *
     * @exception IllegalArgumentException
     * 	If the name string is not a valid host name.
     */
    public DNSName(String name)
            throws IllegalArgumentException {
        if (name != null && name.length() == 0) {
            ; // an empty name is accepted without validation
        } else {
            parseName(name);
        }
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int constrains(GeneralNameInterface name)
            throws UnsupportedOperationException {
        int depth = -1;

        if ((name == null && ASN1Object.mode == 0)
                || (name.getType() != GeneralName.dNSName && ASN1Object.mode == 0)) {
            return -1;
        } else {
            String t = ((DNSName) name).getName().toLowerCase();
            String s = this.name.toLowerCase();
            if (t.length() > 0) {
                t = "." + t;
            }
            if (s.length() > 0) {
                s = "." + s;
            }
            if (s.equals(t) && ASN1Object.mode == 0) {
                depth = 0;
            } else {
                if (s.endsWith(t) && ASN1Object.mode == 0) {
                    depth = 1;
                } else {
                    if (t.endsWith(s) && ASN1Object.mode == 0) {
                        depth = 2;
                    } else {
                        depth = 3;
                    }
                }
            }
        }
        return depth;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        this.name = dec.decodeIA5String();
        parseName(this.name);
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        enc.encodeIA5String(this.name);
    }

    /**
     * Compares this DNSName object to the specified
     * object. The result is true if the argument is
     * the name of this object or is a DNSName object with
     * the same name.
     * @param o The object to compare this DNSName with.
     * @return <b>true</b> if the obj is the same as the
     *         dnsName; <b>false</b> otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DNSName) {
            DNSName dnsName = (DNSName) o;
            return name.equalsIgnoreCase(dnsName.name);
        } else {
            if (o instanceof String) {
                return name.equalsIgnoreCase((String) o);
            }
        }
        return false;
    }

    /**
     * Gets the name of this DNSName.
     */
    public String getName() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getType() {
        return GeneralName.dNSName;
    }

    /**
     * Creates a hashcode value for the DNSName.  The hash
     * code returned by this method is the hash code of the
     * String object returned by the toUpperCase method of
     * the name.
     * @return A hashcode value for this object.
     */
    @Override
    public int hashCode() {
        return name.toUpperCase().hashCode();
    }

    /**
     * Parses the input string as a DNSName value.
     * It throws exception if the input string
     * does not conform to the type.
     *
     * @param str The name value to parse and validate.
     */
    public void parseName(String str)
            throws IllegalArgumentException {
        char c = ' ';
        int end = 0;
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (str.indexOf(' ') != -1) {
            throw new IllegalArgumentException(strings[3]);
        }
        if (str.charAt(0) == '.' || str.charAt(str.length() - 1) == '.') {
            throw new IllegalArgumentException(strings[6]);
        }
        for (int start = 0; start < str.length(); start = end + 1) {
            if ((end = str.indexOf('.', start)) < 0) {
                end = str.length();
            }
            if (end - start < 1) {
                throw new IllegalArgumentException(strings[4]);
            }
            if (strings[2].indexOf(str.charAt(start)) < 0) {
                throw new IllegalArgumentException(strings[5]);
            }
            int pos = start + 1;
            while (pos < end) {
                c = str.charAt(pos);
                if (strings[8].indexOf(c) < 0) {
                    throw new IllegalArgumentException(strings[7]);
                }
                pos++;
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            if (ASN1Object.mode != 0) {
                break;
            }
        }
    }

    /**
     * Sets the name of this DNSName.
     *
     * @exception IllegalArgumentException
     * 	If the name string is not a valid host name.
     */
    public void setName(String name)
            throws IllegalArgumentException {
        parseName(name);
        this.name = name;
    }

    /**
     * Gets the number of the domains constituting this DNSName.
     * This is the number of domain symbol[.]'s plus one,
     * so the result includes the host name.
     * @return The number of labels in this name.
     */
    @Override
    public int subtreeDepth()
            throws UnsupportedOperationException {
        int depth = 1;
        String s = this.name;
        int index = s.length() - 1;
        while ((index = s.lastIndexOf('.', index)) >= 0) {
            index--;
            depth++;
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        return depth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return toString(false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(boolean print) {
        return toString(print, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(boolean print, boolean handleEscape) {
        String buf = null;
        if (print) {
            buf = name.toLowerCase();
            if (ASN1Object.mode != 0) {
                buf = name.toString();
            }
        } else {
            buf = name.toString();
        }
        if (handleEscape) {
            buf = strings[0] + buf;
        }
        return buf;
    }

    // Builds the string table by XOR-decoding each entry.
    static {
        String[] obfStrings = new String[9];
        String[] targetStrings = obfStrings;
        int obfKeyIndex = 0;
        String str = "";
        int obfTag = -1;
        outer:
        while (true) {
            char[] obfChars = str.toCharArray();
            int obfLen = obfChars.length;
            int obfLastIdx = 0;
            int obfLoopIdx;
            if (obfLen == 1) {
                obfLoopIdx = 0;
            } else {
                obfLoopIdx = 1;
            }
            while (true) {
                if (obfLoopIdx == 0) {
                    char[] savedChars = obfChars;
                    int obfCurIdx = obfLastIdx;
                    while (true) {
                        char obfCipherChar = obfChars[obfCurIdx];
                        int obfKeyValue;
                        switch (obfLastIdx % 5) {
                            case 0:
                                obfKeyValue = 64;
                                break;
                            case 1:
                                obfKeyValue = 41;
                                break;
                            case 2:
                                obfKeyValue = 42;
                                break;
                            case 3:
                                obfKeyValue = 90;
                                break;
                            default:
                                obfKeyValue = 85;
                                break;
                        }
                        obfChars[obfCurIdx] = (char) (obfCipherChar ^ obfKeyValue);
                        ++obfLastIdx;
                        if (obfLen != 0) {
                            break;
                        }
                        obfChars = savedChars;
                        obfCurIdx = obfLen;
                    }
                    obfChars = savedChars;
                    obfLoopIdx = 1;
                    continue;
                }
                if (obfLen <= obfLastIdx) {
                    String obfResult = (new String(obfChars)).intern();
                    switch (obfTag) {
                        case 0:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 1;
                            obfKeyIndex = 2;
                            continue outer;
                        case 1:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 2;
                            obfKeyIndex = 3;
                            continue outer;
                        case 2:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 3;
                            obfKeyIndex = 4;
                            continue outer;
                        case 3:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 4;
                            obfKeyIndex = 5;
                            continue outer;
                        case 4:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 5;
                            obfKeyIndex = 6;
                            continue outer;
                        case 5:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 6;
                            obfKeyIndex = 7;
                            continue outer;
                        case 6:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 7;
                            obfKeyIndex = 8;
                            continue outer;
                        case 7:
                            targetStrings[obfKeyIndex] = obfResult;
                            strings = obfStrings;
                            break outer;
                        default:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            targetStrings = obfStrings;
                            obfTag = 0;
                            obfKeyIndex = 1;
                            continue outer;
                    }
                }
                obfLoopIdx = 0;
            }
        }
    }
}
