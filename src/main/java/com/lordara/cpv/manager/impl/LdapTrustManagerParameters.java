package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.Iterator;
import java.util.List;

/**
 * Parameters of the "LDAP" trust manager: the URLs (String, e.g. "ldap://host:389") of the
 * directories that hold the CA certificates, searched in order.
 */
public class LdapTrustManagerParameters implements TrustManagerParameters {

    private List trustCertList;

    /**
     * Holds server URLs although the field and getter keep the trustCertList name; the list is
     * kept without copying.
     */
    public LdapTrustManagerParameters(List serverUrlList) {
	this.trustCertList = serverUrlList;
    }

    public List getTrustCertList() {
	return trustCertList;
    }

    public Iterator elements() {
	return trustCertList.iterator();
    }
}
