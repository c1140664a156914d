/*
 * Signs and verifies messages with RSA and PSS-encoded hashes. The constructor picks a
 * MessageDigest from the given name and wraps that same digest object in an EMSAPSSCodec. Update
 * calls feed the digest. Sign and verify then take its hash, so the order is init, parameter spec,
 * updates, then sign or verify. Signing encodes the hash with the spec's salt and applies the
 * private exponent. Verifying applies the public exponent, fits the result to the encoded length
 * and asks the codec to check it against the hash.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class RSAPSSSignature extends Signature {
	/**
	 * Message and name strings, filled once by the static block below and used by index throughout
	 * the class.
	 */
	private static final String[] z;
	static {
		// string table, each entry XOR-decoded with a five-byte key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strings = new String[13];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			int pos = 0;
			// The key used for each character cycles with the character's position modulo five.
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 114;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			strings[i] = new String(chars).intern();
		}
		z = strings;
	}

	/**
	 * default 생성자
	 */
	public RSAPSSSignature() throws NoSuchAlgorithmException,
			NoSuchProviderException {
		// Passes the same table entry that the first branch of the named constructor compares
		// against, so that branch's digest is used.
		this(z[7]);
	}

	/**
	 * Stays null until _engineSetParameter(AlgorithmParameterSpec) is called; sign and verify
	 * throw SignatureException while it is null.
	 */
	RSAPSSParameterSpec paramSpec = null;

	/**
	 * @param digestName
	 *            md name
	 * @throws NoSuchProviderException 
	 */
	public RSAPSSSignature(String digestName) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		super(digestName + z[3]);
		this.algorithm = digestName;
		this.sigName = z[9];

		// Each name test ignores case, and the first match returns, so later branches and the
		// provider lookup are skipped.
		if (digestName.equalsIgnoreCase(z[7])) {
			this.digest = new SHA1();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}

		if (digestName.equalsIgnoreCase(z[5])
				|| digestName.equalsIgnoreCase(z[11])) {
			this.digest = new SHA256();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}
		if (digestName.equalsIgnoreCase(z[8])
				|| digestName.equalsIgnoreCase(z[4])) {
			this.digest = new SHA384();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}
		if (digestName.equalsIgnoreCase(z[6])
				|| digestName.equalsIgnoreCase(z[10])) {
			this.digest = new SHA512();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}

		// Any name not matched above is looked up in this provider; if no such digest exists,
		// NoSuchAlgorithmException reaches the caller.
		this.digest = MessageDigest.getInstance(digestName, LordaraProvider.NAME);
		this.codec = new EMSAPSSCodec(this.digest);
	}

	/** Hash Algorithm family */
	private String algorithm;

	/** Signature Name construction */
	private String sigName;

	/** Digest */
	private MessageDigest digest;

	/** Codec */
	private EMSAPSSCodec codec;

	/** Private key used for signing */
	private RSAPrivateKey privateKey;

	/** Public key used for verification */
	private RSAPublicKey publicKey;

	/**
	 * RSA private operation
	 */
	private BigInteger rsaPrivateOp(BigInteger input) {
		BigInteger modulus = this.privateKey.getModulus();
		// Accepts only 0 to n-1; for modulus 187, inputs 0 to 186 pass and 187 throws.
		if (input.compareTo(BigInteger.ZERO) < 0
				|| input.compareTo(modulus.subtract(BigInteger.ONE)) > 0) {
			throw new IllegalArgumentException();
		}
		return input.modPow(this.privateKey.getPrivateExponent(),
				this.privateKey.getModulus());
	}

	/**
	 * Verify시에 사용
	 */
	private BigInteger rsaPublicOp(BigInteger input) {
		BigInteger modulus = this.publicKey.getModulus();

		if (input.compareTo(BigInteger.ZERO) < 0
				|| input.compareTo(modulus.subtract(BigInteger.ONE)) > 0) {
			throw new IllegalArgumentException();
		}

		return input.modPow(this.publicKey.getPublicExponent(), modulus);
	}

	/**
	 * I2OSP method
	 * @param value BigInteger
	 * @param octetLength length
	 * @return byte array
	 */
	public byte[] I2OSP(BigInteger value, int octetLength) {
		// toByteArray is big-endian and may carry an extra leading zero sign byte. For example,
		// 255 gives {0x00,0xFF}, which is trimmed to {0xFF} for length 1 or left-padded to
		// {0x00,0x00,0xFF} for length 3.
		byte[] ret = value.toByteArray();
     
		if (ret.length < octetLength) {
			byte[] tmp = new byte[octetLength];
			System.arraycopy(ret, 0, tmp, octetLength - ret.length, ret.length);
			ret = tmp;
		}
     
		if (ret.length > octetLength) {
			int diff = ret.length - octetLength;
			for (int i = 0; i < diff; ++i) {
				// A nonzero byte in the trimmed prefix means the value does not fit in octetLength
				// bytes.
				if (ret[i] != 0) {
					throw new IllegalArgumentException(z[12]);
				}
			}
			byte[] tmp = new byte[octetLength];
			System.arraycopy(ret, diff, tmp, 0, octetLength);
			ret = tmp;
		}
		return ret;
	}

	@Override
	protected Object _engineGetParameter(String param)
			throws InvalidParameterException {
		// The requested name is ignored; the current spec is returned, which may be null.
		return this.paramSpec;
	}

	@Override
	protected void _engineInitSign(PrivateKey key)
			throws InvalidKeyException {
		if (key instanceof RSAPrivateKey) {
			this.privateKey = (RSAPrivateKey) key;
		} else {
			throw new InvalidKeyException();
		}
	}

	@Override
	protected void _engineInitVerify(PublicKey key)
			throws InvalidKeyException {
		if (key instanceof RSAPublicKey) {
			this.publicKey = (RSAPublicKey) key;
		} else {
			throw new InvalidKeyException();
		}
	}

	@Override
	protected void _engineSetParameter(String param, Object value)
			throws InvalidParameterException {

	}

	@Override
	protected void _engineSetParameter(AlgorithmParameterSpec paramSpec)
			throws InvalidAlgorithmParameterException {
		// A spec of any other type fails the cast with ClassCastException, and null clears the
		// spec.
		this.paramSpec = (RSAPSSParameterSpec) paramSpec;
	}

	@Override
	protected byte[] _engineSign() throws SignatureException {
		if (this.paramSpec == null) {
			throw new SignatureException(z[0]);
		}
		byte[] salt = this.paramSpec.getSalt();

		int modBits = this.privateKey.getModulus().bitLength();
		BigInteger sigInt = null;
		byte[] M = null;

		//EMSA-PSS encoding
		try {
			// digest() returns the hash of everything updated since the last reset and then resets
			// the digest. Passing modBits-1 as the encoded bit length keeps the encoded integer
			// below the modulus.
			M = this.codec.encode(this.digest.digest(),
					modBits - 1, salt);
		} catch (CloneNotSupportedException e) {
			throw new SignatureException(z[2]+this.algorithm+z[1]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}

		//RSA Signing (RSA decryption)
		sigInt = rsaPrivateOp(new BigInteger(1, M));

		// Rounds the bit length up to whole bytes: 2048 bits gives 256 and 2047 bits also gives
		// 256.
		int k = (modBits + 7) / 8;
		M = I2OSP(sigInt, k);
		return M;
	}

	@Override
	protected void _engineUpdate(byte b)
			throws SignatureException {
		this.digest.update(b);
	}

	@Override
	protected void _engineUpdate(byte[] data,
			int offset, int length) throws SignatureException {
		this.digest.update(data, offset, length);
	}

	@Override
	protected boolean _engineVerify(byte[] signature)
			throws SignatureException {

		if (this.paramSpec == null) {
			throw new SignatureException(z[0]);
		}

		byte[] M = null;

		//RSA decryption
		int modBits = this.publicKey.getModulus().bitLength();
		int k = (modBits + 7) / 8;
		BigInteger sigInt;

		// A signature must be exactly k bytes; any other length fails without doing the RSA step.
		if (signature.length != k) // Constrain S
			return false; // If the length is not correct,
		// do not use RSAVP1
		else {
			sigInt = new BigInteger(1, signature); // integer from octet string
			sigInt = rsaPublicOp(sigInt);
			M = sigInt.toByteArray();
		}

		//EMSA-PSS verification
		int emBits = modBits - 1;
		int emLen = (emBits + 7) / 8;

		boolean signResult;

		// Longer output cannot be a valid encoding, and shorter output lost its leading zero
		// bytes, so it is left-padded back to emLen.
		if (M.length > emLen)
			return false;
		else if (M.length < emLen) {
			byte[] tmp = new byte[emLen];
			System.arraycopy(M, 0, tmp, emLen - M.length, M.length);
			M = tmp;
		}

		try {
			byte[] mHash = this.digest.digest();
			// The spec's size value goes to the codec along with the same encoded bit length used
			// when signing.
			signResult = this.codec.decode(mHash, M, modBits - 1,
					this.paramSpec.getSize());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return signResult;
	}
}
