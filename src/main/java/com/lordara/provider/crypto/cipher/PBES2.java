/*
 * Encrypts with a key derived by PBKDF2, handing all cipher work to a second Cipher created for
 * the algorithm named in the parameters. Only the init taking an AlgorithmParameterSpec sets
 * anything up. It needs a PBES2ParameterSpec and a PBEKey, derives dkLen bytes, turns them into a
 * SecretKey through this provider's SecretKeyFactory and initializes delegationCipher with the
 * spec's cipher parameters. Each update, doFinal, size, IV and parameter call forwards to
 * delegationCipher, so that init must succeed before any of them.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PBES2 extends CipherSpi {

	/**
	 * Exception messages, decoded once at class load with this class's own five-key XOR cycle.
	 */
	private static final String[] strTable = {
			decode(""), decode(""),
			decode(""), decode(""), };
	/**
	 * Created anew on each successful init; it stays null until then, so forwarding calls made
	 * before init throw NullPointerException.
	 */
	protected Cipher delegationCipher;
	protected String mode, padding;

	// Decodes an obfuscated string constant
	private static String decode(String s) {
		// Same per-character XOR scheme with keys 118, 76, 88, 78 and 1; index 5 wraps back to
		// 118.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 76;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 1;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws IllegalBlockSizeException,
			BadPaddingException, IllegalStateException,
			IllegalArgumentException, ShortBufferException {
		// A cryptox ShortBufferException from the delegate is reported as
		// IllegalBlockSizeException with its text.
		try {
			return (delegationCipher.doFinal(input, inputOffset, inputLen,
					output, outputOffset));
		} catch (com.lordara.cryptox.ShortBufferException sbex) {
			throw new IllegalBlockSizeException(sbex.toString());
		}
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		return (delegationCipher.doFinal(input, inputOffset, inputLen));
	}

	protected int _engineGetBlockSize() {
		return (delegationCipher.getBlockSize());
	}

	protected byte[] _engineGetIV() {
		return (delegationCipher.getIV());
	}

	protected int _engineGetOutputSize(int inputLen) {
		return (delegationCipher.getOutputSize(inputLen));
	}

	protected AlgorithmParameters _engineGetParameters() {
		return (delegationCipher.getParameters());
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// AlgorithmParameters objects are not accepted; callers must pass a PBES2ParameterSpec
		// instead.
		throw new InvalidAlgorithmParameterException(strTable[3]);
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		// Without parameters there is no salt or iteration count for key derivation, so this init
		// always fails.
		throw new InvalidKeyException(strTable[0]);
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {

		// The parameter type is checked before the key type, so a call wrong in both reports the
		// parameter error.
		if (!(params instanceof PBES2ParameterSpec)) {
			throw new InvalidAlgorithmParameterException(strTable[1]);
		}

		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException(strTable[2]);
		}

		PBES2ParameterSpec p = (PBES2ParameterSpec) params;
		String algo = p.getAlgorithm();
		PBEParameterSpec pbeParams = p.getPBEParameterSpec();
		AlgorithmParameters cipherParams = p.getCipherParameters();
		int dkLen = p.getDkLen();

		try {
			// PBKDF2 turns the password key plus salt and iteration count into dkLen bytes, and
			// those bytes become the key for algo as they are, so dkLen must fit that algorithm.
			byte[] bEncodedKey = new PBKDF2((PBEKey) key, pbeParams, dkLen)
					.process();

			SecretKeySpec keySpec = new SecretKeySpec(bEncodedKey, algo);
			// Both the factory and the cipher are fetched from this provider by name, so algo must
			// be registered there.
			SecretKey secretKey = SecretKeyFactory.getInstance(algo,
					LordaraProvider.NAME).generateSecret(keySpec);
			delegationCipher = Cipher.getInstance(algo, LordaraProvider.NAME);
			delegationCipher.init(opmode, secretKey, cipherParams, random);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		} catch (InvalidKeySpecException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		} catch (NoSuchPaddingException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		} catch (NoSuchProviderException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
	}

	protected void _engineSetMode(String md) throws NoSuchAlgorithmException {
		mode = md;
	}

	protected void _engineSetPadding(String pad)
			throws com.lordara.cryptox.NoSuchPaddingException {
		padding = pad;
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws IllegalArgumentException,
			ShortBufferException {
		// Writes straight into the caller's buffer through the delegate and returns the number of
		// bytes it wrote.
		return (delegationCipher.update(input, inputOffset, inputLen, output,
				outputOffset));
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		return (delegationCipher.update(input, inputOffset, inputLen));
	}
}
