/*
 * Runs a full exchange between two NSafer objects under Robolectric and expects equal secure keys.
 * It then pairs element 0 of a new offer with element 1 of the real offer. With that mismatched
 * pair, the responder must return null and the initiator must derive no key.
 */
package com.melvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed key exchange: a peer's key is taken only with a valid signature over it. */
@RunWith(RobolectricTestRunner.class)
public class NSaferTest {

	@Test
	public void exchangeAgreesAndRefusesAKeyWithABadSignature() {
		NSafer initiator = new NSafer();
		String[] offer = initiator.Initiator_KeyGen();
		NSafer responder = new NSafer();
		String[] answer = responder.Responder_KeyGen_DeriveZ(offer[0], offer[1]);
		initiator.Initiator_DeriveZ(answer[0], answer[1]);
		assertNotNull(initiator.getSecurekey());
		assertArrayEquals(responder.getSecurekey(), initiator.getSecurekey());

		// forged is the first element of another object's offer, so it does not belong with
		// offer[1] or answer[1].
		String forged = new NSafer().Initiator_KeyGen()[0];
		assertNull(new NSafer().Responder_KeyGen_DeriveZ(forged, offer[1]));
		NSafer other = new NSafer();
		// other runs Initiator_KeyGen first, as the initiator above does, before it is given the
		// mismatched pair.
		other.Initiator_KeyGen();
		other.Initiator_DeriveZ(forged, answer[1]);
		assertNull(other.getSecurekey());
	}
}
