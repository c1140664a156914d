package com.lordara.android.sfilter.plugin.sign.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Opens an EnvelopedData made by openssl for another recipient:
 * <pre>
 * openssl smime -encrypt -binary -des3 -in content.txt -outform DER -out enveloped.p7m recip.pem
 * </pre>
 * (recip.pem: "/C=KR/O=Example Bank/CN=Recipient", serial 8193). The key manager holds only the
 * Signer certificate, so no RecipientInfo is addressed to it.
 */
public class EnvelopedDataTest {

    @Test
    public void wrongRecipientCannotOpen() throws Exception {
        BERDecoder dec = new BERDecoder(SignedDataTest.resource("enveloped.p7m"));
        dec.decodeSequence();
        dec.decodeObjectIdentifier();
        dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
        EnvelopedData ed = new EnvelopedData();
        ed.decode(dec);
        RecipientInfo ri = (RecipientInfo) ed.getRecipientInfos().elementAt(0);
        assertEquals(BigInteger.valueOf(8193), ri.getIssuerAndSerialNumber().getSerialNumber());

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        X509Certificate other = new X509CertImpl(SignedDataTest.resource("signer.cer"));
        PKCS7KeyManager km = new PKCS7RSAKey(new PrivateKey[] { kpg.generateKeyPair().getPrivate() },
                new X509Certificate[] { other });

        assertThrows(PKCS7Exception.class, () -> ed.open(km));
    }

    /** The content can be set in plain or in encrypted form, and reads back as set. */
    @Test
    public void setsPlainAndEncryptedContent() throws Exception {
        EnvelopedData ed = new EnvelopedData();
        ed.setPlainContent(new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, ed.getPlainContent());
        ed.setEncryptedContent(new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, ed.getEncryptedContent());
    }
}
