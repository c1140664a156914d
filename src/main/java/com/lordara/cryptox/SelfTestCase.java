/*
 * One check run by the self test; selfTest reports failure by throwing.
 */
package com.lordara.cryptox;

public interface SelfTestCase {
	void selfTest();
}
