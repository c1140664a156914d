/*
 * Holds the two algorithm identifiers, owf then mac, that parameterize the Diffie-Hellman based
 * MAC, and serves as an AlgorithmParameterSpec for it. The no-argument constructor fills both with
 * fixed algorithms and no parameters, while the byte-array constructor decodes them from DER
 * instead. The identifier getters return clones, so changes made by callers do not reach this
 * object.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the Diffie-Hellman based MAC (RFC 2510, 1.2.840.113533.7.66.30).
 * <br>DHBMParameter ::= SEQUENCE {
 * <br>	owf		AlgorithmIdentifier,
 * <br>	mac		AlgorithmIdentifier }
 */
public class DHBMParameter extends ASN1Object implements AlgorithmParameterSpec {

	private AlgorithmID owf = new AlgorithmID();
	private AlgorithmID mac = new AlgorithmID();

	public DHBMParameter() {
		owf.setAlgorithm("1.3.14.3.2.26");
		owf.setParameter(null);
		mac.setAlgorithm("1.3.6.1.5.5.8.1.2");
		mac.setParameter(null);
	}

	/**
	 * After decoding, the input is copied into encoded and modified is cleared, so the object
	 * starts out holding the bytes it was built from. setOWF and setMAC set modified again.
	 */
	public DHBMParameter(byte[] enc) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(enc);
		decode((ASN1Decoder)dec);
		this.encoded = (byte[])enc.clone();
		this.modified = false;
	}

	public void setOWF(String owf)	{ this.modified = true; this.owf.setAlgorithm(owf); }
	public void setMAC(String mac)	{ this.modified = true; this.mac.setAlgorithm(mac); }

	public AlgorithmID getOWF()		{ return (AlgorithmID)owf.clone(); }
	public String getOWFAlgName()	{ return owf.getAlgName(); }
	public AlgorithmID getMAC()		{ return (AlgorithmID)mac.clone(); }
	public String getMACAlgName()	{ return mac.getAlgName(); }

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		owf.encode(enc);
		mac.encode(enc);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		owf.decode(dec);
		mac.decode(dec);
		dec.endOf(seq);
	}
}
