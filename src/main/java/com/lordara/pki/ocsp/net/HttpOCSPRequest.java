/*
 * Sends a DER-encoded OCSP request by HTTP POST and, on a 200 answer, reads the whole body and
 * decodes it into an OCSPResponse. request() fills the status code, message, raw bytes and decoded
 * response fields. The getters and toString report these until the next call resets them. On a
 * non-200 answer, only the status fields are set.
 */
package com.lordara.pki.ocsp.net;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.ocsp.OCSPRequest;
import com.lordara.pki.ocsp.OCSPResponse;
import com.lordara.pki.ocsp.ProtocolRequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an OCSP request to a responder by HTTP POST (RFC 2560 appendix A.1): the DER request as
 * "application/ocsp-request", the answer an "application/ocsp-response".
 */
public class HttpOCSPRequest extends ProtocolRequestFactory {

	private URL url;
	private int statusCode;
	private String responseMessage;
	private byte[] response;
	private OCSPResponse ocspResponse;

	public HttpOCSPRequest(URL url) {
		this.url = url;
	}

	/**
	 * Returns the HTTP status code; on 200 the body is decoded into the OCSP response.
	 */
	public int request(OCSPRequest req) throws IOException {
		// Clears the results of an earlier call, so a non-200 answer or an encoding failure leaves
		// no stale response behind.
		response = null;
		ocspResponse = null;
		responseMessage = null;

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-type", "application/ocsp-request");

		byte[] data;
		try {
			// An encoding failure is rethrown as an IOException before anything is written to the
			// connection.
			data = req.getEncoded();
		} catch (ASN1Exception e) {
			throw new IOException("Failed to encode OCSP request : " + e.getMessage());
		}
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}

		statusCode = conn.getResponseCode();
		responseMessage = conn.getResponseMessage();
		// On any other status, response and ocspResponse stay null and no body is read.
		if (statusCode != HttpURLConnection.HTTP_OK)
			return statusCode;

		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			response = bos.toByteArray();
		} finally {
			in.close();
		}

		try {
			// If decoding fails, the raw bytes stay in response and statusCode stays 200, but
			// ocspResponse remains null.
			ocspResponse = new OCSPResponse(response);
		} catch (ASN1Exception e) {
			throw new IOException("Failed to decode OCSP data : " + e.getMessage());
		}
		return statusCode;
	}

	public OCSPResponse getOCSPResponse() {
		return ocspResponse;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * The DER bytes of the last response, or null.
	 */
	public Object getResponse() {
		return response;
	}

	public String toString() {
		return "HttpOCSPRequest[" + url + ", " + statusCode + " " + responseMessage + "]";
	}
}
