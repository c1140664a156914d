package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.util.PEMInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.Vector;

/**
 * Certificate factory back end that accepts each input either as raw DER or as PEM text. It first
 * tries DER and, if that fails, rewinds the stream and retries through PEMInputStream.
 */
public class X509CertificateFactory extends CertificateFactorySpi {
	/**
	 * Generates a certificate object and initializes it with the data
	 * read from the input stream inStream.
	 *
	 * <p> In order to take advantage of the specialized certificate format
	 * supported by this certificate factory,
	 * the returned certificate object can be typecast to the corresponding
	 * certificate class. For example, if this certificate
	 * factory implements X.509 certificates, the returned certificate object
	 * can be typecast to the X509Certificate class.
	 *
	 * <p>In the case of a certificate factory for X.509 certificates, the
	 * certificate provided in {@code inStream} must be DER-encoded and
	 * may be supplied in binary or printable (Base64) encoding. If the
	 * certificate is provided in Base64 encoding, it must be bounded at
	 * the beginning by -----BEGIN CERTIFICATE-----, and must be bounded at
	 * the end by -----END CERTIFICATE-----.
	 *
	 * @param inStream an input stream with the certificate data.
	 *
	 * @return a certificate object initialized with the data
	 *         from the input stream.
	 *
	 * @exception CertificateException on parsing errors.
	 */
	public Certificate engineGenerateCertificate(InputStream inStream) throws CertificateException {
		// Both parse attempts read from the same stream, so mark/reset support is required.
		// Streams without it are wrapped in a BufferedInputStream.
		InputStream in;
		if (inStream.markSupported()) {
			in = inStream;
		}
		else {
			in = new BufferedInputStream(inStream);
		}

		// The limit of 30 bytes only guarantees a reset if the failed DER attempt consumed no more
		// than 30 bytes. If it read further, reset may throw, and that surfaces as a
		// CertificateException.
		in.mark(30);
		// try to decode as DER
		X509CertImpl ret;
		try {
			ret = new X509CertImpl(in);
		}
		catch (Exception e) {
			// Any exception from the DER attempt, runtime ones included, leads to the PEM retry.
			// The first exception is dropped.
			try {
				// Rewinds so the PEM reader sees the input from its start, not from wherever the
				// DER parse stopped.
				in.reset();
			}
			catch (IOException ex) {
				throw new CertificateException(ex.toString());
			}
			try {
				// The PEM retry only decodes CERTIFICATE blocks. Any failure here is the one
				// reported to the caller.
				PEMInputStream pin = new PEMInputStream(in, "CERTIFICATE");
				ret = new X509CertImpl(pin);
			}
			catch (Exception pemEx) {
				throw new CertificateException("X509CertImpl.decode() :" + pemEx.toString());
			}
		}
		return ret;
	}

	/**
	 * Returns a (possibly empty) collection view of the certificates read
	 * from the given input stream {@code inStream}.
	 *
	 * <p><em>Note:</em> The {@code Collection} returned by this
	 * method may contain duplicate certificates
	 * or CRLs. Applications must take care to explicitly
	 * filter the generated {@code Collection} if ensuring
	 * uniqueness is desired.
	 *
	 * @param inStream the input stream with the certificates.
	 *
	 * @return a (possibly empty) {@code Collection} of
	 * {@code Certificate}s initialized with the data from the input stream.
	 *
	 * @exception CertificateException on parsing errors.
	 */
	public Collection engineGenerateCertificates(InputStream inStream) throws CertificateException {
		// The input must be a PKCS#7 ContentInfo holding SignedData. Bare certificates are not
		// accepted by this method.
		InputStream in;
		if (inStream.markSupported()) {
			in = inStream;
		}
		else {
			in = new BufferedInputStream(inStream);
		}

		in.mark(30);
		// set up PKCS7 decoder
		dummyPKCS7 dummy = new dummyPKCS7();
		// try to decode as DER
		Vector asVector;
		// Only an ASN1Exception triggers the PEM retry. Any other exception from the DER attempt
		// propagates unchanged.
		try {
			BERDecoder dec = new BERDecoder(in);
			dummy.decode(dec, 0);
			asVector = dummy.certs.getAsVector();
		}
		catch (ASN1Exception e) {
			// reset buffer and try decoding as PEM
			try {
				// Same rewind rule as the single-certificate case: it is guaranteed only if at
				// most 30 bytes were read since the mark.
				in.reset();
			}
			catch (IOException ex) {
				throw new CertificateException(ex.toString());
			}
			try {
				// The PEM form of a certificate collection must use the PKCS7 label.
				PEMInputStream pin = new PEMInputStream(in, "PKCS7");
				BERDecoder dec = new BERDecoder(pin);
				dummy.decode(dec, 0);
			}
			catch (Exception ex) {
				throw new CertificateException(ex.toString());
			}
			// If the SignedData has no certificates field, this yields the empty collection, not
			// an error.
			asVector = dummy.certs.getAsVector();
		}
		return asVector;
	}

	/**
	 * Generates a certificate revocation list (CRL) object and initializes
	 * it with the data read from the input stream {@code inStream}.
	 *
	 * <p>In order to take advantage of the specialized CRL format
	 * supported by this certificate factory,
	 * the returned CRL object can be typecast to the corresponding
	 * CRL class. For example, if this certificate
	 * factory implements X.509 CRLs, the returned CRL object
	 * can be typecast to the X509CRL class.
	 *
	 * @param inStream an input stream with the CRL data.
	 *
	 * @return a CRL object initialized with the data from the
	 *  input stream.
	 *
	 * @exception CRLException on parsing errors.
	 */
	public CRL engineGenerateCRL(InputStream inStream) throws CRLException {
		InputStream in;
		if (inStream.markSupported()) {
			in = inStream;
		}
		else {
			in = new BufferedInputStream(inStream);
		}

		// Same mark/reset scheme as the certificate methods, with the same 30-byte limit on
		// rewinding.
		in.mark(30);
		// try to decode as DER
		X509CRLImpl ret;
		try {
			ret = new X509CRLImpl(in);
		}
		catch (Exception e) {
			try {
				in.reset();
			}
			catch (IOException ex) {
				throw new CRLException(ex.toString());
			}
			// try to decode as PEM
			try {
				// The PEM retry for a single CRL only decodes blocks labelled X509 CRL.
				PEMInputStream pin = new PEMInputStream(in, "X509 CRL");
				ret = new X509CRLImpl(pin);
			}
			catch (Exception pemEx) {
				throw new CRLException("X509CRLImpl.decode() :" + pemEx.toString());
			}
		}
		return ret;
	}

	/**
	 * Returns a (possibly empty) collection view of the CRLs read
	 * from the given input stream {@code inStream}.
	 *
	 * <p><em>Note:</em> The {@code Collection} returned by this
	 * method may contain
	 * duplicate CRLs. Applications must take care to explicitly
	 * filter the generated {@code Collection} if ensuring
	 * uniqueness is desired.
	 *
	 * @param inStream the input stream with the CRLs.
	 *
	 * @return a (possibly empty) {@code Collection} of
	 * {@code CRL}s initialized with the data from
	 * the input stream.
	 *
	 * @exception CRLException on parsing errors.
	 */
	public Collection engineGenerateCRLs(InputStream inStream) throws CRLException {
		InputStream in;
		if (inStream.markSupported()) {
			in = inStream;
		}
		else {
			in = new BufferedInputStream(inStream);
		}

		in.mark(30);
		// set up PKCS7 decoder
		dummyPKCS7 dummy = new dummyPKCS7();
		// try to decode as DER
		Vector asVector;
		try {
			BERDecoder dec = new BERDecoder(in);
			// Mode 1 collects only the crls field; the certificates field is skipped.
			dummy.decode(dec, 1);
			asVector = dummy.crls.getAsVector();
		}
		catch (ASN1Exception e) {
			// reset buffer and try decoding as PEM
			try {
				in.reset();
			}
			catch (IOException ex) {
				throw new CRLException(ex.toString());
			}
			try {
				PEMInputStream pin = new PEMInputStream(in, "PKCS7");
				BERDecoder dec = new BERDecoder(pin);
				dummy.decode(dec, 1);
			}
			catch (Exception ex) {
				throw new CRLException(ex.toString());
			}
			// Returns an empty collection when the SignedData carries no CRLs.
			asVector = dummy.crls.getAsVector();
		}
		return asVector;
	}

	/**
	 * Decode a PKCS#7 structure to get Certificates and/or CRLs.
	 */
	protected class dummyPKCS7 {

		/**
		 * decoded Certificates field.
		 */
		Certificates certs = new Certificates();

		/**
		 * decoded CRLs field.
		 */
		CRLs crls = new CRLs();

		/**
		 * Decode PKCS#7 defined in RFC2315.
		 * <pre>
		 * ContentInfo ::= SEQUENCE {
		 *   contentType        ContentType,
		 *   content            [0] EXPLICIT ANY }
		 *
		 * ContentType ::= OBJECT IDENTIFIER
		 *
		 * SignedData ::= SEQUENCE {
		 *   version          Version,
		 *   digestAlgorithms DigestAlgorithmIdentifiers,
		 *   contentInfo      ContentInfo,
		 *   certificates     [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
		 *   crls             [1] IMPLICIT CertificateRevocationLists          OPTIONAL,
		 *   signerInfos      SignerInfos }
		 * </pre>
		 * A mode of 0 decodes the certificates, a mode of 1 decodes the CRLs.
		 */
		public void decode(ASN1Decoder dec, int mode) throws ASN1Exception {
			// The three handles must be closed with endOf in reverse order: SignedData, then the
			// explicit [0] wrapper, then ContentInfo.
			int ci = dec.decodeSequence();
			// content type must be signedData
			if (! "1.2.840.113549.1.7.2".equals(dec.decodeObjectIdentifier().get())) {
				// Any content type other than signedData is rejected, so a single message cannot
				// be read as a collection.
				throw new ASN1Exception("no Certificates, Crl found");
			}
			int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			int sd = dec.decodeSequence();

			// cert.s version
			dec.skipNextTag();
			// cert.s digestAlgorithms
			dec.skipNextTag();
			// cert.s data
			dec.skipNextTag();

			// cert.s certificates
			if (! dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
				// Only the requested field is decoded. The other field, if present, is skipped
				// whole so the decoder stays positioned on the next element.
				if (mode == 0) {
					dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
					certs.decode(dec);
				}
				else {
					// The certificates field still has to be skipped so that the CRLs and
					// signerInfos that follow are read at the correct position.
					dec.skipNextTag();
				}
			}

			// cert.s crls
			if (! dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
				if (mode == 1) {
					dec.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
					crls.decode(dec);
				}
				else {
					// When collecting certificates, the CRLs field is skipped in the same way to
					// reach signerInfos.
					dec.skipNextTag();
				}
			}
			// cert.s signerInfos
			dec.skipNextTag();

			// Closing the SignedData checks that no unread elements remain after signerInfos.
			dec.endOf(sd);
			dec.endOf(exp);
			dec.endOf(ci);
		}
	}
}
