/*
 * Digests 200 bytes with DigestedData and compares the result with the JDK's SHA-1 of the same
 * bytes. It then checks that checkDigest accepts the same content and rejects content with one
 * byte changed.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class DigestedDataTest {

    @Test
    public void digestsContentOctetsAndDetectsChange() throws Exception {
        // 200 bytes: the DER length of the octet string takes the long form
        byte[] content = new byte[200];
        Arrays.fill(content, (byte) 'a');
        DigestedData dd = new DigestedData();
        // The assertion below compares the result with the JDK's SHA-1, so this identifier must
        // select SHA-1.
        dd.setDigestAlgorithm(new AlgorithmID("1.3.14.3.2.26"));
        dd.setContent(new Data(content));
        // digest() runs after the algorithm and the content are set, because it needs both.
        dd.digest();

        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(content), dd.getDigest());
        assertTrue(dd.checkDigest(new Data(content)));
        // Changing only the last byte is enough to make checkDigest fail.
        content[199] = 'b';
        assertFalse(dd.checkDigest(new Data(content)));
    }
}
