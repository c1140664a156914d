/*
 * Adapts javax.crypto.MacSpi so that each engine call first runs SelfTest.checkKSXRunnable and
 * then forwards its arguments to the matching abstract underscore-prefixed method. Concrete
 * engines implement only those hooks; if the check throws, the hook is not reached. Mac calls
 * these engine methods.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public abstract class MacSpi extends javax.crypto.MacSpi implements Cloneable {
	protected abstract byte[] _engineDoFinal();

	protected abstract int _engineGetMacLength();

	protected abstract void _engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException;

	protected abstract void _engineReset();

	protected abstract void _engineUpdate(byte input);

	protected abstract void _engineUpdate(byte[] input, int offset, int len);

	/**
	 * Returns the shallow copy made by the superclass clone, which Mac.clone uses to give each
	 * copy its own engine object.
	 */
	public Object clone() throws CloneNotSupportedException {
		if (!(this instanceof Cloneable))
			throw new CloneNotSupportedException();

		return super.clone();
	}

	protected byte[] engineDoFinal() {
		SelfTest.checkKSXRunnable();

		return _engineDoFinal();
	}

	protected int engineGetMacLength() {
		SelfTest.checkKSXRunnable();

		return _engineGetMacLength();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_engineInit(key, params);
	}

	protected void engineReset() {
		SelfTest.checkKSXRunnable();

		_engineReset();
	}

	protected void engineUpdate(byte input) {
		SelfTest.checkKSXRunnable();

		_engineUpdate(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len) {
		SelfTest.checkKSXRunnable();

		_engineUpdate(input, offset, len);
	}
}
