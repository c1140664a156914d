/*
 * Base class for certificate status engines: subclasses implement engineIsValid, which
 * CertStatusManager.isValid calls, and the parameter constructor keeps nothing itself.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.security.cert.X509Certificate;

public abstract class CertStatusManagerSpi {


    public CertStatusManagerSpi(){}

    public CertStatusManagerSpi(CertStatusManagerParameters params){

    }

    protected abstract boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException;

}
