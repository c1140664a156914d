package com.lordara.pkix.cmp.transport;

import com.lordara.pkix.cmp.PKIMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One message of the TCP-based CMP transport.
 * <p>
 * RFC 2510 (version 0): <code>length(32) | type(8) | value</code>, types pkiMsg(0) ... errorMsgRep(6).
 * <br>PKIX draft (version 10): <code>length(32) | version(8) = 10 | flags(8) | type(8) | value</code>,
 * types pkiReq(0), pollRep(1), pollReq(2), finRep(3), pkiRep(5), errorMsgRep(6); flag 0x01 asks to close.
 * <br>The length counts every octet after itself. The version octet of the draft stands where
 * RFC 2510 has its type, so a reader tells the two apart by that octet.
 */
public abstract class CMPMessage {

	public static final byte RFC2510 = 0;
	public static final byte PKIX_DRAFT = 10;

	public static final int PKI_REQ = 0;
	public static final int PKI_REP = 5;
	public static final int ERROR_MSG_REP = 6;

	public static final int FLAG_CLOSE = 0x01;

	protected byte version = RFC2510;
	protected int flags;

	protected abstract int getType();

	protected abstract byte[] getValue() throws SessionException;

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public boolean shouldClose() {
		return (flags & FLAG_CLOSE) != 0;
	}

	/**
	 * Writes this message in the framing of its version.
	 */
	public void writeTo(OutputStream os) throws SessionException {
		// The value is encoded before framing starts, so an encoding failure writes nothing to the
		// stream.
		byte[] value = getValue();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int type = getType();
		if (version == RFC2510) {
			// RFC 2510 has one message type for requests and replies
			if (type == PKI_REP) {
				type = PKI_REQ;
			}
			// The length covers the type octet plus the value, so a 300-octet value gives 301.
			writeInt(bos, 1 + value.length);
			bos.write(type);
		} else {
			// The length covers version, flags and type plus the value, so a 300-octet value gives
			// 303.
			writeInt(bos, 3 + value.length);
			bos.write(version);
			bos.write(flags);
			bos.write(type);
		}
		bos.write(value, 0, value.length);
		try {
			os.write(bos.toByteArray());
			os.flush();
		} catch (IOException e) {
			throw new SessionException(e.toString());
		}
	}

	private static void writeInt(ByteArrayOutputStream bos, int v) {
		// Big-endian, and ByteArrayOutputStream keeps only the low 8 bits of each write, so 301
		// goes out as 00 00 01 2D.
		bos.write(v >>> 24);
		bos.write(v >>> 16);
		bos.write(v >>> 8);
		bos.write(v);
	}

	/**
	 * Reads one message. A pkiMsg of RFC 2510 is read as a reply.
	 *
	 * @exception SessionClosedException if the stream ends before a message begins
	 * @exception SessionException if the message is cut short or not understood
	 */
	public static CMPMessage getInstance(InputStream is) throws SessionException {
		DataInputStream in = new DataInputStream(is);
		int length;
		try {
			length = in.readInt();
		} catch (EOFException e) {
			// End of stream before a length means the peer closed between messages, not in the
			// middle of one.
			throw new SessionClosedException("connection closed");
		} catch (IOException e) {
			throw new SessionException(e.toString());
		}
		try {
			// Rejects a frame with no room for even the first octet.
			if (length < 1) {
				throw new SessionException("invalid message length " + length);
			}
			int first = in.readUnsignedByte();
			byte version;
			int flags = 0;
			int type;
			byte[] value;
			// Only the draft puts 10 first; RFC 2510 types here run from 0 to 6.
			if (first == PKIX_DRAFT) {
				version = PKIX_DRAFT;
				flags = in.readUnsignedByte();
				type = in.readUnsignedByte();
				// A draft length below 3 makes this size negative; the catch below reports that as
				// a SessionException.
				value = new byte[length - 3];
			} else {
				version = RFC2510;
				// RFC 2510 type 0 is read as pkiRep, mirroring writeTo, which sends pkiRep as 0.
				type = (first == PKI_REQ) ? PKI_REP : first;
				value = new byte[length - 1];
			}
			// Blocks until the whole value arrives; a stream that ends early becomes a
			// SessionException.
			in.readFully(value);

			CMPMessage msg;
			switch (type) {
			case PKI_REQ:
				msg = new PkiReq(new PKIMessage(value));
				break;
			case PKI_REP:
				msg = new PkiRep(new PKIMessage(value));
				break;
			case ERROR_MSG_REP:
				msg = new ErrMsgRep(value);
				break;
			default:
				throw new SessionException("unsupported message type " + type);
			}
			msg.version = version;
			msg.flags = flags;
			return msg;
		} catch (SessionException e) {
			// Rethrown unchanged so its type and message are not wrapped again by the catch below.
			throw e;
		} catch (Exception e) {
			throw new SessionException(e.toString());
		}
	}
}
