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
	private static final String[] z;
	static {
		// string table, each entry XOR-decoded with a five-byte key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strings = new String[13];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			int pos = 0;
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
		this(z[7]);
	}

	RSAPSSParameterSpec paramSpec = null;

	/**
	 * @param p_algo
	 *            md name
	 * @throws NoSuchProviderException 
	 */
	public RSAPSSSignature(String p_algo) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		super(p_algo + z[3]);
		this.algorithm = p_algo;
		this.sigName = z[9];

		if (p_algo.equalsIgnoreCase(z[7])) {
			this.digest = new SHA1();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}

		if (p_algo.equalsIgnoreCase(z[5])
				|| p_algo.equalsIgnoreCase(z[11])) {
			this.digest = new SHA256();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}
		if (p_algo.equalsIgnoreCase(z[8])
				|| p_algo.equalsIgnoreCase(z[4])) {
			this.digest = new SHA384();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}
		if (p_algo.equalsIgnoreCase(z[6])
				|| p_algo.equalsIgnoreCase(z[10])) {
			this.digest = new SHA512();
			this.codec = new EMSAPSSCodec(this.digest);
			return;
		}

		this.digest = MessageDigest.getInstance(p_algo, LordaraProvider.NAME);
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
	private BigInteger rsaPrivateOp(BigInteger p_bi) {
		BigInteger bi_mod = this.privateKey.getModulus();
		if (p_bi.compareTo(BigInteger.ZERO) < 0
				|| p_bi.compareTo(bi_mod.subtract(BigInteger.ONE)) > 0) {
			throw new IllegalArgumentException();
		}
		return p_bi.modPow(this.privateKey.getPrivateExponent(),
				this.privateKey.getModulus());
	}

	/**
	 * Verify시에 사용
	 */
	private BigInteger rsaPublicOp(BigInteger p_bi) {
		BigInteger bi_mod = this.publicKey.getModulus();

		if (p_bi.compareTo(BigInteger.ZERO) < 0
				|| p_bi.compareTo(bi_mod.subtract(BigInteger.ONE)) > 0) {
			throw new IllegalArgumentException();
		}

		return p_bi.modPow(this.publicKey.getPublicExponent(), bi_mod);
	}

	/**
	 * I2OSP method
	 * @param p_bi BigInteger
	 * @param p_octet_len length
	 * @return byte array
	 */
	public byte[] I2OSP(BigInteger p_bi, int p_octet_len) {
		byte[] ret = p_bi.toByteArray();
     
		if (ret.length < p_octet_len) {
			byte[] tmp = new byte[p_octet_len];
			System.arraycopy(ret, 0, tmp, p_octet_len - ret.length, ret.length);
			ret = tmp;
		}
     
		if (ret.length > p_octet_len) {
			int diff = ret.length - p_octet_len;
			for (int i = 0; i < diff; ++i) {
				if (ret[i] != 0) {
					throw new IllegalArgumentException(z[12]);
				}
			}
			byte[] tmp = new byte[p_octet_len];
			System.arraycopy(ret, diff, tmp, 0, p_octet_len);
			ret = tmp;
		}
		return ret;
	}

	@Override
	protected Object _engineGetParameter(String paramString)
			throws InvalidParameterException {
		return this.paramSpec;
	}

	@Override
	protected void _engineInitSign(PrivateKey paramPrivateKey)
			throws InvalidKeyException {
		if (paramPrivateKey instanceof RSAPrivateKey) {
			this.privateKey = (RSAPrivateKey) paramPrivateKey;
		} else {
			throw new InvalidKeyException();
		}
	}

	@Override
	protected void _engineInitVerify(PublicKey paramPublicKey)
			throws InvalidKeyException {
		if (paramPublicKey instanceof RSAPublicKey) {
			this.publicKey = (RSAPublicKey) paramPublicKey;
		} else {
			throw new InvalidKeyException();
		}
	}

	@Override
	protected void _engineSetParameter(String paramString, Object paramObject)
			throws InvalidParameterException {

	}

	@Override
	protected void _engineSetParameter(AlgorithmParameterSpec paramSpec)
			throws InvalidAlgorithmParameterException {
		this.paramSpec = (RSAPSSParameterSpec) paramSpec;
	}

	@Override
	protected byte[] _engineSign() throws SignatureException {
		if (this.paramSpec == null) {
			throw new SignatureException(z[0]);
		}
		byte[] salt = this.paramSpec.getSalt();

		int prikey_bitlen = this.privateKey.getModulus().bitLength();
		BigInteger BI_M = null;
		byte[] M = null;

		//EMSA-PSS encoding
		try {
			M = this.codec.encode(this.digest.digest(),
					prikey_bitlen - 1, salt);
		} catch (CloneNotSupportedException e) {
			throw new SignatureException(z[2]+this.algorithm+z[1]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}

		//RSA Signing (RSA decryption)
		BI_M = rsaPrivateOp(new BigInteger(1, M));

		int prikey_bytelen = (prikey_bitlen + 7) / 8;
		M = I2OSP(BI_M, prikey_bytelen);
		return M;
	}

	@Override
	protected void _engineUpdate(byte paramByte)
			throws SignatureException {
		this.digest.update(paramByte);
	}

	@Override
	protected void _engineUpdate(byte[] paramArrayOfByte,
			int paramInt1, int paramInt2) throws SignatureException {
		this.digest.update(paramArrayOfByte, paramInt1, paramInt2);
	}

	@Override
	protected boolean _engineVerify(byte[] paramArrayOfByte)
			throws SignatureException {

		if (this.paramSpec == null) {
			throw new SignatureException(z[0]);
		}

		byte[] signature, M = null;

		//RSA decryption
		signature = paramArrayOfByte;

		int modBits = this.publicKey.getModulus().bitLength();
		int k = (modBits + 7) / 8;
		BigInteger sigInt;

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

		if (M.length > emLen)
			return false;
		else if (M.length < emLen) {
			byte[] tmp = new byte[emLen];
			System.arraycopy(M, 0, tmp, emLen - M.length, M.length);
			M = tmp;
		}

		try {
			byte[] mHash = this.digest.digest();
			signResult = this.codec.decode(mHash, M, modBits - 1,
					this.paramSpec.getSize());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return signResult;
	}
}
