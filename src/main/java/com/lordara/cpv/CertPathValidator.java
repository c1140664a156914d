/*
 * Runs certificate path validation over the chain held by a CertPathContext. validate() reverses
 * the chain so it starts beside the trust anchor and builds a step-0 entry for the anchor with
 * makeInitialEntry. It then gives each certificate a CertChainEntry that processes the previous
 * entry's state, prepares intermediates and wraps up the last one. The final entry supplies the
 * policy tree and working public key for the result, and the context must already hold a chain and
 * a trust manager.
 */
package com.lordara.cpv;

import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.GeneralSubTrees;
import com.lordara.pki.x509.extensions.PolicyInfo;

import java.security.AlgorithmParameters;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class supports the X.509 Certificate Path Validation algorithm.
 * 
 */
public class CertPathValidator {

	private CertPathContext context = null;
	
	public CertPathValidator(CertPathContext context) {
		this.context = context;
	}
	
	public CertPathValidateResult validate() throws PathValidateException {
		X509Certificate[] t_certChain = context.getCertChain();
		
		// The reversal writes into a new array, so the context's chain keeps its order; for
		// example [end, CA2, CA1] becomes [CA1, CA2, end].
		X509Certificate[] certChain = new X509Certificate[t_certChain.length];
		
		int i = 0;
		
		// Reverse the chain so that it starts next to the trust anchor
		for (i = 0; i < t_certChain.length; i++) {
			certChain[i] = t_certChain[t_certChain.length - i - 1];
		}
		
		// makeInitialEntry reads certChain[0], so an empty chain fails there before any entry is
		// processed.
		CertChainEntry initialEntry = makeInitialEntry(certChain);
		CertChainEntry currentEntry = null;
		CertChainEntry prevEntry = initialEntry;
		
        if (Debug.isDebug()) {
			System.out.println(initialEntry.toString());
		}
		
		for (i = 0; i < certChain.length; i++) {
			// Entries are numbered from 1 because step 0 is the trust anchor entry.
			currentEntry = new CertChainEntry(i + 1, context, certChain[i]);
			
			currentEntry.process(prevEntry);
			// Only the last certificate gets wrapUp instead of prepare, and the break leaves
			// currentEntry holding that last entry for the result below.
			if (i != certChain.length - 1) {
				currentEntry.prepare();
				
				if (Debug.isDebug()) {
					System.out.println(currentEntry.toString());
				}
				
				prevEntry = currentEntry; 
			}
			else {
				currentEntry.wrapUp();
				
				if (Debug.isDebug()) {
					System.out.println(currentEntry.toString());
				}
				
				break;
			}
		}
		
		CertPathValidateResult result = new CertPathValidateResult();
		HashSet validPolicySet = currentEntry.getValidPolicySet();
		
		// A null or empty valid policy set yields a null policy tree.
		if (validPolicySet == null || validPolicySet.size() <= 0) {
			result.setPolicyTree(null);
		}
		else {
			// Only the first node is read, and its getRootNode gives the tree stored in the
			// result.
			Iterator itr = validPolicySet.iterator();
			PolicyNode node = (PolicyNode)itr.next();
			
			result.setPolicyTree(node.getRootNode());
		}
		
		result.setPublicKey(currentEntry.getWorkingPublicKey());
		result.setTrustAnchorCert(initialEntry.getCert());
		
		return result;
	}
	
	private CertChainEntry makeInitialEntry(X509Certificate[] certChain)
		throws InvalidTrustAnchorException {
		CertChainEntry initialEntry = null;
		TrustManager tm = context.getTrustManager();
		
		if (tm == null) {
			throw new InvalidTrustAnchorException("Trust anchor manager does not exist.");
		}
		
		// After reversal, certChain[0] is the certificate nearest the anchor, so its issuer is
		// looked up as the trust anchor.
		X509Certificate trustAnchorCert = tm.findIssuerCert(certChain[0]);
		
		if (trustAnchorCert == null) {
			throw new InvalidTrustAnchorException("Proper trust anchor does not exist.");
		}
		
		initialEntry = new CertChainEntry(0, context, trustAnchorCert);
		
		Name trustedIssuerName = new Name(trustAnchorCert.getSubjectDN().getName());
		PublicKey trustedPublicKey = trustAnchorCert.getPublicKey();
		
		// The algorithm and parameters are left null here.
		AlgorithmID trustedPublicKeyAlgorithm = null;
		AlgorithmParameters trustedPublicKeyParameters = null;
		
		// The root policy node has no parent and expects anyPolicy, so later certificates'
		// policies hang below it.
		PolicyNode initialPolicyNode = new PolicyNode();
		
		initialPolicyNode.setParent(null);
		initialPolicyNode.setValidPolicy(CertificatePolicies.anyPolicy);
		initialPolicyNode.setCritical(false);
		initialPolicyNode.addExpectedPolicy(PolicyInfo.anyPolicy);
		
		initialEntry.addValidPolicy(initialPolicyNode);
		
		initialEntry.setPermittedSubTrees(GeneralSubTrees.getWidestSubTrees());
		initialEntry.setExcludedSubTrees(new GeneralSubTrees());
		
		// Each counter is 0 when the context sets the initial flag, else chain length plus one; a
		// 3-certificate chain gives 4.
		if( context.isInitialExplicitPolicy()) {
			initialEntry.setExplicitPolicy(0);
		}
		else {
			initialEntry.setExplicitPolicy(certChain.length + 1);
		}
		
		if( context.isInitialAnyPolicyInhibit() ) {
			initialEntry.setInhibitAnyPolicy(0);
		}
		else {
			initialEntry.setInhibitAnyPolicy(certChain.length + 1);
		}
		
		if (context.isInitialPolicyMappingInhibit()) {
			initialEntry.setPolicyMapping(0);
		}
		else {
			initialEntry.setPolicyMapping(certChain.length + 1);
		}
		
		initialEntry.setMaxPathLength(certChain.length);
		initialEntry.setWorkingIssuerName(trustedIssuerName);
		
		initialEntry.setWorkingPublicKey(trustedPublicKey);
		initialEntry.setWorkingPublicKeyAlgorithm(trustedPublicKeyAlgorithm);
		initialEntry.setWorkingPublicKeyParameters(trustedPublicKeyParameters);
		
		return initialEntry;
	}	
}
