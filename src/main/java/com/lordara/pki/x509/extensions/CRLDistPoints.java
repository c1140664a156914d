/*
 * Holds the distribution points of a CRL distribution points extension and moves them between
 * DistPoint objects and extVal, the DER SEQUENCE OF bytes. Points come from decoding existing
 * bytes, from add, or from loadExtension, which parses a comma-separated string into one DistPoint
 * per item. decodeExtValue and loadExtension both swap in a new Vector, so they replace earlier
 * points instead of appending to them.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The CRL distribution points extension (2.5.29.31):
 * SEQUENCE SIZE (1..MAX) OF DistributionPoint.
 */
public class CRLDistPoints extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.31";

	private Vector points = new Vector();

	public CRLDistPoints()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public CRLDistPoints(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public void add(DistPoint dp)
	{
		modified = true;
		points.addElement(dp);
	}

	/**
	 * @return the DistPoint elements
	 */
	public Enumeration elements()
	{
		return points.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		points = new Vector();
		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			DistPoint dp = new DistPoint();
			dp.decode(dec);
			points.addElement(dp);
		}
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		for (int i = 0; i < points.size(); i++)
			((DistPoint)points.elementAt(i)).encode(enc);
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/**
	 * True when there are no points, since the syntax needs at least one.
	 */
	protected boolean shouldOmitted()
	{
		return points.size() == 0;
	}

	/**
	 * Value: one name per distribution point (as
	 * {@link DistPoint#addDistPointName} takes it), separated by ','.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		// Reset before parsing, so repeated calls do not build on points from an earlier value.
		points = new Vector();
		// The split is on every ',', so "CN=CA1, CN=CA2" gives two points with one distinguished
		// name each, and a name written as "CN=CA,O=Org" also becomes two points.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			DistPoint dp = new DistPoint();
			dp.addDistPointName(st.nextToken().trim());
			// Going through add rather than points.addElement also sets the modified flag.
			add(dp);
		}
		// False when the value holds no token, for example an empty string or one made only of
		// commas.
		return points.size() > 0;
	}
}
