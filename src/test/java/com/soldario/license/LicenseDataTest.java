/*
 * Checks LicenseData, the chart licence parser and verifier, against licences that the test signs
 * itself. ChartEngine's private PUBLIC_KEY is read by reflection. No matching private key exists
 * here, so sameFormOf builds a key in the same serialized form that carries a test key's modulus
 * instead, letting licences signed by that test key pass. licence() signs a body, appends the
 * signature line and parses the result with a chosen key. The tests vary the body, the signer and
 * the key to see which combinations isValid accepts.
 */
package com.soldario.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldario.aiCharts.Base.ChartEngine;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.Test;

/** The chart licence check: only a licence signed with the key in ChartEngine passes; none ships. */
public class LicenseDataTest {

	static BigInteger chartKey() throws Exception {
		// PUBLIC_KEY is a private static BigInteger, so setAccessible is needed and get takes
		// null.
		Field f = ChartEngine.class.getDeclaredField("PUBLIC_KEY");
		f.setAccessible(true);
		return (BigInteger) f.get(null);
	}

	/** The chart key's serialized form with the modulus of another (1024-bit) key put in its place. */
	static BigInteger sameFormOf(RSAPublicKey other) throws Exception {
		byte[] form = chartKey().toByteArray();
		byte[] theirs = new BigInteger(1, chartModulus(form)).toByteArray();
		byte[] mine = other.getModulus().toByteArray();
		// toByteArray puts a 0x00 sign byte before a modulus whose top bit is set, so a 1024-bit
		// modulus comes out as 129 bytes. Dropping that byte leaves the 128 magnitude bytes that
		// are searched for in the form.
		int at = indexOf(form, theirs[0] == 0 ? java.util.Arrays.copyOfRange(theirs, 1, theirs.length) : theirs);
		byte[] m = mine[0] == 0 ? java.util.Arrays.copyOfRange(mine, 1, mine.length) : mine;
		// The overwrite happens in place, which keeps the form intact only when both moduli have
		// the same byte length.
		System.arraycopy(m, 0, form, at, m.length);
		return new BigInteger(form);
	}

	private static byte[] chartModulus(byte[] form) throws Exception {
		// LicenseData's own private conversion is used, so the modulus is found exactly as the
		// verifier reads it.
		java.lang.reflect.Method m = LicenseData.class.getDeclaredMethod("toPublicKey", BigInteger.class);
		m.setAccessible(true);
		return ((RSAPublicKey) m.invoke(null, new BigInteger(form))).getModulus().toByteArray();
	}

	private static int indexOf(byte[] in, byte[] what) {
		outer: for (int i = 0; i + what.length <= in.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (in[i + j] != what[j])
					continue outer;
			return i;
		}
		// Reached only when the form does not contain the chart modulus bytes.
		throw new AssertionError("modulus not found");
	}

	static LicenseData licence(String body, KeyPair signer, BigInteger key) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(signer.getPrivate());
		s.update(body.getBytes(StandardCharsets.UTF_8));
		// The signature covers exactly the body's UTF-8 bytes; the signature line itself is
		// outside it.
		String text = body + "signature=" + Base64.getEncoder().encodeToString(s.sign()) + "\n";
		return LicenseData.fromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), key);
	}

	@Test
	public void noLicenceShipsSoTheChartsLicenceIsNotValid() {
		assertFalse(ChartEngine.LICENSE.isValid());
		// With no licence, isExpired is false as well: a licence that is not valid is not reported
		// as expired.
		assertFalse(ChartEngine.LICENSE.isExpired());
	}

	@Test
	public void malformedAndForeignLicencesAreRefusedAndOnlyTheKeysOwnSignaturePasses() throws Exception {
		// A body with no signature line, then one whose signature is not Base64: both come back
		// not valid instead of throwing.
		assertFalse(LicenseData.fromStream(new ByteArrayInputStream("product=aiCharts\n".getBytes()), chartKey()).isValid());
		assertFalse(LicenseData.fromStream(new ByteArrayInputStream("product=x\nsignature=%%%\n".getBytes()), chartKey()).isValid());

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair other = g.generateKeyPair();
		assertFalse(licence("product=aiCharts\n", other, chartKey()).isValid()); // signed by another key

		BigInteger otherKey = sameFormOf((RSAPublicKey) other.getPublic());
		// A far-future expiry, with signer and key matching, is valid.
		assertTrue(licence("product=aiCharts\nexpires=2999-01-01\n", other, otherKey).isValid());
		LicenseData old = licence("product=aiCharts\nexpires=2001-01-01\n", other, otherKey);
		assertTrue(old.isExpired());
		assertFalse(old.isValid());
		String tampered = "product=aiCharts\nexpires=2999-01-01\n";
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(other.getPrivate());
		s.update(tampered.getBytes(StandardCharsets.UTF_8));
		// The body is altered after signing, so the signature no longer matches it.
		String text = tampered.replace("2999", "3999") + "signature=" + Base64.getEncoder().encodeToString(s.sign()) + "\n";
		assertFalse(LicenseData.fromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), otherKey).isValid());
	}
}
