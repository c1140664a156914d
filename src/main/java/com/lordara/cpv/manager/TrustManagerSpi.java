/*
 * Base class for trust-store engines: subclasses supply the trusted-certificate list and the
 * issuer lookups for a certificate and for a CRL, which TrustManager forwards, and the parameter
 * constructor stores nothing.
 */
package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

public abstract class TrustManagerSpi {


    public TrustManagerSpi(){}

    public TrustManagerSpi(TrustManagerParameters params){

    }

    protected abstract List engineGetTurstedCertificate();

    protected abstract X509Certificate engineFindIssuerCert(X509Certificate cert);

    protected abstract X509Certificate engineFindIssuerCert(X509CRL crl);

}
