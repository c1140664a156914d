/*
 * Signature base that extends java.security.Signature directly and runs SelfTest.checkKSXRunnable
 * in each engine method before delegating to the abstract _engine method of the same shape. A
 * concrete signer implements the underscore methods. The init, update, sign and verify order is
 * checked by java.security.Signature around these engine calls, not here.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public abstract class Signature extends java.security.Signature {
	protected Signature(String algorithm) {
		super(algorithm);
	}

	protected abstract Object _engineGetParameter(String param)
			throws InvalidParameterException;

	protected abstract void _engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException;

	protected abstract void _engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException;

	protected abstract void _engineSetParameter(String param, Object value)
			throws InvalidParameterException;

	protected abstract byte[] _engineSign() throws SignatureException;

	protected abstract void _engineUpdate(byte b) throws SignatureException;

	protected abstract void _engineUpdate(byte[] b, int off, int len)
			throws SignatureException;

	protected abstract boolean _engineVerify(byte[] sigBytes)
			throws SignatureException;

	/**
	 * Not abstract: unless overridden it uses the inherited SignatureSpi default, which throws
	 * UnsupportedOperationException for any parameter spec.
	 */
	protected void _engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		super.engineSetParameter(params);
	}

	/**
	 * Unless overridden it uses the inherited buffer-writing form, which throws SignatureException
	 * when len leaves too little room for the signature.
	 */
	protected int _engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		return super.engineSign(outbuf, offset, len);
	}

	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		SelfTest.checkKSXRunnable();

		return _engineGetParameter(param);
	}

	/**
	 * Both init methods are gated, so no key is accepted once the self test has failed in KSX
	 * mode.
	 */
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		SelfTest.checkKSXRunnable();

		_engineInitSign(privateKey);
	}

	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		SelfTest.checkKSXRunnable();

		_engineInitVerify(publicKey);
	}

	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		SelfTest.checkKSXRunnable();

		_engineSetParameter(param, value);
	}

	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_engineSetParameter(params);
	}

	protected byte[] engineSign() throws SignatureException {
		SelfTest.checkKSXRunnable();

		return _engineSign();
	}

	protected int engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		SelfTest.checkKSXRunnable();

		return _engineSign(outbuf, offset, len);
	}

	protected void engineUpdate(byte b) throws SignatureException {
		SelfTest.checkKSXRunnable();

		_engineUpdate(b);
	}

	protected void engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		SelfTest.checkKSXRunnable();

		_engineUpdate(b, off, len);
	}

	/**
	 * The gate throws before sigBytes is read, so in KSX mode after a failed self test
	 * verification throws rather than returning false.
	 */
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		SelfTest.checkKSXRunnable();

		return _engineVerify(sigBytes);
	}
}
