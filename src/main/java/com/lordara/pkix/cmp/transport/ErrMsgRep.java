/*
 * Holds an errorMsgRep of the TCP transport as a 16-bit error type and a text. It is built either
 * from those two values or by parsing the value octets that CMPMessage reads.
 */
package com.lordara.pkix.cmp.transport;

import java.io.UnsupportedEncodingException;

/**
 * errorMsgRep: the peer could not handle a message.
 * <br>value = error type (16 bits) | UTF-8 text
 */
public class ErrMsgRep extends CMPMessage {

	public static final int UNSUPPORTED_VERSION = 1;
	public static final int BAD_MESSAGE = 2;

	private int errorType;
	private String message;

	public ErrMsgRep(int errorType, String message) {
		this.errorType = errorType;
		this.message = message;
	}

	ErrMsgRep(byte[] value) throws SessionException {
		if (value.length < 2) {
			throw new SessionException("errorMsgRep too short");
		}
		// High octet first: the octets 0x00 0x02 followed by "bad" give error type 2 and message
		// "bad", and exactly two octets give an empty message.
		errorType = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
		try {
			message = new String(value, 2, value.length - 2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SessionException(e.toString());
		}
	}

	public String getMessage() {
		return message;
	}

	protected int getType() {
		return ERROR_MSG_REP;
	}

	protected byte[] getValue() throws SessionException {
		try {
			byte[] text = message.getBytes("UTF-8");
			byte[] value = new byte[2 + text.length];
			// Only the low 16 bits of errorType are written, high octet first.
			value[0] = (byte) (errorType >>> 8);
			value[1] = (byte) errorType;
			System.arraycopy(text, 0, value, 2, text.length);
			return value;
		} catch (UnsupportedEncodingException e) {
			throw new SessionException(e.toString());
		}
	}
}
