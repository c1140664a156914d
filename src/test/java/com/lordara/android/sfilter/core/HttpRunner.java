/*
 * Robolectric runner whose sandbox class loader does not acquire org.apache.http, so the tests
 * load the real library classes for that package.
 */
package com.lordara.android.sfilter.core;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that takes org.apache.http from httpclient/httpcore, not from android-all's partial copies
 * (build-recipe.md, pitfall 5).
 */
public class HttpRunner extends RobolectricTestRunner {
	public HttpRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		// Starts from the default sandbox configuration and only adds the exclusion, so the rest
		// of the instrumentation stays as it is.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
