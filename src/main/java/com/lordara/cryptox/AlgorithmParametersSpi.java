/*
 * Wraps the standard parameters engine so that each of its seven entry points first calls
 * SelfTest.checkKSXRunnable and only then forwards its arguments unchanged to the matching
 * underscore-prefixed abstract method. Subclasses put the real encoding, decoding and spec
 * conversion in those abstract methods and never override the public engine calls. Because the
 * check comes first in every wrapper, a check that throws stops the call before any subclass code
 * runs.
 */
package com.lordara.cryptox;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public abstract class AlgorithmParametersSpi extends java.security.AlgorithmParametersSpi
{
	@Override
	protected byte[] engineGetEncoded()
			throws IOException
	{
		SelfTest.checkKSXRunnable();
		return _engineGetEncoded();
	}

	@Override
	protected byte[] engineGetEncoded(String format)
			throws IOException
	{
		SelfTest.checkKSXRunnable();
		return _engineGetEncoded(format);
	}

	@Override
	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass)
			throws InvalidParameterSpecException
	{
		SelfTest.checkKSXRunnable();
		return _engineGetParameterSpec(specClass);
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException
	{
		SelfTest.checkKSXRunnable();
		_engineInit(paramSpec);
	}

	@Override
	protected void engineInit(byte[] params)
			throws IOException
	{
		SelfTest.checkKSXRunnable();
		_engineInit(params);
	}

	@Override
	protected void engineInit(byte[] params, String format)
			throws IOException
	{
		SelfTest.checkKSXRunnable();
		_engineInit(params, format);
	}

	@Override
	protected String engineToString()
	{
		SelfTest.checkKSXRunnable();
		return _engineToString();
	}

	/**
	 * Implementations are reached only through the wrappers above, after the check has returned,
	 * and receive exactly the arguments the engine caller passed.
	 */
	protected abstract byte[] _engineGetEncoded()
			throws IOException;

	protected abstract byte[] _engineGetEncoded(String format)
			throws IOException;

	protected abstract AlgorithmParameterSpec _engineGetParameterSpec(Class specClass)
			throws InvalidParameterSpecException;

	protected abstract void _engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException;

	protected abstract void _engineInit(byte params[])
			throws IOException;

	protected abstract void _engineInit(byte params[], String format)
			throws IOException;

	protected abstract String _engineToString();
}
