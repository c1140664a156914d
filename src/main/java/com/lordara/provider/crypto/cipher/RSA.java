/*
 * Implements RSA as a cipher engine. Input from _engineUpdate and _engineDoFinal is joined with a
 * carried-over partial block, split into chunks of _engineGetBlockSize bytes, and each chunk goes
 * through encryptBlock or decryptBlock. Those methods pad or unpad with PKCS#1 v1.5 block types 1
 * and 2, with OAEP built on SHA-1 and MGF1, or with no padding, chosen by paddingMode and by
 * whether the key is public or private. Exponentiation uses BigInteger.modPow or the CRT path.
 * Padding must be set before _engineInit, because setKey checks it against the mode and fixes
 * modulusLength, which every size computation reads.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.MessageDigest;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class RSA extends CipherSpi {

    static final public int PKCS1Padding = 0;
    static final public int OAEPPadding = 1;
    static final public int NoPadding = 2;
	/**
	 * Set by _engineInit and again by setKey. Its runtime type (public, private or CRT private)
	 * decides the padding direction and the exponentiation path in encryptBlock and decryptBlock.
	 */
	public Key key = null;
	/**
	 * When non-null, its seed replaces the random OAEP seed, and its algorithm must equal table
	 * entry 16 or both OAEP methods throw.
	 */
	protected RSAOAEPParameterSpec oaepparam = null;
	/**
	 * Holds the opmode from _engineInit; only Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE produce
	 * output in the update and final methods.
	 */
	protected int cipherMode;
	/**
	 * Only oaepEncode reads this, creating one when it is null; padType2 draws from its own new
	 * SecureRandom.
	 */
	protected SecureRandom random = null;
	/**
	 * Set by setKey as the modulus bit length rounded up to bytes, so a 2048-bit modulus gives
	 * 256.
	 */
	int modulusLength = 0; // number of bytes
	/**
	 * Starts at 0, which is PKCS1Padding.
	 */
	int paddingMode = 0;
	/**
	 * Holds the trailing partial block left by _engineUpdate. checkBufferedData sizes it to the
	 * current block size, and bufferedLength counts its valid prefix.
	 */
	protected byte[] bufferedData;
	protected int bufferedLength;

	/**
	 * Fixed PKCS#1 v1.5 overhead: the 00 and type bytes, at least eight padding bytes, and the 00
	 * separator.
	 */
	static public final int PKCS1PAD_LEN = 11;
	/**
	 * Output length in bytes of SHA-1, the digest used by OAEP and MGF1.
	 */
	static public final int hLen = 20;

	static private final BigInteger one = BigInteger.valueOf(1);
	
    public RSA() {
        try {
            // Entry 3 always matches the first branch of _engineSetPadding, so a new instance
            // starts in PKCS1Padding. Entry 9 is the mode _engineSetMode accepts, so neither catch
            // block is reached with these inputs.
            _engineSetPadding(RSA.strings[3]);
            _engineSetMode(RSA.strings[9]);
        } catch (java.security.NoSuchAlgorithmException nsae) {
            // SHOULD never ge here
        } catch (NoSuchPaddingException nspe) {
            // SHOULD never ge here
        }
    }
    
    /**
     * Fills out[outOff, outOff+outLen) with SHA-1(seed || counter) digests, counter as four
     * big-endian bytes starting at 0, and truncates the last digest. For outLen 107 it hashes
     * counters 0 to 5 and keeps five full digests plus 7 bytes of the sixth.
     */
    static public final void MGF1(byte seed[], int seedOff, int seedLen, byte out[], int outOff,
            int outLen) {
        byte counterBytes[] = new byte[4];

        // Checked up front so a short output array fails before any hashing.
        if (out.length < outOff + outLen) {
            throw new RuntimeException(RSA.strings[8]);
        }
        int counter = 0;
        for (int pos = 0; pos < outLen;) {
            counterBytes[0] = (byte) (0xff & counter >> 24);
            counterBytes[1] = (byte) (0xff & counter >> 16);
            counterBytes[2] = (byte) (0xff & counter >> 8);
            counterBytes[3] = (byte) (0xff & counter);
            byte hash[];
            try {
                // A fresh digest for each counter value, so no state carries between blocks.
                MessageDigest sha1 = new SHA1();
                sha1.update(seed, seedOff, seedLen);
                sha1.update(counterBytes);
                hash = sha1.digest();
            } catch (Exception e) {
                throw new RuntimeException(RSA.strings[7], e);
            }
            if (pos + 20 <= outLen) {
                System.arraycopy(hash, 0, out, outOff + pos, 20);
                pos += 20;
            } else {
                System.arraycopy(hash, 0, out, outOff + pos, outLen - pos);
                pos = outLen;
            }
            counter++;
        }
    }

    /**
     * Allocates a new mask of outLen bytes and fills it with the array form above.
     */
    static public byte[] MGF1(byte seed[], int seedOff, int seedLen, int outLen) {
        byte mask[] = new byte[outLen];
        MGF1(seed, seedOff, seedLen, mask, 0, mask.length);
        return mask;
    }

    /**
     * Computes x^d mod n from the residues modulo p and q, then recombines them with Garner's
     * formula using the CRT coefficient q^-1 mod p. Example with p 11, q 5, d 27 and x 2: m1 = 2^7
     * mod 11 = 7, m2 = 2^3 mod 5 = 3, coefficient 9, h = (4·9) mod 11 = 3, and the result is 5·3 +
     * 3 = 18.
     */
    private final BigInteger crtModPow(BigInteger x){
    	RSAPrivateCrtKey key_crt = (RSAPrivateCrtKey)key;
    	BigInteger d = key_crt.getPrivateExponent();
        BigInteger p = key_crt.getPrimeP(); 
        BigInteger q = key_crt.getPrimeQ();
        BigInteger dp = key_crt.getPrimeExponentP();
        BigInteger dq = key_crt.getPrimeExponentQ();
        BigInteger qp = key_crt.getCrtCoefficient();
        
        // The exponent is reduced modulo p-1 and q-1 here rather than read from the key's CRT
        // exponents; by Fermat's little theorem this gives the same residues.
        BigInteger m1 = x.mod(p).modPow(d.mod(p.subtract(one)), p);
        BigInteger m2 = x.mod(q).modPow(d.mod(q.subtract(one)), q);
        // Equal residues make h zero below, so m2 alone is the answer.
        if(m1.equals(m2))
        	return m2;
        
    	BigInteger h = m1.subtract(m2).mod(p).multiply(qp).mod(p);
        return q.multiply(h).add(m2);
    }
    
    /**
     * dst may be the same array and range as src, which oaepEncode uses to mask in place.
     */
    private static final void xorBytes(byte[] src, int src_off,
            byte[] mask, int mask_off,
            byte[] dst, int dst_off, int len) {
        for (int i = 0; i < len; i++) {
            dst[dst_off + i] =
                (byte) ((src[src_off + i] ^ mask[mask_off + i]) & 0xFF);
        }
    }
    /**
     * Ors all byte differences instead of returning at the first mismatch, so the loop time does
     * not depend on where the arrays differ.
     */
    private static final boolean bytesEqual(byte[] src, int src_off,
            byte[] dst, int dst_off,
            int len) {
        int diff = 0;
        for (int i = 0; i < len; i++) diff |= src[src_off + i] ^ dst[dst_off + i];
        return diff == 0;
    }
    
	/**
	 * Strips PKCS#1 v1.5 type 2 padding from a decrypted block whose leading 00 was already
	 * dropped by BigInteger.toByteArray. It expects 02, non-zero padding, 00, then the message.
	 * Failures accumulate in bad through branch-free bit operations and are reported by a single
	 * exception.
	 */
	private final byte[] unpadType2(byte[] padded,int from,int length) throws BadPaddingException{
		
		if((length-1)<PKCS1PAD_LEN-1) throw new BadPaddingException(RSA.strings[19]);
		int bad = (padded[from] & 0xFF) ^ 2;
		// For a 256-byte modulus the block must span exactly 255 bytes from from; any other length
		// leaves a non-zero bit in bad.
		bad |= (length - from) ^ (modulusLength - 1);
		
		// find the end of the padding
		int index = 0;
		int looking = 1;
		for (int j = from + 1; j < length; j++) {
			// (b - 1) >>> 31 is 1 only when b is 0, because b - 1 is then -1 and otherwise lies in
			// 0 to 254.
			int isZero = ((padded[j] & 0xFF) - 1) >>> 31;
			// -(looking & isZero) is all ones only at the first zero byte, so index records that
			// position alone; once looking drops to 0, later zeros are masked out.
			index |= -(looking & isZero) & j;
			looking &= isZero ^ 1;
		}
		// No separator leaves looking at 1. For the length check below with from 0, a separator at
		// 9 gives 9 - 0 - 9 = 0 and passes, while one at 8 gives -1, whose top bit marks the block
		// bad.
		bad |= looking;
		// at least eight non-zero padding bytes precede the separator
		bad |= (index - from - (PKCS1PAD_LEN - 2)) >>> 31;
		
		if(bad != 0) throw new BadPaddingException(RSA.strings[20]);
		// Steps past the separator so the copy starts at the first message byte.
		index++;
		
		byte ret[] = new byte[length - index];
		System.arraycopy(padded, index, ret, 0, ret.length);
		return ret;
	}
	
    /**
     * Builds a block of blockLen+1 bytes laid out as 00 02 PS 00 data, with PS made of random
     * non-zero bytes. For blockLen 127 and the maximum len 117, PS fills indices 2 to 9, the
     * separator lands at 10 and the data at 11 to 127.
     */
    private final byte[] padType2(byte data[], int off, int len, int blockLen) throws IllegalBlockSizeException {
        // The limit is blockLen - 10, which leaves room for at least eight padding bytes.
        if(len > blockLen - PKCS1PAD_LEN + 1)
        {
            throw new IllegalBlockSizeException(RSA.strings[17]);
        }
        byte blockType = 2;
        // The array is filled with random bytes first; the loop below then forces each padding
        // byte non-zero by setting its low bit.
        byte padded[] = new byte[blockLen+1];
        (new SecureRandom()).nextBytes(padded);
        // padding bytes must be non-zero
        for(int k = blockType; k < blockLen - len; k++)
            padded[k] |= 1;
        padded[0] = 0;
        padded[1] = blockType;
        padded[(padded.length - len) - 1] = 0;
        System.arraycopy(data, off, padded, padded.length - len, len);
        return padded;
    }

    /**
     * Reverses oaepEncode on maskedSeed || maskedDB, without the leading zero byte. The seed is
     * unmasked with MGF1 of maskedDB, then DB is unmasked with MGF1 of the seed. Every check sets
     * bad instead of returning early, and one exception covers all failures.
     */
    private final byte[] oaepDecode(byte encoded[], int off, int len, byte label[]) throws BadPaddingException {
        // Shorter input cannot hold a seed, a label hash and the 0x01 marker.
        if (len < 2 * hLen + 1) {
            throw new BadPaddingException(RSA.strings[23]);
        }

        byte [] seedmask = MGF1(encoded,off+hLen, len-hLen, hLen);
        byte [] seed = new byte[seedmask.length];
        xorBytes(encoded,off,seedmask,0,seed,0,seed.length);
        byte[] dbmask = MGF1(seed,0,seed.length,len - hLen);
        byte[] db = new byte[(len - hLen)];
        xorBytes(encoded,off+hLen,dbmask,0,db,0,db.length);
       
        byte[] lHash = null;
        // Parameters may only name the digest in table entry 16; the hash computed below is always
        // SHA1.
        if(oaepparam!=null && !RSA.strings[16].equals(oaepparam.getAlgorithm())){
        	throw new KSXRuntimeException(RSA.strings[13]);
        }
        
        try {
            MessageDigest md = new SHA1();
            // A null label hashes no bytes.
            if (label == null) {
                md.update(("").getBytes());
            } else {
                md.update(label);
            }
            lHash = md.digest();
        } catch (Exception e) {
            throw new RuntimeException(RSA.strings[22], e);
        }
        // The first hLen bytes of DB must equal the label hash.
        int bad = bytesEqual(lHash,0,db,0,lHash.length) ? 0 : 1;
        // search the end of the padding; only zero bytes may precede the 0x01 separator
        int i = 0;
        int looking = 1;
        for (int j = hLen; j < db.length; j++) {
            int b = db[j] & 0xFF;
            // isOne is 1 only for b == 1, and isZero only for b == 0, by the same sign-bit trick
            // as in unpadType2.
            int isOne = ((b ^ 1) - 1) >>> 31;
            int isZero = (b - 1) >>> 31;
            i |= -(looking & isOne) & j;
            // Before the marker, any byte that is neither 0 nor 1 marks the block bad.
            bad |= looking & (isOne ^ 1) & (isZero ^ 1);
            looking &= isOne ^ 1;
        }
        bad |= looking;
        if (bad != 0) {
            throw new BadPaddingException(RSA.strings[24]);
        }
        // The message is everything after the marker at index i.
        int seedLen = db.length - i - 1;
        byte ret[] = new byte[seedLen];
        System.arraycopy(db, i + 1, ret, 0, ret.length);
        return ret;
   }

    /**
     * Builds an array of blockLen+1 bytes holding 00 || maskedSeed || maskedDB, where DB = lHash
     * || zeros || 01 || msg. For blockLen 127 (a 1024-bit key), up to 86 message bytes fit, and
     * the zero run is 86 - len bytes long.
     */
    private final byte[] oaepEncode(byte msg[], int off, int len, byte label[], int blockLen) {
         if (len > blockLen - hLen * 2 - 1) {
            throw new RuntimeException(RSA.strings[15]);
        }
        if (blockLen < 2 * hLen + 1) {
            throw new RuntimeException(RSA.strings[14]);
        }
        
        // PS, the zero run between the label hash and the marker.
        byte ret[] = new byte[(blockLen - len - 2 * hLen - 1)];
        for (int k =0; k<ret.length;k++){
            ret[k] = 0;
        }
        byte db[] = new byte[blockLen + 1];
        
        byte lHash[] = null;
        if(oaepparam!=null && !RSA.strings[16].equals(oaepparam.getAlgorithm())){
        	throw new KSXRuntimeException(RSA.strings[13]);
        }
        try {
            MessageDigest sha1 = new SHA1();
            if (label == null) {
                sha1.update(("").getBytes());
            } else {
                sha1.update(label);
            }
            lHash = sha1.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        System.arraycopy(lHash, 0, db, 1 + hLen, hLen);
        
        byte seed[] = new byte[hLen];
        
        // A parameter object fixes the seed and makes the output deterministic; otherwise the seed
        // comes from random.
        if(oaepparam!=null) {
        	seed = oaepparam.getSeed();
        }else{
	        if (random == null) {
	            random = new SecureRandom();
	        }
	        random.nextBytes(seed);
        }
        
        db[0] = 0;
        System.arraycopy(seed,0,db,1,seed.length);
        System.arraycopy(ret, 0, db, 1 + 2 * hLen, ret.length);
        // The 0x01 marker sits right after the zero run, at 1 + 2*hLen + the run length.
        db[ret.length + 1 + 2 * hLen] = 1;
        System.arraycopy(msg, off, db, ret.length + 2 + 2 * hLen, len);
        // DB spans blockLen - hLen bytes at offset 1 + hLen. It is masked in place first because
        // the seed mask is derived from the masked DB.
        byte dbmask[] = MGF1(seed, 0, seed.length, blockLen - hLen);
        xorBytes(db, 1 + hLen, dbmask, 0, db, 1 + hLen, dbmask.length);
        byte seedmask[] = MGF1(db, 1 + hLen, blockLen - hLen, hLen);
        // The seed at offset 1 is masked in place, leaving db[0] as 0.
        xorBytes(db, 1, seedmask, 0, db, 1, seedmask.length);
        return db;
  }
    

	/**
	 * Strips type 1 padding from a public-key decryption whose leading 00 was dropped by
	 * toByteArray. It expects 01 at index 0, scans from from to the first 00, and returns what
	 * follows. Its only caller passes from 0.
	 */
	private final byte[] unpadType1(byte[] padded,int from,int length) throws BadPaddingException{
		
		if((length-1)<PKCS1PAD_LEN-1) throw new BadPaddingException(RSA.strings[10]);
		if(padded[0]!=1){ throw new BadPaddingException(RSA.strings[11]);
		}
		
		// find the end of the padding
		int index = from;
		while(index < length){
			if(padded[index] == 0) break;
			index++;
		}
		
		// Reaching the end without a zero byte means there is no separator.
		if(length==index) throw new BadPaddingException(RSA.strings[12]);
		index++;
		
		byte ret[] = new byte[length - index];
		System.arraycopy(padded, from +index, ret, 0, ret.length);
		return ret;
	}
	
    /**
     * Same layout as padType2, but with type 01 and every padding byte 0xFF, so the output is
     * deterministic. encryptBlock uses it for private keys.
     */
    private final byte[] padType1(byte data[], int off, int len, int blockLen)
    {
        if(len > blockLen - PKCS1PAD_LEN + 1)
        {
            throw new RuntimeException(RSA.strings[4]);
        }
        byte padStart = 2;
        byte padded[] = new byte[blockLen+1];
        
        for(int k = padStart; k < blockLen - len; k++)
            padded[k] = -1;

        padded[0] = 0;
        padded[1] = 1;
        padded[(padded.length - len) - 1] = 0;
        System.arraycopy(data, off, padded, padded.length - len, len);
        return padded;
    }
    
	/**
	 * Joins buffered bytes and new input. In encrypt mode it handles block-size chunks and then
	 * one short final chunk; in decrypt mode it handles whole modulus-length chunks. Example with
	 * PKCS1Padding and a 1024-bit key: 300 bytes to encrypt give chunks of 117, 117 and 66,
	 * written as three 128-byte blocks, 384 bytes in all.
	 */
	@Override
	public int _engineDoFinal(byte b[], int in, int len, byte out[], int outpos)
			throws IllegalBlockSizeException, BadPaddingException {
		// The length must be read before getBufferedData, which resets bufferedLength to 0.
		int buflength = getBufferedDataLength();
		int seglength = len + buflength;
		// concat remaining data, new data
		byte[] data = new byte[seglength];
		int block_size = _engineGetBlockSize();
		// buffered data
		getBufferedData(data, 0);
		// new data
		if(len>0) System.arraycopy(b, in, data, buflength, len);
		
		int totalLen = 0;
		if (cipherMode == Cipher.ENCRYPT_MODE) {
			int remain = data.length % block_size;
			
			for (int i = 0; i < (data.length - remain); i += block_size) {
				totalLen += encryptBlock(data, i, block_size,
						out, outpos + totalLen);
			}
			// remaining data
			if (remain > 0) {
				totalLen += encryptBlock(data, data.length - remain, remain,
						out, outpos + totalLen);
			}		
		}	
		if (cipherMode == Cipher.DECRYPT_MODE) {
			// decryptBlock rejects any chunk that is not exactly modulusLength, so the input must
			// be a whole number of blocks.
			for (int i = 0; i < data.length; i += block_size) {
				totalLen += decryptBlock(data, i, block_size,
						out, outpos + totalLen);
			}
		}
		return totalLen;
	}

	/**
	 * Sizes the result with _engineGetOutputSize before the call below consumes the buffer, then
	 * trims it to the bytes actually written. This is fewer when decryption removes padding.
	 */
	@Override
	public byte[] _engineDoFinal(byte b[], int in, int len)
			throws IllegalBlockSizeException, BadPaddingException {
		byte ret[] = new byte[_engineGetOutputSize(len)];
		int ret_size = _engineDoFinal(b,in,len,ret,0);
		byte outbytes[] = null;
		if (ret_size < ret.length) {
			outbytes = new byte[ret_size];
			System.arraycopy(ret, 0, outbytes, 0, ret_size);
		} else {
			outbytes = ret;
		}
		return outbytes;
	}

	@Override
	public int _engineGetBlockSize() {
		int blocksize = modulusLength;
		if(paddingMode==PKCS1Padding)
			blocksize = cipherMode==Cipher.DECRYPT_MODE?
					modulusLength:modulusLength-PKCS1PAD_LEN;
		if(paddingMode==OAEPPadding)
			blocksize = cipherMode==Cipher.DECRYPT_MODE?
					modulusLength:modulusLength-2*hLen-2;
		if(paddingMode==NoPadding)
			blocksize = modulusLength;
		
		return blocksize;
	}

	@Override
	public byte[] _engineGetIV() {
		return null;
	}

	@Override
	public int _engineGetKeySize(Key key) throws InvalidKeyException {
		if(key instanceof RSAPublicKey)
			return (((RSAPublicKey)key).getModulus().bitLength()+7)/8;
		if(key instanceof RSAPrivateKey)
			return (((RSAPrivateKey)key).getModulus().bitLength()+7)/8;
			
		throw new InvalidKeyException();
	}

	@Override
	public int _engineGetOutputSize(int inputLen) {
		int blocksize = _engineGetBlockSize();
		int len = getBufferedDataLength()+inputLen;
		int output_size = 0;
		
		int paddingLen = 0;
		
		if(paddingMode==PKCS1Padding)
			paddingLen = 11;
		if(paddingMode==OAEPPadding)
			paddingLen = 2*hLen+2;
		
		if(cipherMode==Cipher.DECRYPT_MODE)
		{
			int blocks = len/blocksize;
			output_size = (blocksize - paddingLen) * blocks; 
		}else{
			int blocks = (len+blocksize-1)/blocksize;
			output_size = modulusLength*blocks;
		}

		return output_size;
	}

	@Override
	public AlgorithmParameters _engineGetParameters() {
		return null;
	}

	/**
	 * The AlgorithmParameters argument is not passed on; the spec overload runs with null.
	 */
	@Override
	public void _engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		_engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
	}

	/**
	 * Reports a parameter failure as InvalidKeyException, prefixing table entry 18 to the message.
	 */
	@Override
	public void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
			try {
				_engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
			} catch (InvalidAlgorithmParameterException e) {
				throw new InvalidKeyException(RSA.strings[18]+e.getMessage());
			}
	}

	/**
	 * Stores mode, random and key, then lets setKey derive modulusLength. cipherMode must be
	 * assigned first, because setKey checks it together with paddingMode.
	 */
	@Override
	public void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherMode = opmode;
		this.random = random;
		this.key = key;
		
		// A spec of any other type, or none, is ignored, and an earlier OAEP spec stays in effect.
		if(params!=null){
			if(params instanceof RSAOAEPParameterSpec)
				oaepparam = (RSAOAEPParameterSpec)params;
		}
		setKey(key);
	}

	/**
	 * Accepts only table entry 9 or the empty string; any other mode name is rejected.
	 */
	@Override
	public void _engineSetMode(String mode)
			throws NoSuchAlgorithmException {
		if(!(mode.equals(RSA.strings[9]) || mode.equals(""))){
			throw new NoSuchAlgorithmException(RSA.strings[21]+mode);
		}
	}

	/**
	 * The first matching table entry wins. Padding should be chosen before _engineInit, because
	 * setKey and the block sizes read paddingMode.
	 */
	@Override
	public void _engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if(padding.equals(RSA.strings[3])){
			paddingMode = PKCS1Padding;
			return;
		} 
		if(padding.equals(RSA.strings[2])){
			paddingMode = OAEPPadding;
			return;
		} 
		if(padding.equals(RSA.strings[0])){
			paddingMode = NoPadding;
			return;
		}
		throw new NoSuchPaddingException(RSA.strings[1]+padding);
	}

	/**
	 * Processes every whole block of buffered plus new input and keeps the leftover, shorter than
	 * one block, in bufferedData for the next call. With a 117-byte block and 250 bytes in, two
	 * blocks are written and 16 bytes wait.
	 */
	@Override
	public int _engineUpdate(byte b[], int in, int len, byte out[], int outpos)
			throws ShortBufferException {
		// concat remaining data, new data
		int buflength = getBufferedDataLength();
		byte[] data = new byte[len+buflength];
		getBufferedData(data, 0);
		// new data
		System.arraycopy(b, in, data, buflength, len);

		int block_size = _engineGetBlockSize();
		int remain = data.length%block_size;
		int leftTotalLen = data.length - remain;
		// the partial block waits for the next update or doFinal
		System.arraycopy(data, leftTotalLen, bufferedData, 0, remain);
		bufferedLength = remain;
		int totalLen = 0;
        try {
        	if(cipherMode==Cipher.ENCRYPT_MODE){
				for(int i=0;i<leftTotalLen; i+= block_size)
				{
					totalLen += encryptBlock(data, i,
												block_size, out, outpos + totalLen);    
				}        		
        	}
        	
        	if(cipherMode==Cipher.DECRYPT_MODE){
    			for (int i = 0; i < leftTotalLen; i += block_size) {
    				totalLen += decryptBlock(data, i, block_size,
    						out, outpos + totalLen);
    			}
        	}
        	
        	return totalLen;
		} catch (IllegalBlockSizeException e) {

            throw new ShortBufferException(e.getMessage());
		} catch (BadPaddingException e) {
	           throw new ShortBufferException(e.getMessage());
		}
	}

	@Override
	public byte[] _engineUpdate(byte b[], int in, int len) {
		int outputLen = _engineGetOutputSize(len);

		byte buffer[] = new byte[outputLen];
		int totalLen = 0;
		try {
			totalLen = _engineUpdate(b,in,len,buffer,0);
        } catch (ShortBufferException e) {
            e.printStackTrace();
            throw new ProviderException(e);
        }
		byte[] outbytes = null;
		if(totalLen<buffer.length){
			outbytes = new byte[totalLen];
			System.arraycopy(buffer, 0, outbytes, 0, totalLen);
		}else{
			outbytes = buffer;
		}
		return outbytes;
	}
	
	/**
	 * check whether internal buffered data is valid
	 * 
	 */
	protected void checkBufferedData(){
		// The buffer is allocated lazily and reallocated whenever the block size changes, for
		// example after _engineInit switches mode or key; reallocation drops any pending bytes.
		if(bufferedData==null ||
				bufferedData.length!=_engineGetBlockSize()){
			bufferedData = new byte[_engineGetBlockSize()];
			bufferedLength = 0;
		}
	}

	/**
	 * Decrypt block.
	 */
	protected final int decryptBlock(byte[] in, int in_off, int segLength, byte[] out, 
			int out_off) throws IllegalBlockSizeException,
			BadPaddingException {
        // Decrypts one modulusLength chunk. It raises the chunk to the key's exponent, removes
        // padding by key type (type 1 for a public key, type 2 or OAEP for a private key), copies
        // the message to out and returns its length.
        if(segLength!=modulusLength)
        	throw new IllegalBlockSizeException(RSA.strings[26]);
		BigInteger M, RSA_key;
		if(key instanceof RSAPublicKey){
			M = ((RSAPublicKey) key).getModulus();
			RSA_key = ((RSAPublicKey) key).getPublicExponent();
		}
        else
        {
            M = ((RSAPrivateKey) key).getModulus();
            RSA_key = ((RSAPrivateKey) key).getPrivateExponent();
        }

        byte forEncrypt[] = new byte[segLength];
        System.arraycopy(in,in_off,forEncrypt,0,segLength);

		// Sign argument 1 reads the bytes as an unsigned big-endian integer.
		BigInteger tmpdata = new BigInteger(1,forEncrypt);

        BigInteger result = tmpdata;
        if(key instanceof RSAPrivateCrtKey){
        	result = crtModPow(tmpdata);
        }else
	        result = tmpdata.modPow(RSA_key,M);
		
        // toByteArray drops leading zero bytes, so the unpad methods see the block without its
        // initial 00.
        byte buffer1[] = result.toByteArray();
        byte buffer2[] = null;
		
	    if(key instanceof RSAPublicKey)
	    {
	    	if(paddingMode==PKCS1Padding)
	    	{
    			buffer2 = unpadType1(buffer1,0,buffer1.length);
    			
    			System.arraycopy(buffer2, 0, out, out_off, buffer2.length);
    			return buffer2.length;
    		}
	    	
	    	if(paddingMode==NoPadding){
	    		System.arraycopy(buffer1, 0, out, out_off, buffer1.length);
	    		return forEncrypt.length;
	    	}
	        
	    	throw new IllegalArgumentException(
	    			RSA.strings[25]+key.toString());
	    }
	    else if(key instanceof RSAPrivateKey)
	    {
    		if(paddingMode==PKCS1Padding)
    		{
    			buffer2 = unpadType2(buffer1,0,buffer1.length);
    			
    			System.arraycopy(buffer2, 0, out, out_off, buffer2.length);
    			return buffer2.length;
    		}
    		if(paddingMode==OAEPPadding){
    			// OAEP works on the last modulusLength - 1 bytes: shorter results are left-padded
    			// with zeros, and longer ones keep only their low bytes.
    			byte encoded_oaep[] = new byte[modulusLength-1];

    			if((modulusLength-1)-buffer1.length>0){
    				System.arraycopy(buffer1, 0, encoded_oaep, encoded_oaep.length-buffer1.length, buffer1.length);
    			}else{
    				System.arraycopy(buffer1, buffer1.length-encoded_oaep.length, encoded_oaep, 0, encoded_oaep.length);
    			}
    			BadPaddingException failure = null;
    			// The decode error is held rather than thrown, so the leading-byte check runs on
    			// every path and both failures give the same exception.
    			try{
    				buffer2 = oaepDecode(encoded_oaep, 0, encoded_oaep.length,null);
    			}catch(BadPaddingException be)
    			{
    				failure = be;
    			}
    			// the leading byte of the encoded message must be zero
    			boolean leadingNonZero = result.bitLength() > 8 * (modulusLength - 1);
    			if(failure != null || leadingNonZero){
    				throw new BadPaddingException(RSA.strings[24]);
    			}
    			System.arraycopy(buffer2, 0, out, out_off, buffer2.length);
    			return buffer2.length;
    		}
    		if(paddingMode==NoPadding){
    			System.arraycopy(buffer1, 0, out, out_off, buffer1.length);
    			return buffer1.length;
    		}
    		
    		throw new IllegalArgumentException(
    				RSA.strings[25]+key.toString());
        }
		return forEncrypt.length;
	}
	

	/**
	 * Encrypt block.
	 */
	protected final int encryptBlock(byte[] in,int in_off,int segLength,
			byte[] out, int out_off) throws IllegalBlockSizeException
	{
		// Public keys pad with type 2 or OAEP and private keys with type 1, each into a block of
		// blockLen + 1 = modulusLength bytes. The result is always written as exactly
		// modulusLength bytes.
		BigInteger M, RSA_key;
		byte byte_input[] = null;
		if(key instanceof RSAPublicKey){
			
			if(paddingMode==PKCS1Padding)
				byte_input = padType2(in,in_off,segLength,modulusLength-1);
			else if(paddingMode==OAEPPadding){
				byte_input = oaepEncode(in, in_off, segLength, null,modulusLength-1);
			}else if(paddingMode==NoPadding){
				byte_input = new byte[segLength];
				System.arraycopy(in, in_off, byte_input, 0,segLength);
			}
			
			M = ((RSAPublicKey) key).getModulus();
			RSA_key = ((RSAPublicKey) key).getPublicExponent();
		}
        else
		{
        	if(paddingMode==PKCS1Padding)
        		byte_input = padType1(in,in_off,segLength,modulusLength-1);
			else if(paddingMode==NoPadding){
				byte_input = new byte[segLength];
				System.arraycopy(in, in_off, byte_input, 0,segLength);
			}
			M = ((RSAPrivateKey) key).getModulus();
			RSA_key = ((RSAPrivateKey) key).getPrivateExponent();
		}
		BigInteger tmpdata = new BigInteger(1,byte_input);
		
        BigInteger result = tmpdata;
        
        // Any RSAPrivateCrtKey goes through crtModPow instead of a full-size modPow.
        if(key instanceof RSAPrivateCrtKey){
        	result = crtModPow(tmpdata);
        }

        else
        	result = tmpdata.modPow(RSA_key,M);
        
        byte buffer[] = result.toByteArray();
        // Shorter results are left-padded with zeros. Because the result is below the modulus, a
        // longer array carries only a leading sign byte, which the copy of the low modulusLength
        // bytes drops; a 1024-bit result with its top bit set comes back as 129 bytes, the first
        // of them 0.
        if(buffer.length<=modulusLength){
    		for(int i =out_off; i<modulusLength+out_off-buffer.length;i++)
    			out[i] = 0;
        
    		System.arraycopy(buffer, 0, out, modulusLength+out_off-buffer.length, buffer.length);
	        return modulusLength;
        }else{

        	System.arraycopy(buffer, buffer.length-modulusLength, out, out_off, modulusLength);
        	return modulusLength;
        }
	}
	
	/**
	 * get buffered data
	 */
	protected void getBufferedData(byte[] out,int out_off){
		// Copies the pending bytes and empties the buffer, so a second call yields nothing; read
		// getBufferedDataLength first.
		checkBufferedData();
		System.arraycopy(bufferedData, 0, out, out_off, bufferedLength);
		bufferedLength = 0;
	}
	
	/**
	 * get length of buffered data
	 */
	protected int getBufferedDataLength(){
		// Also allocates or resizes the buffer through checkBufferedData.
		checkBufferedData();
		return bufferedLength;
	}
	
	/**
	 * set internal private or public key after key is determined
	 */
	protected void setKey(Key k)
	{
        // Rejects OAEP with a public key in decrypt mode or with a private key in encrypt mode,
        // then sets modulusLength to the modulus size in whole bytes. Any other key type leaves it
        // at 0.
        int k_size = 0;

        if(k instanceof RSAPublicKey){
        	if(paddingMode==OAEPPadding && cipherMode==Cipher.DECRYPT_MODE)
        		throw new IllegalArgumentException(RSA.strings[5]);
        	k_size = ((RSAPublicKey)k).getModulus().bitLength();	
        }
        
        else if(k instanceof RSAPrivateKey){
        	if(paddingMode==OAEPPadding && cipherMode==Cipher.ENCRYPT_MODE)
        		throw new IllegalArgumentException(RSA.strings[6]);
        	k_size = ((RSAPrivateKey)k).getModulus().bitLength();
        }
        else if (k instanceof RSAPrivateCrtKey) {
        	if(paddingMode==OAEPPadding && cipherMode==Cipher.ENCRYPT_MODE)
        		throw new IllegalArgumentException(RSA.strings[6]);
            k_size = ((RSAPrivateCrtKey)k).getModulus().bitLength();
        }

        this.modulusLength = (k_size + 7)/8;
        this.key = k;
	}

    /**
     * Table of names and messages indexed by position throughout the class, filled once by the
     * static initializer below.
     */
    private final static String strings[];
	// the strings are stored XOR-masked with a repeating five-value key
	static {
		String encoded[] = new String[] {
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		String strs[] = new String[encoded.length];
		// Decodes entry by entry and interns each result. The table must keep 27 entries, since
		// indices up to 26 are read.
		for (int n = 0; n < encoded.length; n++) {
			char[] array = encoded[n].toCharArray();
			for (int y = 0; y < array.length; y++) {
				int mask;
				switch (y % 5) {
				case 0: mask = 19; break;
				case 1: mask = 38; break;
				case 2: mask = 108; break;
				case 3: mask = 104; break;
				default: mask = 2; break;
				}
				array[y] = (char) (array[y] ^ mask);
			}
			strs[n] = new String(array).intern();
		}
		strings = strs;
	}
}
