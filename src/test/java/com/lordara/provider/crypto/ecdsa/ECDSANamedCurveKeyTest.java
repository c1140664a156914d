package com.lordara.provider.crypto.ecdsa;

import static org.junit.Assert.assertEquals;

import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.junit.Test;

public class ECDSANamedCurveKeyTest {
	// A private key on a named curve, given by its name or by the DER encoding of its OID, carries
	// the curve's parameters as the JDK knows them.
	@Test
	public void namedCurveParametersMatchJdk() throws Exception {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "SunEC");
		ap.init(new ECGenParameterSpec("secp256r1"));
		ECParameterSpec jdk = ap.getParameterSpec(ECParameterSpec.class);

		// "prime256v1" is the X9.62 name of secp256r1, so this key must carry the same curve as
		// the JDK's spec above. The private value 10 plays no part in the parameters.
		ECDSA_Fp_PrivateKeyImpl byName = new ECDSA_Fp_PrivateKeyImpl(BigInteger.TEN, "prime256v1");
		// getEncoded gives the DER form the JDK writes for the named curve, that is its OID.
		ECDSA_Fp_PrivateKeyImpl byOid = new ECDSA_Fp_PrivateKeyImpl(BigInteger.TEN, ap.getEncoded());
		for (ECDSA_Fp_PrivateKeyImpl key : new ECDSA_Fp_PrivateKeyImpl[] { byName, byOid }) {
			ECDSA_Fp_ParameterSpec p = (ECDSA_Fp_ParameterSpec) key.getParams();
			assertEquals(((ECFieldFp) jdk.getCurve().getField()).getP(), p.getPrime());
			assertEquals(jdk.getCurve().getA(), p.getA());
			assertEquals(jdk.getCurve().getB(), p.getB());
			assertEquals(jdk.getGenerator().getAffineX(), p.getGx());
			assertEquals(jdk.getGenerator().getAffineY(), p.getGy());
			assertEquals(jdk.getOrder(), p.getOrder());
		}
	}
}
