/*
 * Finalizes the module, installs a counting mutex method, then initializes the module again and
 * draws random bytes in a session. The test expects at least one lock through the Java mutex. The
 * finally block restores the default and finalizes again, so later tests initialize afresh.
 */
package com.lordara.pkcs.pkcs11;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Device.setMutexMethod: the module, initialised afterwards, locks through the Java mutexes.
 */
public class DeviceMutexTest {

    /**
     * Static, so it is also reached from the anonymous subclass; it only has to be positive after
     * the work.
     */
    static int locks;

    @Test
    public void moduleLocksThroughJavaMutexes() throws Exception {
        SoftHsm.configure(true);
        SoftHsm.finish();
        Device.setMutexMethod(new DefaultMutexMethod() {
            public void lockMutex(Object mutex) throws PKCS11Exception {
                locks++;
                super.lockMutex(mutex);
            }
        });
        try {
            Device d = SoftHsm.device();
            Session s = SoftHsm.token(d).openSession(true, false);
            s.generateRandom(new byte[8]);
            s.close();
            assertTrue(locks > 0);
        } finally {
            Device.setMutexMethod(null);
            SoftHsm.finish();
        }
    }
}
