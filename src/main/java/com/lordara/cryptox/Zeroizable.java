/*
 * Objects that offer zeroize(), one operation with no arguments or result.
 */
package com.lordara.cryptox;

public interface Zeroizable {
	void zeroize();
}
