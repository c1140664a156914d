/*
 * Wraps the PKIMessage of a pkiRep; its encoding is the value that CMPMessage frames, and an
 * encoding failure surfaces as a SessionException.
 */
package com.lordara.pkix.cmp.transport;

import com.lordara.pkix.cmp.PKIMessage;

/**
 * pkiRep: the PKIMessage the CA answers with.
 */
public class PkiRep extends CMPMessage {

	private PKIMessage msg;

	public PkiRep(PKIMessage msg) {
		this.msg = msg;
	}

	public PKIMessage getPKIMessage() {
		return msg;
	}

	/**
	 * Written as type 0 when the message uses RFC 2510 framing.
	 */
	protected int getType() {
		return PKI_REP;
	}

	protected byte[] getValue() throws SessionException {
		try {
			return msg.getEncoded();
		} catch (Exception e) {
			throw new SessionException("Failed to encode PKIMessage : " + e.toString());
		}
	}
}
