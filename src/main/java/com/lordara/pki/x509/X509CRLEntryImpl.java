package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.Time;
import com.lordara.pki.util.StringUtil;
import com.lordara.pki.x509.extensions.CRLReason;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * A revoked-certificate entry holding a serial number, a revocation date and optional extensions.
 * The DER form is cached in encoded, and modified marks when that cache is stale.
 */
public class X509CRLEntryImpl
extends X509CRLEntry
implements ASN1Type  {
	private BigInteger	serial = null;
	private Time		revDate = new Time();
	private Extensions	extns = new Extensions();

	protected byte		encoded[] = null;
	/**
	 * Starts true so the first getEncoded builds the encoding.
	 */
	protected boolean	modified = true;

	/**
	 *	contructs an empty CRL entry object
	 */
	public X509CRLEntryImpl() {}

	/**
	 *	constructs a CRL entry with the der encoded byte array
	 *
	 *	@param data		the byte array
	 *
	 *	@throws ASN1Exception ASN1 Syntax error.
	 */
	public X509CRLEntryImpl(
		byte[] data
	)
		throws ASN1Exception
	{
		this();
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
		// Keeps a private copy of the input, and modified is then cleared, so getEncoded returns
		// these exact bytes until something changes.
		encoded = (byte[])data.clone();
		modified = false;
	}

	/**
	 *	contructs a CRL entry with the supplied serial and reovcation date.
	 *
	 *	@param serial	serial number
	 *	@param time		revocation time
	 */
	public X509CRLEntryImpl(
		BigInteger serial,
		Date time
	) {
		this();

		this.serial = serial;
		revDate.setTime(time);
		modified = true;
	}

	/**
	 *	decodes the DER encoded byte stream.
	 *
	 *	@param dec		the ASN1Decoder
	 *
	 *	@throws ASN1Exception ASN1 Syntax error.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception{
		int id = dec.decodeSequence();

		serial = dec.decodeInteger();
		revDate.decode(dec);

		// Cleared first so that decoding an entry without extensions leaves none from an earlier
		// state.
		extns.clear();
		if (!dec.nextIsOptional(0x30))
			extns.decode(dec);

		dec.endOf(id);
	}

	/**
	 *	encodes the CRL entry.  This method doesn't use the cache in <code>encoded</code>
	 *	and constructs the encoded value all over again.
	 *
	 *	@param enc		the ASN1Encoder
	 *
	 *	@throws ASN1Exception ASN1 Syntax error.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		enc.encodeInteger(serial);
		revDate.encode(enc);

		// An empty extension set is left out of the encoding entirely.
		if (extns.size() > 0)
			enc.encodeAny(extns.getEncoded());

		enc.endOf(id);
	}

	/**
	 *	compares the obj with <code>this</code>.
	 *
	 *	@param other the object to compare with
	 *
	 *	@return <code>true</code> iff obj.getEncoded equals <code>this.getEncoded</code>
	 */
	public boolean equals(Object other) {
		byte thisEncoding[];
		byte otherEncoding[];

		// Equality is by DER bytes, so two entries with the same content but different encodings
		// compare unequal. A failure to encode either entry also counts as unequal.
		if (other instanceof X509CRLEntry) {
			try {
				thisEncoding = this.getEncoded();
				otherEncoding = ((X509CRLEntry)other).getEncoded();
			}
			catch (Exception ex) {
				return false;
			}

			// Arrays of different lengths fall through to false.
			if (thisEncoding.length == otherEncoding.length) {
				for (int i = 0; i < thisEncoding.length; i++) {
					if (thisEncoding[i] != otherEncoding[i]) {
						return false;
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 *	returns the serial number
	 *
	 *	@return the serial number
	 */
	public BigInteger getSerialNumber() {
		return serial;
	}

	/**
	 *	returns the revocation date
	 *
	 *	@return the revocation date
	 */
	public Date getRevocationDate() {
		return revDate.getTime();
	}

	/**
	 *	checks to see if the CRL entry contains any extensions
	 *
	 *	@return <code>true</code> if there is 1 or more extensions
	 */
	public boolean hasExtensions() {
		return extns.size() > 0;
	}

	/**
	 *	sets the serial of this CRL entry
	 *
	 *	@param sn			serial number
	 */
	public void setSerial(BigInteger sn) {
		modified = true;
		serial = sn;
	}

	/**
	 *	sets the revocation date of this CRL entry
	 *
	 *	@param d			revocation date
	 */
	public void setRevDate(Date d) {
		modified = true;
		revDate.setTime(d);
	}

	/**
	 *	sets the revocation reason code of this CRL entry.  It calls
	 *	<code>addExtension</code> with a CRLReason extension.
	 *
	 *	@param reason			revocation reason code
	 */
	public void setReason(int reason) {
		// Goes through addExtension so that modified is set.
		addExtension(new CRLReason(reason));
	}

	/**
	 *	Returns the encoded form of this <code>CRL Entry</code> object.
	 *	The encoded byte stream is the DER encoded byte array and is cached
	 *	in <code>this.encoded</code> field. If the object contents has
	 *	changed, it re-encodes the content fields and updates <code>
	 *	encoded</code> and <code>modified</code> fields.
	 *
	 *	@return byte stream of the encoded X509CRLEntry
	 *
	 *	@throws CRLException CRLException occurs during DER encoding.
	 *
	 *	@see ASN1Encoder
	 *	@see DEREncoder
	 */
	public byte[] getEncoded() throws CRLException {
		try {
			// Re-encodes only after a change or when no cache exists yet.
			if (modified || encoded == null) {
				DEREncoder enc = new DEREncoder();
				encode(enc);
				encoded = enc.toByteArray();
				modified = false;
			}
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		// Returns the cached array itself, not a copy.
		return (byte[])encoded;
	}

	/**
	 *	toString method
	 *
	 * @param buf		the string buffer to append the data on
	 * @param n			the indent level
	 */
	public void toString(StringBuffer buf, int n) {		
		StringUtil.indent(buf, n);
		buf.append("Serial : 0x");
		// The serial number is printed in hex, e.g. 255 prints as "0xff".
		buf.append(serial.toString(16));
		buf.append('\n');

		StringUtil.indent(buf, n);
		buf.append("Revoked At : ");
		buf.append(revDate.getTime());
		buf.append('\n');

		if (extns.size() > 0) {

			X509ExtensionBuilder builder = new X509ExtensionBuilder();
			Extension ext;

			StringUtil.indent(buf, n);
			buf.append("X509v3 Extensions :");
			buf.append('\n');

			for (int i = 0; i < extns.size(); i++) {
				ext = (Extension)extns.elementAt(i);
				// Converts the generic extension into its specific type so it can print its own
				// fields.
				ext = builder.build(ext);
				ext.toString(buf, n + 1);
			}
		}
	}

	/**
	 *	toString method
	 *
	 * @param n			the indent level
	 */
	public String toString(int n) {
		StringBuffer	buf = new StringBuffer(64);
		toString(buf, n);
		return new String(buf);
	}

	/**
	 *	toString method
	 */
	public String toString() {
		return toString(0);
	}

	/**
	 * Get the set of extensions marked critical for this CRL entry.
	 * @return Set with this CRL entry's critical extensions
	 */
	public Set getCriticalExtensionOIDs() {
		return extns.getCriticalOIDs();
	}

	/**
	 * Get the DER encoded raw data for a specific extension identified by the given OID. 
	 * @param oid The string representation of the OID of the extension
	 * @return byte array containing the DER encoded raw data of the extension
	 */
	public byte[] getExtensionValue(String oid) {
		return extns.getExtensionValue(oid);
	}

	/** Get the set of extensions marked non critical for this CRL entry.
	 * @return Set with this CRL entry's non critical extensions
	 */
	public Set getNonCriticalExtensionOIDs() {
		return extns.getNonCriticalOIDs();
	}

	/**
	 *	<code>hasUnsupportedCriticalExtension</code> method always returns false.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		// Always false, whatever extensions are present.
		return false;
	}

	/**
	 *	get the requested extension.
	 *
	 *	@param oid		the extension oid 
	 *
	 *	@return the extension object
	 */
	public Extension getExtension(String oid) {
		return extns.getExtension(oid);
	}

	/**
	 *	add the extension object.
	 *
	 *	@param ext	the extension to be added
	 */
	public void addExtension(Extension ext) {
		modified = true;
		extns.add(ext);
	}

	/**
	 *	clears the extensions
	 */
	public void clearExtension() {
		modified = true;
		extns.clear();
	}

	/**
	 *	removes the requested extension.
	 *
	 *	@param oid		the oid of the extension to be removed
	 */
	public void removeExtension(String oid) {
		modified = true;
		extns.remove(oid);
	}
}
