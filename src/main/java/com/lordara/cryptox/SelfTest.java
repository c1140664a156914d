package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.kcdsa.KCDSASelfTestCase;
import com.lordara.provider.crypto.random.RandomSelfTestCase;
import com.lordara.provider.crypto.rsa.RSASignSelfTestCase;

/**
 * The power-up self test of the provider. <code>powerUp()</code> runs the
 * known-answer and consistency test cases; while the provider runs in KSX
 * mode, the engines refuse to work once the self test has failed.
 */
public final class SelfTest {
	private static final int NOT_TESTED = 0;
	private static final int PASSED = 1;
	private static final int FAILED = 2;

	private static int state = NOT_TESTED;
	private static Throwable failure;

	private SelfTest() {
	}

	/**
	 * Runs the cases in order and stops at the first throw. Any Throwable, errors included, leaves
	 * the state FAILED with that cause; a later successful run resets it to PASSED.
	 */
	public static synchronized void powerUp() {
		try {
			new RandomSelfTestCase().selfTest();
			new RSASignSelfTestCase().selfTest();
			new KCDSASelfTestCase().selfTest();
			state = PASSED;
			failure = null;
		} catch (Throwable t) {
			state = FAILED;
			failure = t;
		}
	}

	/**
	 * Also false before powerUp() has run, while checkKSXRunnable() blocks only the FAILED state.
	 */
	public static boolean isKSXRunnable() {
		return state == PASSED;
	}

	public static void checkKSXRunnable() {
		if (state == FAILED && LordaraProvider.mode)
			throw new KSXRuntimeException("self test failed", failure);
	}
}
