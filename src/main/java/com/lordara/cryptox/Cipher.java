/*
 * Provides a Cipher front end that turns a transformation string into a CipherSpi from a security
 * provider and forwards encryption, update and key wrapping calls to it. getInstance picks the
 * provider. createCipher splits the transformation, tries shorter lookup names through
 * LordaraProvider.getImplementation, and then sets mode or padding on the engine for the parts the
 * matched name left out. An init call must come before update, doFinal and getBlockSize: it
 * records the operation mode and sets isInit, which those methods and wrap/unwrap check. Argument
 * errors raise IllegalArgumentException, with texts from the messages table, before the engine is
 * called.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class Cipher
{
	/**
	 * Every instance starts uninitialized, so update and doFinal refuse data until one of the init
	 * methods has returned normally.
	 */
	protected Cipher(CipherSpi spi, Provider provider, String tf)
	{
		cipherSpi = spi;
		this.provider = provider;
		transformation = tf;
		isInit = false;
	}

	/**
	 * Tries each provider in the order Security.getProviders returns them and returns the first
	 * cipher createCipher builds. Any exception from one provider, whether a missing name or a
	 * failed cast, is swallowed so the next provider is tried. When CipherSpi.controlFlag is set,
	 * the loop stops at the first failure. If no provider succeeds, NoSuchAlgorithmException
	 * carries the transformation.
	 */
	public static final Cipher getInstance(String tf)
			throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		Provider providers[] = Security.getProviders();
		for (int i = 0; i < providers.length; i++)
			try
			{
				return createCipher(tf, providers[i]);
			}
			catch (Exception ex)
			{
				if (CipherSpi.controlFlag)
					break;
			}

		throw new NoSuchAlgorithmException(tf);
	}

	/**
	 * Only the named provider is tried, so a lookup failure inside createCipher reaches the caller
	 * directly. An unknown provider name throws NoSuchProviderException before any lookup is made.
	 */
	public static final Cipher getInstance(String tf, String ps)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			NoSuchProviderException
	{
		Provider p = Security.getProvider(ps);
		if (p == null)
			throw new NoSuchProviderException((new StringBuilder()).append(tf)
					.append(messages[11]).append(ps).toString());
		else
			return createCipher(tf, p);
	}

	/**
	 * Lookup order for a name such as "AES/CBC/PKCS5Padding" (first=3, last=7, parts AES, CBC,
	 * PKCS5Padding) is as follows. First the full name is tried, with nothing to set afterwards.
	 * Next "AES/CBC" is tried, and the padding is set later. Then AES joined to the padding by
	 * messages[9] is tried, and the mode is set later. Last comes bare AES, with both set later.
	 * Only the final fallback's NoSuchAlgorithmException propagates. A name without a slash is
	 * looked up once, as given.
	 */
	private static final Cipher createCipher(String tf, Provider provider)
			throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		boolean flag = CipherSpi.controlFlag;
		if (tf == null)
			throw new NoSuchPaddingException(messages[8]);
		String parts[] = new String[3];
		int first = tf.indexOf('/');
		int last = tf.lastIndexOf('/');
		Object implementation;
		boolean setMode;
		boolean setPadding;
		lookup:
		{
			if (first != -1)
			{
				if (last == -1)
					throw new NoSuchAlgorithmException(messages[10]);
				parts[0] = tf.substring(0, first);
				// With a single slash, first equals last and the mode part stays empty. For
				// example, "DES/NoPadding" gives the parts DES, "" and NoPadding, so the padding
				// lands in parts[2].
				if (first + 1 <= last)
				{
					parts[1] = tf.substring(first + 1, last);
					if (flag)
						parts[1] = "";
				} else
				{
					parts[1] = "";
				}
				// last+1 is at most the length, so a trailing slash simply yields an empty padding
				// part.
				if (last + 1 <= tf.length())
				{
					parts[2] = tf.substring(last + 1, tf.length());
					if (flag)
						parts[2] = "";
				} else
				{
					parts[2] = "";
				}
				try
				{
					// An exact match for the whole transformation needs no mode or padding pushed
					// onto it afterwards.
					implementation = LordaraProvider.getImplementation(tf,
							messages[7], provider);
					setMode = false;
					setPadding = false;
					break lookup;
				} catch (NoSuchAlgorithmException e)
				{
					// Fall back to shorter names and set the part the found implementation lacks
					try
					{
						implementation = LordaraProvider
								.getImplementation(parts[0] + "/" + parts[1], messages[7],
										provider);
						setMode = false;
						setPadding = true;
					} catch (NoSuchAlgorithmException e1)
					{
						try
						{
							implementation = LordaraProvider.getImplementation(
									parts[0] + messages[9] + parts[2], messages[7], provider);
							setMode = true;
							setPadding = false;
						} catch (NoSuchAlgorithmException e2)
						{
							implementation = LordaraProvider.getImplementation(
									parts[0], messages[7], provider);
							setMode = true;
							setPadding = true;
						}
					}
					// With CipherSpi.controlFlag clear, the fallback's implementation and set
					// flags are kept, and the exact-name lookup below is skipped.
					if (!flag)
						break lookup;
				}
			} else
			{
				// Without a slash the parts array stays all null, so both set flags must be false
				// to keep the null parts from ever reaching the engine.
				setMode = false;
				setPadding = false;
			}
			implementation = LordaraProvider.getImplementation(tf,
					messages[7], provider);
		}
		// The cast throws ClassCastException if the provider returns something other than this
		// package's CipherSpi; getInstance(String) treats that like any other miss.
		Cipher cipher = new Cipher((CipherSpi) implementation, provider, tf);
		if (setMode)
			cipher.cipherSpi.engineSetMode(parts[1]);
		if (setPadding)
			cipher.cipherSpi.engineSetPadding(parts[2]);
		return cipher;
	}

	/**
	 * Finishes with no further input: the engine gets a null array with zero length, so only data
	 * held from earlier update calls is processed.
	 */
	public final byte[] doFinal()
			throws IllegalStateException, IllegalBlockSizeException,
			BadPaddingException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		else
			return cipherSpi.engineDoFinal(null, 0, 0);
	}

	/**
	 * This is the same input-free finish, with the result written into output starting at
	 * outputOffset. If output is too small, a ShortBufferException is declared for that case.
	 */
	public final int doFinal(byte output[], int outputOffset)
			throws IllegalStateException, BadPaddingException,
			javax.crypto.ShortBufferException, IllegalBlockSizeException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (outputOffset < 0)
			throw new IllegalArgumentException(messages[6]);
		else
			return cipherSpi.engineDoFinal(null, 0, 0, output, outputOffset);
	}

	public final byte[] doFinal(byte input[])
			throws IllegalStateException, BadPaddingException,
			IllegalBlockSizeException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		else
			return cipherSpi.engineDoFinal(input, 0, input.length);
	}

	/**
	 * The bounds rule is that the offset must not be negative and offset plus length must not pass
	 * the array end. For a 16-byte array with offset 8, a length of 8 is accepted and a length of
	 * 9 throws IllegalArgumentException.
	 */
	public final byte[] doFinal(byte input[], int inputOffset, int inputLength)
			throws IllegalStateException, BadPaddingException,
			IllegalBlockSizeException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		if (inputOffset < 0)
			throw new IllegalArgumentException(messages[0]);
		if (inputOffset + inputLength > input.length)
			throw new IllegalArgumentException(messages[1]);
		else
			return cipherSpi.engineDoFinal(input, inputOffset, inputLength);
	}

	public final int doFinal(byte input[], int inputOffset, int inputLength,
			byte output[], int outputOffset)
			throws IllegalArgumentException, javax.crypto.ShortBufferException,
			IllegalBlockSizeException, BadPaddingException
	{
		if (!isInit)
		{
			throw new IllegalStateException(messages[3]);
		} else
		{
			if (input == null)
				throw new IllegalArgumentException(messages[2]);
			if (inputOffset < 0)
				throw new IllegalArgumentException(messages[0]);
			if (inputOffset + inputLength > input.length)
				throw new IllegalArgumentException(messages[1]);
			if (outputOffset < 0)
				throw new IllegalArgumentException(messages[6]);
			return cipherSpi.engineDoFinal(input, inputOffset, inputLength,
					output, outputOffset);
		}
	}

	/**
	 * Output is always written from index 0 of the given array; its capacity is left for the
	 * engine to judge.
	 */
	public final int doFinal(byte input[], int inputOffset, int inputLength,
			byte output[])
			throws IllegalArgumentException, javax.crypto.ShortBufferException,
			IllegalBlockSizeException, BadPaddingException
	{
		if (!isInit)
		{
			throw new IllegalStateException(messages[3]);
		}
		else
		{
			if (input == null)
				throw new IllegalArgumentException(messages[2]);
			if (inputOffset < 0)
				throw new IllegalArgumentException(messages[0]);
			if (inputOffset + inputLength > input.length)
				throw new IllegalArgumentException(messages[1]);
			return cipherSpi.engineDoFinal(input, inputOffset, inputLength,
					output, 0);
		}
	}

	public final String getAlgorithm()
	{
		return transformation;
	}

	/**
	 * Unlike getOutputSize, getIV and getParameters, this method refuses to answer before init.
	 */
	public final int getBlockSize()
			throws IllegalStateException
	{
		if (!isInit)
			throw new IllegalStateException();
		else
			return cipherSpi.engineGetBlockSize();
	}

	/**
	 * There is no init check here; the engine answers directly. CipherInputStream relies on this
	 * when it sizes its buffer in its constructor.
	 */
	public final int getOutputSize(int inputLength)
	{
		return cipherSpi.engineGetOutputSize(inputLength);
	}

	public final byte[] getIV()
	{
		return cipherSpi.engineGetIV();
	}

	public final AlgorithmParameters getParameters()
	{
		return cipherSpi.engineGetParameters();
	}

	public final Provider getProvider()
	{
		return provider;
	}

	/**
	 * Each init variant runs the engine first and only then stores opMode and sets isInit. If
	 * engineInit throws, the previous mode and init state are left as they were. The forms without
	 * a SecureRandom create a fresh one on each call.
	 */
	public final void init(int opmode, Key key)
			throws InvalidKeyException
	{
		SecureRandom secureRandom = new SecureRandom();
		cipherSpi.engineInit(opmode, key, secureRandom);
		this.opMode = opmode;
		isInit = true;
	}

	public final void init(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException
	{
		cipherSpi.engineInit(opmode, key, random);
		this.opMode = opmode;
		isInit = true;
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		SecureRandom sr = new SecureRandom();
		cipherSpi.engineInit(opmode, key, params, sr);
		this.opMode = opmode;
		isInit = true;
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipherSpi.engineInit(opmode, key, params, random);
		this.opMode = opmode;
		isInit = true;
	}

	public final void init(int opmode, Key key, AlgorithmParameters params)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		SecureRandom sr = new SecureRandom();
		cipherSpi.engineInit(opmode, key, params, sr);
		this.opMode = opmode;
		isInit = true;
	}

	public final void init(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipherSpi.engineInit(opmode, key, params, random);
		this.opMode = opmode;
		isInit = true;
	}

	/**
	 * Unwrapping is allowed only in UNWRAP_MODE (4), for the key types PUBLIC_KEY (1), PRIVATE_KEY
	 * (2) or SECRET_KEY (3). Any other type, such as 0, throws InvalidParameterException before
	 * the engine is called. A NullCipher instance skips the init check but still needs opMode 4.
	 */
	public final Key unwrap(byte wrappedKey[], String wrappedKeyAlgorithm,
			int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException,
			IllegalStateException
	{
		if (!isInit && !(this instanceof NullCipher))
		{
			throw new IllegalStateException(messages[5]);
		} else
		{
			if (opMode == 4)
			{
				if (wrappedKeyType == 3 || wrappedKeyType == 2
						|| wrappedKeyType == 1)
				{
					return cipherSpi.engineUnwrap(wrappedKey,
							wrappedKeyAlgorithm, wrappedKeyType);
				} else
				{
					throw new InvalidParameterException(messages[13]);
				}
			} else
			{
				throw new IllegalStateException(messages[14]);
			}
		}
	}

	public final byte[] update(byte input[])
			throws IllegalStateException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		else
			return cipherSpi.engineUpdate(input, 0, input.length);
	}

	public final byte[] update(byte input[], int inputOffset, int inputLength)
			throws IllegalStateException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		if (inputOffset < 0)
			throw new IllegalArgumentException(messages[0]);
		if (inputOffset + inputLength > input.length)
			throw new IllegalArgumentException(messages[1]);
		else
			return cipherSpi.engineUpdate(input, inputOffset, inputLength);
	}

	/**
	 * Output goes into the array from index 0, and the engine's count of bytes stored is returned.
	 */
	public final int update(byte input[], int inputOffset, int inputLength,
			byte output[])
			throws IllegalArgumentException, javax.crypto.ShortBufferException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		if (inputOffset < 0)
			throw new IllegalArgumentException(messages[0]);
		if (inputOffset + inputLength > input.length)
			throw new IllegalArgumentException(messages[1]);
		else
			return cipherSpi.engineUpdate(input, inputOffset, inputLength,
					output, 0);
	}

	/**
	 * The checks match the five-argument doFinal. Output capacity is again left to the engine,
	 * which can signal ShortBufferException.
	 */
	public final int update(byte input[], int inputOffset, int inputLength,
			byte output[], int outputOffset)
			throws IllegalArgumentException, javax.crypto.ShortBufferException
	{
		if (!isInit)
			throw new IllegalStateException(messages[3]);
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		if (inputOffset < 0)
			throw new IllegalArgumentException(messages[0]);
		if (inputOffset + inputLength > input.length)
			throw new IllegalArgumentException(messages[1]);
		if (outputOffset < 0)
		{
			throw new IllegalArgumentException(messages[12]);
		} else
		{
			getOutputSize(inputLength);
			return cipherSpi.engineUpdate(input, inputOffset, inputLength,
					output, outputOffset);
		}
	}

	/**
	 * Wrapping works only when the recorded mode is WRAP_MODE (3). A cipher initialized for
	 * encryption, decryption or unwrapping throws IllegalStateException.
	 */
	public final byte[] wrap(Key key)
			throws InvalidKeyException, IllegalBlockSizeException,
			NoSuchAlgorithmException, IllegalStateException
	{
		if (!isInit && !(this instanceof NullCipher))
		{
			throw new IllegalStateException(messages[5]);
		} else
		{
			if (opMode == 3)
			{
				return cipherSpi.engineWrap(key);
			} else
			{
				throw new IllegalStateException(messages[4]);
			}
		}
	}

	// XOR-decodes an obfuscated message string
	private static String decode(String s)
	{
		// XOR is its own inverse, so the same position-keyed mask both produces and restores a
		// text. The key cycles by position mod 5, and the result is interned so equal texts share
		// one String.
		char chars[] = s.toCharArray();
		int pos = 0;
		while (pos < chars.length)
		{
			char key;
			switch (pos % 5)
			{
			case 0:
				key = 'C';
				break;

			case 1:
				key = '\\';
				break;

			case 2:
				key = 'c';
				break;

			case 3:
				key = '\027';
				break;

			default:
				key = '2';
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return (new String(chars)).intern();
	}

	/**
	 * Mode values are what init stores in opMode; wrap tests for 3 and unwrap for 4.
	 */
	public static final int ENCRYPT_MODE = 1;

	public static final int DECRYPT_MODE = 2;
	public static final int WRAP_MODE = 3;
	public static final int UNWRAP_MODE = 4;
	/**
	 * Key-type values accepted by the wrappedKeyType check in unwrap.
	 */
	public static final int PRIVATE_KEY = 2;
	public static final int PUBLIC_KEY = 1;
	public static final int SECRET_KEY = 3;
	/**
	 * init writes opMode and isInit, while the data, wrap and unwrap methods read them; provider
	 * and transformation are fixed by the constructor.
	 */
	public Provider provider;
	public CipherSpi cipherSpi;
	public String transformation;
	public int opMode;
	public boolean isInit;
	/**
	 * Fifteen exception texts, indices 0 to 14, each passed once through decode when the class
	 * loads. Every error path above picks its text by a fixed index.
	 */
	private static final String messages[];
	static
	{
		messages = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}
}
