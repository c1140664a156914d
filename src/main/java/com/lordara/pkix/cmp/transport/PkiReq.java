/*
 * Wraps the PKIMessage of a pkiReq so CMPMessage can frame it; the value is the message's
 * encoding, and an encoding failure becomes a SessionException.
 */
package com.lordara.pkix.cmp.transport;

import com.lordara.pkix.cmp.PKIMessage;

/**
 * pkiReq: a PKIMessage sent to the CA.
 */
public class PkiReq extends CMPMessage {

	private PKIMessage msg;

	public PkiReq(PKIMessage msg) {
		this.msg = msg;
	}

	public PKIMessage getPKIMessage() {
		return msg;
	}

	protected int getType() {
		return PKI_REQ;
	}

	protected byte[] getValue() throws SessionException {
		try {
			return msg.getEncoded();
		} catch (Exception e) {
			throw new SessionException("Failed to encode PKIMessage : " + e.toString());
		}
	}
}
