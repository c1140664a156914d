/*
 * Each test gets a fresh session on token1, logged in through the configure(true) property, and a
 * new 1024-bit RSA pair. Its public half may verify, encrypt and wrap; its private half is
 * sensitive and may sign, decrypt and unwrap. The tests run token operations with these keys and
 * compare results with the JDK where it has an equivalent. The last two tests check error codes
 * from the wrapper, the token and the mutex helper. tearDown closes the session after each test.
 */
package com.lordara.pkcs.pkcs11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.pkcs.pkcs11.objects.ByteArrayAttribute;
import com.lordara.pkcs.pkcs11.objects.PKCS11KeyPair;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPublicKey;
import com.lordara.pkcs.pkcs11.objects.SecretKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Token work through Session and the JNI stand-in over SoftHSM: key generation, sign/verify,
 * encrypt/decrypt, digest, wrap/unwrap; then the error paths.
 */
public class SessionTest implements PKCS11Constants {

    private Session session;
    private PKCS11KeyPair pair;

    @Before
    public void setUp() throws Exception {
        SoftHsm.configure(true);
        session = SoftHsm.token(SoftHsm.device()).openSession(true, true);
        RSAPublicKey pub = new RSAPublicKey();
        // 1024 bits gives a 128-byte modulus, which the encryption test checks as the ciphertext
        // length.
        pub.setModulusBits(1024L);
        pub.setPublicExponent(BigInteger.valueOf(65537));
        pub.setVerify(true);
        pub.setEncrypt(true);
        pub.setWrap(true);
        RSAPrivateKey priv = new RSAPrivateKey();
        // Sensitive, so a later read of CKA_PRIVATE_EXPONENT is reported as sensitive instead of
        // returning bytes.
        priv.setSensitive(true);
        priv.setSign(true);
        priv.setDecrypt(true);
        priv.setUnwrap(true);
        pair = session.generateKeyPair(Mechanism.RSA_PKCS_KEY_PAIR_GEN, pub, priv);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void signedOnTokenVerifiesOnTokenAndWithJdk() throws Exception {
        byte[] data = "to be signed".getBytes();
        session.signInit(Mechanism.SHA1_RSA_PKCS, pair.getPrivateKey());
        byte[] sig = session.sign(data);
        session.verifyInit(Mechanism.SHA1_RSA_PKCS, pair.getPublicKey());
        assertTrue(session.verify(data, sig));

        RSAPublicKey pub = (RSAPublicKey) pair.getPublicKey();
        Signature v = Signature.getInstance("SHA1withRSA");
        // The JDK verifier is built from the token key's modulus and exponent read back as
        // BigIntegers, so the signature is also checked outside the token.
        v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(pub.getModulus().getBigInteger(), pub.getPublicExponent().getBigInteger())));
        v.update(data);
        assertTrue(v.verify(sig));

        // Flipping one bit of byte 5 must make verification fail; verifyInit is called again
        // because, in PKCS#11, a completed verify ends the operation.
        sig[5] ^= 1;
        session.verifyInit(Mechanism.SHA1_RSA_PKCS, pair.getPublicKey());
        assertFalse(session.verify(data, sig));
    }

    @Test
    public void encryptsAndDecrypts() throws Exception {
        byte[] data = "secret".getBytes();
        session.encryptInit(Mechanism.RSA_PKCS, pair.getPublicKey());
        byte[] enc = session.encrypt(data);
        // PKCS#1 v1.5 ciphertext is as long as the modulus: 1024 bits / 8 = 128 bytes.
        assertEquals(128, enc.length);
        session.decryptInit(Mechanism.RSA_PKCS, pair.getPrivateKey());
        assertArrayEquals(data, session.decrypt(enc));
    }

    @Test
    public void digestsLikeJdk() throws Exception {
        byte[] data = "abc".getBytes();
        session.digestInit(Mechanism.SHA_1);
        session.digestUpdate(data);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), session.digestFinal());
    }

    @Test
    public void wrapsAndUnwrapsSecretKey() throws Exception {
        SecretKey t = new SecretKey();
        // Extractable and not sensitive, so the key can be wrapped and its CKA_VALUE read back for
        // comparison.
        t.put(CKA_EXTRACTABLE, Boolean.TRUE);
        t.put(CKA_SENSITIVE, Boolean.FALSE);
        SecretKey des3 = session.generateKey(Mechanism.DES3_KEY_GEN, t);
        byte[] wrapped = session.wrapKey(Mechanism.RSA_PKCS, (com.lordara.pkcs.pkcs11.objects.Key) pair.getPublicKey(), des3);

        SecretKey u = new SecretKey();
        // The unwrap template gives the key type, since RSA-wrapped bytes carry only the key
        // value; the same flags allow CKA_VALUE to be read.
        u.setKeyType(CKK_DES3);
        u.put(CKA_SENSITIVE, Boolean.FALSE);
        u.put(CKA_EXTRACTABLE, Boolean.TRUE);
        PKCS11Object back = session.unwrapKey(Mechanism.RSA_PKCS, pair.getPrivateKey(), wrapped, u);

        ByteArrayAttribute v1 = new ByteArrayAttribute(CKA_VALUE);
        ByteArrayAttribute v2 = new ByteArrayAttribute(CKA_VALUE);
        session.getAttributeValue(des3.getObjectHandle(), v1);
        session.getAttributeValue(back.getObjectHandle(), v2);
        // A DES3 key value is 24 bytes (three 8-byte keys), and the unwrapped copy must match it
        // byte for byte.
        assertEquals(24, v1.getBytes().length);
        assertArrayEquals(v1.getBytes(), v2.getBytes());
    }

    @Test
    public void refusesWrongPinAndMisuse() throws Exception {
        // a private key is refused as wrapping key before the token is asked
        try {
            session.wrapKey(Mechanism.RSA_PKCS, pair.getPrivateKey(), pair.getPrivateKey());
            fail();
        } catch (PKCS11Exception ex) {
            assertEquals(CKR_KEY_NOT_WRAPPABLE, ex.getErrorCode());
        }
        // a sensitive attribute is reported as such, not as an error
        ByteArrayAttribute d = new ByteArrayAttribute(CKA_PRIVATE_EXPONENT);
        session.getAttributeValue(pair.getPrivateKey().getObjectHandle(), d);
        assertTrue(d.isPresent() && d.isSensitive());
        // signing with a public key is the token's error
        try {
            // The public key's handle is passed; the token may refuse in signInit or in sign, and
            // only a positive code is checked, not a particular one.
            session.signInit(Mechanism.SHA1_RSA_PKCS, pair.getPublicKey().getObjectHandle());
            session.sign(new byte[1]);
            fail();
        } catch (PKCS11Exception ex) {
            assertTrue(ex.getErrorCode() > 0);
        }
        // a session that is not logged in: wrong PIN, then the right one
        Token token = session.getToken();
        // Closing all sessions and clearing the PIN property means the next session opens without
        // login, so login can be tried by hand.
        token.closeAllSessions();
        SoftHsm.configure(false);
        session = token.openSession(true, true);
        try {
            session.login(Session.USER, "0000".getBytes());
            fail();
        } catch (PKCS11Exception ex) {
            assertEquals(CKR_PIN_INCORRECT, ex.getErrorCode());
        }
        // The correct PIN then succeeds on the same session after the failed attempt.
        session.login(Session.USER, SoftHsm.PIN);
    }

    @Test
    public void reportsMissingLibraryAndMutexMisuse() throws Exception {
        try {
            Device.getInstance("/nonexistent/libnone.so");
            fail();
        } catch (PKCS11Exception ex) {
            // A library that cannot be loaded yields -1, apart from any token return value.
            assertEquals(-1L, ex.getErrorCode());
        }
        MutexMethod mm = new DefaultMutexMethod();
        Object m = mm.createMutex();
        try {
            // A mutex that was never locked cannot be unlocked.
            mm.unlockMutex(m);
            fail();
        } catch (PKCS11Exception ex) {
            assertEquals(CKR_MUTEX_NOT_LOCKED, ex.getErrorCode());
        }
        mm.destroyMutex(m);
        try {
            // After destroyMutex the same object is rejected as bad rather than locked again.
            mm.lockMutex(m);
            fail();
        } catch (PKCS11Exception ex) {
            assertEquals(CKR_MUTEX_BAD, ex.getErrorCode());
        }
    }
}
