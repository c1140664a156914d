/*
 * Models one recipient entry as an ASN.1 SEQUENCE of a version INTEGER, an
 * `IssuerAndSerialNumber`, a key-encryption `AlgorithmID` and an encrypted key OCTET STRING.
 * `decode` and `encode` walk the four fields in the same order, so a value written by one reads
 * back through the other. The constructor gives version 0, an empty issuer object and a default
 * algorithm built from `lookupString`. `Sealer` fills in the issuer, the algorithm and the
 * encrypted key before the entry is encoded.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import java.security.cert.X509Certificate;

/**
 * 수신자 정보 값을 암호화 하기 위한 데이터 구조를 정의한다. ASN.1으로 정의된 PKCS#7 스펙을 참조한다.
 * 
 */
public class RecipientInfo implements ASN1Type {
    /**
     * Encoded as an INTEGER; it starts at 0, and `decode` replaces it with whatever the input
     * carries, without checking it.
     */
    private int version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmID keyEncryptionAlgorithm;
    /**
     * Null until `setEncryptedKey` or `decode` assigns it.
     */
    private byte[] encryptedKey; // octet string

    /**
     * 구조 인스턴스를 생성한다.
     */
    public RecipientInfo() {
        this.version = 0;
        issuerAndSerialNumber = new IssuerAndSerialNumber();

        // Default identifier with null parameters; `Sealer.setCertificate` replaces it with one
        // named after the recipient public key's algorithm.
        keyEncryptionAlgorithm = new AlgorithmID(lookupString, null);
    }

    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {
        // `issuerAndSerialNumber` and `keyEncryptionAlgorithm` decode into the objects already
        // held, so whatever a setter put there is overwritten in place.
        int m = d.decodeSequence();
        version = d.decodeIntegerAsInt();
        issuerAndSerialNumber.decode(d);
        keyEncryptionAlgorithm.decode(d);
        encryptedKey = d.decodeOctetString();
        // Closes the sequence through the marker returned when it was opened.
        d.endOf(m);
    }

    @Override
    public void encode(ASN1Encoder e) throws ASN1Exception {
        // The write order must match `decode`'s read order field for field, or round trips would
        // misread the data.
        int m = e.encodeSequence();
        e.encodeInteger(version);
        issuerAndSerialNumber.encode(e);
        keyEncryptionAlgorithm.encode(e);
        e.encodeOctetString(encryptedKey);
        e.endOf(m);
    }

    /**
     * encryptedKey를 반환한다.
     * 
     * @return encryptedKey 암호화된 키 데이터 값
     */
    public byte[] getEncryptedKey() {
        // Returns the held array itself, so changes the caller makes to it reach the next
        // `encode`.
        return encryptedKey;
    }

    /**
     * issuerAndSerialNumber를 반환한다.
     * 
     * @return issuerAndSerialNumber IssuerAndSerialNumber값을 가지는 개체의 인스턴스
     */
    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    /**
     * keyEncryptionAlgorithm를 반환한다.
     * 
     * @return keyEncryptionAlgorithm 개체의 인스턴스
     */
    public AlgorithmID getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    /**
     * encryptedKey의 값을 설정한다.
     * 
     * @param encryptedKey
     *            암호화된 키 데이터 값
     */
    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    /**
     * issuerAndSerialNumber의 값을 설정한다.
     * 
     * @param issuerAndSerialNumber
     *            IssuerAndSerialNumber값을 가지는 개체의 인스턴스
     */
    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        // Replaces the held object, so later decodes fill this new instance rather than the old
        // one.
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    /**
     * 주어진 인증서로 부터 구한 IssuerAndSerialNumber 값을 설정한다.
     * 
     * @param cert
     *            X509인증서
     */
    public void setIssuerAndSerialNumber(X509Certificate cert) {
        // Mutates the current object in place, so any reference taken earlier from
        // `getIssuerAndSerialNumber` sees the change.
        issuerAndSerialNumber.set(cert);
    }

    /**
     * keyEncryptionAlgorithm 값을 설정한다.
     * 
     * @param algoID
     *            키 암호화 알고리즘 아이디
     */
    public void setKeyEncryptionAlgorithm(AlgorithmID algoID) {
        // Replaces the held identifier, so later decodes fill this instance rather than the old
        // one.
        this.keyEncryptionAlgorithm = algoID;
    }


    private static final String lookupString;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        // Each pass of the do loop transforms one char, then re-checks `pos` against `length`.
        if (length > pos) {
            do {
                char[] buffer = chars;
                int at = pos;
                while (true) {
                    char c = chars[at];
                    int key;
                    // The XOR key is chosen by position modulo 5, cycling through five fixed
                    // values.
                    switch (pos % 5) {
                        case 0:
                            key = 81;
                            break;
                        case 1:
                            key = 28;
                            break;
                        case 2:
                            key = 58;
                            break;
                        case 3:
                            key = 119;
                            break;
                        default:
                            key = 6;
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
            } while (length > pos);
        }
        // Interned after every char has been transformed, so equal strings share one instance.
        lookupString = new String(chars).intern();
    }
}
