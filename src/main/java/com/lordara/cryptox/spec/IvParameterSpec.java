/*
 * Subclass of javax.crypto.spec.IvParameterSpec; the offset form uses len bytes from offset.
 */
package com.lordara.cryptox.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {
	public IvParameterSpec(byte[] iv) {
		super(iv);
	}

	public IvParameterSpec(byte[] iv, int offset, int len) {
		super(iv, offset, len);
	}
}
