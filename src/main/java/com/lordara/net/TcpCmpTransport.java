/*
 * Carries CMP messages over a TCP socket by wrapping each PKIMessage in a PkiReq that carries a
 * version byte, then reading back one CMPMessage and sorting it by type. The socket, its streams,
 * the last reply, message and status are all fields, so the getters describe only the latest
 * request, and close resets the connection so that the next request reconnects. The version starts
 * at the constructor value and may be replaced by the server's version once per object; after
 * that, versionNegotiated stays true for the object's life, even across close.
 */
package com.lordara.net;

import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.transport.CMPMessage;
import com.lordara.pkix.cmp.transport.ErrMsgRep;
import com.lordara.pkix.cmp.transport.PkiRep;
import com.lordara.pkix.cmp.transport.PkiReq;
import com.lordara.pkix.cmp.transport.SessionClosedException;
import com.lordara.pkix.cmp.transport.SessionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*
 * CMP transport over a TCP socket. Each request is answered by one response message;
 * on an error response with a different version, the version is negotiated once and the request retried.
 */
public class TcpCmpTransport implements CMPTransport
{
	Socket sock;
	String host; int port;
	InputStream is;
	OutputStream os;
	PKIMessage rep;
	String msg;
	int statusCode;
	/**
	 * Byte written into every request frame; it changes only through negotiation.
	 */
	byte version;
	boolean versionNegotiated;

	/**
	 * Only these two starting versions are allowed to negotiate.
	 */
	public static final byte RFC2510 = 0;
	public static final byte PKIX_DRAFT = 10;

	/**
	 * These values share the statusCode field with STATUS_OK, and UNSUPPORTED_VERSION equals
	 * STATUS_OK (0), so the return value of request has to be checked before getStatusCode.
	 */
	public static final int UNSUPPORTED_VERSION = 0;
	public static final int VERSION_NEGO_FAILED = 1;
	public static final int UNSUPPORTED_STATE = 2;
	public static final int SERVER_ERROR = 3;

	public TcpCmpTransport(String host, int port)
	{
		this(host, port, RFC2510);
	}

	public TcpCmpTransport(String host, int port, byte version)
	{
		this.host = host; this.port = port; this.version = version;
	}

	/**
	 * The socket is opened lazily and reused across calls until close() runs, the reply asks for
	 * closing, or sending or reading fails.
	 */
	public int request(PKIMessage req) throws IOException
	{
		try {
			// sock is null on the first call and after any close, so the connection is rebuilt
			// here.
			if (sock == null)
			{
				sock = new Socket(host, port);
				is = sock.getInputStream();
				os = sock.getOutputStream();
			}

			statusCode = STATUS_OK;
			msg = null;
			rep = null;

			PkiReq creq = new PkiReq(req);
			creq.setVersion(version);

			creq.writeTo(os);

			CMPMessage crep = CMPMessage.getInstance(is);

			// The reply in hand is still handled below, and the next request opens a new socket.
			if (crep.shouldClose()) close();

			if (crep instanceof PkiRep)
			{
				rep = ((PkiRep) crep).getPKIMessage();
				return STATUS_OK;
			}
			else if (crep instanceof ErrMsgRep)
			{
				// Example: constructed with RFC2510 (0), the server sends an error carrying
				// version 10, so the version becomes 10 and the request is sent again; if that
				// reply is another error with a different version, the result is
				// VERSION_NEGO_FAILED.
				if (version != crep.getVersion())
				{
					if (versionNegotiated)
					{
						statusCode = VERSION_NEGO_FAILED;
						msg = "version negotiation was failed";
						return STATUS_TRANSPORT_ERROR;
					}
					else {
						// A version set through the three-argument constructor other than 0 or 10
						// cannot negotiate.
						if (version == RFC2510 || version == PKIX_DRAFT)
						{
							version = (byte) crep.getVersion();
							versionNegotiated = true;
							// The recursion goes at most one level, because versionNegotiated is
							// already true when the retry runs.
							return request(req);
						}
						else {
							statusCode = UNSUPPORTED_VERSION;
							msg = "unsupported TCP transport protocol version";
							return STATUS_TRANSPORT_ERROR;
						}
					}
				}
				else {
					// The versions match, so the error is a genuine server error and its text is
					// passed on through getMessage.
					statusCode = SERVER_ERROR;
					msg = ((ErrMsgRep) crep).getMessage();
					return STATUS_TRANSPORT_ERROR;
				}
			}
			else {
				// Any reply type other than PkiRep or ErrMsgRep ends here.
				statusCode = UNSUPPORTED_STATE;
				msg = "unsupported transaction state";
				return STATUS_TRANSPORT_ERROR;
			}
		}
		catch (SessionClosedException e)
		{
			// Every failure path closes the socket, so a later request starts on a fresh
			// connection.
			close();
			throw new IOException("Session Closed while reading response");
		} catch (SessionException ex) {
			close();
			throw new IOException("Failed to send/read message : " + ex.getMessage());
		} catch (IOException ioe) {
			close();
			throw ioe;
		}
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getMessage()
	{
		return msg;
	}

	public PKIMessage getPKIMessage()
	{
		return rep;
	}

	public void close()
	{
		// Each stream is nulled even when its close throws, so calling close repeatedly is
		// harmless and request reconnects afterwards.
		if (os != null) { try { os.close(); } catch (Exception ex) {} } os = null;
		if (is != null) { try { is.close(); } catch (Exception ex) {} } is = null;
		if (sock != null) { try { sock.close(); } catch (Exception ex) {} } sock = null;
	}

	public Object clone()
	{
		// Copies the current version, which may be a negotiated one, but not versionNegotiated or
		// the socket, so the copy may negotiate again.
		return new TcpCmpTransport(this.host, this.port, this.version);
	}
}
