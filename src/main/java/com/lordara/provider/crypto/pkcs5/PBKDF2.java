/*
 * Derives a key of dkLen bytes from a password and salt with the PKCS #5 PBKDF2 block scheme,
 * using an HMAC as the pseudorandom function. Each constructor stores the salt, iteration count,
 * derived length and Mac, then the password, into state inherited from PBKDF, which process()
 * later reads. process() builds ceil(dkLen / macLength) blocks, each the XOR of iterationCount
 * chained HMAC outputs, and copies them into the result in order. The one Mac instance is
 * re-initialised with the password key before every HMAC computation.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class PBKDF2 extends PBKDF {
    
    /**
     * Built once by the static block below and used as the algorithm name when the Mac is looked
     * up in the Lordara provider.
     */
    private final static String macAlgorithm;
    protected Mac mac = null; 
    
    public PBKDF2(PBEKey passwd, PBEParameterSpec param, int deriveKeyLength)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        setSalt(param.getSalt());
        setIterationCount(param.getIterationCount());
        setDerivedKeyLength(deriveKeyLength);
        setMac(Mac.getInstance(macAlgorithm, LordaraProvider.NAME));

        setPassword(passwd);
    }

    public PBKDF2(PBEKey passwd, PBEParameterSpec param, Mac mac, int deriveKeyLength) {
        setSalt(param.getSalt());
        setIterationCount(param.getIterationCount());
        setDerivedKeyLength(deriveKeyLength);
        setMac(mac);

        setPassword(passwd);
    }

    public PBKDF2(PBEKey passwd, javax.crypto.spec.PBEParameterSpec param, int deriveKeyLength)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        // Converts the javax spec into this library's own spec type, then delegates, so both spec
        // types give the same object.
        this(passwd, (PBEParameterSpec) AutoJCE.toJCEX(param), deriveKeyLength);
    }

    public PBKDF2(PBEKey passwd, javax.crypto.spec.PBEParameterSpec param, Mac mac, int deriveKeyLength) {
        this(passwd, (PBEParameterSpec) AutoJCE.toJCEX(param), mac, deriveKeyLength);
    }

    @Override
    public byte[] process() {

		// PBKDF2 - step 2
		int len = mac.getMacLength();
		// Example: dkLen 50 with a 20-byte MAC gives ltmp 10 and l1 2, raised to 3, so three
		// blocks are computed and the last supplies 10 bytes.
		int ltmp = dkLen%len;
		int l1 = dkLen/len;
		if(ltmp != 0) {
			l1++;
		}
		
		byte[] dk = new byte[dkLen];
		byte[] ti = new byte[len];
        // The password becomes the HMAC key; it is built once and reused for every init below.
        HMACKey k = new HMACKey(this.password);
		
		byte[] uj = null;
		
		// PBKDF2 - step 3
		for(int i = 0; i < l1; i++) {
			// step 3.1  uj = PRF(k, salt||ij);
			try {
                mac.init(k);
			} catch (InvalidKeyException e) {
				// ignored
			}

			// Each block's first HMAC input is salt || INT(i+1).
			mac.update(salt);
            byte[] ij = new byte[4];
            // Writes the block index big-endian into four bytes and counts from 1, so i = 0 gives
            // 00 00 00 01.
            ij[3] = (byte)((i+1) & 0xff);
            ij[2] = (byte)(((i+1) & 0xff00) >> 8);
            ij[1] = (byte)(((i+1) & 0xff0000) >> 16);
            ij[0] = (byte)(((i+1) & 0xff000000) >> 24);
			uj = mac.doFinal(ij);
			
			// step 3.2  ti = ti ^ uj
			System.arraycopy(uj, 0, ti, 0, len);
			
			// With iterationCount 1 or less this loop is skipped and the block is just U1;
			// otherwise each pass adds one more chained HMAC.
			for(int j = 1; j < iterationCount; j++) {
				try {

					// The Mac is reset with the key so that each U_j is a fresh HMAC of the
					// previous output alone.
					mac.init(k);
				} catch (InvalidKeyException e) {
					// ignored
				}
				
				uj = mac.doFinal(uj);
				
				for(int bi = 0; bi < len; bi++) {
					ti[bi] ^= uj[bi];
				}
			}
			
			// step 4 & step 5
			if(i + 1 == l1) {
				// a partial last block only when dkLen is not a multiple of the mac length
				System.arraycopy(ti, 0, dk, i*len, ltmp != 0 ? ltmp : len);
			} else {
				// Full blocks land at offset i*len, for example block 1 at byte 20 for a 20-byte
				// MAC.
				System.arraycopy(ti, 0, dk, i*len, len);
			}
		}

		return dk;	            
    }
    
    /**
     * process() calls this Mac directly, so it must be set before process() runs.
     */
    public void setMac(Mac mac) {
        this.mac = mac;    
    }

    static {
        // Each character is XORed with a mask chosen by its position mod 5, cycling through 32,
        // 12, 90, 115 and 88; the result is interned into macAlgorithm.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                char[] source = chars;
                int pos = index;
                while (true) {
                    char c = chars[pos];
                    int mask;
                    switch (index % 5) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 90;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    chars[pos] = (char) (c ^ mask);
                    index++;
                    if (length != 0) {
                        break;
                    }
                    chars = source;
                    pos = length;
                }
                chars = source;
            } while (length > index);
        }
        macAlgorithm = new String(chars).intern();
    }


}
