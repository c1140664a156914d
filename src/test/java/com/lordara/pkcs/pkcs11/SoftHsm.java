package com.lordara.pkcs.pkcs11;

import java.io.File;

/**
 * Test access to the SoftHSM token that stubs/native/build.sh sets up (two tokens, user PIN 1234)
 * through the JNI stand-in libjpkcs11.
 */
public final class SoftHsm {

    public static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    public static final byte[] PIN = "1234".getBytes();

    private SoftHsm() {
    }

    /** Points the stand-in at the token configuration; with login, sessions open logged in. */
    public static void configure(boolean login) {
        // The configuration path is relative to the working directory, so the tests have to run
        // from the project root.
        System.setProperty("SOFTHSM2_CONF",
                new File("stubs/native/lib/softhsm/softhsm2.conf").getAbsolutePath());
        if (login)
            System.setProperty("jpkcs11.pin", "1234");
        else
            System.clearProperty("jpkcs11.pin");
    }

    /** The module, initialised (an earlier initialisation in this process is kept). */
    public static Device device() throws PKCS11Exception {
        Device d = Device.getInstance(LIB);
        try {
            // Initialisation can run more than once per process, and
            // CKR_CRYPTOKI_ALREADY_INITIALIZED is accepted as success. Any other error is passed
            // on.
            d.initialize(false);
        } catch (PKCS11Exception e) {
            if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED)
                throw e;
        }
        return d;
    }

    /** Ends the module's initialisation so that a demo can initialise it itself. */
    public static void finish() {
        try {
            // Finalising a module that is not initialised throws. This is ignored, so finish() can
            // be called at any time.
            Device.getInstance(LIB).getModule().C_Finalize();
        } catch (PKCS11Exception e) {
            // not initialised
        }
    }

    /** The token labelled token1, as the demos reach it. */
    public static Token token(Device d) throws PKCS11Exception {
        // true lists only slots that hold a token. The token is picked by label, not by slot
        // position.
        Slot[] slots = d.getSlotList(true);
        for (Slot s : slots) {
            if ("token1".equals(s.getToken().getTokenInfo().getLabel()))
                return s.getToken();
        }
        throw new IllegalStateException("token1 missing: run stubs/native/build.sh");
    }
}
