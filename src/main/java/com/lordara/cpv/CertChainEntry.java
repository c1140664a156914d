/*
 * Validates one certificate of an X.509 certification path and carries the working state passed
 * from one certificate to the next. process first copies the previous entry's state: subtrees,
 * policy counters, path length, working issuer name and key. It then checks this certificate's
 * signature, validity period, revocation status, issuer, name constraints and certificate
 * policies, and grows this entry's valid policy set as children of the previous entry's nodes.
 * Afterwards prepare updates the state from this certificate's extensions for a following
 * certificate and demands a CA certificate with keyCertSign, while wrapUp applies the closing
 * policy steps instead. process must run before prepare or wrapUp on the same entry.
 */
package com.lordara.cpv;

import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.GeneralSubTrees;
import com.lordara.pki.x509.extensions.InhibitAnyPolicy;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.NameConstraints;
import com.lordara.pki.x509.extensions.PolicyConstraints;
import com.lordara.pki.x509.extensions.PolicyInfo;
import com.lordara.pki.x509.extensions.PolicyMappings;
import com.lordara.pki.x509.extensions.PolicyQualifier;
import com.lordara.pki.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Entries are linked only through the prevEntry argument of process, so the caller decides the
 * chain order.
 */
public class CertChainEntry {

	/**
	 * Compared with the length of the context's chain: when depth equals that length this entry is
	 * treated as the last certificate, which changes the self-signed rules in process.
	 */
	private int depth;
	private CertPathContext context;
	
	private X509CertImpl cert;
	private IssuerAndSerialNumber iasn;

	/**
	 * Both subtree fields arrive from the previous entry by reference through setFromEntry and are
	 * read by the name constraint checks in process.
	 */
	private GeneralSubTrees permittedSubTrees;
	private GeneralSubTrees excludedSubTrees;
	
	/**
	 * These four counters are copied from the previous entry, decremented by prepare for each
	 * non-self-signed certificate, and lowered further by this certificate's constraint
	 * extensions.
	 */
	private int explicitPolicy;
	private int policyMapping;
	private int inhibitAnyPolicy;
	private int maxPathLength;

	/**
	 * Holds the PolicyNode leaves of the valid policy tree after this certificate; null means no
	 * valid policy remains, and the next entry's process reads it as its parent set.
	 */
	private HashSet validPolicySet;
	
	private Name workingIssuerName;
	private PublicKey workingPublicKey;
	private AlgorithmID workingPublicKeyAlgorithm;
	private AlgorithmParameters workingPublicKeyParameters;
	
	/**
	 * Set by process only when the parent policy set is non-null, and read by the final
	 * explicit-policy checks in process and wrapUp.
	 */
	private boolean haveCertificatePolicy;
	
	/**
	 * Stores the position and shared context, then keeps its own parsed copy of the certificate
	 * and builds the issuer and serial pair from it.
	 */
	public CertChainEntry(int depth, CertPathContext ctx, X509Certificate cert) {
		
		this.depth = depth;
		this.context = ctx;
		
		// The certificate is rebuilt from its DER encoding so the library's extension and name
		// accessors can be used on it.
		if(cert instanceof X509Certificate) {
			try{
				this.cert = new X509CertImpl(cert.getEncoded());
			}catch(Exception e){
				// A parse failure is only logged, so the entry keeps a null certificate and
				// iasn.set is handed that null field.
				Debug.handleException(e);
			}
		}
		else if(cert instanceof X509CertImpl)
			this.cert = (X509CertImpl)cert;
		
		iasn = new IssuerAndSerialNumber();
		iasn.set(this.cert);
	}
	
	/**
	 * Debug dump of the working state; each label is always printed, and the value after it only
	 * when the field is non-null.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("PermittedSubtrees : \n");
		if(permittedSubTrees != null)
			permittedSubTrees.toString(buf, 1);
		
		buf.append("ExcludedSubtrees : \n");
		if(excludedSubTrees != null)
			excludedSubTrees.toString(buf, 1);
		
		buf.append("Explicit Policy : ");
		buf.append(explicitPolicy);
		buf.append("\n");
		buf.append("Policy Mapping : ");
		buf.append(policyMapping);
		buf.append("\n");
		buf.append("Inhibit Any-Policy : ");
		buf.append(inhibitAnyPolicy);
		buf.append("\n");
		buf.append("Max Path Length : ");
		buf.append(maxPathLength);
		buf.append("\n");
		
		buf.append("Valid Policy Nodes : \n");
		if(validPolicySet != null) {
			Iterator itr = validPolicySet.iterator();
			
			while(itr.hasNext()) {
				PolicyNode node = (PolicyNode)itr.next();
				buf.append(node.toString(1));
				buf.append("\n");
			}
		}
		
		buf.append("Working Issuer Name : ");
		if(workingIssuerName != null) 
			buf.append(workingIssuerName.toString(true));
		buf.append("\n");

		buf.append("Working PublicKey : \n");
		if(workingPublicKey != null)
			buf.append(Hex.prettyDump(workingPublicKey.getEncoded()));
		buf.append("\n");
		
		buf.append("Working PublicKey Algorithm : \n");
		if(workingPublicKeyAlgorithm != null)
			buf.append(workingPublicKeyAlgorithm.toString());
		buf.append("\n");
		
		buf.append("Working PublicKey Parameters : \n");
		if(workingPublicKeyParameters != null)
			buf.append(workingPublicKeyParameters.toString());
		buf.append("\n");
		
		buf.append("Current Certificate : \n");
		if(cert != null)
			buf.append(cert.toString());
		
		return buf.toString();
	}
	
	/**
	 * Copies the references, not deep copies, so the subtree objects and key are shared with src;
	 * the valid policy set, depth, certificate and haveCertificatePolicy are left untouched.
	 */
	public void setFromEntry(CertChainEntry src) {
		
		setPermittedSubTrees(src.getPermittedSubTrees());
		setExcludedSubTrees(src.getExcludedSubTrees());
		setExplicitPolicy(src.getExplicitPolicy());
		setPolicyMapping(src.getPolicyMapping());
		setInhibitAnyPolicy(src.getInhibitAnyPolicy());
		setMaxPathLength(src.getMaxPathLength());
		setWorkingIssuerName(src.getWorkingIssuerName());
		setWorkingPublicKey(src.getWorkingPublicKey());
		setWorkingPublicKeyAlgorithm(src.getWorkingPublicKeyAlgorithm());
		setWorkingPublicKeyParameters(src.getWorkingPublicKeyParameters());
	}
	
	/**
	 * Throws a PathValidateException subclass at the first failed check; prevEntry must already
	 * hold its state, and its valid policy set becomes the parent level for this certificate's
	 * policy nodes.
	 */
	public void process(CertChainEntry prevEntry) throws PathValidateException {
				
		// 0. setFromEntry
		this.setFromEntry(prevEntry);
		
		// 1. 인증서 서명 검증
		try{
			// The signature is checked against the working key inherited from the previous entry,
			// so the order of setFromEntry before this step matters.
			if(context.isVerifyCertSign())
				cert.verify(workingPublicKey);
		}
		catch(java.security.InvalidKeyException e) {
			Debug.handleException(e);
			// Every checked failure from verify is wrapped the same way, so callers see one
			// exception type for any signature problem.
			throw new CertSigVerifyFailException(e);
		}
		catch(java.security.cert.CertificateException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(java.security.NoSuchAlgorithmException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(java.security.NoSuchProviderException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(java.security.SignatureException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		
		// 2. 인증서 유효기간 검증
		Date currentTime = context.getCurrentTime();
		Date notBefore = cert.getNotBefore();
		Date notAfter = cert.getNotAfter();
		// Date.before and Date.after are strict, so a current time equal to notBefore or notAfter
		// is accepted.
		if(currentTime.before(notBefore))
			throw new CertTimeVerifyFailException("Certificate is not valid yet.");
		if(currentTime.after(notAfter))
			throw new CertTimeVerifyFailException("Certificate is expired.");
		
		// 3. 인증서 상태 검증
		if(context.isCheckCertStatus()) {
			// A false result from isValid means revoked; an unknown status is thrown only when the
			// context does not ask to ignore it.
			CertStatusManager checker = context.getCertStatusChecker();
			try {
				if(!checker.isValid(cert))
					throw new CertRevokedException("Certificate is revoked.");
			}
			catch(UndeterminedCertStatusException e) {
				Debug.handleException(e);
				if(!context.isIgnoreUndeterminedCertStatus()) throw e;
			}
			catch(Exception e) {
				// This broad catch also receives the CertRevokedException thrown just above, so it
				// is re-thrown unchanged here instead of being turned into an undetermined status.
				Debug.handleException(e);
				if(e instanceof CertRevokedException)
					throw (PathValidateException)e;
				if(!context.isIgnoreUndeterminedCertStatus())
					throw new UndeterminedCertStatusException(e);
			}
		}
		
		// 4. 발급자 필드 비교
		if(context.isVerifyCertSign()) {
			// Shares the signature flag: when signatures are not checked, the issuer DN is not
			// compared with the previous subject either.
			if(!workingIssuerName.equals(cert.getIssuerDN()))
				throw new IssuerNotMatchedException("Issuer not matched.");
		}
		
		// 5. name constraint 검토 (extension == null : pass)
		// 자체 서명 인증서는 목표인증서가 아닌 이상 검토하지 않는다.
		boolean subjectDNpermitted = false;
		boolean SANpermitted = false;
		
		// Self-signed certificates skip name constraints unless they are the last in the chain.
		if(!cert.isSelfSigned() || (depth == context.getCertChain().length)) {
			// 5-1. Subject DN과 subjectAltName 값을 가져온다.
			Name subjectName = new Name(cert.getSubjectDN().getName());
			
			// This OID is subjectAltName; a value that fails to decode is reported as a name
			// constraint violation rather than ignored.
			byte[] v = cert.getExtensionValue("2.5.29.17");
			SubjectAltName san = null;
			if(v != null) {
				try {
					san = new SubjectAltName(v);
				}catch(com.lordara.pki.asn1.ASN1Exception e) {
					Debug.handleException(e);
					throw new NameConstraintsViolationException("Subject Alternative Name extension cannot be decoded.");
				}
			}
			
			// 5-1. Subject DN과 subjectAltName 값이 premittedSubtrees 값안에 있는지 확인.
			
			// Subject Name이 빈 값이면 검토하지 않고 True 값으로 둔다.
			if(subjectName.isNullDN())
				subjectDNpermitted = true;
			else {
				// The subject DN becomes permitted only when some permitted name gives scope 0 or
				// 1; scope -1 skips that name, and any other scope with a differing name type sets
				// the flag false and ends the loop.
				for(int i=0; i<permittedSubTrees.size(); i++) {
					GeneralName permittedName = permittedSubTrees.getName(i);
					
					int scope = subjectName.constrains(permittedName.getGeneralNameInterface());
					
					if(scope == -1 )
						continue;
					else if(scope == 0 || scope == 1) {
						subjectDNpermitted = true;
					}
					else {
						if(permittedName.getType() != subjectName.getType()) {
							subjectDNpermitted = false;
							break;
						}
					}
				}
			}
			
			// Each SAN is checked on its own, and the first one found not permitted ends the loop,
			// so SANpermitted then holds that failing result.
			if(san != null) {
				Enumeration namee = san.elements();
				
				while(namee.hasMoreElements()) {
					GeneralName subjectAltName = (GeneralName)namee.nextElement();
					
					// 빈 값이면 검토하지 않고 True.
					if(subjectAltName.isNullName())
						SANpermitted = true;
					else if(subjectAltName.getType() == GeneralName.RID || subjectAltName.getType() == GeneralName.x400Address || subjectAltName.getType() == GeneralName.ediPartyName || subjectAltName.getType() == GeneralName.otherName) {
						// These four name types are accepted without any subtree comparison.
						SANpermitted = true;
					}
					else {
						SANpermitted = false;
						for(int i=0; i<permittedSubTrees.size(); i++) {
							GeneralName permittedName = permittedSubTrees.getName(i);
							
							int scope = subjectAltName.getGeneralNameInterface().constrains(permittedName.getGeneralNameInterface());
							
							if(scope == -1 )
								continue;
							else if(scope == 0 || scope == 1) {
								SANpermitted = true;
							}
							else {
								if(permittedName.getType() != subjectAltName.getType()) {
									SANpermitted = false;
									break;
								}
							}
						}
						
						if(!SANpermitted) break;
					}
				}
			}
			else SANpermitted = true;
			
			// The DN is reported before the SAN, so a certificate failing both gets the subject
			// name message.
			if(!subjectDNpermitted) {
				throw new NameConstraintsViolationException("Subject Name violates name constraints. (Not exist in permitted names.)");
			}
			else {
				if(!SANpermitted) {
					throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Not exist in permitted names.)");
				}
			}
			
			
			// 5-2. Subject DN 과 SAN 이 excludedSubtrees 값안에 있는지 확인.
			for(int i=0; i<excludedSubTrees.size(); i++) {
				GeneralName excludedName = (GeneralName)excludedSubTrees.getName(i);
				
				int scope = subjectName.constrains(excludedName.getGeneralNameInterface());
				if(scope == 0 || scope == 1) {
					throw new NameConstraintsViolationException("Subject Name violates name constraints. (Exist in excluded names.)");
				}
				else if(san != null) {
					Enumeration namee = san.elements();
					
					while(namee.hasMoreElements()) {
						GeneralName subjectAltName = (GeneralName)namee.nextElement();
						
						int sanScope = subjectAltName.getGeneralNameInterface().constrains(excludedName.getGeneralNameInterface());
						
						if(sanScope == -1 ) 
							continue;
						else if(sanScope == 0 || sanScope == 1) {
							throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Exist in excluded names.)");
						}
					}
				}
			}
		}
		
		

		

		// 6. Policy 비교 및 Valid Policy Tree 생성
		// 6-1. CertificatePolicy 값 처리.
		// rfc3280 : 6.1.3.(d)
		// 여기서 부터 span constructor 작업.
		validPolicySet = new HashSet();
		// A null parent set means an earlier certificate already left no valid policy, so this
		// certificate cannot add any.
		HashSet parentPolicySet = prevEntry.getValidPolicySet();
		
		CertificatePolicies cps = null;
		
		if(parentPolicySet != null) {
			// This OID is certificatePolicies; a decode failure leaves cps null but still marks
			// the certificate as having policies, so the final check of process can fail when
			// explicitPolicy has reached zero.
			byte[] v = cert.getExtensionValue("2.5.29.32");
			
			try {
				if(v != null) {
					cps = new CertificatePolicies(v);
					
					haveCertificatePolicy = true;
				}
				else {
					haveCertificatePolicy = false;
				}
			}catch(ASN1Exception e) {
				Debug.handleException(e);
				haveCertificatePolicy = true;
			}
					
			if(cps == null)
				validPolicySet = null;
			else {
				// 6-2. Policy Info 항목이 하나이상 존재시 작업 진행.
					Enumeration pinfoe = cps.elements();
					
					// 6-3. 각각 Policy Info 항목에 대해 작업 진행.
					while(pinfoe.hasMoreElements()) {
						PolicyInfo pi = (PolicyInfo)pinfoe.nextElement();

						// A specific policy is attached only under parent nodes that expect it;
						// anyPolicy expands into every expected policy of the parents, but only
						// while the copied inhibit counter is above zero or for a self-signed
						// certificate that is not the last.
						if(!pi.isAnyPolicy()) {
							setupNonAnyPolicyNode(parentPolicySet, pi, cps.isCritical());
						}
						else {
							if(prevEntry.getInhibitAnyPolicy() > 0) setupAnyPolicyNode(parentPolicySet, pi, cps.isCritical());
							else if((depth < context.getCertChain().length) && cert.isSelfSigned()) {
								setupAnyPolicyNode(parentPolicySet, pi, cps.isCritical());
							}
						}
					}
			}
		}
		else {
			validPolicySet = null;
		}
		// An empty set is turned into null so that later steps and the next entry only need to
		// test for null.
		if(validPolicySet != null && validPolicySet.size() <= 0)
			validPolicySet = null;
		
		// Fails when the certificate carries policies, the explicit-policy counter is used up, and
		// no valid policy survived.
		if(haveCertificatePolicy && (explicitPolicy <= 0) && (validPolicySet == null)) {
			throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}
	
	/**
	 * Must run after process, because it maps the valid policy set that process built and updates
	 * the working state copied there.
	 */
	public void prepare() throws PathValidateException {
	
		// 1. Policy Mapping 작업
		
		// 1-1. policy Mapping 가져온다.
		// rfc3280 : 6.1.4.(a)
		// 정책 매핑 확장 필드의 값이 있으면 변수에 저장한다.
		byte[] v = cert.getExtensionValue("2.5.29.33");
		PolicyMappings pms = null;
		if(v != null) {
			try {
				pms = new PolicyMappings(v);
			}catch(ASN1Exception e) {
				e.printStackTrace();
				throw new InvalidPolicyMappingException("Policy mappings extension cannot be decoded.");
			}
		}
		
		// Mapping is skipped when this certificate has no mappings or no valid policy is left.
		if((pms == null) || (validPolicySet == null)) {
			// 수행하지 않는다. 없으면 값 수정 필요가 없다.
		}
		else {
			
			// 1-2. PolicyMapping 추출 처리
			Enumeration en = pms.elements();
			
			// 1-3. PolicyMapping 별 처리 
			while(en.hasMoreElements()) {
				PolicyMappings.PolicyMapping pm = (PolicyMappings.PolicyMapping)en.nextElement();

				ASN1OID issuerDomainPolicy = pm.getIssuerPolicy();
				ASN1OID subjectDomainPolicy = pm.getSubjectPolicy();
				
				// 1-3-1. Convert rule 및 Any-policy 오용을 부적합 처리.
				if((issuerDomainPolicy.equals(PolicyInfo.anyPolicy)) ||
						(subjectDomainPolicy.equals(PolicyInfo.anyPolicy))) {
					throw new InvalidPolicyMappingException(
							"Any-policy is not allowed in policy mappings.");
				}

				// For mapping A to B with mapping allowed, a node for A that expects {A} comes to
				// expect {B}; an anyPolicy node gets a new child for A expecting B; with mapping
				// inhibited, nodes for A are removed from the set.
				Iterator itr = validPolicySet.iterator();
				// New children are collected here and added only after the loop, because adding to
				// validPolicySet while its iterator is open would break the iteration.
				HashSet mappedNodes = new HashSet();
				while(itr.hasNext()) {
					PolicyNode node = (PolicyNode)itr.next();
					
					if(policyMapping > 0) {
						if(node.isPolicy(issuerDomainPolicy)) {
							if(node.getExpectedPolicies().containsKey(issuerDomainPolicy))
								node.getExpectedPolicies().remove(issuerDomainPolicy);
							
							node.addExpectedPolicy(subjectDomainPolicy);
						}
						else if(node.isPolicy(PolicyInfo.anyPolicy)) {
							if(node.getExpectedPolicies().containsKey(issuerDomainPolicy))
								node.getExpectedPolicies().remove(issuerDomainPolicy);
							
							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicy = new PolicyInfo(issuerDomainPolicy);
							
							// qualifier guaranteeing.
							Enumeration qe = node.getValidPolicy().elementsQualifiers();
							// The new node takes over the qualifiers of the anyPolicy node it is
							// mapped from.
							while(qe.hasMoreElements()) {
								PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
								newPolicy.addQualifier(pq);
							}
							
							newNode.setCritical(node.isCritical());
							newNode.setValidPolicy(newPolicy);
							newNode.addExpectedPolicy(subjectDomainPolicy);
							
							newNode.setParent(node);
							node.addChild(newNode);
							
							mappedNodes.add(newNode);
						}
					}
					else { // policyMapping <= 0 
						if(node.isPolicy(issuerDomainPolicy))
							itr.remove();
					}
				}
				// The anyPolicy parent stays in the set next to its new mapped children.
				validPolicySet.addAll(mappedNodes);
			}
		}
		
		// END: 1.Policy Mapping
		
		// 2. Name Constraints
		
		// 2-1. Issuer Name 설정
		workingIssuerName = new Name(cert.getSubjectDN().getName());
		
		// 2-2. Public Key 설정.
		
		if(cert.getPublicKey().getFormat().equals("X.509")) {
			
			try {
				PublicKeyInfo tKeyInfo = new PublicKeyInfo(cert.getPublicKey().getEncoded());
			
				if(workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm()) && tKeyInfo.getAlgParameter() == null) {
					tKeyInfo.setAlgParameter((new PublicKeyInfo(workingPublicKey.getEncoded())).getAlgParameter());
				}
				
				workingPublicKey = tKeyInfo.getPublicKey();
			}
			catch(Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
			}
		}
		else workingPublicKey = cert.getPublicKey();
		
		// 2-3. subtree 설정
		v = cert.getExtensionValue("2.5.29.30");
		NameConstraints nc = null;
		if(v != null) {
			try {
				nc = new NameConstraints(v);
			}catch(ASN1Exception e) {
				Debug.handleException(e);
				throw new NameConstraintsViolationException("Name constraints extension cannot be decoded.");
			}
		}
		
		if(nc != null) {
			GeneralSubTrees newPermittedTree = nc.getPermittedSubTrees();
			GeneralSubTrees newExcludedTree = nc.getExcludedSubTrees();

			// Permitted subtrees only narrow by intersection, and only when this certificate lists
			// some; excluded subtrees only grow by union.
			if(newPermittedTree.size() > 0) {
				permittedSubTrees = permittedSubTrees.intersect(newPermittedTree);
			}
			
			if(newExcludedTree.size() > 0) {
				excludedSubTrees.union(newExcludedTree);
			}
		}

		// 3. Explicit Policy	
		if(!cert.isSelfSigned()) {
			if(explicitPolicy > 0)
				explicitPolicy--;
			if(policyMapping > 0)
				policyMapping--;
			if(inhibitAnyPolicy > 0)
				inhibitAnyPolicy--;
		}
		
		// 3-1. Policy Constraints 비교
		v = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		if(v != null) {
			try {
				pc = new PolicyConstraints(v);
			}catch(ASN1Exception e) {
				Debug.handleException(e);
				throw new ExplicitPolicyRequiredException("Policy constraints extension cannot be decoded.");
			}
		}
		
		if(pc != null) {	
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			if(requireExplicitPolicy >= 0) {
				if(requireExplicitPolicy < explicitPolicy) {
					explicitPolicy = requireExplicitPolicy;
				}
			}

			int inhibitPolicyMapping = pc.getInhibitPolicyMapping();
			if(inhibitPolicyMapping >= 0) {
				if(inhibitPolicyMapping < policyMapping) 
					policyMapping = inhibitPolicyMapping;
			}
		}
		
		// 4. Anypolicy Inhibit
		v = cert.getExtensionValue("2.5.29.54");
		InhibitAnyPolicy ia = null;
		if(v != null) {
			try {
				ia = new InhibitAnyPolicy(v);
			}catch(ASN1Exception e) {
				Debug.handleException(e);
			}
		}
		
		if(ia != null) {
			int skipCerts = ia.getSkipCerts();
			
			if(skipCerts >=0) {
				if(skipCerts < inhibitAnyPolicy) 
					inhibitAnyPolicy = skipCerts;
			}
		}
		
		// 5. Basic Constraints 
		
		// 5-1. CA Basic Constraints 검사
		v = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		if(v != null) {
			try {
				bc = new BasicConstraints(v);
			}catch(ASN1Exception e) {
				Debug.handleException(e);
			}
		}
		
		if(bc == null)
			throw new NotCACertificateException("Certificate is not a CA certificate : Basic Constraints extension not exist.");
		else {
			if(bc.isCA() == false)
				throw new NotCACertificateException("Certificate is not a CA certificate : Not a CA certificate.");
		}
		
		
		// 5-2. Maxpath Length 검사
		if(!cert.isSelfSigned()) {
			if(maxPathLength <= 0)
				throw new MaxPathLengthLimitException("Max path length is exceeded.");
			else
				maxPathLength--;
		}
		if(bc != null) {
			if(bc.getPathLen() < maxPathLength) maxPathLength = bc.getPathLen();
		}
		
		// 6. Key Usage
		v = cert.getExtensionValue("2.5.29.15");
		KeyUsage ku = null;
		if(v != null) {
			try {
				ku = new KeyUsage(v);
			} catch(ASN1Exception e) {
				Debug.handleException(e);
			}
		}
		
		if(ku == null)
			throw new KeyUsageViolateException("Key usage is not correct : Key Usage extension not exist.");
		else {
			// 1024 : keyCertSign bit
			if(ku.isProperUsage(1024) == false)
				throw new KeyUsageViolateException("Key usage is not correct : Key usage does not include keyCertSign bit.");
		}
	}
	
	/**
	 * Takes the place of prepare for the certificate it is called on: it updates the
	 * explicit-policy counter and working key, then cuts the valid policy set down to the user's
	 * initial policies.
	 */
	public void wrapUp() throws PathValidateException {
		// 1. Explicit Policy
		if(!cert.isSelfSigned() && explicitPolicy > 0) {
			explicitPolicy--;
		}
		
		// 1-1. 5.2.4 (b)
		byte[] v = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		if(v != null) {
			try {
				pc = new PolicyConstraints(v);
			}catch(ASN1Exception e) {
				Debug.handleException(e);
				throw new ExplicitPolicyRequiredException("Policy constraints extension cannot be decoded.");
			}
		}

		if(pc != null) {
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			// Only a requireExplicitPolicy of zero has an effect here, forcing the counter to zero
			// so that the check at the end of this method applies.
			if(requireExplicitPolicy == 0)
				explicitPolicy = requireExplicitPolicy;
		}
		
		// 1-2. Public Key 설정.
		if(cert.getPublicKey().getFormat().equals("X.509")) {
			
			try {
				PublicKeyInfo tKeyInfo = new PublicKeyInfo(cert.getPublicKey().getEncoded());
			
				if(workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm()) && (tKeyInfo.getAlgParameter() == null)) {
					tKeyInfo.setAlgParameter((new PublicKeyInfo(workingPublicKey.getEncoded())).getAlgParameter());
				}
				workingPublicKey = tKeyInfo.getPublicKey();
			}
			catch(Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
			}
		}
		else workingPublicKey = cert.getPublicKey();
		
		
		
		
		// 2. Valid Policy 계산 
		// 5.2.4 (d)
		HashMap userInitialPolicySet = context.getUserInitialPolicySet();

		if(validPolicySet == null || userInitialPolicySet == null) {
			// do nothing.
		}
		else {		
			// This pruning runs only when the user set lacks anyPolicy, that is, when the user
			// asked for specific policies.
			if(userInitialPolicySet.get(PolicyInfo.anyPolicy) == null) {
				// noinspection unchecked
				HashMap validPolicyNodeSet = new HashMap();
				
				Iterator itr = validPolicySet.iterator();
				
				while(itr.hasNext()) {
					PolicyNode leaf = (PolicyNode)itr.next();
					PolicyNode parent = leaf.getParent();
					PolicyNode child = leaf;
					
					// Walks from each leaf up to the root; every node whose parent is anyPolicy is
					// recorded by its policy ID, and the leaf is removed when that node's policy
					// is neither anyPolicy nor in the user set.
					while(parent != null) {
						// parent 또한 anyPolicy가 아니면 없어진다.
						if(parent.isPolicy(PolicyInfo.anyPolicy)) {
							validPolicyNodeSet.put(child.getValidPolicy().getPolicyID(), child);
							
							ASN1OID childValidPolicy = child.getValidPolicy().getPolicyID();
							
							if(!childValidPolicy.equals(PolicyInfo.anyPolicy) && userInitialPolicySet.get(childValidPolicy) == null) {
								itr.remove();
								break;
							}
						}
						child = parent;
						parent = parent.getParent();
					}
				}
				
				// 2. authorities-constrained-policy-set
			
				HashSet notIncludedUserPolicy = new HashSet();
				 
				// Collects the user policies that no recorded node carries; these are the ones
				// still to be spanned from anyPolicy leaves.
				itr = userInitialPolicySet.keySet().iterator();
				while(itr.hasNext()) {
					ASN1OID userPolicy = (ASN1OID)itr.next();
					
					if(!validPolicyNodeSet.containsKey(userPolicy))
						notIncludedUserPolicy.add(userPolicy);
				}
								
				// nodes spanned below are added after the iteration to keep the iterator valid
				HashSet spannedNodes = new HashSet();
				
				itr = validPolicySet.iterator();
				
				while(itr.hasNext()) {

					// Each anyPolicy leaf is replaced by one sibling per missing user policy, so
					// with user set {P1, P2} and nothing recorded, the leaf becomes two nodes P1
					// and P2 under the same parent.
					PolicyNode node = (PolicyNode)itr.next();
					
					if(!node.isPolicy(PolicyInfo.anyPolicy)) continue;
					else if(userInitialPolicySet.get(PolicyInfo.anyPolicy) != null) continue;
					else {
						//Span ~ Initial Policy Set
						Iterator t_itr = notIncludedUserPolicy.iterator();
						
						while(t_itr.hasNext()) {
							ASN1OID userPolicy = (ASN1OID)t_itr.next();
							
							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicy = new PolicyInfo(userPolicy);
							
							// qualifier guaranteeing.
							Enumeration qe = node.getValidPolicy().elementsQualifiers();
							while(qe.hasMoreElements()) {
								PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
								newPolicy.addQualifier(pq);
							}
							
							newNode.setValidPolicy(newPolicy);
							newNode.setCritical(node.isCritical());
							newNode.addExpectedPolicy(userPolicy);
							newNode.setParent(node.getParent());
							node.getParent().addChild(newNode);
							spannedNodes.add(newNode);
							
							
						}
						
						// Removing through the iterator keeps it valid; the new siblings are added
						// only after the loop for the same reason.
						itr.remove();
					}
				}
				
				validPolicySet.addAll(spannedNodes);

			}
			else{
				// noinspection unchecked
				@SuppressWarnings("unchecked") HashSet set = (HashSet) validPolicySet.clone();			
			}
		}
		
		// As in process, an empty set becomes null before the explicit-policy check.
		if(validPolicySet != null && validPolicySet.size() <= 0)
			validPolicySet = null;
		
		// 5.2.5
		if(haveCertificatePolicy && (explicitPolicy <= 0) && (validPolicySet == null)) {
			throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}
	
	/**
	 * For every expected policy of every parent a child with that OID is created; a parent
	 * expecting {A, B} gets children A and B, each carrying this certificate's anyPolicy
	 * qualifiers.
	 */
	private void setupAnyPolicyNode(HashSet parentPolicySet, PolicyInfo pi, boolean critical) {
		// anyPolicy.
		Iterator itr = parentPolicySet.iterator();
		while(itr.hasNext()) {
			PolicyNode pnode = (PolicyNode)itr.next();
			
			HashMap expPol = pnode.getExpectedPolicies();
			Iterator expPolEn = expPol.keySet().iterator();
			
			while(expPolEn.hasNext()) {
				ASN1OID expoid = (ASN1OID)expPolEn.next();
				
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(expoid);
				
				// qualifier guaranteeing.
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
								
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(expoid);
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				
				validPolicySet.add(newNode);
			}
		}
	}
	
	/**
	 * A parent that does not expect this policy gets no child, so its branch ends at this level;
	 * each child takes the qualifiers from this certificate's policy entry.
	 */
	private void setupNonAnyPolicyNode(HashSet parentPolicySet, PolicyInfo pi, boolean critical) {
		
		Iterator itr = parentPolicySet.iterator();
		while(itr.hasNext()) {
			PolicyNode pnode = (PolicyNode)itr.next();
			
			if(pnode.hasExpectedPolicy(pi.getPolicyID())) {
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(pi.getPolicyID());
				
				// qualifer guaranteeing.
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
				
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(pi.getPolicyID());
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				
				validPolicySet.add(newNode);
			}

		} // while(itr).
	}
	
	protected X509Certificate getCert() {
		return cert;
	}
	
	/**
	 * A parse failure is silently ignored here, so the previous certificate stays in place.
	 */
	protected void setCert(X509Certificate cert) {
		
		if(cert instanceof X509Certificate) {
			try{
				this.cert = new X509CertImpl(cert.getEncoded());
			}catch(Exception e){
				
			}
		}
		else if(cert instanceof X509CertImpl)
			this.cert = (X509CertImpl)cert;
	}

	protected GeneralSubTrees getExcludedSubTrees() {
		return excludedSubTrees;
	}

	protected void setExcludedSubTrees(GeneralSubTrees excludedSubTrees) {
		this.excludedSubTrees = excludedSubTrees;
	}

	protected int getExplicitPolicy() {
		return explicitPolicy;
	}

	protected void setExplicitPolicy(int explicitPolicy) {
		this.explicitPolicy = explicitPolicy;
	}

	protected int getInhibitAnyPolicy() {
		return inhibitAnyPolicy;
	}

	protected void setInhibitAnyPolicy(int inhibitAnyPolicy) {
		this.inhibitAnyPolicy = inhibitAnyPolicy;
	}

	protected int getMaxPathLength() {
		return maxPathLength;
	}

	protected void setMaxPathLength(int maxPathLength) {
		this.maxPathLength = maxPathLength;
	}

	protected GeneralSubTrees getPermittedSubTrees() {
		return permittedSubTrees;
	}

	protected void setPermittedSubTrees(GeneralSubTrees permittedSubTrees) {
		this.permittedSubTrees = permittedSubTrees;
	}

	protected int getPolicyMapping() {
		return policyMapping;
	}

	protected void setPolicyMapping(int policyMapping) {
		this.policyMapping = policyMapping;
	}

	/**
	 * Returns the live set, not a copy; the next entry's process iterates it and adds children to
	 * its nodes.
	 */
	protected HashSet getValidPolicySet() {
		return validPolicySet;
	}

	protected void setValidPolicySet(HashSet validPolicySet) {
		this.validPolicySet = validPolicySet;
	}
	
	/**
	 * Creates the set on first use, so a caller can seed an entry that has no set yet.
	 */
	protected void addValidPolicy(PolicyNode node) {
		if(validPolicySet == null) validPolicySet = new HashSet();
		validPolicySet.add(node);
	}

	protected Name getWorkingIssuerName() {
		return workingIssuerName;
	}

	protected void setWorkingIssuerName(Name workingIssuerName) {
		this.workingIssuerName = workingIssuerName;
	}

	protected PublicKey getWorkingPublicKey() {
		return workingPublicKey;
	}

	protected void setWorkingPublicKey(PublicKey workingPublicKey) {
		this.workingPublicKey = workingPublicKey;
	}

	protected AlgorithmID getWorkingPublicKeyAlgorithm() {
		return workingPublicKeyAlgorithm;
	}

	protected void setWorkingPublicKeyAlgorithm(
			AlgorithmID workingPublicKeyAlgorithm) {
		this.workingPublicKeyAlgorithm = workingPublicKeyAlgorithm;
	}

	protected AlgorithmParameters getWorkingPublicKeyParameters() {
		return workingPublicKeyParameters;
	}

	protected void setWorkingPublicKeyParameters(
			AlgorithmParameters workingPublicKeyParameters) {
		this.workingPublicKeyParameters = workingPublicKeyParameters;
	}

	protected CertPathContext getContext() {
		return context;
	}

	protected void setContext(CertPathContext context) {
		this.context = context;
	}

	protected int getDepth() {
		return depth;
	}

	protected void setDepth(int depth) {
		this.depth = depth;
	}
	
}
