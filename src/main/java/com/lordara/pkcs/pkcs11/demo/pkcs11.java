/*
 * Command-line walk-through of a PKCS#11 library whose path is the first argument. It prints
 * library, slot, token and mechanism information and lists the token's X.509 certificates. It then
 * generates an RSA key pair on the token and applies a label read from standard input to both
 * keys. Every step shares one session, opened in run and closed in its finally block; a PKCS#11
 * failure prints its error code in hex before the stack trace, and any other exception prints only
 * the trace.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PKCS11KeyPair;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPublicKey;
import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class pkcs11 {

    public void run(String[] args) {
        Session session = null;
        try {
            // A missing argument throws here, and the exception lands in the generic catch.
            String lib = args[0];
            System.err.println("launching " + lib);

            Device hsm = Device.getInstance(lib);
            hsm.initialize(false);

            Info info = hsm.getInfo();
            System.err.println("Library Info");
            System.err.println("------------");
            System.err.println(info);
            // With no slots, the token selection below indexes an empty array, and the run ends in
            // the generic catch.
            Slot[] slots = hsm.getSlotList(false);
            System.err.println(slots.length + " slots were found...");
            for (int i = 0; i < slots.length; i++) {
                System.err.println("Slot " + slots[i].getSlotID() + " Information");
                System.err.println("-----------------------------");
                System.err.println(slots[i].getSlotInfo());
            }

            // Uses the second slot when there is one, otherwise the only slot.
            Token token = slots[slots.length > 1 ? 1 : 0].getToken();
            System.err.println("Token Information");
            System.err.println("-----------------");
            System.err.println(token.getTokenInfo());
            // mechanism
            Mechanism[] mechs = token.getMechanismList();
            for (int i = 0; i < mechs.length; i++) {
                System.err.println("Token Mechanism Information");
                System.err.println("---------------------------");
                System.err.println(mechs[i].getMechanismName());

                // Each mechanism is printed by name, then with the details the token reports for
                // it.
                System.err.println(token.getMechanismInfo(mechs[i]));
            }

            session = token.openSession(true, true);
            System.err.println("Session Info");
            System.err.println("------------");
            System.err.println(session.getSessionInfo());

            X509PublicKeyCertificate x509cert = new X509PublicKeyCertificate();
            // Same search pattern as in the tree: init with the certificate template, fetch one
            // match per call until an empty array comes back, then finalize. The count printed
            // next is therefore 0 or 1.
            session.findObjectsInit(x509cert);
            PKCS11Object[] foundObjects = session.findObjects(1L);
            System.err.println(foundObjects.length + " objects were found");
            while (foundObjects.length > 0) {
                X509PublicKeyCertificate cert = (X509PublicKeyCertificate) foundObjects[0];
                // The value attribute holds the certificate's DER bytes, which the standard X.509
                // CertificateFactory parses so the certificate can be printed.
                byte der[] = cert.getValue().getBytes();
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
                System.err.println(x509);
                foundObjects = session.findObjects(1L);
            }
            session.findObjectsFinal();

            // Generate RSA KeyPair
            RSAPrivateKey rsaPrivKey = new RSAPrivateKey();
            // The private template asks for a sensitive, private token object. The public template
            // asks for a private token object with a 1024-bit modulus and exponent 65537.
            rsaPrivKey.setSensitive(true);
            rsaPrivKey.setTokenObject(true);
            rsaPrivKey.setPrivateObject(true);
            RSAPublicKey rsaPubKey = new RSAPublicKey();
            rsaPubKey.setTokenObject(true);
            rsaPubKey.setPrivateObject(true);
            rsaPubKey.setModulusBits(1024L);
            rsaPubKey.setPublicExponent(new BigInteger("65537"));
            // The returned pair supplies the two key objects that are relabelled below.
            PKCS11KeyPair keyPair = session.generateKeyPair(Mechanism.RSA_PKCS_KEY_PAIR_GEN, rsaPubKey, rsaPrivKey);

            // Put Label-Name
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.err.print("Label Name : ");
            String label = in.readLine();

            PKCS11Object tmpl = new PKCS11Object();
            // The single-entry template maps attribute type 3 to the entered text and is applied
            // unchanged to both keys.
            tmpl.put(3L, label);
            session.setAttributeValue(keyPair.getPrivateKey(), tmpl);
            session.setAttributeValue(keyPair.getPublicKey(), tmpl);
        } catch (PKCS11Exception ex) {
            // For example, error code 257 prints as Error : 101.
            System.err.println("Error : " + Long.toString(ex.getErrorCode(), 16));
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // session is still null if the failure came before openSession. The
                // NullPointerException from close is then caught and printed.
                session.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void main(String[] argv) {

        // Registers the provider once, before run begins.
        LordaraProvider.addAsProvider();
        pkcs11 prog = new pkcs11();
        prog.run(argv);
    }
}
