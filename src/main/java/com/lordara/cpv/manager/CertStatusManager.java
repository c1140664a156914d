/*
 * Wraps a status-checking engine chosen by name and passes each certificate check to it.
 * getInstance maps null or "CRL" to CRLCertStatusManager and "EnhancedCRL" to
 * EnhancedCRLCertStatusManager, each built from the given parameters. Those constructors throw
 * InvalidAlgorithmParameterException when the parameters are of the wrong type.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.CRLCertStatusManager;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

public class CertStatusManager {

    private CertStatusManagerSpi checkerSpi=null;

    public CertStatusManager(CertStatusManagerSpi checkerSpi){
	this.checkerSpi=checkerSpi;
    }

    public static CertStatusManager getInstance(String algorithm, CertStatusManagerParameters params)
    throws NoSuchAlgorithmException,
                InvalidAlgorithmParameterException{
	CertStatusManager mgr=null;
	// A null name selects the plain CRL engine. "OCSP" throws UnsupportedOperationException, and
	// any other name throws NoSuchAlgorithmException.
	if(algorithm==null ||algorithm.equals("CRL")){
	    mgr=new CertStatusManager(new CRLCertStatusManager(params));
	}
	else if(algorithm.equals("EnhancedCRL")){
	    mgr=new CertStatusManager(new EnhancedCRLCertStatusManager(params));
	}
	else if(algorithm.equals("OCSP")){
	    throw new UnsupportedOperationException("CertStatusChecker by OCSP not implemented yet.");
	}
	else throw new NoSuchAlgorithmException("TrustManager : Algorithm "+algorithm+ " does not exist.");
	return mgr;
    }

    public boolean isValid(X509Certificate cert)
        throws UndeterminedCertStatusException{
        // The result and any UndeterminedCertStatusException come straight from the engine fixed
        // at construction.
        return checkerSpi.engineIsValid(cert);
    }
}
