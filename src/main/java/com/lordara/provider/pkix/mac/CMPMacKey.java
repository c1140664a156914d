package com.lordara.provider.pkix.mac;

import javax.crypto.SecretKey;

/**
 * The shared secret of a CMP password-based or DH-based MAC.
 */
public class CMPMacKey implements SecretKey {
	private byte[] secret;

	public CMPMacKey(byte[] secret) {
		// Copied in and out, so the held secret cannot be changed from outside; null throws.
		this.secret = (byte[]) secret.clone();
	}

	public String getAlgorithm() {
		return "CMPMac";
	}

	public byte[] getEncoded() {
		return (byte[]) secret.clone();
	}

	public String getFormat() {
		return "RAW";
	}
}
