/*
 * Serves trusted certificates and issuer lookups from the certificate list held in
 * DefaultTrustManagerParameters. Both issuer lookups walk params.elements() and compare the
 * target's authority key identifier with each candidate's subject key identifier, returning the
 * first match at once. When either identifier is missing for a candidate, that candidate is
 * instead compared by subject name against the target's issuer name. The last such name match is
 * kept as the fallback.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManager extends TrustManagerSpi{

    DefaultTrustManagerParameters params;

    public DefaultTrustManager(TrustManagerParameters params)
        throws InvalidAlgorithmParameterException{
	super(params);
	if( !(params instanceof DefaultTrustManagerParameters)) {
	    throw new InvalidAlgorithmParameterException("Parameters must be DefaultTrustManagerParameters.");
	}
	this.params=(DefaultTrustManagerParameters)params;

    }

    protected List engineGetTurstedCertificate(){
	return params.getTrustCertList();
    }

    /**
     * Example: with candidates A (no subject key id, subject equal to the issuer name) and then B
     * (key ids match), the result is B. If B's key id differed, A would be returned. With no match
     * at all the certificate itself comes back, so a self-returned result can mean a root or an
     * unresolved lookup.
     */
    protected X509Certificate engineFindIssuerCert(X509Certificate cert){
	X509Certificate issuerCert=null;//for inner-readability
	Name issuerName=new Name(cert.getIssuerDN().getName());

	/*
	 * Try to find subord. issuer cert
	 * 1- with Authority/SubjectKeyIdentifier
	 * 2- with issuerName
	 * 3- else use the certificate itself
	 */
	X509Certificate mayIssuerCert=null;
	X509Certificate result=null;
	Iterator itr=null;
	for(itr=params.elements(); itr.hasNext();){
	    issuerCert=( (X509Certificate)itr.next() );
	    //1
	    byte [] subKeyIdBuff= issuerCert.getExtensionValue("2.5.29.14");
	    byte [] authKeyIdBuff= cert.getExtensionValue("2.5.29.35");
	    // When both key identifiers exist they alone decide: a mismatch skips the candidate
	    // without comparing its subject name.
	    if (authKeyIdBuff!=null && subKeyIdBuff!=null){
		try{
		    SubjectKeyIdentifier issuerSkid=new SubjectKeyIdentifier(subKeyIdBuff);
		    AuthorityKeyIdentifier certAkid=new AuthorityKeyIdentifier(authKeyIdBuff);
		    boolean match=true;
		    byte[] issuerKid=issuerSkid.getKID();
		    byte[] certKid=certAkid.getKID();
		    if (Arrays.equals(issuerKid,certKid)== true) {
			match=true;
		    }else{
			match=false;
		    }
		    if (match) {//found.
			return issuerCert;
		    }else{
			continue;
		    }
		}catch(Exception e){
		    // A parse error in either identifier quietly drops this candidate, and the search goes
		    // on.
		    continue;
		}
	    }else{
		//2
		Name subjectName=new Name(issuerCert.getSubjectDN().getName());
		if(subjectName.equals(issuerName)){
		    // This is overwritten by each later name match, so the last matching candidate wins.
		    mayIssuerCert=issuerCert;
		}
		continue;
	    }
	}
	//3
	result=(mayIssuerCert!=null? mayIssuerCert : cert);
	return result;
    }

    protected X509Certificate engineFindIssuerCert(X509CRL crl){
	X509Certificate issuerCert=null;//for inner-readability
	Name issuerName=new Name(crl.getIssuerDN().getName());

	/*
	 * Try to find subord. issuer cert
	 * 1- with Authority/SubjectKeyIdentifier
	 * 2- with issuerName
	 * 3- else none
	 */
	X509Certificate mayIssuerCert=null;
	X509Certificate result=null;
	Iterator itr=null;
	for(itr=params.elements(); itr.hasNext();){
	    issuerCert=( (X509Certificate)itr.next() );
	    //1
	    byte [] subKeyIdBuff= issuerCert.getExtensionValue("2.5.29.14");
	    byte [] authKeyIdBuff= crl.getExtensionValue("2.5.29.35");
	    if (authKeyIdBuff!=null && subKeyIdBuff!=null){
		try{
		    SubjectKeyIdentifier issuerSkid=new SubjectKeyIdentifier(subKeyIdBuff);
		    AuthorityKeyIdentifier crlAkid=new AuthorityKeyIdentifier(authKeyIdBuff);
		    boolean match=true;
		    byte[] issuerKid=issuerSkid.getKID();
		    byte[] certKid=crlAkid.getKID();
		    if (Arrays.equals(issuerKid,certKid)== true) {
			match=true;
		    }else{
			match=false;
		    }
		    if (match) {//found.
			return issuerCert;
		    }else{
			continue;
		    }
		}catch(Exception e){
		    continue;
		}
	    }else{
		//2
		Name subjectName=new Name(issuerCert.getSubjectDN().getName());
		if(subjectName.equals(issuerName)){
		    mayIssuerCert=issuerCert;
		}
		continue;
	    }
	}
	//3
	result=(mayIssuerCert!=null? mayIssuerCert : null);
	return result;
    }
}
