package com.lordara.android.sfilter.plugin.sign.pkcs7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.x509.X509CertImpl;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Verifies a detached SignedData made by openssl:
 * <pre>
 * openssl req -x509 -newkey rsa:2048 -nodes -subj "/C=KR/O=Example Bank/CN=Signer" -set_serial 4097 ...
 * openssl cms -sign -binary -noattr -md sha1 -in content.txt -signer signer.pem -inkey signer.key -outform DER -out signed.p7s
 * </pre>
 * The outer ContentInfo is read here rather than by ContentInfo.decode: PKCS7Factory's content type
 * OIDs are hidden strings, so that class cannot map the content type.
 */
public class SignedDataTest {

    static final String CONTENT = "acctNo=1002-333-444555&amount=150000";

    static byte[] resource(String name) throws Exception {
        try (InputStream in = SignedDataTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    static SignedData openSslSignedData(String content) throws Exception {
        BERDecoder dec = new BERDecoder(resource("signed.p7s"));
        dec.decodeSequence();
        dec.decodeObjectIdentifier();
        dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
        SignedData sd = new SignedData();
        sd.decode(dec);
        sd.setContent(new Data(content.getBytes("US-ASCII")));
        return sd;
    }

    static PKCS7KeyManager signerKeys() throws Exception {
        X509Certificate cert = new X509CertImpl(resource("signer.cer"));
        return new PKCS7RSAKey(null, new X509Certificate[] { cert });
    }

    @Test
    public void verifiesOpenSslSignature() throws Exception {
        SignedData sd = openSslSignedData(CONTENT);
        VerifyingSigner[] signers = sd.verify(signerKeys());
        assertEquals(1, signers.length);
        assertFalse(sd.getCRLs().hasMoreElements()); // the message has no CRLs field
        // the verifier's key manager holds the certificate alone: no private key is found for it
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber();
        ias.set(new X509CertImpl(resource("signer.cer")));
        assertNull(signerKeys().getPrivateKey(ias));
    }

    @Test
    public void changedContentFailsVerification() throws Exception {
        SignedData sd = openSslSignedData(CONTENT.replace("150000", "950000"));
        assertThrows(PKCS7Exception.class, () -> sd.verify(signerKeys()));
    }

    /** A message without certificates: the key manager's copy of the signer's certificate is used. */
    @Test
    public void verifiesWithoutCertificatesInTheMessage() throws Exception {
        BERDecoder dec = new BERDecoder(resource("signed.p7s"));
        dec.decodeSequence();
        dec.decodeObjectIdentifier();
        dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
        SignedData withCerts = new SignedData();
        withCerts.decode(dec);
        withCerts.getCertificatesAsVector().clear(); // an empty list leaves the [0] field out
        DEREncoder enc = new DEREncoder();
        withCerts.encode(enc);
        SignedData sd = new SignedData();
        sd.decode(new BERDecoder(enc.toByteArray()));
        sd.setContent(new Data(CONTENT.getBytes("US-ASCII")));
        assertEquals(1, sd.verify(signerKeys()).length);
    }
}
