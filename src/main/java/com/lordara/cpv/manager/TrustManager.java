/*
 * Wraps a trust-store engine chosen by name and passes issuer lookups and trusted-certificate
 * requests to it. getInstance maps null or "Default" to DefaultTrustManager and "LDAP" to
 * LdapTrustManager, and any other name throws NoSuchAlgorithmException. The engine may reject its
 * parameters with InvalidAlgorithmParameterException.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.LdapTrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

public class TrustManager {

    private TrustManagerSpi managerSpi=null;

    public TrustManager(TrustManagerSpi managerSpi){
	this.managerSpi=managerSpi;
    }

    public static TrustManager getInstance(String algorithm, TrustManagerParameters params)
    throws NoSuchAlgorithmException,
                InvalidAlgorithmParameterException{
	TrustManager mgr=null;
	if(algorithm==null ||algorithm.equals("Default")){
	    mgr=new TrustManager(new DefaultTrustManager(params));
	}
	else if(algorithm==null ||algorithm.equals("LDAP")){
	    mgr=new TrustManager(new LdapTrustManager(params));
	}
	else throw new NoSuchAlgorithmException("TrustManager : Algorithm "+algorithm+ " does not exist.");
	return mgr;
    }

    public List getTurstedCertificate(){
	return managerSpi.engineGetTurstedCertificate();
    }

    public X509Certificate findIssuerCert(X509Certificate cert){
	return managerSpi.engineFindIssuerCert(cert);
    }


    /**
     * Finds the certificate that issued a CRL. For DefaultTrustManager this is null when nothing
     * matches, whereas the certificate overload falls back to the certificate itself.
     */
    public X509Certificate findIssuerCert(X509CRL crl){
	return managerSpi.engineFindIssuerCert(crl);
    }

}
