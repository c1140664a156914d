/*
 * Checks that a CRL may be used to judge one certificate's status. The constructor stores the CRL,
 * an optional distribution point taken from that certificate, the certificate itself and a manager
 * that finds issuer certificates. verify() runs in two stages. When a distribution point was
 * given, it first matches the CRL's issuer name and issuing-distribution-point extension against
 * that point and the certificate. It then checks the CRL's expiry, its issuer's key usage and its
 * signature. Failures surface as CRLVerifyException, and other exceptions are logged through Debug
 * and wrapped.
 */
package com.lordara.cpv.crl;

import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.asn1.useful.RDN;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.DistPoint;
import com.lordara.pki.x509.extensions.IssuingDistPoint;
import com.lordara.pki.x509.extensions.KeyUsage;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * CRL 을 검증하기 위한 클래스
 */

public class CRLVerifier {

	private X509CRL crl = null;
	private DistPoint dp = null;
	private TrustManager cRLIssuerManager = null;
	private X509Certificate entityCert = null;
	
	/**
	 * Only the certificate and the manager are required; a null distribution point is accepted and
	 * just skips the distribution-point stage of verify().
	 */
	public CRLVerifier(X509CRL crl, DistPoint dp, X509Certificate entityCert, TrustManager cRLIssuerManager)
			throws CRLVerifyException {

		this.crl = crl;
		this.dp = dp;
		this.cRLIssuerManager = cRLIssuerManager;
		this.entityCert = entityCert;

		if(this.entityCert == null){
			throw new CRLVerifyException("Entity's ceritificate required to verify CRL.");
		}
		
		if(this.cRLIssuerManager == null){
			throw new CRLVerifyException("CRL Issuer's ceritificate manager required to verify CRL.");
		}
	}
	
	/**
	 * The distribution-point checks run first, so a name or scope mismatch is reported before any
	 * expiry or signature problem.
	 */
	public void verify() throws CRLVerifyException{
		if(this.dp != null){
			verfyCRLDP();
		}
		verfyCRL();
	}

	private void verfyCRL() throws CRLVerifyException {
		
		try{
			// A CRL whose nextUpdate lies before the current time is refused; one whose nextUpdate
			// equals the current instant still passes.
			if(crl.getNextUpdate().before(new Date())){
				throw new CRLVerifyException("This CRL is expired.");
			}
			
			// The manager locates the certificate that issued this CRL, and that certificate's
			// public key is the one the signature is checked with.
			X509Certificate cRLIssuerCert = this.cRLIssuerManager.findIssuerCert(crl);
			if(cRLIssuerCert == null){
				throw new CRLVerifyException("CRL Issuer certiticate cannot be found.");
			}
			
			// CRL 서명용 인증서인지 확인 (cRLSign 비트)
			byte[] keyUsageValue = cRLIssuerCert.getExtensionValue("2.5.29.15");
			// Key usage is enforced only when the issuer certificate carries the extension; an
			// issuer certificate without it passes this step.
			if(keyUsageValue != null){
				KeyUsage ku = new KeyUsage(keyUsageValue);
				boolean keyCertSign = ku.isProperUsage(512);
				if(!keyCertSign){
					throw new CRLVerifyException("CRL issuer certificate's key usage is not correct" +
							" : Key usage does not include cRLSign bit.");
				}
			}
			
			try{
				crl.verify(cRLIssuerCert.getPublicKey());
			}catch (Exception e) {
				Debug.handleException(e);
				
				// 공개키 인증서의 Signature Algorithm 파라미터가 생략된 인증서로 검증시 Null Pointer Exception 발생하므로
				// 에러 경우: NullPointerException 만 상위 CA의 파라미터로 재시도해서 성공하면 넘어간다.
					
				if(e instanceof NullPointerException){
					// Walks upward through issuer certificates to the first X.509-format key of
					// the same algorithm that carries parameters. It copies those parameters onto
					// the CRL issuer's key and retries once. Success returns at once. A failed
					// retry, or reaching the top without finding parameters, falls through to the
					// error below.
					PublicKeyInfo cRLIssuerKeyInfo = new PublicKeyInfo(cRLIssuerCert.getPublicKey().getEncoded());
					X509Certificate upperCACert = this.cRLIssuerManager.findIssuerCert(cRLIssuerCert);
					while(upperCACert != null){
						
						if(	upperCACert.getPublicKey().getFormat().equals("X.509") 
								&& upperCACert.getPublicKey().getAlgorithm().equals(cRLIssuerCert.getPublicKey().getAlgorithm()))
						{
							PublicKeyInfo tKeyInfo = new PublicKeyInfo(upperCACert.getPublicKey().getEncoded());
							if(tKeyInfo.getAlgParameter() != null){
								cRLIssuerKeyInfo.setAlgParameter(tKeyInfo.getAlgParameter());
								try{
									crl.verify(cRLIssuerKeyInfo.getPublicKey());
									return;
								}catch (Exception e2) {
									Debug.handleException(e2);
								}
								break;
							}
						}
						upperCACert = this.cRLIssuerManager.findIssuerCert(upperCACert);
					}
				}
				
				// Reached for any failure other than NullPointerException, and for every
				// unsuccessful retry.
				throw new CRLVerifyException("Failed to verify CRL's signature");
			}
		}catch (CRLVerifyException e) {
			// Rethrown unchanged so the generic handler below does not wrap it a second time.
			throw e;
		}catch (Exception e) {
			Debug.handleException(e);
			throw new CRLVerifyException(e);
		}
	}
	
	private void verfyCRLDP() throws CRLVerifyException{
		
		try{
			// Reparsed into a Name so it can be compared with certificate issuer names and wrapped
			// as a GeneralName for list lookups.
			Name crlIssuerName = new Name(crl.getIssuerDN().getName());
			
			IssuingDistPoint idp = null;
	    try{
				// The IDP extension is optional, but one that is present and fails to parse is a
				// hard failure rather than being treated as absent.
				byte[] extValue = crl.getExtensionValue("2.5.29.28");
				if(extValue != null){
					idp = new IssuingDistPoint(extValue);
				}
	    }catch(ASN1Exception e){
				Debug.handleException(e);
				throw new CRLVerifyException("Failed to get IDP extension.");
	    }
			
		  // CDP 확장의 필드에 문제가 없는지 확인한다.
			if((dp.getIssuer() != null && dp.getIssuer().size() > 0)){
				// CDP에 CRLIssuer필드의 값이 CRL발급자 이름과 일치하는 지 확인한다.
				if(!dp.getIssuer().contains(new GeneralName(crlIssuerName))){
					throw new CRLVerifyException("DistributionPoint names not contains CRLIssuer's name");
				}
				// CRLIssuer필드가 있으면 IDP 확장이 있어야 하고 indirectCRL 이어야 한다.
				if(idp == null){
					// When the distribution point names a cRLIssuer, the code requires both an IDP
					// extension and the indirectCRL flag, checked in that order.
					throw new CRLVerifyException("IDP extension required, but not exist.");
				}
				if(!idp.isIndirect()){
					throw new CRLVerifyException("CRL is not indirect CRL. When DistributionPoint contains cRLIssuer field, IDP must have indirectCRL field.");
				}
			}else{
				// CRLIssuer필드가 없으므로, CRL발급자 이름이 CDP 확장이 있는 공개키 인증서의 Issuer필드와 같은 지 비교
				Name certIssuerName = new Name(this.entityCert.getIssuerDN().getName());
				if(!crlIssuerName.equals(certIssuerName)){
					throw new CRLVerifyException("CRL issuer's name is different with certificate issuer's name");
				}
			}
			
	    // IDP 확장의 값들과 CRL, CDP의 각 필드의 값이 일치하는지 확인한다.
			if(idp != null){
				// CDP에 지정된 배포지점 정보를 얻어온다.
				boolean found = false;
				GeneralNames fullNames = null;
				// Builds the set of acceptable names from the certificate's distribution point. It
				// uses the point's full names when present, otherwise a name formed by appending
				// the point's relative name to a base name.
				if(dp.containsFullName() && dp.getFullName().size() > 0 ){
					// CDP에 DN이 포함된 배포지점 값이 있으면 넣는다.
					fullNames = dp.getFullName();
				}else{
					// CDP에 RDN이 포함된 배포지점 값이 있는 경우
					RDN rdn = dp.getRDN();
					fullNames = dp.getIssuer();
					
					if(rdn != null){
						// Example: with issuer cn=CA,o=X and relative name ou=dp1, fullNames holds
						// the one name cn=CA,o=X plus ou=dp1. With no relative name, fullNames
						// stays whatever getIssuer returned, possibly null.
						if(fullNames == null || fullNames.size() == 0){
							if(fullNames == null) fullNames = new GeneralNames();
							// CDP에 CRLIssuer필드가 없는 경우 cdp 값생성시 issuer필드 사용
							Name tn = new Name(this.entityCert.getIssuerDN().getName());
							tn.add(rdn);
							fullNames.add(new GeneralName(tn));
						}else if(fullNames.size() == 1){
							// CDP 에 CRLIssuer 가 있고 이위에 RDN 에 해당하는 값을 붙여준다.
							GeneralName n = fullNames.elementAt(0);
							// The relative name is appended to a copy of the single cRLIssuer
							// name. With two or more issuers the list is used unchanged.
							Name tn = (Name)((Name)n.getGeneralNameInterface()).clone();
							tn.add(rdn);
							fullNames.clear();
							fullNames.add(new GeneralName(tn));
						}
					}
				}
					
					
				// IDP에 배포지점 정보가 있는지 확인
				if(idp.containsFullName() && idp.getFullName().size() > 0 ){
					// IDP 에 DN이 포함된 배포지점 값이 있으면 넣는다.
					// 배포지점 값중 하나라도 일치하면 성공으로 간주한다.
					Enumeration idpne = idp.elementDistPoint();
					// Any one IDP name present in fullNames sets found; later names cannot unset
					// it.
					while(idpne.hasMoreElements()){
						GeneralName n = (GeneralName)idpne.nextElement();
						if(fullNames != null && fullNames.contains(n)){
							found = true;
						}
						
					}
					
				}else{
					// IDP에 RDN이 포함된 경우 CRL 발급자 이름과 RDN을 붙여서 검사한다.
					Name tn = (Name)crlIssuerName.clone();
					RDN rdn = null;
					
					rdn = idp.getRDN();
					
					// An IDP that gives no relative name, and no full name either, places no name
					// restriction here, so found is set regardless of fullNames.
					if(rdn != null){
						tn.add(rdn);
					}else{
						found = true;
					}
					
					GeneralName n = new GeneralName(tn);
					if(fullNames != null && fullNames.contains(n)){
						found = true;
					}
				}
					
				if(!found){
					throw new CRLVerifyException("IDP's dist point name and DP's dist point field has no intersection.");
				}
				
				// A CRL covering only user certificates rejects a certificate whose
				// BasicConstraints marks it as a CA. A parse error is reported as its own failure.
				if(idp.containOnlyUserCert()){
	        try{
	    			byte[] extValue = this.entityCert.getExtensionValue("2.5.29.19");
	    			BasicConstraints bc = new BasicConstraints(extValue);
	    			if(bc.isCA()){
	    				throw new CRLVerifyException("This CRL is for only user cert, but certificate is for CA.");
	    			}
	          
	        }catch(ASN1Exception e){
	  				Debug.handleException(e);
	  				throw new CRLVerifyException("Failed to get BasicConstraints extension.");
	        }
				}
				
				// Mirror of the check above: a CRL covering only CA certificates rejects a
				// certificate whose BasicConstraints does not mark it as a CA.
				if(idp.containOnlyCACert()){
	        try{
	    			byte[] extValue = this.entityCert.getExtensionValue("2.5.29.19");
	    			BasicConstraints bc = new BasicConstraints(extValue);
	    			if(!bc.isCA()){
	    				throw new CRLVerifyException("This CRL is for only CA cert, but certificate is not for CA.");
	    			}
	          
	        }catch(ASN1Exception e){
	  				Debug.handleException(e);
	  				throw new CRLVerifyException("Failed to get BasicConstraints extension.");
	        }
				}
				
				// Always fails when this flag is set, whatever the certificate.
				if(idp.containOnlyAttributeCert()){
					throw new CRLVerifyException("CRL is for only attribute certificates.");
				}
			}
		}catch (CRLVerifyException e) {
			throw e;
		}catch (Exception e) {
			Debug.handleException(e);
			throw new CRLVerifyException(e);
		}
	}
}
