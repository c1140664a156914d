package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.Iterator;
import java.util.List;

/**
 * Parameters of the "Default" trust manager: the trusted certificates (X509Certificate) held in
 * memory.
 */
public class DefaultTrustManagerParameters implements TrustManagerParameters {

    private List trustCertList;

    /**
     * Keeps the given list without copying it; elements() iterates that same list and throws if it
     * is null.
     */
    public DefaultTrustManagerParameters(List trustCertList) {
	this.trustCertList = trustCertList;
    }

    public List getTrustCertList() {
	return trustCertList;
    }

    public Iterator elements() {
	return trustCertList.iterator();
    }
}
