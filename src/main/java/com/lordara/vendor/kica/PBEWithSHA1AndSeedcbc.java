/*
 * Derives a 16-byte SEED key from a password with the base PBKDF1 and initializes SEED-CBC with
 * it. The IV comes from a fixed entry in the string table, so every init pairs the derived key
 * with that same IV. The AlgorithmParameters and key-only engineInit forms always throw. The flag
 * read at entry and possibly flipped at the end is PBKDF.flowFlag from the kftc package, not the
 * one in the kica PBKDF class, and ASN1Tag.flowToggle decides whether it flips.
 */
package com.lordara.vendor.kica;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.cipher.Seedcbc;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs5.PBKDF1;
import com.lordara.vendor.kftc.PBKDF;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

/**
 * Password-based SEED-CBC cipher keyed through PBKDF1.
 */
public class PBEWithSHA1AndSeedcbc extends Seedcbc {
    /**
     * Table indices by use: 0 is the rejection message, 1 and 5 are error texts, 2 is the IV
     * source, 3 the padding name and 4 the digest name.
     */
    private static final String[] lookupStrings;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int key;
                switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 88;
                    break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (chars.length > index);
            decoded[n] = new String(chars).intern();
        }
        lookupStrings = decoded;
    }

    public PBEWithSHA1AndSeedcbc()
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            NoSuchProviderException {
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        // Only the AlgorithmParameterSpec overload performs an init, and both other forms reject
        // with the same message.
        throw new InvalidAlgorithmParameterException(lookupStrings[0]);
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        throw new InvalidKeyException(lookupStrings[0]);
    }

    @Override
    public void engineInit(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        boolean flowFlag = PBKDF.flowFlag;
        byte[] dk = new byte[16];
        // getBytes uses the platform default charset, so the IV length and content follow that
        // charset and the stored string, not the derived material.
        byte[] iv = lookupStrings[2].getBytes();

        try {
            // params is cast straight to PBEParameterSpec with no AutoJCE conversion as in the
            // kftc variant, so any other spec type raises ClassCastException.
            PBKDF1 process =
                    new PBKDF1((PBEKey) key, (PBEParameterSpec) params,
                            MessageDigest.getInstance(lookupStrings[4]), 16);
            byte[] tmp = process.process();
            System.arraycopy(tmp, 0, dk, 0, 16);// effective key material is
                                                // 128-bit

            for (int i = 0; i < tmp.length; i++) {
                // Clears the derived buffer after the key copy; when flowFlag is set, only tmp[0]
                // is cleared.
                tmp[i] = 0;
                if (flowFlag) {
                    break;
                }
            }

        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(
                    lookupStrings[1]);
        }

        try {
            // Padding is set before the parent init so that the cipher starts with it.
            this.engineSetPadding(lookupStrings[3]);
        } catch (NoSuchPaddingException e) {
            throw new InvalidAlgorithmParameterException(lookupStrings[5]);
        }
        super.engineInit(opmode, new SeedKey(dk), new IvParameterSpec(iv),
                random);
        // Flips the kftc flag relative to the value captured at entry, not its current value.
        if (ASN1Tag.flowToggle) {
            PBKDF.flowFlag = !flowFlag;
        }
    }
}
