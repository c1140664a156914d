package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The BasicResponse represents basicOCSPResponse defined in RFC 2560
 * as follows :
 * 
 *<pre>  BasicOCSPResponse ::= SEQUENCE {
 *  tbsResponseData ResponseData,
 *  signatureAlgorithm AlgorithmIdentifier,
 *  signature BIT STRING,
 *  certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
 *
 *  ResponseData ::= SEQUENCE {
 *  version [0] EXPLICIT Version DEFAULT v1,
 *  responderID ResponderID,
 *  producedAt GeneralizedTime,
 *  responses SEQUENCE OF SingleResponse,
 *  responseExtensions [1] EXPLICIT Extensions OPTIONAL }
 *
 *  Version ::= INTEGER { v1(0) }
 *
 *  SingleResponse ::= SEQUENCE {
 *  certID CertID,
 *  certStatus CertStatus,
 *  thisUpdate GeneralizedTime,
 *  nextUpdate [0] EXPLICIT GeneralizedTime OPTIONAL,
 *  singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 *
 *  CertStatus ::= CHOICE {
 *  good [0] IMPLICIT NULL,
 *  revoked [1] IMPLICIT RevokedInfo,
 *  unknown [2] IMPLICIT UnknownInfo }
 *
 *  RevokedInfo ::= SEQUENCE {
 *  revocationTime GeneralizedTime,
 *  revocationReason [0] EXPLICIT CRLReason OPTIONAL }
 *
 *  UnknownInfo ::= NULL
 *  </pre>
 *
 *
 * @see com.lordara.pki.ocsp.OCSPResponse
 * @see com.lordara.pki.asn1.useful.ASN1Object
 *
 */

public class BasicResponse extends ASN1Object implements OCSPResponseType {

	private final static ASN1OID type = new ASN1OID( "1.3.6.1.5.5.7.48.1.1" );

	int version = 1;
	ResponderID responder = new ResponderID();
	Date producedAt;
	Vector resps = new Vector( 4 );
	Extensions exts = new Extensions();

	AlgorithmID sigAlg = new AlgorithmID();
	ASN1BitString signature;
	Certificates certs = new Certificates();

	protected byte[] encodedTBSRep;
	protected boolean tbsModified;

	/**
	 * Return the OID for BasicResponse.
	 *
	 * @return Object identifier for the value.
	 *
	 * @see com.lordara.pki.asn1.ASN1OID
	 */
	@Override
	public ASN1OID getType() {
		return type;
	}

	/**
	 * Set response.
	 *
	 * @param oid this value is used for response type.
	 * @param rawData DER encoded rawData.
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 *				if failed to decode raw data.
	 *
	 * @see com.lordara.pki.asn1.ASN1OID
	 */
	@Override
	public void set(ASN1OID oid, byte[] rawData)
	throws ASN1Exception {
		DERDecoder dec = new DERDecoder( rawData );
		decode( dec );
		// The received ResponseData bytes are kept so getTBSResponse returns exactly what was signed.
		DERDecoder raw = new DERDecoder( rawData );
		raw.decodeSequence();
		encodedTBSRep = raw.decodeAnyAsByteArray();
		tbsModified = false;
		modified = true;
	}

	/**
	 * Return the ResponseData field of BasicOCSPResponse
	 * as encoded to bytes. This is used for signing.
	 *
	 * @return byte array of encoded TBSResponse
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 *					In case of error occurred during encoding.
	 */
	public byte[] getTBSResponse()
	throws ASN1Exception {
		// The cached encoding is reused unless a setter flagged a change; the signature is
		// computed and checked over exactly these bytes, so any setter that skips tbsModified
		// leaves the old bytes in use.
		if ((tbsModified)||(encodedTBSRep == null)) {
			DEREncoder enc = new DEREncoder();
			int tbsRep = enc.encodeSequence();
			// Version is kept one higher than the wire value, so the default v1 (wire 0) is stored
			// as 1 and its field is left out, as DER requires for a DEFAULT.
			if (version > 1) {
				int verExp =
					enc.encodeExplicit( ASN1Tag.makeContextTag( 0 ));
				enc.encodeInteger( version-1 );
				enc.endOf( verExp );
			}
			enc.encodeAny( responder.getEncoded() );
			// A missing producedAt is filled with the current time here and kept, so later
			// encodings reuse that same time.
			if (producedAt == null) {
				producedAt = new Date();
			}
			enc.encodeGeneralizedTime( producedAt );
			int respsid = enc.encodeSequenceOf();
			for (int i = 0; i < resps.size(); i++) {
				SingleResponse sr =
					(SingleResponse)resps.elementAt( i );
				sr.encode( enc );
			}
			enc.endOf(respsid);
			// An empty extension list is left out completely rather than written as an empty [1].
			if (exts.size() > 0) {
				int extId =
					enc.encodeExplicit(
							ASN1Tag.makeContextTag( 1 ));
				exts.encode( enc );
				enc.endOf( extId );
			}
			enc.endOf( tbsRep );

			encodedTBSRep = enc.toByteArray();
			enc.finish();
			// Clearing the flag after encoding lets encode() and verify() reuse the same bytes.
			tbsModified = false;

			return encodedTBSRep;
		} else {
			return encodedTBSRep;
		}
	}

	/**
	 * Encode this object into the given encoder.
	 *
	 * @param enc is a well formed ASN.1 encoder. Users
	 * shouldn't care about its current status and position
	 * since all established encoder methods will handle all
	 * pre-encoding tasks.
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 * is thrown if there is any problem encoding this object.
	 *
	 * @see com.lordara.pki.asn1.ASN1Encoder
	 */
	@Override
	public void encode( ASN1Encoder enc ) throws ASN1Exception {
		int id = enc.encodeSequence();
		// The cached TBS bytes are written as they are, so a decoded response keeps the bytes its
		// signature covers.
		enc.encodeAny( getTBSResponse() );
		sigAlg.encode( enc );
		enc.encodeBitString( signature );
		// The [0] certificate list is written only when there is at least one certificate.
		if (certs.size() > 0) {
			int cid = enc.encodeExplicit( ASN1Tag.makeContextTag( 0 ));
			certs.encode( enc );
			enc.endOf( cid );
		}
		enc.endOf( id );
	}

	/**
	 * Decode this object from the given decoder.
	 *
	 * @param dec is a well formed ASN.1 decoder. Users
	 * shouldn't care about its current status and position
	 * since all established decoder methods will handle all
	 * pre-decoding tasks.
	 * @exception com.lordara.pki.asn1.ASN1Exception
	 * is thrown if there is any problem decoding this object.
	 *
	 * @see com.lordara.pki.asn1.ASN1Decoder
	 */
	@Override
	public void decode( ASN1Decoder dec ) throws ASN1Exception {
		int id = dec.decodeSequence();

		// TBSResponse
		int tbsRep = dec.decodeSequence();
		// An absent [0] means the DEFAULT v1; a present one holds the wire value, which is raised
		// by one to match the internal numbering.
		if (dec.nextIsDefault( ASN1Tag.makeExplicitTag( 0 ))) {
			version = 1;
		} else {
			int verExp =
				dec.decodeExplicit( ASN1Tag.makeContextTag( 0 ));
			version = dec.decodeIntegerAsInt();
			version++;
			dec.endOf( verExp );
		}
		responder.decode( dec );
		producedAt = dec.decodeGeneralizedTime();
		// The lists are cleared first so decoding into a reused object does not mix old and new
		// entries.
		resps.clear();
		SingleResponse sr;
		int respsid = dec.decodeSequenceOf();
		while (!dec.endOf( respsid )) {
			sr = new SingleResponse();
			sr.decode( dec );
			resps.addElement( sr );
		}
		exts.clear();
		if (!dec.nextIsOptional(
					ASN1Tag.makeExplicitTag( 1 ))) {
			int extId =
				dec.decodeExplicit(
						ASN1Tag.makeContextTag( 1 ));
			exts.decode( dec );
			dec.endOf( extId );
		}
		dec.endOf( tbsRep );

		// Signature
		sigAlg.decode( dec );
		signature = dec.decodeBitString();

		// Certificates
		certs.clear();
		if (!dec.nextIsOptional(
					ASN1Tag.makeExplicitTag( 0 ))) {
			int cid = dec.decodeExplicit( ASN1Tag.makeContextTag( 0 ));
			certs.decode( dec );
			dec.endOf( cid );
		}
		dec.endOf( id );
	}

	/**
	 * Return the value of BasicOCSPResponse.signature as byte
	 * array.
	 *
	 * @return byte array of original signature value. The array
	 *			can be directly used in signature verification
	 */
	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	/**
	 * Return the signature algorithm name of
	 * BasicOCSPResponse.signature.
	 *
	 * @return String value of signature algorithm name.
	 */
	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	/**
	 * Return the signature algorithm OID of
	 * BasicOCSPResponse.signature.
	 *
	 * @return String value of signature OID.
	 */
	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	/**
	 * Return signature algorithm's parameters. Returns null
	 * if there is no parameters.
	 *
	 * @return DER encoded parameter as byte array.
	 */
	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}

	/**
	 * Return true if this BasicOCSPResponse has the preset algorithm
	 * ID and signature. That means the response is signed.
	 *
	 * @return true if this response is signed.
	 */
	public boolean isSigned() {
		// signature stays null until sign(), setSignature() or a decode sets it.
		return ((sigAlg != null)&&(signature != null));
	}

	/**
	 * Add a certificate of the responder into this BasicOCSPResponse
	 * as the optional 'certificates' field might need to be filled.
	 *
	 * @param cert X509Certificate of responder.
	 */
	public void addCert( X509Certificate cert ) {
		certs.add( cert );
		modified = true;
	}

	/**
	 * Verify signature of this BasicOCSPResponse. The default provider
	 * will be used.
	 *
	 * @param key which was used to sign before. If you use
	 * the set of certificates of the BasicOCSPResponse, the public key
	 * should be retrieved from the certificate.
	 *
	 * @exception com.lordara.pki.ocsp.OCSPException
	 *					raised if failed to validate the signature.
	 */
	@Override
	public void verify( PublicKey key ) throws OCSPException {
		verify (key, "Lordara");
	}

	/**
	 * Verify signature of this BasicOCSPResponse.
	 *
	 * @param key which was used to sign before. If you use
	 * the set of certificates of the BasicOCSPResponse, the public key
	 * should be retrieved from the certificate.
	 * @param provider which is registered to JCA. The default provider
         * is "Lordara".
	 * @exception com.lordara.pki.ocsp.OCSPException
	 *					raised if failed to validate the signature.
	 */
	public void verify( PublicKey key, String provider ) throws OCSPException {
		try {
			Signature sig =
				Signature.getInstance( getSigAlgName(), provider );
			sig.initVerify( key );
			sig.update( getTBSResponse() );
			// A false result becomes an OCSPException; it is rethrown as is so the catch below
			// does not wrap it again.
			if (!sig.verify( getSignature() )) {
				throw new OCSPException( "Bad Signature" );
			}
		} catch (OCSPException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * Sign the response with the provided algorithm ID. Signing
	 * will be done with the default provider.
	 *
	 * @param key Private key used for signing response
	 *			normally the key related to the issuer.
	 * @param ai AlgorithmID which was used for signing.
	 * @exception com.lordara.pki.ocsp.OCSPException occurs
	 *				when there is error in signing the
	 *				response.
	 */
	public void sign( PrivateKey key, AlgorithmID ai )
	throws OCSPException {
		sign(key, ai, "Lordara");
	}

	/**
	 * Sign the response with the provided algorithm ID. Signing
	 * will be done with the given provider. The user must
	 * add the issuer information. The BasicOCSPResponse should have
	 * the signer information for signing will be done. If the
	 * BasicOCSPResponse doesn't have the signer information,
	 * the signature may be not verified.
	 *
	 * @param key PrivateKey issued from the signer certificate.
	 * @param ai AlgorithmID of signing.
	 * @param provider which is registered to JCA.
	 * @exception com.lordara.pki.ocsp.OCSPException occurs
	 *				when there is error in signing the
	 *				response.
	 */
	public void sign( PrivateKey key, AlgorithmID ai, String provider )
	throws OCSPException {
		try {
			Signature sig =
				Signature.getInstance( ai.getAlgName(), provider );
			// The caller's AlgorithmID is cloned so later changes to it cannot alter the recorded
			// algorithm.
			sigAlg = (AlgorithmID)ai.clone();
			// The TBS bytes must be re-encoded, since the cached copy may predate changes made
			// without setting the flag.
			tbsModified = true;	// force to re-encode.
			sig.initSign( key );
			sig.update( getTBSResponse() );
			if (signature == null) signature=new ASN1BitString();
			signature.setByteArray( sig.sign() );
			modified = true;
		} catch (Exception ex) {
			throw new OCSPException( ex );
		}
	}

	/**
	 * Set Signature algorithm ID. Signature value will be not
	 * be changed. This might be used if BasicOCSPResponse
	 * was decoded or signing was performed with a different
	 * signer( possibly a delegate signer ) and you setup the
	 * signature value and algorithm ID directly.
	 *
	 * @param ai AlgorithmID to be set.
	 */
	public void setSigAlg( AlgorithmID ai ) {
		// Only the field is replaced; it does not mark the object as changed.
		sigAlg = ai;
	}

	/**
	 * Set signature value. Signature algorithm ID will not be
	 * changed. This might be used if BasicOCSPResponse
	 * was decoded or signing was performed with a different
	 * signer( possibly a delegate signer ) and you setup the
	 * signature value and algorithm ID directly.
	 *
	 * @param b which is signature value in byte array.
	 */
	public void setSignature( byte[] b ) {
		if (signature == null) signature = new ASN1BitString();
		signature.setByteArray( b );
		modified = true;
	}

	/**
	 * Get a single extension value of the given OID.
	 *
	 * @param oid is the object ID for an extension.
	 *
	 * @return the value of extension as byte array or null.
	 */
	public byte[] getExtensionValue(String oid) {
		Extension extn = exts.getExtension(oid);
		return (extn != null) ? extn.getExtValue() : null;
	}

	/**
	 * Add the given extension.
	 */
	public void addExtension(Extension ext) {
		// Extensions lie inside ResponseData, so any change forces a re-encode before signing.
		tbsModified = true;
		exts.add(ext);
	}

	/**
	 * Remove all extensions.
	 */
	public void clearExtensions() {
		tbsModified = true;
		exts.clear();
	}

	/**
	 * Remove an extension with the given OID.
	 *
	 * @param oid is the object ID for an extension.
	 */
	public void removeExtension(String oid) {
		tbsModified = true;
		exts.remove(oid);
	}

	/**
	 * Change version of this response.
	 *
	 * @param v to be set. Version starts from 1 as RFC2560 defined.
	 */
	public void setVersion( int v) {
		tbsModified = true;
		version = v;
	}

	/**
	 * Return the current version.
	 *
	 * @return version. Version starts from 1.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Set the current producedAt. The design is not to have
	 * any validation but please make sure it is after thisUpdate
	 * and before nextUpdate.
	 *
	 * @param at time to be produced.
	 */
	public void setProducedAt( Date at ) {
		tbsModified = true;
		// Copies are kept and returned so callers cannot change the stored time from outside.
		producedAt = new Date( at.getTime() );
	}

	/**
	 * Return produced time.
	 *
	 * @return produced time.
	 */
	public Date getProducedAt() {
		return new Date( producedAt.getTime() );
	}

	/**
	 * Add a single response.
	 *
	 * @param r which is collected response for a certificate.
	 */
	public void add( SingleResponse r ) {
		// Single responses are not flagged as a TBS change, so adding one after the TBS has been
		// encoded leaves the cached bytes stale until something else sets tbsModified.
		resps.addElement( r );
	}

	/**
	 * Create a new single response and add it.
	 *
	 * @param id is CertID of a certificate.
	 * @param status is the status of a certificate.
	 * @param tu is thisUpdate field.
	 */
	public void add( CertID id, int status, Date tu ) {
		this.add( id, status, null, tu, null );
	}

	/**
	 * Create a new single response and add it.
	 *
	 * @param id is CertID of a certificate.
	 * @param status is the status of a certificate.
	 * @param tu is thisUpdate field.
	 * @param nu is nextUpdate field.
	 */
	public void add( CertID id, int status, Date tu, Date nu ) {
		this.add( id, status, null, tu, nu );
	}

	/**
	 * Create a new single response and add it.
	 *
	 * @param id is CertID of a certificate.
	 * @param status is the status of a certificate.
	 * @param rt is revocationTime field if any.
	 * @param tu is thisUpdate field.
	 * @param nu is nextUpdate field.
	 */
	public void add( CertID id, int status, Date rt, Date tu, Date nu ) {
		SingleResponse sr = new SingleResponse();
		sr.setCertID( id );
		sr.setStatus( status );
		sr.setThisUpdate( tu );
		if (nu != null) {
			sr.setNextUpdate( nu );
		}
		// Revocation is applied last because it sets the status to revoked, overriding the status
		// given above.
		if (rt != null) {	// last as it makes state to revoked.
			sr.setStatusRevoked( rt );
		}
		this.add( sr );
	}

	/**
	 * Set the given responder information.
	 *
	 * @param rid is the organization's responder ID.
	 */
	public void setResponderID( ResponderID rid ) {
		responder = rid;
		tbsModified = true;
	}

	/**
	 * Return the enumeration of collected responses.
	 *
	 * @return the collected response in the enumeration.
	 */
	@Override
	public Enumeration getResponses() {
		return resps.elements();
	}

	/**
	 * Return the size of collected responses.
	 *
	 * @return the number of collected responses.
	 */
	public int size() {
		return resps.size();
	}

	/**
	 * Return the response at the given index.
	 *
	 * @param i is the index.
	 * @return the indexed response.
	 */
	public SingleResponse getResponseAt( int i ) {
		// An index out of range returns null instead of throwing.
		if ((i >= 0)&&(i <= (resps.size()-1))) {
			return (SingleResponse)resps.elementAt( i );
		} else {
			return null;
		}
	}

	/**
	 * Get the certificates contained in this basicResponse.
	 *
	 * @return List of X.509 certificates.
	 */
	@Override
	public X509Certificate[] getCerts() {
		return certs.getCertificates();
	}
}
