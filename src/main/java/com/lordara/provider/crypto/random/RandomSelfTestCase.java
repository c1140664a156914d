/*
 * Runs a known-answer self-test of the FIPS186_2Appendix3 generator. It loads a fixed XKEY from
 * hex, checks that the generator's previous block equals the expected hex value, then draws a new
 * 20-byte block and requires that it differ from the previous one. Either failure throws
 * KSXRuntimeException with a message from testStrings.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;
import com.lordara.pki.util.Hex;

import java.util.Arrays;

public class RandomSelfTestCase implements SelfTestCase {

	/* (non-Javadoc)
	 * @see com.lordara.cryptox.SelfTestCase#selfTest()
	 */
	@Override
	public void selfTest() {
		checkPreviousBlock();
	}
	
	void checkPreviousBlock() {
		
		
		FIPS186_2Appendix3 prng = new FIPS186_2Appendix3();
		
		byte[] xKey = Hex.parseHexaString(RandomSelfTestCase.testStrings[1]);
		byte[] expectedOut = Hex.parseHexaString(RandomSelfTestCase.testStrings[2]);
		
		prng.setXKey(xKey);
		// setXKey must come first, because the block checked here depends on that seed.
		byte[] computedOut = prng.getPreviousBlock();
		
		if(!Arrays.equals(expectedOut, computedOut)) {
			throw new KSXRuntimeException(RandomSelfTestCase.testStrings[0]);
		}
		
		// Arrays.equals also returns false when the lengths differ, so this check passes unless
		// the new output has the same length and bytes as the previous block.
		byte[] outBlock = new byte[20];
		prng.nextBytes(outBlock);
		
		// Rejects a generator that repeats its previous block on the next draw.
		if(Arrays.equals(computedOut, outBlock)) {
			throw new KSXRuntimeException(RandomSelfTestCase.testStrings[3]);
		}
	}
	private final static String[] testStrings;

	static {
		// Fills the four testStrings slots in order 0, 1, 2, 3, transforming characters by XOR
		// with a mask picked by position mod 5 before interning each string.
		String[] as = new String[4];
		String s = "";
		String[] as1 = as;
		int state = -1;
		int slot = 0;
		outer: while (true) {
			char[] chars = s.toCharArray();
			int length = chars.length;
			int index;
			int done;
			if (length == 1) {
				index = 0;
				done = 0;
			} else {
				index = 0;
				done = 1;
			}
			while (true) {
				if (done == 0) {
					char[] source = chars;
					int pos = index;
					while (true) {
						char c = chars[pos];
						int mask;
						switch (index % 5) {
						case 0:
							mask = 19;
							break;
						case 1:
							mask = 41;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 48;
							break;
						default:
							mask = 95;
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
					done = 1;
					continue;
				}
				if (length <= index) {
					String s1 = new String(chars).intern();
					switch (state) {
					case 0:
						as[slot] = s1;
						s = "";
						slot = 2;
						as = as1;
						state = 1;
						continue outer;
					case 1:
						as[slot] = s1;
						s = "";
						slot = 3;
						as = as1;
						state = 2;
						continue outer;
					case 2:
						as[slot] = s1;
						testStrings = as1;
						break outer;
					default:
						as[slot] = s1;
						s = "";
						slot = 1;
						as = as1;
						state = 0;
						continue outer;
					}
				}
				done = 0;
			}
		}
	}


}
