/*
 * Writes a temporary XML token configuration that points at a PKCS#12 key store copied from test
 * resources. It loads that configuration as a Device and signs through the resulting token, and
 * the JDK then verifies the signature with the certificate from the same key store. The second
 * test uses openssl to make a PKCS#12 file without certificates. It checks that JCEObjectManager
 * still lists the key under its alias.
 */
package com.lordara.pkcs.pkcs11.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * The Java token emulation: a ".xml" configuration names a PKCS#12 key store; the token signs with
 * the key stored there.
 */
public class JCETokenSignTest {

    /**
     * Class name of the JCA provider that each service element of the configuration names.
     */
    private static final String BC = "org.bouncycastle.jce.provider.BouncyCastleProvider";

    private static File config() throws Exception {
        File dir = Files.createTempDirectory("jce").toFile();
        File p12 = new File(dir, "token.p12");
        Files.copy(JCETokenSignTest.class.getResourceAsStream("/com/lordara/pkcs/pkcs11/jce-token.p12"), p12.toPath());
        File xml = new File(dir, "token.xml");
        // Shared tail of the self-closing service elements below, so every one names the same
        // provider.
        String prov = " provider=\"" + BC + "\"/>";
        // One token in slot 7 whose key store is the copied PKCS12 file; the empty session-manager
        // element closes the document.
        Files.write(xml.toPath(), ("<pkcs11><token-manager><token><slot>7</slot>"
                + "<key-store provider=\"" + BC + "\" path=\"" + p12.getPath() + "\" algorithm=\"PKCS12\"/>"
                + "<signature" + prov + "<message-digest" + prov + "<key-pair-generator" + prov
                + "<cipher" + prov + "<key-generator" + prov + "<secure-random" + prov
                + "</token></token-manager><session-manager/></pkcs11>").getBytes());
        return xml;
    }

    @Test
    public void signsWithKeyStoreKey() throws Exception {
        Device device = Device.getInstance(config().getPath());
        try {
            // Initialization is expected to throw because a required provider is missing, yet the
            // device still answers getSlotList afterwards.
            device.initialize(false);
            fail("the \"Lordara\" provider is found");
        } catch (PKCS11Exception ex) {
            // the token's random comes from the provider named "Lordara", whose name is hidden
            assertTrue(ex.toString(), ex.toString().contains("Lordara"));
        }
        Slot[] slots = device.getSlotList(true);
        // Exactly the one configured slot, under the ID 7 from the XML.
        assertEquals(1, slots.length);
        assertEquals(7, slots[0].getSlotID());
        Token token = slots[0].getToken();
        // The token is initialized with the same string that is the key store's password.
        token.initToken("1234".getBytes(), "jce");
        Session session = token.openSession(true, false);

        PrivateKey tmpl = new PrivateKey();
        tmpl.setSign(true);
        session.findObjectsInit(tmpl);
        // A template with only the sign flag set matches the key entry; at most one object is
        // asked for, and exactly one must come back.
        PKCS11Object[] found = session.findObjects(1L);
        session.findObjectsFinal();
        assertEquals(1, found.length);
        assertTrue(found[0] instanceof RSAPrivateKey);
        // The object's label is the key store alias.
        assertEquals("signkey", ((RSAPrivateKey) found[0]).getLabel().getStringValue());

        byte[] data = "data to sign".getBytes();
        session.signInit(Mechanism.SHA1_RSA_PKCS, (PrivateKey) found[0]);
        byte[] sig = session.sign(data);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(JCETokenSignTest.class.getResourceAsStream("/com/lordara/pkcs/pkcs11/jce-token.p12"), "1234".toCharArray());
        Signature v = Signature.getInstance("SHA1withRSA");
        // Verifying with the key store's certificate for that alias shows the token signed with
        // that entry's private key.
        v.initVerify((X509Certificate) ks.getCertificate("signkey"));
        v.update(data);
        assertTrue(v.verify(sig));
        session.close();
    }

    /** A key entry without a certificate (openssl pkcs12 -export -nocerts) becomes a key object. */
    @Test
    public void keyEntryWithoutCertificate() throws Exception {
        File dir = Files.createTempDirectory("jce").toFile();
        File key = new File(dir, "key.pem"), p12 = new File(dir, "nocert.p12");
        // The shell runs both openssl commands, and && skips the export if key generation fails.
        // The combined output becomes the assertion message.
        Process p = new ProcessBuilder("sh", "-c", "openssl genpkey -algorithm RSA -out " + key
                + " && openssl pkcs12 -export -nocerts -inkey " + key + " -name lonekey -passout pass:1234 -out " + p12)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, "1234".toCharArray());
        }
        JCEObjectManager objects = new JCEObjectManager();
        // Reads the entries from the already loaded key store with the same password; object ID 1
        // must map back to the alias given at export.
        objects.init(ks, "1234".toCharArray());
        assertEquals("lonekey", objects.getAlias(1L));
    }
}
