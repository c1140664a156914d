/*
 * Drives the two registration paths of LordaraProvider and checks the static mode flag and
 * Security.getProvider after each: addAsProvider leaves a KSX-mode provider whose engines refuse
 * to work, and changeMode swaps in a different instance whose SHA-1 matches the SUN provider. It
 * also checks that the PKIX provider hands out its two MAC classes, and that checkKSXRandom
 * refuses a foreign SecureRandom and null. The teardown clears the static state after each test.
 */
package com.lordara.provider.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTest;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.pkix.LordaraPKIXProvider;
import com.lordara.provider.pkix.mac.PasswordBasedMac;
import com.lordara.provider.pkix.mac.PasswordBasedMacETRI;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import org.junit.After;
import org.junit.Test;

public class LordaraProviderTest {
	@After
	public void removeProvider() {
		// mode and the provider registration are static, so they are reset after each test;
		// otherwise a test that runs later would start in KSX mode or with the provider already
		// installed.
		LordaraProvider.mode = false;
		Security.removeProvider(LordaraProvider.NAME);
	}

	// The app's start-up (SHTTPClientProxy.initSystem): addAsProvider() runs the power-up self test in
	// KSX mode, then changeMode() installs the full provider and leaves KSX mode.
	@Test
	public void addAsProviderThenChangeMode() throws Exception {
		LordaraProvider.addAsProvider();
		Provider ksx = Security.getProvider(LordaraProvider.NAME);
		assertTrue(ksx instanceof LordaraProvider);
		assertTrue(LordaraProvider.mode);
		// The self-test cases' known answers are hidden strings, so the power-up test fails...
		assertFalse(SelfTest.isKSXRunnable());
		// ...and in KSX mode every engine then refuses to work.
		try {
			new SHA1().digest("abc".getBytes());
			fail();
		} catch (KSXRuntimeException e) {
			// The engine wraps the failed self test: the exception thrown carries another
			// KSXRuntimeException as its cause.
			assertTrue(e.getCause() instanceof KSXRuntimeException);
		}

		LordaraProvider.changeMode();
		assertFalse(LordaraProvider.mode);
		Provider full = Security.getProvider(LordaraProvider.NAME);
		assertTrue(full instanceof LordaraProvider);
		// changeMode registers a new provider object under the same name instead of changing the
		// one addAsProvider installed.
		assertFalse(full == ksx);
		// The SUN provider's SHA-1 of "abc" is the reference the engine must now match.
		byte[] expected = MessageDigest.getInstance("SHA-1", "SUN").digest("abc".getBytes());
		assertArrayEquals(expected, new SHA1().digest("abc".getBytes()));
	}

	@Test
	public void pkixProviderServesItsMacs() throws Exception {
		LordaraPKIXProvider.addAsProvider();
		try {
			Provider pkix = Security.getProvider("LordaraPKIX");
			// Each service must create an instance of its own MAC class when asked with no
			// constructor parameter.
			assertTrue(pkix.getService("Mac", "PasswordBasedMac").newInstance(null) instanceof PasswordBasedMac);
			assertTrue(pkix.getService("Mac", "PasswordBasedMacETRI").newInstance(null) instanceof PasswordBasedMacETRI);
		} finally {
			Security.removeProvider("LordaraPKIX");
		}
	}

	@Test
	public void checkKSXRandomAcceptsOnlyTheProvidersOwnRandom() throws Exception {
		try {
			// A SecureRandom from the SUN provider and a null one must both be refused with
			// KSXRuntimeException.
			LordaraProvider.checkKSXRandom(java.security.SecureRandom.getInstance("SHA1PRNG", "SUN"));
			fail();
		} catch (KSXRuntimeException expected) {
		}
		try {
			LordaraProvider.checkKSXRandom(null);
			fail();
		} catch (KSXRuntimeException expected) {
		}
	}
}
