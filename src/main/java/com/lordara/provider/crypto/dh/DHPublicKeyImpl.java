package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * The Diffie-Hellman (DH) public key implementation.
 * 
 */
public final class DHPublicKeyImpl implements DHPublicKey {
    private static final String strings[];

    // Decodes the string table used by this class
    static {
        String[] target = new String[4];
        String encoded = "";
        String[] decoded = target;
        int state = -1;
        int index = 0;
        decode:
        while(true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if(length == 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while(true) {
                if(ready == 0) {
                    char[] source = chars;
                    int at = pos;
                    while(true) {
                        char c = chars[at];
                        int key;
                        switch(pos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 71;
                                break;
                            case 2:
                                key = 70;
                                break;
                            case 3:
                                key = 33;
                                break;
                            default:
                                key = 74;
                                break;
                        }
                        chars[at] = (char) (c ^ key);
                        pos++;
                        if(length != 0) {
                            break;
                        }
                        chars = source;
                        at = length;
                    }
                    chars = source;
                    ready = 1;
                    continue;
                }
                if(length <= pos) {
                    String value = new String(chars).intern();
                    switch(state) {
                        case 0:
                            target[index] = value;
                            encoded = "";
                            index = 2;
                            target = decoded;
                            state = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            encoded = "";
                            index = 3;
                            target = decoded;
                            state = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            encoded = "";
                            index = 1;
                            target = decoded;
                            state = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }

    private BigInteger publicValue;

    private DHParameterSpec params;
    private PublicKeyInfo keyInfo;

    /**
     * The public key info that changed and needs to be encoded again.
     */
    private boolean dirty = false;

    /**
     * Constructor for building an empty key.
     */
    public DHPublicKeyImpl() {
        keyInfo = new PublicKeyInfo();
        dirty = true;
    }

    /**
     * Constructor for building a public key from a public value with the the
     * parameters.
     * 
     * @param y
     *            public value of the key
     * @param params
     *            parameters of the key
     */
    public DHPublicKeyImpl(BigInteger y, com.lordara.cryptox.spec.DHParameterSpec params) {
        this.publicValue = y;
        this.params = params;
        keyInfo = new PublicKeyInfo();
        dirty = true;
    }

    /**
     * Constructor for building a public key from a public value with default
     * parameters(p, g).
     * 
     * @param y
     *            public value of the key
     * @param p
     *            prime value of the parameters of the key
     * @param g
     *            base value of the parameters of the key
     */
    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g)
            throws InvalidKeyException {
        publicValue = y;
        params = new com.lordara.cryptox.spec.DHParameterSpec(p, g, 0);
        keyInfo = new PublicKeyInfo();
        dirty = true;
    }

    /**
     * Constructor for building a public key from a public value with default
     * parameters(p, g).
     * 
     * @param y
     *            public value of the key
     * @param p
     *            prime value of the parameters of the key
     * @param g
     *            base value of the parameters of the key
     * @param privateLength
     *            the size (in the number of bits) of the random private value,
     *            which will be used in Diffie-Hellman key agreement in place of
     *            the Diffie-Hellman private value
     */
    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g,
            int privateLength)
            throws InvalidKeyException {
        publicValue = y;
        params = new com.lordara.cryptox.spec.DHParameterSpec(p, g, privateLength);
        keyInfo = new PublicKeyInfo();
        dirty = true;
    }

    /**
     * Constructor for building a public key from the encoded form of the
     * key(PublicKeyInfo).
     */
    public DHPublicKeyImpl(byte[] key) throws InvalidKeyException {
        int strictFlag = KeySpecificInfo.strictFlag;
        try {
            keyInfo = new PublicKeyInfo(key);

            if(!keyInfo.getAlg().equals(strings[3])) {
                throw new InvalidKeyException(strings[2]);
            }

            AlgorithmParameters a;
            a = AlgorithmParameters.getInstance(strings[1],
                LordaraProvider.NAME);
            a.init(keyInfo.getAlgParameter());
            params = (com.lordara.cryptox.spec.DHParameterSpec) a.getParameterSpec(com.lordara.cryptox.spec.DHParameterSpec.class);

            publicValue = new DERDecoder(keyInfo.getPublicKeyAsByteArray())
                    .decodeInteger();
            dirty = true;
        } catch(Exception our_ex) {
            throw new InvalidKeyException(our_ex.toString());
        }
        if(ASN1Tag.toggleFlag) {
            KeySpecificInfo.strictFlag = strictFlag + 1;
        }
    }

    /**
     * Compares this key with being compared object.
     * 
     * @param o
     *            the being compared key
     * @return true if the keys are completely equal otherwise false
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o instanceof DHPublicKey) {
            DHPublicKey dhKey = (DHPublicKey) o;
            DHParameterSpec other = dhKey.getParams();

            if(!params.getP().equals(other.getP())) {
                return false;
            } else if(!params.getG().equals(other.getG())) {
                return false;
            } else if(!publicValue.equals(dhKey.getY())) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the algorithm of the key.
     * 
     * @return algorithm of the key
     */
    @Override
    public String getAlgorithm() {
        return strings[1];
    }

    /**
     * Returns the encoded form of the key as a byte array.
     * 
     * @return byte array of the encoded form of the key
     */
    @Override
    public byte[] getEncoded() {
        byte b[] = null;
        try {
            if(!dirty) {
                b = keyInfo.getEncoded();
            } else {
                AlgorithmParameters a;
                a = AlgorithmParameters.getInstance(strings[1],
                    LordaraProvider.NAME);
                a.init(params);
                keyInfo.setAlgName(strings[3]);
                keyInfo.setAlgParameter(a.getEncoded());

                DEREncoder enc = new DEREncoder();
                enc.encodeInteger(publicValue);
                byte byte0[] = enc.toByteArray();

                keyInfo.setPublicKey(byte0);
                b = keyInfo.getEncoded();
                dirty = false;
            }
        } catch(Exception our_ex) {
            our_ex.printStackTrace();
        }

        return b;
    }

    /**
     * Returns the format of the key.
     * 
     * @return format of the key
     */
    @Override
    public String getFormat() {
        return strings[0];
    }

    /**
     * Returns the parameters of the key.
     * 
     * @return parameters of the key
     */
    @Override
    public DHParameterSpec getParams() {

        return params;
    }

    /**
     * Returns the public value of the key.
     * 
     * @return public value of the key
     */
    @Override
    public BigInteger getY() {
        return publicValue;
    }

    /**
     * Returns the hash code of the public value.
     * 
     * @return hash value of the key
     */
    @Override
    public int hashCode() {
        return publicValue == null ? 0 : publicValue.hashCode();
    }
}
