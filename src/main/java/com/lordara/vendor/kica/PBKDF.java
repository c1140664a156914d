/*
 * Runs the same derivation as the kftc PBKDF but builds on the provider.crypto.pkcs5 PBKDF1 and
 * PBEKey. Each process() call also writes the leftover tail length through Debug.err. The output
 * is the first keyLength bytes of the iterated hash of password then salt, followed by bytes from
 * one hash of the remaining digest bytes. Its flowFlag is a static separate from the kftc class,
 * and setting it cuts the rehash and wipe loops to one pass and inverts ASN1Tag.flowToggle.
 */
package com.lordara.vendor.kica;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;
import com.lordara.pki.util.Debug;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF extends PBKDF1
{
    // Control-flow switch: when set, the hashing and wiping loops stop after one pass.
    public static boolean flowFlag;
    /**
     * Table indices by use: 1 is the first Debug.err argument, 0 the text placed before the tail
     * length, and 2 the dkLen-bound error.
     */
    private static final String[] lookupStrings;
    /**
     * Counts the leading output bytes copied straight from the iterated hash; if it exceeded the
     * digest length, the tail array size would go negative.
     */
    protected int keyLength = 0;

    public PBKDF(PBEKey mac_key, PBEParameterSpec spec, MessageDigest md, int keyLength)
      throws InvalidParameterException
    {
      super(mac_key, spec, md);

      this.keyLength = keyLength;
    }

    public PBKDF(PBEKey mac_key, PBEParameterSpec spec, MessageDigest md, int dkLen, int keyLength)
      throws InvalidParameterException
    {
      super(mac_key, spec, md, dkLen);

      this.keyLength = keyLength;
    }

    @Override
    public byte[] process()
    {
      boolean flowFlag = PBKDF.flowFlag;
      byte[] lastDigest = null;
      byte[] T = null;
      this.messageDigest.update(this.password);
      this.messageDigest.update(this.salt);

      T = this.messageDigest.digest();

      // Each extra round hashes the previous digest alone; when flowFlag is set, one extra round
      // runs and ASN1Tag.flowToggle is inverted.
      for (int i = 1; i < this.iterationCount; i++)
      {
        T = this.messageDigest.digest(T);
        if (flowFlag) {
          ASN1Tag.flowToggle = !ASN1Tag.flowToggle;
          break;
        }
      }
      byte[] MD = new byte[this.dkLen];

      System.arraycopy(T, 0, MD, 0, this.keyLength);

      byte[] tmp = new byte[this.messageDigest.getDigestLength() - this.keyLength];
      Debug.err(lookupStrings[1], lookupStrings[0] + tmp.length);
      System.arraycopy(T, this.keyLength, tmp, 0, tmp.length);

      lastDigest = this.messageDigest.digest(tmp);

      // Copies dkLen − keyLength bytes of the tail hash, so here dkLen may be at most keyLength
      // plus one digest length.
      System.arraycopy(lastDigest, 0, MD, this.keyLength, this.dkLen - this.keyLength);

      for (int i = 0; i < T.length; i++)
      {
        T[i] = 0;
        if (flowFlag) {
          break;
        }
      }
      // Overwrites the inherited password array in place, so rerunning process() on this instance
      // hashes zeros instead of the password.
      for (int i = 0; i < this.password.length; i++) {
        this.password[i] = 0;
        if (flowFlag) {
          break;
        }
      }
      return MD;
    }

    @Override
    protected void setMD(MessageDigest md)
      throws InvalidParameterException
    {
      this.messageDigest = md;

      if (this.dkLen == 0) {
        this.dkLen = md.getDigestLength();
        if (!flowFlag) {
          return;
        }
      }
      // Rejects dkLen above twice the digest length, for example any value over 40 with a 20-byte
      // digest.
      if (this.dkLen > md.getDigestLength() * 2)
        throw new InvalidParameterException(lookupStrings[2]);
    }

    // Decodes the XOR-obfuscated string table.
    static {
        // Although it sits after the methods, this static initializer runs at class
        // initialization, before either constructor or process() can use the table.
        String[] source = { "", "", "" };
        String[] target = new String[source.length];
        for (int j = 0; j < source.length; j++) {
            char[] toDecrypt = source[j].toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 5) {
                case 0: {
                    key = 21;
                    break;
                }
                case 1: {
                    key = 97;
                    break;
                }
                case 2: {
                    key = 54;
                    break;
                }
                case 3: {
                    key = 37;
                    break;
                }
                default: {
                    key = 63;
                    break;
                }
                }

                toDecrypt[index] = (char) (toDecrypt[index] ^ key);
                index++;
            } while (toDecrypt.length > index);
            target[j] = new String(toDecrypt).intern();
        }
        lookupStrings = target;
    }
}
