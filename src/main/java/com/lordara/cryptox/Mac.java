/*
 * Wraps a MacSpi found through the installed security providers and guards calls with a state
 * flag. getInstance reads a class name from a provider's properties, creates the engine by
 * reflection and binds it to that provider and algorithm name. init must succeed before update or
 * doFinal, which throw IllegalStateException until it does. Error texts come from the shared
 * messages table, filled once when the class loads.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class Mac {
	private MacSpi spi;
	private Provider provider;
	private String algorithm;

	/**
	 * Set only by a successful init; no method here clears it, so reset and doFinal leave the
	 * object ready for further updates.
	 */
	private boolean initialized;

	protected Mac(MacSpi spi, Provider provider, String algorithm) {
		this.spi = spi;
		this.provider = provider;
		this.algorithm = algorithm;
		this.initialized = false;
	}

	public static final Mac getInstance(String algorithm)
			throws NoSuchAlgorithmException {
		// Providers are tried in the order Security.getProviders returns them, and the first one
		// whose entry yields a MacSpi wins.
		Provider[] providers = Security.getProviders();

		for (int i = 0; i < providers.length; i++) {
			// Any exception from the property lookup, class loading, instantiation or cast is
			// swallowed, so a provider without a working entry is skipped instead of ending the
			// search.
			try {
				String className = providers[i].getProperty(messages[7]
						+ algorithm);
				MacSpi spiObj = (MacSpi) (Class.forName(className))
						.newInstance();
				return new Mac(spiObj, providers[i], algorithm);
			} catch (Exception e) {
			}
		}

		// Reached when no provider produced an engine, including when none are installed.
		throw new NoSuchAlgorithmException(messages[5]);
	}

	public static final Mac getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		// Only the named provider is consulted; a failure inside it is reported as a missing
		// algorithm, not a missing provider.
		Provider p = Security.getProvider(provider);
		if (p == null)
			throw new NoSuchProviderException(messages[6]);
		try {
			String className = p.getProperty(messages[7] + algorithm);
			MacSpi spiObj = (MacSpi) (Class.forName(className)).newInstance();
			return new Mac(spiObj, p, algorithm);
		} catch (Exception e) {
		}

		throw new NoSuchAlgorithmException(messages[5]);
	}

	public final Object clone() throws CloneNotSupportedException {
		if (!(this.spi instanceof Cloneable))
			throw new CloneNotSupportedException();

		// The copy gets its own cloned engine but shares the provider and algorithm, and it keeps
		// the initialized flag so it accepts update and doFinal just as the original does.
		MacSpi obj = (MacSpi) spi.clone();
		Mac copy = new Mac(obj, this.provider, this.algorithm);
		copy.initialized = this.initialized;
		return copy;
	}

	public final void doFinal(byte[] output, int outOffset)
			throws IllegalStateException, ShortBufferException {
		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		if (outOffset < 0)
			throw new IllegalArgumentException(messages[4]);

		if (output == null)
			throw new IllegalArgumentException(messages[9]);

		// The MAC is computed before the space check; for a 20-byte MAC at outOffset 8 the output
		// must hold at least 28 bytes.
		byte[] tmp = spi.engineDoFinal();
		if (output.length < (tmp.length + outOffset))
			throw new ShortBufferException(messages[10]);
		System.arraycopy(tmp, 0, output, outOffset, tmp.length);
	}

	public final byte[] doFinal() throws IllegalStateException {
		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		return spi.engineDoFinal();
	}

	public final byte[] doFinal(byte[] input) throws IllegalStateException {
		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		// An empty array is rejected here, although update(byte[]) accepts one; doFinal() finishes
		// without adding data.
		if (input.length <= 0)
			throw new IllegalArgumentException(messages[3]);

		spi.engineUpdate(input, 0, input.length);

		return spi.engineDoFinal();
	}

	public final String getAlgorithm() {
		return this.algorithm;
	}

	public final int getMacLength() {
		return spi.engineGetMacLength();
	}

	public final Provider getProvider() {
		return this.provider;
	}

	public final void init(Key key) throws InvalidKeyException {
		// Null parameters are passed to the engine, and a parameter rejection is reported as
		// InvalidKeyException with its text after the messages[8] prefix; the flag is set only if
		// engineInit returns normally.
		try {
			spi.engineInit(key, null);
			this.initialized = true;
		} catch (InvalidAlgorithmParameterException ie) {
			throw new InvalidKeyException(messages[8] + ie.toString());
		}
	}

	public final void init(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// If engineInit throws, the flag keeps its earlier value, so a Mac that was already
		// initialized stays usable.
		spi.engineInit(key, params);
		this.initialized = true;
	}

	public final void reset() {
		// Neither checks nor clears the initialized flag.
		spi.engineReset();
	}

	public final void update(byte input) throws IllegalStateException {
		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		spi.engineUpdate(input);
	}

	public final void update(byte[] input) throws IllegalStateException {
		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		if (input == null)
			throw new IllegalArgumentException(messages[2]);

		spi.engineUpdate(input, 0, input.length);
	}

	public final void update(byte[] input, int offset, int length)
			throws IllegalStateException {

		if (!this.initialized)
			throw new IllegalStateException(messages[1]);

		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		// The range check runs before the sign checks: for a 10-byte input, offset 4 with length 6
		// passes and length 7 fails, while offset -1 with length 3 passes here and is caught by
		// the offset check below.
		if ((offset + length) > input.length)
			throw new IllegalArgumentException(messages[3]);
		if (length < 0)
			throw new IllegalArgumentException(messages[0]);
		if (offset < 0)
			throw new IllegalArgumentException(messages[4]);

		spi.engineUpdate(input, offset, length);
	}

	/**
	 * Eleven texts indexed by use: 0 negative length, 1 not initialized, 2 null input, 3 bad range
	 * or empty input, 4 negative offset, 5 unknown algorithm, 6 unknown provider, 7 property-name
	 * prefix, 8 init failure prefix, 9 null output, 10 short output buffer.
	 */
	private static final String[] messages = { decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("") };

	// Strings are stored masked with a repeating five-value XOR key.
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			// The key cycles with period five by index; for example, index 7 uses 7 % 5 = 2, so
			// key 2.
			switch (i % 5) {
			case 0:
				key = 60;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 29;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		// XOR with the same key restores the input, and interning lets equal texts share one
		// instance.
		return new String(cs).intern();
	}
}
