/*
 * Carries an optional pair of not-before and not-after times, written as a SEQUENCE with an
 * explicit [0] or [1] tag around each time that is present. The setters reuse an existing Time
 * object, and passing null clears a bound. The genTime flag is only stored and returned by this
 * class.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.Time;

import java.util.Date;

public class OptionalValidity implements ASN1Type{
	private boolean genTime;
	private Time notBefore = null;	    //Optional
	private Time notAfter = null;	  //Optional

	public OptionalValidity(){
	}

	public Date getNotBefore(){
		return (notBefore == null) ? null : notBefore.getTime() ;
	}

	public Date getNotAfter(){
		return (notAfter == null) ? null : notAfter.getTime() ;
	}

	/**
	 * A null date removes the bound; otherwise an existing Time is updated in place rather than
	 * replaced.
	 */
	public void setNotBefore(Date notbefore){
		if(notbefore == null) {
			notBefore = null;
			return;
		}
		if (notBefore == null) {
			notBefore = new Time(notbefore);
		} else {
			notBefore.setTime(notbefore);
		}
	}

	public void setNotAfter(Date notafter){
		if(notafter == null) {
			notAfter = null;
			return;
		}
		if (notAfter == null) {
			notAfter = new Time(notafter);
		} else {
			notAfter.setTime(notafter);
		}
	}

	public void setForceGeneralizedTime(boolean force) {
		genTime = force;
	}

	public boolean useGeneralizedTime() {
		return genTime;
	}

	/**
	 * When both bounds are null nothing is written at all, not even an empty SEQUENCE.
	 */
	public void encode(ASN1Encoder x) throws ASN1Exception {
		if(notBefore != null || notAfter != null){
			int seq = x.encodeSequence();
			if(notBefore != null) {
				int a = x.encodeExplicit(ASN1Tag.makeContextTag(0));
				notBefore.encode(x);
				x.endOf(a);
			}
			if(notAfter != null){
				int a = x.encodeExplicit(ASN1Tag.makeContextTag(1));
				notAfter.encode(x);
				x.endOf(a);
			}
			x.endOf(seq);
		}
	}

	/**
	 * Each present bound is read inside its explicit tag, which is closed with endOf before the
	 * next field; an absent bound becomes null.
	 */
	public void decode(ASN1Decoder x) throws ASN1Exception {
		int seq = x.decodeSequence();
		if(x.nextIsOptional(ASN1Tag.makeExplicitTag(0))){
			notBefore = null;
		}else{
			int tag = x.decodeExplicit(ASN1Tag.makeContextTag(0));
			if(notBefore == null)
				notBefore = new Time();
			notBefore.decode(x);
			x.endOf(tag);
		}
		if(x.nextIsOptional(ASN1Tag.makeExplicitTag(1))){
			notAfter = null;
		}else{
			int tag = x.decodeExplicit(ASN1Tag.makeContextTag(1));
			if(notAfter == null)
				notAfter = new Time();
			notAfter.decode(x);
			x.endOf(tag);
		}
		x.endOf(seq);
	}
}
