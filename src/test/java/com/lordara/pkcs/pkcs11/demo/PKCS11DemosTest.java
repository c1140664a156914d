package com.lordara.pkcs.pkcs11.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SoftHsm;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;
import com.lordara.pkcs.pkcs11.objects.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The PKCS#11 demos against the SoftHSM token (stubs/native/build.sh), each as its main runs it
 * with the library as argument and its answers on stdin.
 */
public class PKCS11DemosTest {

    private InputStream oldIn;
    private PrintStream oldErr;
    private ByteArrayOutputStream err;

    @Before
    public void setUp() {
        SoftHsm.configure(true);
        // The module is finalised before each test, so each demo does its own initialisation.
        SoftHsm.finish();
        oldIn = System.in;
        oldErr = System.err;
        err = new ByteArrayOutputStream();
        // The demos report on System.err, and the tests read that output. The original streams are
        // restored in tearDown.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setIn(oldIn);
        System.setErr(oldErr);
    }

    private static List<PKCS11Object> find(Session s, PKCS11Object tmpl) throws Exception {
        List<PKCS11Object> r = new ArrayList<>();
        s.findObjectsInit(tmpl);
        // Objects are fetched in batches of up to 10 until an empty batch ends the search.
        // findObjectsFinal must follow before another search can start.
        for (PKCS11Object[] o = s.findObjects(10L); o.length > 0; o = s.findObjects(10L))
            for (PKCS11Object x : o)
                r.add(x);
        s.findObjectsFinal();
        return r;
    }

    private static int removeUnlabelledKeys() throws Exception {
        Session s = SoftHsm.device().getSlotList(true)[0].getToken().openSession(true, true);
        PKCS11Object tmpl = new PKCS11Object();
        // This matches objects whose label is empty: the key pair the certificate demo leaves
        // without a label.
        tmpl.put(PKCS11Constants.CKA_LABEL, "");
        List<PKCS11Object> keys = find(s, tmpl);
        for (PKCS11Object k : keys)
            s.destroyObject(k);
        s.close();
        return keys.size();
    }

    /** pkcs11: walks the slots, makes an RSA key pair on the second slot and labels both keys. */
    @Test
    public void walkThroughMakesAndLabelsKeyPair() throws Exception {
        // The label is unique per run, so keys left by earlier runs cannot match and the count of
        // 2 holds.
        String label = "demo-" + System.nanoTime();
        // The label goes on stdin, as the demo's answer.
        System.setIn(new ByteArrayInputStream((label + "\n").getBytes()));
        new pkcs11().run(new String[] { SoftHsm.LIB });
        String out = err.toString();
        assertTrue(out, out.contains("slots were found"));
        assertFalse(out, out.contains("Exception"));

        Device d = SoftHsm.device();
        // false includes slots without a token, so index 1 is the second slot, as the demo uses
        // it.
        Session s = d.getSlotList(false)[1].getToken().openSession(true, true);
        PKCS11Object tmpl = new PKCS11Object();
        tmpl.put(PKCS11Constants.CKA_LABEL, label);
        List<PKCS11Object> keys = find(s, tmpl);
        assertEquals(2, keys.size());
        boolean pub = false, priv = false;
        for (PKCS11Object k : keys) {
            pub |= k instanceof PublicKey;
            priv |= k instanceof PrivateKey;
            assertEquals(label, ((Storage) k).getLabel().getStringValue());
            // The keys are destroyed so that repeated runs do not fill the token.
            s.destroyObject(k);
        }
        assertTrue(pub && priv);
        s.close();
    }

    /**
     * pkcs11_cert: the key pair is made on the token, then the run stops where the public key is
     * turned into a JCA key through the provider named "Lordara" (its name is a hidden string), so
     * no certificate file is written.
     */
    @Test
    public void selfSignedCertStopsAtHiddenProviderName() throws Exception {
        // Earlier leftovers are removed first, so the count of 2 at the end covers only this run.
        removeUnlabelledKeys();
        // The removal above initialised the module, so it is finalised again for the demo.
        SoftHsm.finish();
        File cer = File.createTempFile("data", ".cer");
        // Only the name is kept. The file's absence afterwards shows that the demo wrote no
        // certificate.
        cer.delete();
        System.setProperty("pkcs11.cert.out", cer.getPath());
        System.setIn(new ByteArrayInputStream("l\nCN=Test\n".getBytes()));
        new pkcs11_cert().run(new String[] { SoftHsm.LIB });
        String out = err.toString();
        assertTrue(out, out.contains("*** RSA key generation completed ***"));
        assertTrue(out, out.contains("no such provider: Lordara"));
        assertFalse(cer.exists());

        // the run left one unlabelled key pair on the token
        assertEquals(2, removeUnlabelledKeys());
    }

    /**
     * pkcs11_ca: finds the CA's private key on the token by the CA certificate's subject key
     * identifier; the run then stops at the "X9.17" random and "Lordara" key pair generator,
     * which only the provider with hidden names has.
     */
    @Test
    public void caFindsTokenKeyBySubjectKeyId() throws Exception {
        Device d = SoftHsm.device();
        Token token = d.getSlotList(true)[0].getToken();
        String tokenLabel = token.getTokenInfo().getLabel();
        // The module is finalised before the demo runs, as in setUp.
        SoftHsm.finish();
        File dir = Files.createTempDirectory("ca").toFile();
        File key = new File(dir, "ca.p8");
        File cer = new File(dir, "vendor-examplecorp.cer");
        Files.copy(getClass().getResourceAsStream("/com/lordara/pkcs/pkcs11/ca.p8"), key.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(getClass().getResourceAsStream("/com/lordara/pkcs/pkcs11/vendor-examplecorp.cer"), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the CA key goes onto the token under the certificate's subject key identifier
        ProcessBuilder pb = new ProcessBuilder("softhsm2-util", "--import", key.getPath(), "--token", tokenLabel,
                "--label", "ca-" + System.nanoTime(), "--id", "F1AE64BB5B6373597015B9C2848EFE25CC82B33E", "--pin", "1234");
        // The child process must read the same token configuration as this JVM. Otherwise it would
        // import onto a different token.
        pb.environment().put("SOFTHSM2_CONF", System.getProperty("SOFTHSM2_CONF"));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String tool = new String(p.getInputStream().readAllBytes());
        // The tool's output serves as the failure message if the import fails.
        assertEquals(tool, 0, p.waitFor());

        System.setProperty("pkcs11.ca.cert", cer.getPath());
        // One line per demo prompt. The empty line gives an empty answer.
        System.setIn(new ByteArrayInputStream("CN=User\n\nEESIGN\nk\nr\nc\n".getBytes()));
        new pkcs11_ca().run(new String[] { SoftHsm.LIB });
        String out = err.toString();
        assertTrue(out, out.contains("1 private key found!"));
        assertTrue(out, out.contains("X9.17"));

        // remove the imported CA key again
        d = SoftHsm.device();
        Session s = d.getSlotList(true)[0].getToken().openSession(true, true);
        PrivateKey tmpl = new PrivateKey();
        // This is the same ID given to the import, so only the imported key is destroyed.
        tmpl.setKeyID(java.util.HexFormat.of().parseHex("F1AE64BB5B6373597015B9C2848EFE25CC82B33E"));
        for (PKCS11Object o : find(s, tmpl))
            s.destroyObject(o);
        s.close();
    }

    /** PKCS11Manager's tree: device, its slots, the token and the token's objects. */
    @Test
    public void managerTreeListsTokenObjects() throws Exception {
        Device d = SoftHsm.device();
        Session s = SoftHsm.token(d).openSession(true, true);
        PKCS11Object data = new PKCS11Object(PKCS11Constants.CKO_DATA);
        String label = "tree-" + System.nanoTime();
        data.put(PKCS11Constants.CKA_LABEL, label);
        // CKA_TOKEN makes the object persistent, so the tree's own session can see it.
        data.put(PKCS11Constants.CKA_TOKEN, Boolean.TRUE);
        PKCS11Object created = s.createObject(data);

        DefaultMutableTreeNode dev = (DefaultMutableTreeNode) new DeviceNode(d).getTreeNode();
        // Every slot gets a child node, including slots without a token.
        assertEquals(d.getSlotList(false).length, dev.getChildCount());
        boolean seen = false;
        for (Enumeration e = dev.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode slot = (DefaultMutableTreeNode) e.nextElement();
            // A slot without a token has no token node.
            if (slot.getChildCount() == 0)
                continue;
            DefaultMutableTreeNode tok = (DefaultMutableTreeNode) slot.getChildAt(0);
            TokenNode tn = (TokenNode) tok.getUserObject();
            if (!tn.toString().startsWith("token1"))
                continue;
            // The token node's objects are only filled in by this call.
            tn.getTreeNode(tok);
            for (int i = 0; i < tok.getChildCount(); i++)
                seen |= label.equals(tok.getChildAt(i).toString());
            // The node opened its own session, which is closed here.
            tn.getSession().close();
        }
        assertTrue(seen);
        s.destroyObject(created);
        s.close();
    }
}
