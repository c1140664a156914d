package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

/**
 * Service provider interface of a certification path builder: turns builder parameters into the
 * CertPathContext that CertPathValidator works on.
 */
public abstract class CertPathBuilderSpi {

	/**
	 * The parameters interface is only a marker. An implementation rejects a type or content it
	 * cannot use with InvalidAlgorithmParameterException.
	 */
	protected abstract CertPathContext engineBuild(CertPathBuilderParameters params)
			throws InvalidAlgorithmParameterException;
}
