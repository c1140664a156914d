/*
 * Holds the switches and CRL sets as plain fields behind getters and setters, with no checks or
 * links between them. Each setter stores the passed value itself, null included, and it stays
 * until set again.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.pki.x509.CRLs;

/**
 * Parameters of the "CRL" certificate status manager. Unlike the enhanced parameters, the user
 * defined CRLs are one set used for every certificate.
 */
public class CRLCertStatusManagerParameters implements CertStatusManagerParameters{

    /**
     * Null until set; nothing here creates a trust manager by default.
     */
    private TrustManager crlIssuerManager;

    private boolean verifyCRL=false;

    /**
     * Starts false, like useUserDefinedCRL, because Java gives an unset boolean field that value.
     */
    private boolean useDeltaCRL;

    private boolean useUserDefinedCRL;

    private boolean ignoreOldVersionCert=true;

    private boolean ignoreCACert=true;

    /**
     * Each instance gets its own new CRLs objects, so two parameter objects share these sets only
     * if a setter passes them the same one.
     */
    private CRLs userDefinedCompleteCRLs=new CRLs();

    private CRLs userDefinedDeltaCRLs=new CRLs();


    public TrustManager getCrlIssuerManager() {
	return crlIssuerManager;
    }

    public void setCrlIssuerManager(TrustManager crlIssuerManager) {
	this.crlIssuerManager = crlIssuerManager;
    }

    public boolean isIgnoreCACert() {
	return ignoreCACert;
    }

    public void setIgnoreCACert(boolean ignoreCACert) {
	this.ignoreCACert = ignoreCACert;
    }

    public boolean isIgnoreOldVersionCert() {
	return ignoreOldVersionCert;
    }

    public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert) {
	this.ignoreOldVersionCert = ignoreOldVersionCert;
    }

    public boolean isUseDeltaCRL() {
	return useDeltaCRL;
    }

    public void setUseDeltaCRL(boolean useDeltaCRL) {
	this.useDeltaCRL = useDeltaCRL;
    }

    /**
     * Returns the held object itself, so CRLs added to it are seen through this parameter object.
     */
    public CRLs getUserDefinedCompleteCRLs() {
	return userDefinedCompleteCRLs;
    }

    public void setUserDefinedCompleteCRLs(CRLs userDefinedCompleteCRLs) {
	this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
    }

    public CRLs getUserDefinedDeltaCRLs() {
	return userDefinedDeltaCRLs;
    }

    public void setUserDefinedDeltaCRLs(CRLs userDefinedDeltaCRLs) {
	this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
    }

    public boolean isUseUserDefinedCRL() {
	return useUserDefinedCRL;
    }

    public void setUseUserDefinedCRL(boolean useUserDefinedCRL) {
	this.useUserDefinedCRL = useUserDefinedCRL;
    }

    public boolean isVerifyCRL() {
	return verifyCRL;
    }

    public void setVerifyCRL(boolean verifyCRL) {
	this.verifyCRL = verifyCRL;
    }
}
