/*
 * Round-trips a TBMKeyStore holding only an owner and a creator through getEncoded and decode,
 * then checks that the copy has no entries.
 */
package com.lordara.keystore.lordaraKeyStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import org.junit.Test;

public class TBMKeyStoreTest {

	/** A store with its owner and creator is encoded and read back. */
	@Test
	public void storeAndLoadBack() throws Exception {
		// No keys or certificates are added, so the decoded store is expected to report size 0.
		TBMKeyStore store = new TBMKeyStore();
		store.setOwner("CN=owner,O=Lordara");
		store.setCreator("CN=creator");

		TBMKeyStore back = new TBMKeyStore();
		back.decode(new DERDecoder(store.getEncoded()));
		assertEquals(store.getOwner(), back.getOwner());
		assertEquals(store.getCreator(), back.getCreator());
		assertEquals(0, back.getSize());
		// The cast picks the IssuerAndSerialNumber overload of getCertificate. An empty store must
		// answer null here rather than throw.
		assertNull(back.getCertificate((IssuerAndSerialNumber) null));
	}
}
