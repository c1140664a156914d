/*
 * Single-entry CertificateList whose getList() wraps CertCache.cacheEntry as read at call time.
 * After a later clearCache(), it yields a one-element array holding null.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.android.sfilter.plugin.pki.CertificateList;

final class CertCache$1 extends CertificateList {

	public CertificateEntry[] getList() {
		return (new CertificateEntry[] { CertCache.cacheEntry });
	}

	CertCache$1() {
	}
}
