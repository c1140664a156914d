package com.lordara.pki.x509;

import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.SubjectAltName;

import java.security.cert.CertificateException;

/**
 * This interface defines classes representing the X.509v3 Certificate
 * SubjectName and SubjectAltName fields as defined in RFC2459 and
 * X.509[ITU-1997].  The Subject field identifies the entity
 * associated with the public key stored in the subject public key field.
 * The subject name may be carried in the Subject field and/or the
 * subjectAltName extension.
 * See {@link SubjectAltName}.
 */
public interface X509SubjectName {
	/**
	 * Get SubjectAltName extension information included in the object.
	 *
	 * @return a {@link SubjectAltName} object.
	 */
	public SubjectAltName getSubjectAltName() throws CertificateException;

	/**
	 * Get subjectName information included in the object.
	 *
	 * @return a {@link Name} object.
	 */
	public Name getSubjectName() throws CertificateException;
}
