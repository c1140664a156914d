package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.util.ArrayComparator;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * IPAddressName ASN.1 type implementation. 이것은 IP 주소문자열을 생성하고,
 * change, 파싱, 비교등을 수행한다. GeneralName 에 속한다.
 */
public class IPAddressName implements GeneralNameInterface {

    /**
     * Null stands for the whole IP address space; otherwise 4 (IPv4), 8 (IPv4 plus mask), 16
     * (IPv6) or 32 (IPv6 plus mask) bytes.
     */
    private byte[] address;

    IPAddressName(ASN1Decoder dec) throws ASN1Exception {
        decode(dec);

        return;
    }

    /**
     * Create an IPAddressName object. IP address string representation is
     * parsed along with IPv4/IPv6 and return DER-encoded bytes.
     *
     * @param value     IP address string
     * @exception IllegalArgumentException can not parsed to IP address
     */
    public IPAddressName(String value) throws IllegalArgumentException {
        // parse IP address string to DER encoded bytes
        parseName(value);
    }

    /**
     * Create an IPAddressName object.
     * @param addr  InetAddress object
     */
    public IPAddressName(InetAddress addr) {
        // Gives 4 or 16 bytes, never a masked form.
        address = addr.getAddress();
    }

    /**
     * Create an IPAddressName object.
     *
     * @param ip    bytes of IP Address
     * @exception IllegalArgumentException      invalid bytes of IP address
     */
    public IPAddressName(byte[] ip) throws IllegalArgumentException {
        // Null is accepted and means the root address space; the array is stored without copying.
        if (ip == null || ip.length == 4 || ip.length == 8 || ip.length == 16 || ip.length == 32) {
            address = ip;
        } else {
            throw new IllegalArgumentException("Invalid IP address bytes");
        }
    }

    /**
     * Parse IP Address textual representation.
     *
     * @param s  IP address in text
     * @exception IllegalArgumentException parse error
     */
    public void parseName(String s) throws IllegalArgumentException {
        int i, j, k;

        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("IP address name must not be null");
        } else if (s.indexOf(':') >= 0) {
            // ipv6
            j = s.indexOf('/');
            // The IPv6 form "addr/prefix" becomes 16 address bytes followed by a 16-byte mask
            // built from the prefix length.
            if (j >= 0) {
                // address with subnetmask
                address = new byte[32];
                byte[] ip = getIPv6Address(s.substring(0, j));
                // Throws NumberFormatException, not IllegalArgumentException, when the prefix is
                // not a decimal number.
                k = Integer.parseInt(s.substring(j + 1), 10);
                if (k < 0 || k > 128) {
                    throw new IllegalArgumentException("Invalid IPAddressName " + s);
                }
                // i : index of the byte holding the partial mask
                i = k / 8 + 16;
                // j : number of mask bits in that byte
                j = k % 8;
                // prefix address
                System.arraycopy(ip, 0, address, 0, 16);
                // suffix mask
                for (k = 16; k < i; k++) {
                    address[k] = (byte) 0xff;
                }
                // the remained mask
                if (i < 32) {
                    address[i] = BITMASK[j];
                }
            } else {
                // address only with no subnetmask
                address = getIPv6Address(s);
            }
        } else if (s.indexOf('.') >= 0) {
            // ipv4
            j = s.indexOf('/');
            if (j < 0) {
                // address only with no subnetmask
                address = getIPv4Address(s);
            } else {
                // address with subnetmask
                address = new byte[8];
                byte[] ip = getIPv4Address(s.substring(0, j));
                byte[] mask = getIPv4Address(s.substring(j + 1));
                // getIPv4Address never returns null; bad input throws before this check.
                if (ip == null || mask == null) {
                    throw new IllegalArgumentException("Invalid IPAddressName " + s);
                }
                // stuff address + netmask
                System.arraycopy(ip, 0, address, 0, 4);
                System.arraycopy(mask, 0, address, 4, 4);
            }
        } else {
            throw new IllegalArgumentException("Invalid IPAddressName " + s);
        }
    }

    private final static byte[] getIPv4Address(String s)
            throws IllegalArgumentException {
        int i, j;
        String s1;

        StringTokenizer stk = new StringTokenizer(s, ".");
        // Exactly four parts are required; StringTokenizer skips empty tokens, so "1..2.3.4"
        // counts as three.
        j = stk.countTokens();
        if (j != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address : " + s);
        }

        byte[] ret = new byte[4];

        for (i = 0; i < 4; i++) {
            s1 = stk.nextToken();
            try {
                j = Integer.parseInt(s1, 10);
                // Values are not range-checked; a value such as 256 or -1 is kept as its low 8
                // bits.
                ret[i] = (byte) j;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid IPv4 address : " + s);
            }
        }

        return ret;
    }

    /**
     * Writes each colon-separated hex group as 2 big-endian bytes from start and returns the
     * number of bytes written; overflowing addr throws ArrayIndexOutOfBoundsException.
     */
    private final static int getIPv6Frag(byte[] addr, int start, String s)
            throws IllegalArgumentException {
        int i, j, k;
        int bytes = 0;
        int bIdx = start;

        for (i = 0; i < s.length(); ) {
            j = s.indexOf(':', i);

            String frag;
            if (j < 0) {
                frag = s.substring(i);
            } else {
                frag = s.substring(i, j);
            }

            // Throws NumberFormatException for an empty or non-hex group, and embedded dotted IPv4
            // forms are not parsed. A negative value such as "-1" passes the 0xffff check.
            k = Integer.parseInt(frag, 16);
            if (k > 0xffff) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + s);
            }
            addr[bIdx++] = (byte) (k >>> 8);
            addr[bIdx++] = (byte) (k & 0xff);
            bytes += 2;
            // move to the next fragment
            i = (j < 0) ? s.length() : j + 1;
        }

        return bytes;
    }

    private final static byte[] getIPv6Address(String s)
            throws IllegalArgumentException {
        int j;

        byte[] addr = new byte[16];

        int l_s = 0;
        // "::" may appear at most once and stands for the zero groups between the left and right
        // parts.
        int l_e = s.indexOf("::");
        if (l_e < 0) {
            j = getIPv6Frag(addr, 0, s);
            if (j != 16) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + s);
            }
        } else {
            int r_s = l_e + 2;
            if (s.indexOf("::", r_s) >= 0) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + s);
            }
            String left = s.substring(l_s, l_e);
            int len = getIPv6Frag(addr, 0, left);
            // The right part is capped to the bytes the left part has not used; too many groups
            // overflow and throw.
            byte[] rightBytes = new byte[16 - len];
            String right = s.substring(r_s);
            len = getIPv6Frag(rightBytes, 0, right);
            if (len > 0) {
                // The right groups are aligned to the end of the 16 bytes; e.g. "1::2" gives 00
                // 01, twelve zeros, then 00 02.
                System.arraycopy(rightBytes, 0, addr, 16 - len, len);
            }
        }

        return addr;
    }

    /**
     * Returns true if this IP address and the given IP address is identical.
     *
     * @param o GeneralNameInterface object
     * @return      true if this IP address and the other IP address is
     * identical.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        IPAddressName other;

        if (this == o) {
            ret = true;
        } else if (o instanceof IPAddressName) {
            other = (IPAddressName) o;
            byte[] oip = other.getBytes();

            // A null address on one side only gives false.
            if (oip == null && address == null) {
                ret = true;
            } else if (oip == null || address == null) {
                ret = false;
            } else if (address.length != oip.length) {
                ret = false;
            } else if (address.length == 8 || address.length == 32) {
                // possible when address == the size of this.address
                // which are prepared in case of  IP address: a.b.c.d/w.x.y.z
                // or IP address: MMMM:MMMM:MMMM:MMMM:MMMM:MMMM:MMMM:MMMM/Y

                // addr half size
                int l = address.length / 2;
                byte[] thisAddr = new byte[l];
                byte[] thatAddr = new byte[l];
                int j;

                for (j = 0; j < l; j++) {
                    thisAddr[j] = (byte) (address[j] & address[j + l]);
                    thatAddr[j] = (byte) (oip[j] & oip[j + l]);

                    // compare & mask
                    if (thisAddr[j] != thatAddr[j]) {
                        // if they are not equal, return false
                        return false;
                    }
                }

                // comparing the mask portions
                for (j = l; j < address.length; j++) {
                    if (address[j] != oip[j]) {
                        // if they are not equal, return false
                        return false;
                    }
                }

                // otherwise return true
                return true;
            } else {
                ret = ArrayComparator.equals(address,
                                             oip);
            }
        }

        return ret;
    }

    /**
     * Return type of GeneralName.
     *
     * @see #constrains
     * @see #subtreeDepth
     * @return      type of GeneralName.
     */
    public int getType() {
        return GeneralName.IP;
    }

    /**
     * Return bytes of the IP address.
     *
     * @return      bytes of the IP address.
     */
    public byte[] getBytes() {
        return address;
    }

    /**
     * Return textual representation of IP address.
     *
     * @return      textual representation of IP address.
     */
    public String getName() {
        String s = "";
        int i, j, k;

        if (address == null) {
            s = "<root ip address space>";
        } else if (address.length == 4 || address.length == 8) {
            s = (address[0] & 0xff) + "." + (address[1] & 0xff) + "." +
                    (address[2] & 0xff) + "." + (address[3] & 0xff);
            if (address.length == 8) {
                s += "/" + (address[4] & 0xff) + "." + (address[5] & 0xff) + "." +
                        (address[6] & 0xff) + "." + (address[7] & 0xff);
            }
        } else if (address.length == 16 || address.length == 32) {
            // ipv6
            j = address.length;
            k = 0;
            for (i = 0; i < 8; i++) {
                // Each 16-bit group is printed in lowercase hex with no leading zeros and no "::"
                // compression.
                k = ((address[i * 2] & 0xff) << 8) + (address[i * 2 + 1] & 0xff);
                String octs = Integer.toHexString(k);
                if (octs.length() > 4) {
                    octs = octs.substring(octs.length() - 4, octs.length());
                }
                String delim;
                if (i == 7) {
                    if (j == 16) {
                        delim = "";
                    } else {
                        delim = "/";
                    }
                } else {
                    delim = ":";
                }
                s += octs + delim;
            }
            if (j == 32) {
                i = 0;
                // The prefix length counts 0xff bytes as 8 bits and then adds the bits of the
                // first partial byte found in BITMASK; a mask that is not contiguous is counted
                // only up to its first gap.
                for (j = 16; j < 32; j++) {
                    if (address[j] == (byte) 0xff) {
                        i += 8;
                    } else {
                        for (k = 0; k < 8; k++) {
                            if (address[j] == BITMASK[k]) {
                                i += k;
                                break;
                            }
                        }
                        break;
                    }
                }
                s += String.valueOf(i);
            }
        } else {
            // Unreachable through the constructors and decode, which only allow these four
            // lengths.
            throw new IllegalArgumentException("Invalid length " + address.length);
        }

        return s;
    }

    /**
     * return hashcode value of this IP address.
     *
     * @return      hashcode value of this IP address.
     */
    public int hashCode() {
        int i = 0;
        int j = 0;
        for (; j < address.length; j++) {
            // Sums signed byte values weighted by position. It is not consistent with equals for
            // masked addresses that differ only outside the mask, and throws NullPointerException
            // on the root address.
            i += address[j] * j;
        }
        return i;
    }

    /**
     * return -1 - different type, 0 - same, 1 - larger, 2 - smaller, 3 - different
     *
     * @param name      GeneralNameInterface for test
     * @see #getType
     * @see #subtreeDepth
     * @return  1 - larger, 2 - small
     */
    public int constrains(GeneralNameInterface name) throws UnsupportedOperationException {
        int ret;

        if (name == null) {
            ret = -1;
        } else if (name.getType() != GeneralName.IP) {
            ret = -1;
        } else if (this.equals((IPAddressName) name)) {
            ret = 0;
        } else {
            // the other name's byte[]
            byte[] oip = ((IPAddressName) name).getBytes();

            // The root address space (null bytes) contains every address, so it is the larger
            // name.
            if (oip == null) {
                ret = 1;
            } else if (address == null) {
                ret = 2;
            } else if (oip.length == 4 && address.length == 4) {
                // two plain addresses that are not equal
                ret = 3;
            } else if ((oip.length == 8 && address.length == 8)
                    || (oip.length == 32 && address.length == 32)) {
                // f1: this range contains the other, f2: the other contains this one, f3/f4: this
                // or the other has address bits set outside its own mask.
                boolean f1, f2, f3, f4;
                byte AM, OM, AA_AM, AA_OM, OA_AM, OA_OM, AM_OM;

                f1 = true;
                f2 = true;
                f3 = false;
                f4 = false;

                int l = address.length / 2;

                for (int j = 0; j < l; j++) {
                    AM = address[l + j];
                    OM = oip[l + j];
                    AA_AM = (byte) (address[j] & AM);
                    AA_OM = (byte) (address[j] & OM);
                    OA_AM = (byte) (oip[j] & AM);
                    OA_OM = (byte) (oip[j] & OM);
                    AM_OM = (byte) (AM & OM);

                    if (AA_AM != address[j]) {
                        f3 = true;
                    }

                    if (OA_OM != oip[j]) {
                        f4 = true;
                    }

                    // this mask lies within the other mask and the addresses agree on it
                    if (!((AM_OM == AM) && (AA_AM == OA_AM))) {
                        f1 = false;
                    }

                    // the other mask lies within this mask and the addresses agree on it
                    if (!((AM_OM == OM) && (OA_OM == AA_OM))) {
                        f2 = false;
                    }

                }

                // With both addresses fitting their masks, the mask subset tests decide which name
                // is wider; when both hold (the same range) f1 wins and 1 is returned.
                if (!f3 && !f4) {
                    // both addresses fit their masks
                    if (f1) {
                        ret = 1;
                    } else if (f2) {
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                } else if (f3 && f4) {
                    ret = 0;
                } else if (f3) {
                    ret = 2;
                } else {
                    ret = 1;
                }

            } else if (((oip.length == 8) || (oip.length == 32)) && address.length == oip.length / 2) {
                // ret = (IP is in oip)?oip:null

                int j = 0;
                int l = oip.length / 2;

                for (; j < l; j++) {
                    // concern only the masked bits
                    if ((address[j] & oip[l + j]) != oip[j]) {
                        break;
                    }
                }
                if (j == l) {
                    ret = 2;
                } else {
                    ret = 3;
                }
            } else if (((address.length == 8) || (address.length == 32)) && oip.length == address.length / 2) {
                // ret = (oip is in this IP)?IP:null

                int j = 0;
                int l = address.length / 2;

                for (; j < l; j++) {
                    // concern only the masked bits
                    if ((oip[j] & address[l + j]) != address[j]) {
                        break;
                    }
                }
                if (j == l) {
                    ret = 1;
                } else {
                    ret = 3;
                }
            } else {
                // addresses of different families
                ret = 3;
            }
        }

        return ret;
    }

    /**
     * Return subtree depth of this IP address name object.
     *
     * @see #getType
     * @see #constrains
     * @return      subtree depth of this IP address name object.
     */
    public int subtreeDepth() throws UnsupportedOperationException {
        // IP names have no depth, so a caller working with name hierarchies must not rely on this
        // method for IP names.
        throw new UnsupportedOperationException("subtreeDepth() not defined for IPAddressName");
    }

    /**
     * Return string representation of this IP address.
     *
     * @return      string representation of this IP address.
     */
    public String toString() {
        return toString(false, false);
    }

    /**
     * Return string representation of this IP address.
     *
     * @return      string representation of this IP address.
     */
    public String toString(boolean can) {
        return toString(can, false);
    }

    /**
     * Return string representation of this IP address with format
     *
     * @param can       is canonical or not
     * @param withType  include type
     * @return          string representation of this IP address.
     */
    public String toString(boolean can, boolean withType) {
        String ret = getName();

        if (withType) {
            // The type prefix "IP: " includes a space after the colon; setFromString trims it, so
            // the output can be parsed back.
            ret = "IP: " + ret;
        }
        return ret;
    }

    /**
     * Encode this IPAddressName object to DER-encoded bytes.
     *
     * @param enc	ASN1Encoder
     * @exception ASN1Exception 			encoding error
     */
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        // Masked forms are written as is, with the address followed by its mask in one OCTET
        // STRING.
        enc.encodeOctetString(address);
    }

    /**
     * Decode this IPAddressName object from DER-encoded bytes.
     *
     * @param dec	ASN1Decoder
     * @exception ASN1Exception 			decoding error
     */
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        address = dec.decodeOctetString();
        if (address.length == 4 || address.length == 8 || address.length == 16 || address.length == 32) {
            ;
        } else {
            // A bad length leaves address set to the rejected bytes, and the error is
            // IllegalArgumentException rather than ASN1Exception.
            throw new IllegalArgumentException("Invalid IP address bytes");
        }
    }

    /**
     * masks for the leading 0..7 bits of a byte.
     */
    final static byte[] BITMASK =
            new byte[]{0, (byte) 0x80, (byte) 0xc0, (byte) 0xe0, (byte) 0xf0,
                       (byte) 0xf8, (byte) 0xfc, (byte) 0xfe};
}
