package com.lordara.cpv.builder.impl;

import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.pki.asn1.ASN1OID;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This is a default implementation of CertPathBuilderParameters.
 */
public class DefaultCertPathBuilderParameters implements CertPathBuilderParameters {

    /**
     * CertStatusManager to check certificate status.
     */
    private CertStatusManager certStatusChecker;
    
    /**
     * TrustManager to get trusted certificates.
     */
    private TrustManager trustManager;
    
    /**
     * For set of certificate chain store.
     */
    private ArrayList certChainList = new ArrayList();
    
    /**
     * Date of current time.
     */
    private Date currentTime = new Date();
    
    /**
     * User-requested acceptable certificate policies
     */
    private HashMap userInitialPolicySet = new HashMap();

    /**
     * the initial value: whether anyPolicy is inhibited.
     */
    private boolean initialAnyPolicyInhibit = false;

    /**
     * the initial value: authorizations from the certificate policies must be
     * explicit for all the certificates in the path.
     */
    private boolean initialExplicitPolicy = true;

    /**
     * the initial value: certificate policies mapping is disabled
     */
    private boolean initialPolicyMappingInhibit = false;
        
    /**
     * whether certificate status should be checked.
     */
    private boolean checkCertStatus = true;
    
    /**
     * whether certificate signature should be verified.
     */
    private boolean verifyCertSign = true;
    
    /**
     * whether UndeterminedCertStatus should be ignored.
     */
    private boolean ignoreUndeterminedCertStatus = false;

    /**
     * Return certificate chain by ArrayList type.
     * 
     * @return  certificate chain
     */
    public ArrayList getCertChainList() {
        return certChainList;
    }

    /**
     * Set certificate chain by ArrayList type.
     * 
     * @param certChain  certificate chain in ArrayList type.
     */
    public void setCertChainList(ArrayList certChain) {
        // The caller's list is kept by reference, so later changes to it show up in getCertChain;
        // a null list makes getCertChain throw.
        this.certChainList = certChain;
    }
 
    /**
     * Return certificate chain by X509Certificate[] type.
     * 
     * @return  certificate chain
     */
    public X509Certificate[] getCertChain() {
        // Returns an empty array when the list is empty; elements that are not X509Certificate
        // make toArray throw ArrayStoreException.
        return (X509Certificate[]) certChainList.toArray(new X509Certificate[0]);
    }

    /**
     * Add the given certificates to the certificate chain list.
     * 
     * @param certChain  certificate chain in X509Certificate[] type.
     */
    public void setCertChain(X509Certificate[] certChain) {
        // Despite the name, this appends to the existing list rather than replacing it; calling it
        // twice duplicates certificates. A null array is ignored.
        if (certChain != null) {
            for (int i = 0; i < certChain.length; i++) {
                certChainList.add(certChain[i]);
            }
        }
    }

    /**
     * Add a certificate to certificate chain list.
     * 
     * @param cert  certificate added in the chain.
     */
    public void addCert(X509Certificate cert) {
        // No null or duplicate check is made, so the chain order is exactly the order of calls.
        certChainList.add(cert);
    }

    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    public void setCertStatusChecker(CertStatusManager certStatusChecker) {
        this.certStatusChecker = certStatusChecker;
    }
    
    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
        this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    /**
     * The default is the time this object was created, not the time of validation.
     */
    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
        this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
    }

    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
        this.initialExplicitPolicy = initialExplicitPolicy;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
        this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
    }
    
    public HashMap getUserInitialPolicySet() {
        // The live map is returned, so changes through it alter these parameters.
        return userInitialPolicySet;
    }

    public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
        this.userInitialPolicySet = userInitialPolicySet;
    }
    
    /**
     * Add an object identifier to user initial policy set.
     * 
     * @param oid    An object identifier to be added.
     */
    public void addUserInitialPolicy(ASN1OID oid) {
        // The OID is stored as both key and value so the map acts as a set; adding the same OID
        // again leaves one entry.
        userInitialPolicySet.put(oid, oid);
    }  
    
    /**
     * Add an object identifier to user initial policy set.
     * 
     * @param oidStr    An object identifier to be added in string format.
     */
    public void addUserInitialPolicy(String oidStr) {
        // The string is parsed by ASN1OID; whatever it throws on a malformed string reaches the
        // caller before the map is touched.
        ASN1OID oid = new ASN1OID(oidStr);
        userInitialPolicySet.put(oid, oid);
    }  
  
    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }
    
    public void setCheckCertStatus(boolean checkCertStatus) {
        this.checkCertStatus = checkCertStatus;
    }
    
    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }
    
    public void setVerifyCertSign(boolean verifyCertSign) {
        this.verifyCertSign = verifyCertSign;
    }
}
