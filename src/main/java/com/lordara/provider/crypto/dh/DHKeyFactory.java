/*
 * Converts between Diffie-Hellman key objects and key specifications. The generate methods build
 * DHPrivateKeyImpl or DHPublicKeyImpl either from a javax.crypto DH spec, first mapped to its
 * com.lordara.cryptox counterpart by AutoJCE.toJCEX, or from a PKCS#8 or X.509 encoding.
 * engineGetKeySpec goes the other way, reading x or y together with p and g from the key, or
 * wrapping the key's encoding. Error messages come from a two-entry strings table.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.AutoJCE;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactory extends KeyFactorySpi {

    @Override
    protected Key engineTranslateKey(Key key)
            throws InvalidKeyException {
        return null;
    }

    @Override
    protected PrivateKey engineGeneratePrivate(
            KeySpec keySpec) throws InvalidKeySpecException {

        PrivateKey key = null;
        // Any failure, whether from the spec conversion, the key constructor or the
        // unsupported-type branch below, is caught and rethrown as InvalidKeySpecException with
        // the same message, so callers never see the underlying exception.
        try {
            if (keySpec instanceof DHPrivateKeySpec) {
                // The cast expects AutoJCE.toJCEX to return the cryptox DHPrivateKeySpec for a
                // javax one; any other result fails the cast and ends in the catch below.
                com.lordara.cryptox.spec.DHPrivateKeySpec spec =
                        (com.lordara.cryptox.spec.DHPrivateKeySpec) AutoJCE.toJCEX(keySpec);
                key = new DHPrivateKeyImpl(spec.getX(), spec.getP(), spec.getG());
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                // The encoded bytes are parsed by the DHPrivateKeyImpl constructor.
                key = new DHPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException(strings[1]);
            }
        } catch (Exception ex) {
            throw new InvalidKeySpecException(strings[1]);
        }
        return key;

    }

    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        PublicKey key = null;
        try {
            // Mirrors engineGeneratePrivate: either the spec values y, p and g, or an X.509
            // encoding.
            if (keySpec instanceof DHPublicKeySpec) {
                com.lordara.cryptox.spec.DHPublicKeySpec spec =
                        (com.lordara.cryptox.spec.DHPublicKeySpec) AutoJCE.toJCEX(keySpec);
                key = new DHPublicKeyImpl(spec.getY(), spec.getP(), spec.getG());
            } else if (keySpec instanceof X509EncodedKeySpec) {
                key = new DHPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException(strings[1]);
            }
        } catch (Exception ex) {
            throw new InvalidKeySpecException(strings[1]);
        }
        return key;

    }

    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        KeySpec spec = null;
        // Public keys are checked first. A requested class matches when it is the cryptox spec
        // class or a subclass of it; otherwise only the matching encoded spec is offered, X.509
        // for public keys and PKCS#8 for private keys, built from getEncoded.
        if (key instanceof DHPublicKey) {
            if (com.lordara.cryptox.spec.DHPublicKeySpec.class.isAssignableFrom(keySpec)) {
                DHPublicKey publicKey = (DHPublicKey) key;
                DHParameterSpec params = publicKey.getParams();
                spec = new com.lordara.cryptox.spec.DHPublicKeySpec(publicKey.getY(), params.getP(), params.getG());
            } else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                spec = new X509EncodedKeySpec(key.getEncoded());
            } else {
                throw new InvalidKeySpecException(strings[0]);
            }
        } else if (key instanceof DHPrivateKey) {
            if (com.lordara.cryptox.spec.DHPrivateKeySpec.class.isAssignableFrom(keySpec)) {

                DHPrivateKey privateKey = (DHPrivateKey) key;
                DHParameterSpec params = privateKey.getParams();
                spec = new com.lordara.cryptox.spec.DHPrivateKeySpec(privateKey.getX(), params.getP(), params.getG());
            } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {

                spec = new PKCS8EncodedKeySpec(key.getEncoded());
            } else {
                throw new InvalidKeySpecException(strings[0]);
            }
        } else {
            // Keys that are neither DH public nor DH private keys are refused.
            throw new InvalidKeySpecException(strings[0]);
        }
        return spec;
    }

    private static final String[] strings;

    // XOR-decodes the string table
    static {
        // Two passes: starting at ii = -1, the default branch stores slot 0 and sets ii to 0, and
        // the next pass stores slot 1 and leaves the loop.
        String[] tempStrings = new String[2];
        String init = "";
        int i = 0, ii = -1;
        String[] ss = tempStrings;

        decode:
        while (true) {
            char[] cs = init.toCharArray();
            int l = cs.length;

            int j = 0;
            while (j < l) {
                char c = cs[j];
                char x = 98;
                switch (j % 5) {
                    case 0:
                        x = 98;
                        break;
                    case 1:
                        x = 112;
                        break;
                    case 2:
                        x = 106;
                        break;
                    case 3:
                        x = 74;
                        break;
                    default:
                        x = 65;
                        break;
                }
                cs[j] = (char) (c ^ x);
                j++;
            }

            String s = new String(cs).intern();
            switch (ii) {
                case 0:
                    ss[i] = s;
                    break decode;

                default:
                    ss[i] = s;
                    ss = tempStrings;
                    init = "";
                    ii = 0;
                    i = 1;
                    break;
            }
        }

        strings = tempStrings;
    }
}
