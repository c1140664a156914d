/*
 * Holds the options read by EnhancedCRLCertStatusManager, plus per-certificate stores of
 * user-supplied complete and delta CRLs. The add methods fill those stores one CRL at a time,
 * creating a CRLs holder the first time a certificate is used. The getters hand back that holder
 * or a fresh empty one. Defaults are verifyCRL false and ignoreOldVersionCert and ignoreCACert
 * true, with the other flags false and the issuer manager, URL and reasons null until set.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.pki.x509.CRLs;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class EnhancedCRLCertStatusManagerParameters implements CertStatusManagerParameters{

    /**
     * Handed to CRLChecker by the engine; null unless set.
     */
    private TrustManager crlIssuerManager;

    private boolean verifyCRL=false;

    private boolean useDeltaCRL;

    private boolean useUserDefinedCRL;

    private boolean lookUpCRLWithNoDP;

    private String defaultDirectoryServerUrl;


    private boolean ignoreOldVersionCert=true;

    private boolean ignoreCACert=true;

    /**
     * Keyed by X509Certificate, whose equals compares encoded forms, so two objects with the same
     * encoding share one CRLs entry.
     */
    private HashMap userDefinedCompleteCRLs=new HashMap();

    private HashMap userDefinedDeltaCRLs=new HashMap();

    private int[]  concernedReason;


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

    public CRLs getUserDefinedCompleteCRLs(X509Certificate cert) {
	// The empty CRLs returned on a miss is not stored, so adding to it registers nothing.
	CRLs ret = (CRLs)userDefinedCompleteCRLs.get(cert);
	if(ret != null)
	  return ret;
	else
	  return new CRLs();
    }

    /**
     * Replaces the whole map, whose values must be CRLs or the getters' cast fails.
     */
    public void setUserDefinedCompleteCRLs(HashMap userDefinedCompleteCRLs) {
	this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
    }

    public void addUserDefinedCompleteCRL(X509Certificate cert,X509CRL crl) {
	CRLs crls=(CRLs)userDefinedCompleteCRLs.get(cert);
	if(crls==null){
	    crls=new CRLs();
	    userDefinedCompleteCRLs.put(cert,crls);
	}
	crls.add(crl);
    }
    public CRLs getUserDefinedDeltaCRLs(X509Certificate cert) {
	CRLs ret = (CRLs)userDefinedDeltaCRLs.get(cert);
	if(ret != null)
	  return ret;
	else
	  return new CRLs();
    }

    public void setUserDefinedDeltaCRLs(HashMap userDefinedDeltaCRLs) {
	this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
    }


    public void addUserDefinedDeltaCRLs(X509Certificate cert,X509CRL crl) {
	CRLs crls=(CRLs)userDefinedDeltaCRLs.get(cert);
	if(crls==null){
	    crls=new CRLs();
	    userDefinedDeltaCRLs.put(cert,crls);
	}
	crls.add(crl);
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

    public String getDefaultDirectoryServerUrl() {
	return defaultDirectoryServerUrl;
    }

    public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
	this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
    }

    public boolean isLookUpCRLWithNoDP() {
	return lookUpCRLWithNoDP;
    }

    public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
	this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
    }


    public int[] getConcernedReason() {
	return concernedReason;
    }

    /**
     * Stored as given; a null array makes the engine set no reasons.
     */
    public void setConcernedReason(int[] concernedReason) {
	this.concernedReason = concernedReason;
    }
}
