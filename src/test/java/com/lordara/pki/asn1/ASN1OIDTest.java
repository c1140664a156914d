package com.lordara.pki.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASN1OIDTest {
    @Test
    public void encodesAndDecodesDottedOID() {
        byte[] der = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
        assertArrayEquals(der, new ASN1OID("1.2.840.113549.1.1.1").encode());
        ASN1OID oid = new ASN1OID();
        oid.decode(der);
        assertEquals("1.2.840.113549.1.1.1", oid.get());
    }
}
