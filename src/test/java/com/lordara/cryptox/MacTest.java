/*
 * Checks that cloning an initialised com.lordara.cryptox.Mac that has taken input yields an
 * independent copy of its running state. It uses a toy engine whose MAC is the byte sum.
 */
package com.lordara.cryptox;

import static org.junit.Assert.assertArrayEquals;

import com.lordara.cryptox.spec.SecretKeySpec;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class MacTest {
	@BeforeClass
	public static void providerAsTheAppInstallsIt() {
		// Each of these test classes installs the provider the same way before any test runs.
		com.lordara.provider.crypto.LordaraProvider.addAsProvider();
		com.lordara.provider.crypto.LordaraProvider.changeMode();
	}

	/** A clone of an initialized Mac goes on from the state it was cloned in. */
	@Test
	public void cloneOfInitializedMacGoesOn() throws Exception {
		// The output is the low byte of the running sum, and _engineInit ignores the key, so only
		// the bytes fed in decide the result.
		Mac mac = new Mac(new MacSpi() { // the byte sum as a one-byte MAC
			int sum;
			protected byte[] _engineDoFinal() { return new byte[] { (byte) sum }; }
			protected int _engineGetMacLength() { return 1; }
			protected void _engineInit(Key key, AlgorithmParameterSpec params) { sum = 0; }
			protected void _engineReset() { sum = 0; }
			protected void _engineUpdate(byte input) { sum += input; }
			protected void _engineUpdate(byte[] input, int offset, int len) {
				for (int i = 0; i < len; i++)
					sum += input[offset + i];
			}
		}, null, "sum");
		mac.init(new SecretKeySpec(new byte[1], "sum"));
		mac.update(new byte[] { 1, 2 });
		// At this point sum is 1 + 2 = 3.
		Mac copy = (Mac) mac.clone();
		copy.update(new byte[] { 3 });
		// The copy adds 3 to the cloned 3, giving 6, while the original must still finish at 3. A
		// clone sharing the engine's state would make the original report 6 as well.
		assertArrayEquals(new byte[] { 6 }, copy.doFinal());
		assertArrayEquals(new byte[] { 3 }, mac.doFinal());
	}
}
