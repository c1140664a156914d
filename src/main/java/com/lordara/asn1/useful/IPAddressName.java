/*
 * Represents an IP address general name as a byte array of 4, 8, 16 or 32 bytes: a plain IPv4 or
 * IPv6 address, or either one followed by a mask of equal length. Text comes in through parseName,
 * which hands off to parseIPv4 or to parseIPv6 (built on parseHexGroups) and, for the IPv6 slash
 * form, turns a prefix length into mask bytes using prefixMasks. decode and encode move the same
 * bytes through an ASN.1 octet string, getName turns them back into text, and equals and
 * constrains compare addresses under their masks. The static initializer fills the messages and
 * prefixMasks tables once, and every method shares them. Several loops go past their first pass
 * only while ASN1Object.mode is zero.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.util.ArrayComparator;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class IPAddressName implements GeneralNameInterface {
    /**
     * Message texts, picked by index for exception messages and for getName and toString output,
     * built once in the static initializer.
     */
    private static final String[] messages;
    /**
     * prefixMasks[j] is a byte with its top j bits set, for example prefixMasks[3] is 0xe0; it is
     * used both to build and to read IPv6 prefix masks.
     */
    static final byte[] prefixMasks;
    /**
     * Holds 4 (IPv4), 8 (IPv4 plus mask), 16 (IPv6) or 32 (IPv6 plus mask) bytes; in the masked
     * forms the second half is the mask. It may be null when the byte-array constructor is given
     * null.
     */
    private byte[] address;

    /**
     * Used from within the package when the name is read from an encoded stream; the length checks
     * in decode apply here.
     */
    IPAddressName(ASN1Decoder asn1Decoder) throws ASN1Exception {
        decode(asn1Decoder);
    }

    public IPAddressName(String name) throws IllegalArgumentException {
        parseName(name);
    }

    /**
     * InetAddress.getAddress yields 4 bytes for IPv4 and 16 for IPv6, so this form never carries a
     * mask.
     */
    public IPAddressName(InetAddress address) {
        this.address = address.getAddress();
    }

    /**
     * A null array is accepted and stored; getName then returns a fixed message and equals treats
     * two null addresses as equal.
     */
    public IPAddressName(byte[] address) throws IllegalArgumentException {
        if (address != null && address.length != 4 && address.length != 8 && address.length != 16 && address.length != 32) {
            throw new IllegalArgumentException(messages[0]);
        }
        this.address = address;
    }

    /**
     * Writes each colon-separated hex group as two big-endian bytes starting at offset and returns
     * how many bytes it wrote. For example "fe80:1" writes fe 80 00 01 and returns 4. An empty or
     * non-hex group makes Integer.parseInt throw NumberFormatException, which is itself an
     * IllegalArgumentException. Too many groups for the array make the writes run off its end.
     */
    private static int parseHexGroups(byte[] groups, int offset, String hex) throws IllegalArgumentException {
        int count = 0;
        int sepindex = 0;
        while (sepindex < hex.length()) {
            String val;
            int end = hex.indexOf(':', sepindex);
            if (end < 0) {
                val = hex.substring(sepindex);
                sepindex = hex.length();
            } else {
                val = hex.substring(sepindex, end);
                sepindex = end + 1;
            }
            int in = Integer.parseInt(val, 16);
            if (in > 65535) {
                throw new IllegalArgumentException(new StringBuffer().append(messages[8]).append(hex).toString());
            }
            int i = offset;
            offset++;
            groups[i] = (byte) (in >>> 8);
            i = offset;
            offset++;
            groups[i] = (byte) (in & 255);
            count += 2;
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        return count;
    }

    /**
     * Splits the text with a StringTokenizer, requires exactly four tokens and stores each as a
     * decimal number cast to a byte, so only the low eight bits of each value are kept.
     */
    private static byte[] parseIPv4(String octets) throws IllegalArgumentException {
        StringTokenizer st = new StringTokenizer(octets, "");
        if (st.countTokens() != 4) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[3]).append(octets).toString());
        }
        byte[] obuf = new byte[4];
        int i = 0;
        do {
            if (i >= 4) {
                return obuf;
            }
            String next = st.nextToken();
            try {
                obuf[i] = (byte) Integer.parseInt(next, 10);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(new StringBuffer().append(messages[3]).append(octets).toString());
            }
            i++;
        } while (ASN1Object.mode == 0);
        return obuf;
    }

    /**
     * With no messages[9] marker, the groups must fill exactly 16 bytes. A second marker is
     * rejected. With one marker, the text before it fills the result from the front, and the text
     * after it, which the code treats as starting two characters past the marker, goes into a
     * buffer sized to the bytes still free. That tail is then copied flush to the end, leaving
     * zeros in between. For example, two leading groups take 4 bytes, the buffer is 12 bytes, and
     * a tail group of "1" lands in bytes 14 and 15.
     */
    private static byte[] parseIPv6(String hex) throws IllegalArgumentException {
        byte[] result = new byte[16];
        int idx = hex.indexOf(messages[9]);
        if (idx < 0) {
            if (parseHexGroups(result, 0, hex) != 16) {
                throw new IllegalArgumentException(new StringBuffer().append(messages[8]).append(hex).toString());
            }
        } else if (hex.indexOf(messages[9], idx + 2) >= 0) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[8]).append(hex).toString());
        } else {
            byte[] front = new byte[(16 - parseHexGroups(result, 0, hex.substring(0, idx)))];
            int ff = parseHexGroups(front, 0, hex.substring(idx + 2));
            if (ff > 0) {
                System.arraycopy(front, 0, result, 16 - ff, ff);
            }
        }
        return result;
    }

    /**
     * Returns -1 for null or for a name whose type is not 7, and otherwise casts it to
     * IPAddressName. Equal names give 0, a null constraint address gives 1, a null own address
     * gives 2, and two unequal plain IPv4 addresses give 3.
     */
    public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException {
        if (inputName == null) {
            return -1;
        }
        if (inputName.getType() != 7) {
            return -1;
        }
        if (equals((IPAddressName) inputName)) {
            return 0;
        }
        byte[] constraintAddr = ((IPAddressName) inputName).getBytes();
        if (constraintAddr == null) {
            return 1;
        }
        if (this.address == null) {
            return 2;
        }
        if (constraintAddr.length == 4 && this.address.length == 4) {
            return 3;
        }
        // When both names carry masks of the same size, each byte checks for address bits lying
        // outside the owning name's own mask, whether this mask fits inside the constraint's mask,
        // and whether the constraint's mask fits inside this one, comparing the addresses under
        // those masks.
        if ((constraintAddr.length == 8 && this.address.length == 8) || (constraintAddr.length == 32 && this.address.length == 32)) {
            boolean constraintAddrProperSubtree = false;
            boolean constraintAddrProperSupertree = false;
            boolean constraintAddrSame = true;
            boolean x500nameSame = true;
            int i = 0;
            int maskOffset = this.address.length / 2;
            while (i < maskOffset) {
                byte thisname = this.address[maskOffset + i];
                byte constraintname = constraintAddr[maskOffset + i];
                byte compare1 = (byte) (this.address[i] & thisname);
                byte compare2 = (byte) (this.address[i] & constraintname);
                byte compare3 = (byte) (constraintAddr[i] & thisname);
                byte compare4 = (byte) (constraintAddr[i] & constraintname);
                byte intersect = (byte) (thisname & constraintname);
                if (compare1 != this.address[i]) {
                    constraintAddrProperSubtree = true;
                }
                if (compare4 != constraintAddr[i]) {
                    constraintAddrProperSupertree = true;
                }
                if (intersect != thisname || compare1 != compare3) {
                    x500nameSame = false;
                }
                if (intersect != constraintname || compare4 != compare2) {
                    constraintAddrSame = false;
                }
                i++;
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            // Stray bits in both addresses give 0, stray bits in this address alone give 2, and
            // stray bits in the constraint alone give 1. Otherwise 1 means this mask lies within
            // the constraint's mask with matching masked addresses, 2 means the reverse, and 3
            // means neither.
            if (constraintAddrProperSubtree || constraintAddrProperSupertree) {
                if (constraintAddrProperSubtree && constraintAddrProperSupertree) {
                    return 0;
                }
                return constraintAddrProperSubtree ? 2 : 1;
            } else if (x500nameSame) {
                return 1;
            } else {
                if (constraintAddrSame) {
                    return 2;
                }
                return 3;
            }
        }
        if (constraintAddr.length == 8 || constraintAddr.length == 32) {
            int i2 = 0;
            int maskOffset2 = constraintAddr.length / 2;
            while (i2 < maskOffset2 && (this.address[i2] & constraintAddr[maskOffset2 + i2]) == constraintAddr[i2]) {
                i2++;
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            return i2 == maskOffset2 ? 2 : 3;
        }
        // Only this name is masked, so the constraint's bytes are masked with this mask and
        // compared with this address: a full match gives 1, otherwise 3.
        if (this.address.length == 8 || this.address.length == 32) {
            int i3 = 0;
            int maskOffset3 = this.address.length / 2;
            while (i3 < maskOffset3 && (constraintAddr[i3] & this.address[maskOffset3 + i3]) == this.address[i3]) {
                i3++;
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            return i3 == maskOffset3 ? 1 : 3;
        }
        return 3;
    }

    /**
     * Accepts only the four lengths the rest of the class handles, and reports a bad length with
     * IllegalArgumentException rather than ASN1Exception.
     */
    public void decode(ASN1Decoder asn1Decoder) throws ASN1Exception {
        this.address = asn1Decoder.decodeOctetString();
        if (this.address.length != 4 && this.address.length != 8 && this.address.length != 16 && this.address.length != 32) {
            throw new IllegalArgumentException(messages[0]);
        }
    }

    /**
     * Writes the raw bytes, including any mask half, so decode reads back exactly what was stored.
     */
    public void encode(ASN1Encoder asn1Encoder) throws ASN1Exception {
        asn1Encoder.encodeOctetString(this.address);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IPAddressName)) {
            return false;
        }
        byte[] otherAddress = ((IPAddressName) object).getBytes();
        if (otherAddress == null && this.address == null) {
            return true;
        }
        if (otherAddress == null || this.address == null) {
            return false;
        }
        if (this.address.length != otherAddress.length) {
            return false;
        }
        if (this.address.length == 8 || this.address.length == 32) {
            byte[] thisAddress = new byte[(this.address.length / 2)];
            byte[] otherAddress2 = new byte[(this.address.length / 2)];
            for (int i = 0; i < thisAddress.length; i++) {
                thisAddress[i] = (byte) (this.address[i] & this.address[thisAddress.length + i]);
                otherAddress2[i] = (byte) (otherAddress[i] & otherAddress[otherAddress2.length + i]);
                if (thisAddress[i] != otherAddress2[i]) {
                    return false;
                }
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            for (int i2 = thisAddress.length; i2 < this.address.length; i2++) {
                if (this.address[i2] != otherAddress[i2]) {
                    return false;
                }
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            return true;
        }
        return ArrayComparator.equals(this.address, otherAddress);
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this name.
     */
    public byte[] getBytes() {
        return this.address;
    }

    /**
     * A null address gives messages[7]. The 4- and 8-byte forms append each byte as an unsigned
     * decimal, and the 16- and 32-byte forms append eight 16-bit hex groups. A length the branches
     * don't cover leaves the text empty and leads to the exception at the end.
     */
    public String getName() {
        String retval = "";
        if (this.address == null) {
            return messages[7];
        }
        if (this.address.length == 4 || this.address.length == 8) {
            String retval2 = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(retval).append(this.address[0] & 255).toString()).append((this.address[1] & 255)).toString()).append((this.address[2] & 255)).toString()).append((this.address[3] & 255)).toString();
            if (this.address.length == 8) {
                retval2 = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(retval2).append((this.address[4] & 255)).toString()).append((this.address[5] & 255)).toString()).append((this.address[6] & 255)).toString()).append((this.address[7] & 255)).toString();
            }
            retval = retval2;
        }
        if (this.address.length == 16 || this.address.length == 32) {
            int len = this.address.length;
            String retval3 = retval;
            for (int i = 0; i < 8; i++) {
                String gr = Integer.toHexString(((this.address[i * 2] & 255) << 8) + (this.address[(i * 2) + 1] & 255));
                if (gr.length() > 4) {
                    gr = gr.substring(gr.length() - 4, gr.length());
                }
                retval3 = new StringBuffer().append(retval3).append(gr).append(i == 7 ? len == 16 ? "" : "" : "").toString();
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            // The prefix length is counted from the mask. Each 0xFF byte adds 8, and the first
            // other byte adds the index of its match in prefixMasks and stops the count. For
            // example, ff ff f0 00 gives 8+8+4 = 20. A byte that matches no entry adds nothing and
            // also stops the count.
            if (len == 32) {
                int routingLen = 0;
                int i2 = 16;
                loop4:
                while (true) {
                    if (i2 >= 32) {
                        break;
                    } else if (this.address[i2] == -1) {
                        routingLen += 8;
                    } else {
                        for (int j = 0; j < 8; j++) {
                            if (this.address[i2] == prefixMasks[j]) {
                                routingLen += j;
                                break loop4;
                            }
                            if (ASN1Object.mode != 0) {
                                break;
                            }
                        }
                        if (ASN1Object.mode == 0) {
                            break;
                        }
                    }
                    i2++;
                    if (ASN1Object.mode != 0) {
                        break;
                    }
                }
                retval3 = new StringBuffer().append(retval3).append(routingLen).toString();
            }
            retval = retval3;
        }
        if (retval.length() != 0) {
            return retval;
        }
        throw new IllegalArgumentException(new StringBuffer().append(messages[6]).append(this.address.length).toString());
    }

    public int getType() {
        return 7;
    }

    /**
     * Sums each signed byte times its index, so byte 0 never counts. It dereferences the address,
     * so a null address throws here.
     */
    public int hashCode() {
        int ret = 0;
        for (int i = 0; i < this.address.length; i++) {
            ret += this.address[i] * i;
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        return ret;
    }

    public void parseName(String name) throws IllegalArgumentException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException(messages[2]);
        }
        // Character code 58 is ':' and 46 is '.'. With no colon, the text must be dotted IPv4; a
        // '/' (code 47) splits it into an address and a dotted mask, which fill the two halves of
        // an 8-byte array.
        if (name.indexOf(58) < 0) {
            if (name.indexOf(46) >= 0) {
                int slashNdx = name.indexOf(47);
                if (slashNdx < 0) {
                    this.address = parseIPv4(name);
                    return;
                }
                this.address = new byte[8];
                byte[] val1 = parseIPv4(name.substring(0, slashNdx));
                byte[] val2 = parseIPv4(name.substring(slashNdx + 1));
                if (val1 == null || val2 == null) {
                    throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(name).toString());
                }
                System.arraycopy(val1, 0, this.address, 0, 4);
                System.arraycopy(val2, 0, this.address, 4, 4);
                return;
            }
            throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(name).toString());
        }
        // Text with a colon is IPv6; after a '/' comes a decimal prefix length from 0 to 128,
        // which is expanded into a 16-byte mask after the address.
        int slashNdx2 = name.indexOf(47);
        if (slashNdx2 < 0) {
            this.address = parseIPv6(name);
            return;
        }
        this.address = new byte[32];
        byte[] val12 = parseIPv6(name.substring(0, slashNdx2));
        int ndx = Integer.parseInt(name.substring(slashNdx2 + 1), 10);
        if (ndx < 0 || ndx > 128) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(name).toString());
        }
        System.arraycopy(val12, 0, this.address, 0, 16);
        // Whole 0xFF bytes come first, then one partial byte. For example, /20 gives maskOffset
        // 18, so bytes 16 and 17 become 0xFF and byte 18 becomes prefixMasks[4], 0xf0, while the
        // rest stay zero.
        int maskOffset = (ndx / 8) + 16;
        int i = 16;
        while (i < maskOffset) {
            this.address[i] = -1;
            i++;
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        // a full 128-bit prefix leaves no partial mask byte
        if (maskOffset < this.address.length) {
            this.address[maskOffset] = prefixMasks[ndx % 8];
        }
    }

    /**
     * Always throws, with messages[5] as its text.
     */
    public int subtreeDepth() throws UnsupportedOperationException {
        throw new UnsupportedOperationException(messages[5]);
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean pretty) {
        return toString(pretty, false);
    }

    /**
     * pretty has no effect on the result; type only adds messages[4] in front of the text from
     * getName.
     */
    public String toString(boolean pretty, boolean type) {
        String retval = getName();
        if (type) {
            retval = new StringBuffer().append(messages[4]).append(retval).toString();
        }
        return retval;
    }

    /* Reverses the character scrambling applied to the message strings. */
    private static String unscramble(String scrambled) {
        // XORs each character with a key that repeats every five positions, then interns the
        // result.
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class loads, before any parsing or printing can use the tables.
        String[] strArr = new String[10];
        strArr[0] = unscramble("");
        strArr[1] = unscramble("");
        strArr[2] = unscramble("");
        strArr[3] = unscramble("");
        strArr[4] = unscramble("");
        strArr[5] = unscramble("");
        strArr[6] = unscramble("");
        strArr[7] = unscramble("");
        strArr[8] = unscramble("");
        strArr[9] = unscramble("");
        messages = strArr;
        prefixMasks = new byte[]{0, (byte) 0x80, (byte) 0xc0, (byte) 0xe0, (byte) 0xf0, (byte) 0xf8, (byte) 0xfc, (byte) 0xfe};
    }
}
