package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * A named prime-field curve (X9.62, SEC 2 and NIST names), found by its name
 * or by the DER encoding of its object identifier; the parameters come from
 * BouncyCastle's table of named curves.
 */
public class LordaraECDSACurve {
	private String oid;
	private X9ECParameters params;

	public LordaraECDSACurve(String curveName) {
		ASN1ObjectIdentifier id = ECNamedCurveTable.getOID(curveName);
		// An unknown name yields a null identifier, which is rejected here.
		if (id == null)
			throw new IllegalArgumentException("unknown curve " + curveName);
		this.oid = id.getId();
		this.params = ECNamedCurveTable.getByOID(id);
	}

	public LordaraECDSACurve(byte[] encodedParams) {
		// encodedParams must decode as an object identifier naming a curve in the table.
		ASN1ObjectIdentifier id = ASN1ObjectIdentifier.getInstance(encodedParams);
		this.params = ECNamedCurveTable.getByOID(id);
		if (params == null)
			throw new IllegalArgumentException("unknown curve " + id.getId());
		this.oid = id.getId();
	}

	public String getOID() {
		return oid;
	}

	public ECDSA_Fp_ParameterSpec make_Fp_ParameterSpec() {
		byte[] seed = params.getSeed();
		// The field is passed as its characteristic, G is normalized to affine coordinates, and a
		// missing seed becomes null.
		return new ECDSA_Fp_ParameterSpec(params.getCurve().getField()
				.getCharacteristic(), 1, params.getCurve().getA()
				.toBigInteger(), params.getCurve().getB().toBigInteger(),
				seed == null ? null : new BigInteger(1, seed), params.getG()
						.normalize().getAffineXCoord().toBigInteger(), params
						.getG().normalize().getAffineYCoord().toBigInteger(),
				params.getN(), params.getH());
	}
}
