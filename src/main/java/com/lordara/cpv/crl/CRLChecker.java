package com.lordara.cpv.crl;

import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.CRLs;
import com.lordara.pki.x509.extensions.CRLDistPoints;
import com.lordara.pki.x509.extensions.CRLReason;
import com.lordara.pki.x509.extensions.CertificateIssuer;
import com.lordara.pki.x509.extensions.DistPoint;
import com.lordara.pki.x509.extensions.FreshestCRL;
import com.lordara.pki.x509.extensions.IssuingDistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * This class is used to check certificate status through
 * CRL information. If no CRLs are specified by the user, CRLs are
 * retrieved from the distribution points of the certificate.
 */
public class CRLChecker {
    /**
     * For each CRL reason, whether it has already been covered by a
     * processed CRL
     */
    private boolean[] reasonMasks = new boolean[9];
    
    /**
     * Status information of the certificate being checked
     */
    private CertStatusInfo info;
    
    /**
     * Certificate being  check if revoked
     */
    private X509Certificate cert;
    
    /**
     * Trust manager which manage and provide trusted information
     */
    private TrustManager cRLIssuerManager;
    
    /**
     * Whether Delta CRL will be used
     */
    private boolean useDeltaCRL;
    
    /**
     * Whether CRL will be verified
     */
    private boolean verifyCRL;
    
    /**
     * Default Directory server
     */
    private String defaultDirectoryServerUrl;

    /**
     * Whether CRLs are looked up by the issuer name when the certificate
     * has no CRL distribution points
     */
    private boolean lookUpCRLWithNoDP;

    /**
     * Whether the certificate has been processed
     */
    private boolean processed;

    /**
     * Whether the certificate status has been determined
     */
    private boolean statusDetermined;

    /**
     * CRLs specified by user, if the value is not null, this CRLs will 
     * be used directly to verify certificate status
     */
    private CRLs userCRLs;

    /**
     * DeltaCRLs specified by user, if the value is not null, these DeltaCRLs
     * will be used directly together with userCRLs to verify certificate status
     */
    private CRLs userDeltaCRLs;

    /**
     * CRLChecker for check the certificate with X509Certificate
     * information
     * 
     * @param   cert  X509Ceritificate
     */
    public CRLChecker(X509Certificate cert) {
        this(cert, null);
    }

    /**
     * CRLChecker for check the certificate with X509Certificate
     * information
     * 
     * @param   cert            X509Ceritificate
     * @param   cRLIssuerManager    TrustManager
     */
    public CRLChecker(X509Certificate cert, TrustManager cRLIssuerManager) {
        // CRL verification is on only when a trust manager is given; delta CRLs are off by
        // default.
        this(cert, cRLIssuerManager, cRLIssuerManager != null, false);
    }
    
    /**
     * CRLChecker for check the certificate with X509Certificate
     * information
     * 
     * @param   cert            X509Ceritificate
     * @param   cRLIssuerManager    TrustManager
     * @param   verifyCRL          whether CRL should be verified.
     * @param   useDeltaCRL      whether Delta CRL should be used.
     */
    public CRLChecker(X509Certificate cert, TrustManager cRLIssuerManager, boolean verifyCRL, boolean useDeltaCRL) {
        this.cert = cert;
        this.cRLIssuerManager = cRLIssuerManager;
        this.useDeltaCRL = useDeltaCRL;
        this.verifyCRL = verifyCRL;
        // The default directory URL points at the local host until setDefaultDirectoryServerUrl
        // changes it.
        this.defaultDirectoryServerUrl = "ldap://127.0.0.1";
    }

    /**
     * get status information of checked certificate
     * 
     * @return                      CertStatusInfo
     */
    public CertStatusInfo getStatusInfo() throws CRLException {
        // Results are computed lazily on first query and reused until reset is called.
        if (!processed)
            processCert();
        return info;
    }
    
    /**
     * Whether this certificate is reovked
     * 
     * @return                        boolean
     * @throws CRLException                     CRLAPI exception
     */
    public boolean isRevoked() throws CRLException {
        if (!processed)
            processCert();
        
        // A status of -1 means not revoked and 255 means undetermined; every other value is a
        // revocation reason, so it counts as revoked.
        return info.getStatus() != CertStatusInfo.CERT_STATUS_UNREVOKED && info.getStatus() != CertStatusInfo.CERT_STATUS_UNDETERMINED;
    }
    
    /**
     * Get Certificate Status.
     * @return                        int
     * @throws CRLException                     CRLAPI exception
     */
    public int getCertStatus() throws CRLException {
        if (!processed)
            processCert();
        return info.getStatus();
    }
    
    /**
     * Get certificate revocation date
     * 
     * @return                        java.util.Date
     * @throws CRLException                     CRLAPI exception
     */
    public Date getRevokeDate() throws CRLException {
        if (!processed)
            processCert();
        return info.getRevokeDate();
    }
    
    /**
     * get user specified CRLs
     * 
     * @return                      CRLs
     */
    public CRLs getUserCRLs() {
        return userCRLs;
    }
    
    /**
     * set user specified CRLs
     * 
     * @param    userCRLs                 CRLs
     */
    public void setUserCRLs(CRLs userCRLs) {
        this.userCRLs = userCRLs;
    }


    /**
     * Get user DeltaCRLs
     * @return   userDeltaCRLs      CRLs
     */
    public CRLs getUserDeltaCRLs() {
        return userDeltaCRLs;
    }
    
    /**
     * Set user specified Delta CRLs, used together with userCRLs to check
     * certificate status
     * @param   userDeltaCRLs      CRLs
     */
    public void setUserDeltaCRLs(CRLs userDeltaCRLs) {
        this.userDeltaCRLs = userDeltaCRLs;
    }

    /**
     * Mark the given reason as concerned. If no reason has been masked
     * yet, all reasons are masked first, then the given one is unmasked.
     */
    public void setConcernedReason(int reason) {
        // If any mask is already set, only the given reason is cleared; the first call masks all
        // nine reasons, so reasons left masked are treated as already covered.
        boolean existTrue = false;
        for(int i = 0; i < reasonMasks.length; i ++) {
            if (reasonMasks[i]) {
                existTrue = true;
                break;
            }
        }
        
        if (!existTrue) {
            for(int i = 0; i < reasonMasks.length; i ++) {
                reasonMasks[i] = true;
            }
        }
        
        // The reason must lie in 0 to 8, or an ArrayIndexOutOfBoundsException is thrown.
        reasonMasks[reason] = false;
    }
    
    /**
     * Directly set reason masks
     */
    public void setConcernedReasonMask(boolean[] reasonMask) {
        // The array is kept by reference and must have at least nine elements, since postGetCRL
        // indexes 0 to 8.
        this.reasonMasks = reasonMask;
    }
    
    /**
     * Reset basic information and Reset reasonMasks again, that is 
     * set the value to false. 
     */
    public void reset() {
        info = null;
        statusDetermined = false;
        // Clearing masks to false means every reason must be covered again on the next check.
        reasonMasks = new boolean[9];
        processed = false;
    }

    /**
     * Process the certificate. If user CRLs are specified they are used,
     * otherwise CRLs (and delta CRLs if enabled) are retrieved from the
     * distribution points of the certificate and checked one by one until
     * the certificate status is determined.
     */
    private void processCert() throws CRLException {

        if (processed && info != null)
            return;
            
        // User CRLs replace distribution point lookup entirely; an empty set falls back to lookup.
        if (userCRLs != null && userCRLs.size() > 0) {
            processCertBySpecifiedCRL();
            return;
        }
            
        Name issuerName = new Name(cert.getIssuerDN().toString());
        CRLDistPoints cdp = null;
        
        //Get info about DP from certificate
        byte[] cdpData = cert.getExtensionValue("2.5.29.31");
        
        //If has no CDP info and if it is allowed to find CRL with no DP
        try {
            // When the certificate lacks the distribution points extension, the parse is expected
            // to fail and reach the fallback below.
            cdp = new CRLDistPoints(cdpData);
        }catch (Exception e) {
            Debug.handleException(e);
            if (lookUpCRLWithNoDP) {
                //use the issuer name as distribution point
                cdp = new CRLDistPoints();
                DistPoint tdp = new DistPoint();
                // Without distribution points the issuer name becomes the only point, used only if
                // lookUpCRLWithNoDP is set; otherwise the failure is rethrown.
                tdp.addDistPointName(issuerName.toString(true));
                cdp.add(tdp);
            }else {
                throw new CRLException(e);
            }
        }

        CRLDPEntry dpEntry = null;
        Enumeration dps = cdp.elements(); 
        DistPoint dp = null;
        
        while(dps.hasMoreElements()) {
            dp = (DistPoint) dps.nextElement();
            dpEntry = new CRLDPEntry(dp, issuerName, false, defaultDirectoryServerUrl);
            X509CRL ccrl = null; 
            X509CRL dcrl = null;
              
            try {
                //Get Retrieved CRL and verify it
                ccrl = getCRL(dpEntry);
            } catch (CRLManagerException e) {
                Debug.handleException(e);
                // A point whose CRL cannot be fetched or verified is skipped; the next point may
                // still determine the status.
                continue;
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                continue;
            }
            
            
            if (useDeltaCRL) {
                byte[] CRLFreshestCRLData = ccrl.getExtensionValue("2.5.29.46");
                byte[] certFreshestCRLData = cert.getExtensionValue("2.5.29.46");
                // get delta CRL and verify it 
                try {
                    // Delta CRL points are tried first from the base CRL's freshest CRL extension,
                    // then from the certificate's, stopping at the first delta that matches the
                    // base CRL.
                    if (CRLFreshestCRLData != null) {
                        FreshestCRL freshestCRL = new FreshestCRL(CRLFreshestCRLData);
                        Enumeration deltaDps = freshestCRL.elements();
                        while(deltaDps.hasMoreElements()) {
                            DistPoint deltaDp = (DistPoint) deltaDps.nextElement();
                            CRLDPEntry deltaDpEntry = new CRLDPEntry(deltaDp, issuerName, true, defaultDirectoryServerUrl);
                            dcrl = getCRL(deltaDpEntry);
                            try {
                                if (CRLManager.checkCRLMatch(ccrl, dcrl))
                                    break;
                            } catch (CRLManagerException e) {
                                Debug.handleException(e);
                            }
                            dcrl = null;
                        }
                    }
                    // If no point in the CRL's list yields a delta, the certificate's own list is
                    // tried.
                    if (dcrl == null && certFreshestCRLData != null) {
                        FreshestCRL freshestCRL = new FreshestCRL(certFreshestCRLData);
                        Enumeration deltaDps = freshestCRL.elements();
                        while(deltaDps.hasMoreElements()) {
                            DistPoint deltaDp = (DistPoint) deltaDps.nextElement();
                            CRLDPEntry deltaDpEntry = new CRLDPEntry(deltaDp, issuerName, true, defaultDirectoryServerUrl);
                            dcrl = getCRL(deltaDpEntry);
                            try {
                                if (CRLManager.checkCRLMatch(ccrl, dcrl))
                                    break;
                            } catch (CRLManagerException e) {
                                Debug.handleException(e);
                            }
                            dcrl = null;
                        }
                    }
                    // With no freshest CRL extension anywhere, the base distribution point is
                    // asked for a delta, and a delta that does not match the base CRL is dropped.
                    if (dcrl == null && CRLFreshestCRLData == null && certFreshestCRLData == null) {
                        CRLDPEntry deltaDpEntry = new CRLDPEntry(dp, issuerName, true, defaultDirectoryServerUrl);
                        dcrl = null;
                        try {
                            dcrl = getCRL(deltaDpEntry);
                        } catch (CRLManagerException e) {}
      
                        if (!CRLManager.checkCRLMatch(ccrl, dcrl))
                            dcrl = null;
                    }
                } catch (ASN1Exception e) {
                    Debug.handleException(e);
                    // Any failure while getting a delta skips this distribution point entirely,
                    // including the base CRL already retrieved.
                    continue;
                } catch (CRLManagerException e) {
                    Debug.handleException(e);
                    continue;
                } catch (CRLVerifyException e) {
                    Debug.handleException(e);
                    continue;
                }
                  
            }
            postGetCRL(ccrl, dcrl, dp);
            // Stop at the first point that settles the status; later points are not consulted.
            if (statusDetermined)
                break;
        }
        // Without a revocation or full reason coverage the status becomes 255 (undetermined), even
        // if a CRL said not revoked.
        if (info == null || !statusDetermined) {
            if (info == null)
                info = new CertStatusInfo();
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;
    }   
    
    private void processCertBySpecifiedCRL()  {
        Enumeration crle = userCRLs.elements();
        while(crle.hasMoreElements()) {
            X509CRL ccrl = (X509CRL) crle.nextElement();
            try {
                verifyCRL(ccrl);
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                // An unverifiable user CRL is skipped; the rest are still tried.
                continue;
            }
            X509CRL dcrl = null;
            if (useDeltaCRL && userDeltaCRLs != null && userDeltaCRLs.size() > 0) {
                Enumeration dcrle = userDeltaCRLs.elements();
                while(dcrle.hasMoreElements()) {
                    // If no delta matches, no delta is passed on.
                    dcrl = (X509CRL) dcrle.nextElement();
                    try {
                        verifyCRL(dcrl);
                        if (CRLManager.checkCRLMatch(ccrl, dcrl))
                            break;
                    } catch (CRLManagerException e) {
                        Debug.handleException(e);
                    } catch (CRLVerifyException e) {
                        Debug.handleException(e);
                    }
                    dcrl = null;
                }
            }
            // User CRLs carry no distribution point, so postGetCRL uses an empty one.
            postGetCRL(ccrl, dcrl, null);
            if (statusDetermined)
                break;
        }
        
        if (info == null || !statusDetermined) {
            if (info == null)
                info = new CertStatusInfo();
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;
    }


    /**
     * Check the certificate against the given CRL (and delta CRL) if the CRL
     * covers reasons not yet covered, and update the covered reasons.
     * The status is determined once the certificate is found revoked or all
     * reasons are covered.
     */
    private void postGetCRL(X509CRL ccrl, X509CRL dcrl, DistPoint dp) {
        // An empty point stands for the case where no distribution point is known.
        if (dp ==  null)
            dp = new DistPoint();
            
        IssuingDistPoint idp = null;
        boolean[] tempReasonMasks = new boolean[9];

        //obtained the IDP of currently retrieved ccrl, parse data into object idp
        byte[] IDPData = ccrl.getExtensionValue("2.5.29.28");
        
        if (IDPData != null) {
            try {
                idp = new IssuingDistPoint(IDPData);
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                // A CRL with an unreadable issuing distribution point is ignored and covers no
                // reasons.
                return;
            }
        }
        
        for(int reason = 0; reason <= 8; reason ++) {
            //if IDP is in derived CRL
            if (idp != null) {
                // A reason counts as covered only when both the CRL's issuing point and the
                // distribution point list it.
                if (idp.containReason(reason)
                        && dp.isAReason(reason))
                    tempReasonMasks[reason] = true;
            }else {
                if (dp.isAReason(reason))
                    tempReasonMasks[reason] = true;
            }
        }
        
        boolean existNotCoveredReason = false;
        for(int i = 0; i <= 8; i ++) {
            if (tempReasonMasks[i]) {
                if (!reasonMasks[i]) {
                    existNotCoveredReason = true;
                }
            }
        }

        /* 
        * Only a CRL covering reasons that have not been covered yet is
        * checked; otherwise nothing new can be learned from it.
        */
        if (existNotCoveredReason) {
            //must processed.
            try {
                info = getCertStatusInfo(cert, ccrl, dcrl);
            } catch (CRLException e) {
                Debug.handleException(e);
                return;
            } 
        }else {
            return;
        }
        
        // Any status other than -1 is a revocation, which settles the result at once.
        if (info.getStatus() != CertStatusInfo.CERT_STATUS_UNREVOKED) {
            statusDetermined = true;
            return;
        }
        
        //compuate reason set that have process
        for(int i = 0; i < 9; i ++) {
            if (tempReasonMasks[i])
                reasonMasks[i] = true;
        }

        //Whether has processed all reasons
        boolean coverAllConcernedReason = true;
        
        // Status is determined only when all nine reasons are covered by CRLs saying not revoked.
        for(int i = 0; i < 9; i ++) {
            if (reasonMasks[i] == false)
                coverAllConcernedReason = false;
        }

        if (coverAllConcernedReason)
            statusDetermined = true;
    }
    
    private CertStatusInfo getCertStatusInfo(X509Certificate cert, X509CRL ccrl, X509CRL dcrl) 
            throws CRLException {
            
        Name issuerName = new Name(cert.getIssuerDN().toString());
        
        CertStatusInfo info = new CertStatusInfo();
        
        // The delta CRL is checked first, being newer; the base CRL is consulted only if the delta
        // did not list the certificate.
        if (useDeltaCRL && dcrl != null) {
            setStatusInfo0(info, cert, dcrl);
        }
        if (info.getStatus() == CertStatusInfo.CERT_STATUS_UNREVOKED) {
            setStatusInfo0(info, cert, ccrl);
        }
        
        // removeFromCRL means the certificate is no longer revoked
        if (info.getStatus() == 8) 
            info.setStatus(CertStatusInfo.CERT_STATUS_UNREVOKED);
        
        return info;
    }

    /**
     * Get CRL according to information in  CRLDPEntry dpEntry and verify it
     */
    private X509CRL getCRL(CRLDPEntry dpEntry) 
            throws CRLManagerException, CRLVerifyException{
        X509CRL crl = CRLManager.getCRL(dpEntry);
        verifyCRL(crl, dpEntry.getDp());
        return crl;
    }

    private void verifyCRL(X509CRL crl, DistPoint dp) 
            throws CRLVerifyException {
        // With verification off, or with no CRL, nothing is checked.
        if (crl != null && verifyCRL) {
            CRLVerifier verifier = new CRLVerifier(crl, dp, cert, cRLIssuerManager);
            verifier.verify();
        }
    }

    private void verifyCRL(X509CRL crl) 
            throws CRLVerifyException {
        verifyCRL(crl, null);
    }
    

    
    private void setStatusInfo0(CertStatusInfo info, X509Certificate cert, X509CRL crl) 
            throws CRLException {
        Name issuerName = new Name(cert.getIssuerDN().toString());
        Name cRLIssuerName = new Name(crl.getIssuerDN().toString());
        // Lookup is by serial number; the issuer check below guards against a matching serial from
        // another issuer.
        X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
        if (entry != null && isSameIssuer(entry, issuerName, cRLIssuerName)) {
            info.setRevokeDate(entry.getRevocationDate());
            byte[] crData = entry.getExtensionValue("2.5.29.21");
            try {
                if (crData != null) {
                    CRLReason cr = new CRLReason(crData);
                    int reason = cr.getCRLReason();
                    info.setStatus(reason);
                } 
                else {
                    // An entry without a reason extension is reported as status 0.
                    info.setStatus(0);
                }
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                throw new CRLException(e);
            }
        }
    }

    private boolean isSameIssuer(X509CRLEntry entry, Name certIssuerName, Name cRLIssuerName)  {
        if (entry == null || certIssuerName == null)
            return false;

        // A certificate issuer extension on the entry overrides the CRL issuer when comparing.
        byte[] ciData = entry.getExtensionValue("2.5.29.29") ;
        try {
            if (ciData != null) {
                CertificateIssuer ci = new CertificateIssuer(ciData);
                Enumeration ne = ci.elements();
                GeneralName name = null;
                while(ne.hasMoreElements()) {
                    name = (GeneralName) ne.nextElement();
                    if (name.equals(certIssuerName))
                        return true;
                }
            }
            else if (certIssuerName.equals(cRLIssuerName)){
                return true;
            }
        }
        catch (ASN1Exception e) {
            Debug.handleException(e);
            return false;
        }
        return false;
    }

    public X509Certificate getCert() {
        return cert;
    }


    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }


    public TrustManager getCRLIssuerManager() {
        return cRLIssuerManager;
    }


    public void setCRLIssuerManager(TrustManager cRLIssuerManager) {
        this.cRLIssuerManager = cRLIssuerManager;
    }

    public boolean isUseDeltaCRL() {
        return useDeltaCRL;
    }

    public void setUseDeltaCRL(boolean useDeltaCRL) {
        this.useDeltaCRL = useDeltaCRL;
    }

    public boolean isVerifyCRL() {
        return verifyCRL;
    }
    
    public void setVerifyCRL(boolean verifyCRL) {
        this.verifyCRL = verifyCRL;
    }

    public boolean isLookUpCRLWithNoDP() {
        return lookUpCRLWithNoDP;
    }

    public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
        this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
    }

    public String getDefaultDirectoryServerUrl() {
        return defaultDirectoryServerUrl;
    }

    public void setDefaultDirectoryServerUrl(
            String defaultDirectoryServerUrl) {
        this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
    }

}
