package com.lordara.cpv.crl;

import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.DistPoint;

/**
 * A simple class describing a WEB or Directory CRL distribution
 * point
 */
public class CRLDPEntry {
    //a distribution point in a CRL Distribution point entry
    private DistPoint dp;

    //Whether this distribution point is for delta CRL
    private boolean forDeltaCRL;
    
    //Name of the certificate issuer
    private Name issuerName;
    
    //Default DirectoryServer Url
    private String defaultDirectoryServer;

    public CRLDPEntry() {
    }
    
    public CRLDPEntry(DistPoint dp, Name issuerName) {
        // The defaults describe a base CRL point served by the local directory.
        this(dp, issuerName, false, "ldap://127.0.0.1");
    }
    public CRLDPEntry(DistPoint dp, Name issuerName, boolean forDeltaCRL, 
                String directoryServerUrl) {
        this.dp = dp;
        this.issuerName = issuerName;
        this.forDeltaCRL = forDeltaCRL;
        // The directory URL is stored as given; null is not replaced.
        this.defaultDirectoryServer = directoryServerUrl;
    }
    
    public String getDefaultDirectoryServer() {
        return defaultDirectoryServer;
    }
    
    public void setDefaultDirectoryServer(String defaultDirectoryServer) {
        this.defaultDirectoryServer = defaultDirectoryServer;
    }
    
    public DistPoint getDp() {
        return dp;
    }
    
    public void setDp(DistPoint dp) {
        this.dp = dp;
    }
    
    public boolean isForDeltaCRL() {
        return forDeltaCRL;
    }
    
    public void setForDeltaCRL(boolean forDeltaCRL) {
        this.forDeltaCRL = forDeltaCRL;
    }
    
    public Name getIssuerName() {
        return issuerName;
    }
    
    public void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }    
}
