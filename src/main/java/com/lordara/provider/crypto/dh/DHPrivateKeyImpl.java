package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * The Diffie-Hellman (DH) private key implementation.
 * 
 */
public final class DHPrivateKeyImpl implements DHPrivateKey {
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
                                key = 81;
                                break;
                            case 1:
                                key = 37;
                                break;
                            case 2:
                                key = 105;
                                break;
                            case 3:
                                key = 22;
                                break;
                            default:
                                key = 92;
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

    /**
     * The private key of DH.
     */
    private BigInteger privateValue;

    /**
     * The parameters for DH algorithm.
     */
    private DHParameterSpec params;

    /**
     * The private key info for storing the parameters and the private key.
     */
    private PrivateKeyInfo keyInfo;

    /**
     * The private key info that changed and needs to be encoded again.
     */
    private boolean dirty = false;

    /**
     * Constructor for empty key.
     */
    public DHPrivateKeyImpl() {
        keyInfo = new PrivateKeyInfo();
    }

    /**
     * Constructor for building a private key from a private value with default
     * parameters(p, g).
     * 
     * @param y
     *            private value of the key
     * @param p
     *            prime value of the parameters of the key
     * @param g
     *            base value of the parameters of the key
     */
    public DHPrivateKeyImpl(BigInteger y, BigInteger p, BigInteger g)
            throws InvalidKeyException {
        keyInfo = new PrivateKeyInfo();
        privateValue = y;
        params = new DHParameterSpec(p, g, 0);
        dirty = true;
    }

    /**
     * Constructor for building a private key from a private value with default
     * parameters(p, g).
     * 
     * @param y
     *            private value of the key
     * @param p
     *            prime value of the parameters of the key
     * @param g
     *            base value of the parameters of the key
     * @param privateLength
     *            the size (in the number of bits) of the random private value,
     *            which will be used in Diffie-Hellman key agreement in place of
     *            the Diffie-Hellman private value
     */
    public DHPrivateKeyImpl(BigInteger y, BigInteger p, BigInteger g,
            int privateLength)
            throws InvalidKeyException {
        keyInfo = new PrivateKeyInfo();
        privateValue = y;
        params = new DHParameterSpec(p, g, privateLength);
        dirty = true;
    }

    /**
     * Constructor for building a private key from the encoded form of the
     * key(PrivateKeyInfo).
     */
    public DHPrivateKeyImpl(byte key[]) throws InvalidKeyException {
        int strictFlag = KeySpecificInfo.strictFlag;
        keyInfo = new PrivateKeyInfo();

        try {
            keyInfo = new PrivateKeyInfo(key);

            if(!keyInfo.getAlgorithm().equals(strings[1])) {
                throw new InvalidKeyException(strings[2]);
            }

            AlgorithmParameters a;
            a = AlgorithmParameters.getInstance(strings[3],
                LordaraProvider.NAME);
            a.init(keyInfo.getParameters());
            params = (DHParameterSpec) a.getParameterSpec(DHParameterSpec.class);

            privateValue = (new DERDecoder(keyInfo.getPrivateKey()))
                    .decodeInteger();
            dirty = true;
        } catch(Exception our_ex) {
            throw new InvalidKeyException(our_ex.toString());
        }
        if(strictFlag != 0) {
            ASN1Tag.toggleFlag = !ASN1Tag.toggleFlag;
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
        } else if(o instanceof DHPrivateKey) {
            DHPrivateKey dhKey = (DHPrivateKey) o;
            javax.crypto.spec.DHParameterSpec other = dhKey.getParams();

            if(!params.getP().equals(other.getP())) {
                return false;
            } else if(!params.getG().equals(other.getG())) {
                return false;
            } else if(!privateValue.equals(dhKey.getX())) {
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
        return strings[3];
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
            } else
            {
                AlgorithmParameters a;
                a = AlgorithmParameters.getInstance(strings[3],
                    LordaraProvider.NAME);

                a.init(params);
                keyInfo.setPrivateKeyAlgorithm(new AlgorithmID(strings[1],
                        a.getEncoded()));

                DEREncoder enc = new DEREncoder();
                enc.encodeInteger(privateValue);
                byte byte0[] = enc.toByteArray();

                keyInfo.setPrivateKey(byte0);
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
    public javax.crypto.spec.DHParameterSpec getParams() {
        return params;
    }

    /**
     * Returns the private value of the key.
     * 
     * @return private value of the key
     */
    @Override
    public BigInteger getX() {
        return privateValue;
    }

    /**
     * Returns the hash code of the private value.
     * 
     * @return hash value of the key
     */
    @Override
    public int hashCode() {
        return privateValue == null ? 0 : privateValue.hashCode();
    }

}
