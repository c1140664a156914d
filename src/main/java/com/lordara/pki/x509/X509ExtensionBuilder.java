/*
 * Keeps a static table from extension OID strings to public constructors that take the raw
 * extension value as a byte[], filled once by the static initializer through addExtension. The
 * build overloads that take value bytes all funnel into build(String, boolean, byte[]), which
 * makes the registered class from those bytes and then applies criticality. An unregistered OID or
 * a failed construction yields a generic Extension holding the OID, flag and bytes.
 * build(Extension) re-types an extension that already exists, returning the input itself when no
 * class is registered or construction fails.
 */
package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.ExtensionBuilder;
import com.lordara.pki.x509.extensions.AuthorityInfoAccess;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.CRLDistPoints;
import com.lordara.pki.x509.extensions.CRLNumber;
import com.lordara.pki.x509.extensions.CRLReason;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.DeltaCRLIndicator;
import com.lordara.pki.x509.extensions.ExtKeyUsage;
import com.lordara.pki.x509.extensions.HoldInstruction;
import com.lordara.pki.x509.extensions.InhibitAnyPolicy;
import com.lordara.pki.x509.extensions.InvalidityDate;
import com.lordara.pki.x509.extensions.IssuerAltName;
import com.lordara.pki.x509.extensions.IssuingDistPoint;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.NameConstraints;
import com.lordara.pki.x509.extensions.PolicyConstraints;
import com.lordara.pki.x509.extensions.PolicyMappings;
import com.lordara.pki.x509.extensions.PrivKeyUsagePeriod;
import com.lordara.pki.x509.extensions.SubjectAltName;
import com.lordara.pki.x509.extensions.SubjectInfoAccess;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;
import com.lordara.vendor.netscape.NetscapeBaseURL;
import com.lordara.vendor.netscape.NetscapeCAPolicyURL;
import com.lordara.vendor.netscape.NetscapeCARevocationURL;
import com.lordara.vendor.netscape.NetscapeCertRenewalURL;
import com.lordara.vendor.netscape.NetscapeCertType;
import com.lordara.vendor.netscape.NetscapeComment;
import com.lordara.vendor.netscape.NetscapeRevocationURL;
import com.lordara.vendor.netscape.NetscapeSSLServerName;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public final class X509ExtensionBuilder implements ExtensionBuilder {
	/**
	 * Keys are dotted OID strings, values are Constructor objects; after class initialization it
	 * is only read, so every instance shares the same lookups.
	 */
	private static Hashtable exts;

	public X509ExtensionBuilder() {
		
	}

	public Extension build(String oid, byte[] value) {
		return build(oid, false, value);
	}
	
	public Extension build(ASN1OID oid, byte[] value) {
		return build(oid.get(), false, value);
	}

	public Extension build(ASN1OID oid, boolean critical, byte[] value) {
		return build(oid.get(), critical, value);
	}

	/**
	 * The registered constructor gets only the value bytes and criticality is set afterwards, so a
	 * subclass only has to parse the value; the caller always gets an Extension back, never an
	 * exception.
	 */
	public Extension build(String oid, boolean critical, byte[] value) {
		Extension ext;
		try {
			Constructor con = (Constructor)exts.get(oid);
			// Unknown OIDs, such as a private enterprise OID absent from the table, keep their
			// bytes undecoded in a plain Extension.
			if (con == null) {
				// no specific class registered for this OID
				Extension generic = new Extension();
				generic.setExtensionID(oid);
				generic.setCritical(critical);
				generic.setExtension(value);

				return generic;
			}
			// The bytes are passed as the single argument matching the byte[] parameter type the
			// table was built with.
			Object[] param = {value};
			ext = (Extension)con.newInstance(param);
			ext.setCritical(critical);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			ext = new Extension();
			ext.setExtensionID(oid);
			ext.setCritical(critical);
			ext.setExtension(value);
		}
		return ext;
	}

	public Extension build(Extension ext) {
		Extension ret;
		try {
			Constructor con = (Constructor)exts.get(ext.getExtOID());
			if (con == null) {
				return ext;
			}
			Object[] param = {ext.getExtValue()};
			ret = (Extension)con.newInstance(param);
			ret.setCritical(ext.isCritical());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// On failure the caller gets back the very object it passed in, so the result equals
			// the input as when no class is registered.
			ret = ext;
		}
		return ret;
	}

	//------------------------------------------
	// x509 extension lookup table
	//------------------------------------------
	private static void addExtension(String oid, Class c, Class[] param) {
		// getConstructor throws when the class has no public constructor taking byte[]; the
		// exception is swallowed, which leaves that OID out of the table so build treats it
		// generically.
		try {
			Constructor con = c.getConstructor(param);
			if (con != null) {
				exts.put(oid, con);
			}
		}
		catch (Exception ex) {
		}
	}

	static {
		exts = new Hashtable(32);

		// One parameter-type array serves every registration, so each listed class must expose a
		// public constructor taking exactly byte[].
		Class[] param = {byte[].class};

		addExtension("1.3.6.1.5.5.7.1.1", AuthorityInfoAccess.class, param);
		addExtension("1.3.6.1.5.5.7.1.11", SubjectInfoAccess.class, param);
		addExtension("2.5.29.14", SubjectKeyIdentifier.class, param);
		addExtension("2.5.29.15", KeyUsage.class, param);
		addExtension("2.5.29.16", PrivKeyUsagePeriod.class, param);
		addExtension("2.5.29.17", SubjectAltName.class, param);
		addExtension("2.5.29.18", IssuerAltName.class, param);
		addExtension("2.5.29.19", BasicConstraints.class, param);
		addExtension("2.5.29.20", CRLNumber.class, param);
		addExtension("2.5.29.21", CRLReason.class, param);
		addExtension("2.5.29.23", HoldInstruction.class, param);
		addExtension("2.5.29.24", InvalidityDate.class, param);
		addExtension("2.5.29.27", DeltaCRLIndicator.class, param);
		addExtension("2.5.29.28", IssuingDistPoint.class, param);
		addExtension("2.5.29.30", NameConstraints.class, param);
		addExtension("2.5.29.31", CRLDistPoints.class, param);
		addExtension("2.5.29.32", CertificatePolicies.class, param);
		addExtension("2.5.29.33", PolicyMappings.class, param);
		addExtension("2.5.29.35", AuthorityKeyIdentifier.class, param);
		addExtension("2.5.29.36", PolicyConstraints.class, param);
		addExtension("2.5.29.37", ExtKeyUsage.class, param);
		addExtension("2.5.29.54", InhibitAnyPolicy.class, param);

		// Vendor-specific OIDs are registered the same way and go through the same lookup as the
		// standard ones.
		addExtension("2.16.840.1.113730.1.1", NetscapeCertType.class, param);
		addExtension("2.16.840.1.113730.1.2", NetscapeBaseURL.class, param);
		addExtension("2.16.840.1.113730.1.3", NetscapeRevocationURL.class, param);
		addExtension("2.16.840.1.113730.1.4", NetscapeCARevocationURL.class, param);
		addExtension("2.16.840.1.113730.1.7", NetscapeCertRenewalURL.class, param);
		addExtension("2.16.840.1.113730.1.8", NetscapeCAPolicyURL.class, param);
		addExtension("2.16.840.1.113730.1.12", NetscapeSSLServerName.class, param);
		addExtension("2.16.840.1.113730.1.13", NetscapeComment.class, param);
	}
}
