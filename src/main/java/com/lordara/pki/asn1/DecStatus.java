package com.lordara.pki.asn1;

/**
 * This is an internal class which reprensets a decoding state.
 * Whenever a parent node such as SEQUENCE is encountered, an instance of this
 * class is created to represent the current decoding state.
 * The length value specified in the SEQUENCE is used to control the boundary of
 * the child node decoding process.
 *
 */
class DecStatus {
    boolean isIndef;
    int tag;
    int valLen;
    int startPos;

    public DecStatus(int tag, int len, int pos) {
        this.tag = tag;
        valLen = len;
        startPos = pos;
    }

    public int getTag() {
        return tag;
    }

    public boolean isIndefinite() {
        // A length of -1 marks indefinite length.
        return (valLen == -1) ? true : false;
    }

    public boolean isEnd(int pos) throws ASN1Exception {
        // Reading past the declared length is an error; reaching it exactly marks the end of this
        // constructed value.
        if (!isIndefinite() && pos - startPos > valLen) {
            throw new ASN1Exception("Fatal decoding error. read too much");
        }

        // For an indefinite node valLen is -1, so this is never true once any octet is read.
        return (pos - startPos == valLen) ? true : false;
    }
}
