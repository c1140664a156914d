package com.lordara.cpv;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the inputs for CertPathValidator. Every field defaults to null or false until set.
 */
public class CertPathContext {

	private X509Certificate[] certChain = null;
	/**
	 * This value is stored for validation steps; it may be null if never set.
	 */
	private Date currentTime = null;
	
	private boolean initialAnyPolicyInhibit = false;
	private boolean initialExplicitPolicy = false;
	private boolean initialPolicyMappingInhibit = false;
	/**
	 * Null means no user policy set was given.
	 */
	private HashMap userInitialPolicySet = null;
	
	private boolean checkCertStatus = false;
	private CertStatusManager certStatusChecker = null;
	/**
	 * The validator requires this. If it is null, validate() throws InvalidTrustAnchorException.
	 */
	private TrustManager trustManager = null;
	
	private boolean ignoreUndeterminedCertStatus = false;
	private boolean verifyCertSign = false;
	
	public CertPathContext(X509Certificate[] certChain) {
		// The array is stored as given, not copied. Changing it later changes what validate()
		// sees.
		this.certChain = certChain;
	}

	/**
	 * @return Returns the certChain.
	 */
	public X509Certificate[] getCertChain() {
		return certChain;
	}

	/**
	 * @param certChain The certChain to set.
	 */
	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	/**
	 * @return Returns the currentTime.
	 */
	public Date getCurrentTime() {
		return currentTime;
	}

	/**
	 * @param currentTime The currentTime to set.
	 */
	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * @return Returns the initialAnyPolicyInhibit.
	 */
	public boolean isInitialAnyPolicyInhibit() {
		return initialAnyPolicyInhibit;
	}

	/**
	 * @param initialAnyPolicyInhibit The initialAnyPolicyInhibit to set.
	 */
	public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
		this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
	}

	/**
	 * @return Returns the initialExplicitPolicy.
	 */
	public boolean isInitialExplicitPolicy() {
		return initialExplicitPolicy;
	}

	/**
	 * @param initialExplicitPolicy The initialExplicitPolicy to set.
	 */
	public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
		this.initialExplicitPolicy = initialExplicitPolicy;
	}

	/**
	 * @return Returns the initialPolicyMappingInhibit.
	 */
	public boolean isInitialPolicyMappingInhibit() {
		return initialPolicyMappingInhibit;
	}

	/**
	 * @param initialPolicyMappingInhibit The initialPolicyMappingInhibit to set.
	 */
	public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
		this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
	}

	/**
	 * @return Returns the userInitialPolicySet.
	 */
	public HashMap getUserInitialPolicySet() {
		return userInitialPolicySet;
	}

	/**
	 * @param userInitialPolicySet The userInitialPolicySet to set.
	 */
	public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
		this.userInitialPolicySet = userInitialPolicySet;
	}

	/**
	 * @return Returns the checkCertStatus.
	 */
	public boolean isCheckCertStatus() {
		return checkCertStatus;
	}

	/**
	 * @param checkCertStatus The checkCertStatus to set.
	 */
	public void setCheckCertStatus(boolean checkCertStatus) {
		this.checkCertStatus = checkCertStatus;
	}

	/**
	 * @return Returns the certStatusChecker.
	 */
	public CertStatusManager getCertStatusChecker() {
		return certStatusChecker;
	}

	/**
	 * @param certStatusChecker The certStatusChecker to set.
	 */
	public void setCertStatusChecker(CertStatusManager certStatusChecker) {
		this.certStatusChecker = certStatusChecker;
	
	}
	
	/**
	 * @return Returns the trustManger.
	 */
	public TrustManager getTrustManager() {
		return trustManager;
	}
	
	/**
	 * @param trustManager The trustManger to set.
	 */
	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	/**
	 * @return Returns the ignoreUndeterminedCertStatus.
	 */
	public boolean isIgnoreUndeterminedCertStatus() {
		return ignoreUndeterminedCertStatus;
	}

	/**
	 * @param ignoreUndeterminedCertStatus The ignoreUndeterminedCertStatus to set.
	 */
	public void setIgnoreUndeterminedCertStatus(
			boolean ignoreUndeterminedCertStatus) {
		this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
	}

	/**
	 * @return Returns the verifyCertSign.
	 */
	public boolean isVerifyCertSign() {
		return verifyCertSign;
	}

	/**
	 * @param verifyCertSign The verifyCertSign to set.
	 */
	public void setVerifyCertSign(boolean verifyCertSign) {
		this.verifyCertSign = verifyCertSign;
	}

}
