/*
 * Decides whether a certificate passes a CRL check by using CRLChecker with the options in
 * CRLCertStatusManagerParameters. engineIsValid first parses the basic constraints and CRL
 * distribution points extensions. If either is absent or unparsable, it throws
 * UndeterminedCertStatusException unless old-version certificates are ignored. Version 1 or 2
 * certificates, and CA certificates when configured, then pass without a CRL lookup. Every other
 * certificate goes to CRLChecker, which can also be fed user-supplied CRLs.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class CRLCertStatusManager extends CertStatusManagerSpi{

    private CRLCertStatusManagerParameters params;

    public CRLCertStatusManager(CertStatusManagerParameters params)
        throws InvalidAlgorithmParameterException{
	super(params);
	if( !(params instanceof CRLCertStatusManagerParameters)) {
	    throw new InvalidAlgorithmParameterException("Parameters must be CRLCertStatusCheckerParameters.");
	}
	this.params=(CRLCertStatusManagerParameters)params;
    }

    protected boolean engineIsValid(X509Certificate cert)
        throws UndeterminedCertStatusException{

	byte[] ext_bc=cert.getExtensionValue("2.5.29.19");
	BasicConstraints bc=null;
	if(ext_bc!=null){
	    try{
		bc=new BasicConstraints(ext_bc);
	    }catch(ASN1Exception e){
		// A parse failure is only logged, so bc stays null and the certificate is treated below as
		// if the extension were missing.
		Debug.handleException(e);
	    }
	}

	if(bc==null && !params.isIgnoreOldVersionCert()){
	    throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
	}

	byte[] ext_cdp=cert.getExtensionValue("2.5.29.31");
	CRLDistPoints cdp=null;
	if(ext_cdp!=null){
	    try{
		cdp=new CRLDistPoints(ext_cdp);
	    }catch(ASN1Exception e){
		Debug.handleException(e);
	    }
	}

	if(cdp==null && !params.isIgnoreOldVersionCert()){
	    throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
	}


	int version=cert.getVersion();

	/**
	 * if the version of cert is 1/2, skip it.
	 **/
	boolean certStatus=false;

	// getVersion counts from 1, so 1 and 2 are the pre-v3 formats. This shortcut is skipped when
	// user-defined CRLs are enabled, so such certificates are still checked against them.
	if(params.isIgnoreOldVersionCert() && (version==1 || version==2) && !params.isUseUserDefinedCRL()){
	    certStatus=true;
	}
	/**
	 * if ignore CA-cert
	 **/
	else if(bc!=null && params.isIgnoreCACert() && bc.isCA()){
	    certStatus=true;
	}
	else{
	    CRLChecker inspector=new CRLChecker(cert, params.getCrlIssuerManager(), params.isVerifyCRL(), params.isUseDeltaCRL());
	    if(params.isUseUserDefinedCRL()){
		inspector.setUserCRLs(params.getUserDefinedCompleteCRLs());
		inspector.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
	    }

	    try{
		int status=inspector.getCertStatus();
		// Only -1 returns true. 255 throws, and any other status leaves certStatus false.
		if(status==-1){
		    certStatus = true;
		}
		else if(status==-1 || status==255)
                    throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
	    }catch(CRLException e){
		Debug.handleException(e);
		// A CRL failure is reported as an undetermined status, never as a false result.
		throw new UndeterminedCertStatusException(e);
	    }
	}
	return certStatus;
    }
}
