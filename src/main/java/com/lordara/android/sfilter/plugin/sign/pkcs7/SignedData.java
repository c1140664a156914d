/*
 * Models a PKCS#7 SignedData value: a version, a set of digest algorithms, the wrapped content
 * info, optional certificate and CRL sets, and a set of signer infos. decode and encode read and
 * write these fields in that ASN.1 order, and sorting each set first when the encoder is DER. sign
 * and verify share one path: they DER-encode the inner content and drop its tag-and-length prefix.
 * They then hash the remaining bytes once per registered algorithm, and each signer receives
 * either its algorithm's digest (version 1) or the raw bytes (version 0). When
 * PKCS7EncryptedType.singleCertificateOnly is set, the loops over algorithms, certificates, CRLs
 * and signers stop after their first element.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SignedData implements PKCS7Type {

	private static final String[] stringTable;

	// Decodes the obfuscated string table
	static {
		// Each pass through the switch stores one result and moves to the next slot: the default
		// case fills slot 0, then remainSize 0 to 3 fill slots 1 to 4, and only the last case
		// publishes the table and leaves the outer loop.
		String[] strTable = new String[5];
		String srcTable = "";
		int remainSize = -1;
		int substringIndex = 0;

		decoding:
		while (true) {
			char[] c = srcTable.toCharArray();
			int length = c.length;
			int position = 0;
			boolean pending = length == 1;

			while (true) {
				if (pending) {
					int q = position;
					while (true) {
						c[q] = (char) (c[q] ^ keyAt(position));

						position++;
						if (length != 0) {
							break;
						}
						q = length;
					}

					pending = false;
					continue;
				}

				if (length <= position) {
					String deciphered = (new String(c)).intern();

					switch (remainSize) {
						case 0: strTable[substringIndex] = deciphered;
								srcTable = ""; substringIndex = 2; remainSize = 1; continue decoding;
						case 1: strTable[substringIndex] = deciphered;
								srcTable = ""; substringIndex = 3; remainSize = 2; continue decoding;
						case 2: strTable[substringIndex] = deciphered;
								srcTable = ""; substringIndex = 4; remainSize = 3; continue decoding;
						case 3: strTable[substringIndex] = deciphered;
								stringTable = strTable; break decoding;
						default: strTable[substringIndex] = deciphered;
								srcTable = ""; substringIndex = 1; remainSize = 0; continue decoding;
					}
				}

				pending = true;
			}
		}
	}
	
	/**
	 * Picks one of five fixed values by position modulo 5; for example position 7 gives 7 % 5 = 2
	 * and so 0x7D.
	 */
	private static char keyAt(int position) {
		int t = 0;

		switch (position % 5) {
			case 0: t = 0x0A; break;
			case 1: t = 0x2B; break;
			case 2: t = 0x7D; break;
			case 3: t = 0x3A; break;
			default: t = 0x10; break;
		}
		return (char) t;
	}

	private int version;
	private Vector certificates;
	private Vector crls;
	private Vector digestAlgorithms;
	private Vector signerInfos;
	private ContentInfo contentInfo;

	public SignedData() {
		version = 1;
		digestAlgorithms = new Vector();
		signerInfos = new Vector();
		contentInfo = new ContentInfo();
	}

	/**
	 * Returns the size of the tag and length prefix of a single-byte-tag encoding, so callers can
	 * hash only the contents octets. For 30 82 01 F4 the length byte gives 0x82 & 0x7F = 2 extra
	 * bytes, so 4; for 30 45 the short form gives 2. The array needs at least two bytes.
	 */
	private int getHeaderLength(byte[] data) {
		if ((data[1] != 0x80) && ((data[1] & 0x80) != 0)) {
			return 2 + (data[1] & 0x7f);
		}

		return 2;
	}

	/**
	 * Appends signer infos as they are, without registering their digest algorithms the way
	 * addSignerInfo does.
	 */
	private void addSignerInfos(Enumeration en) {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		while (en.hasMoreElements()) {
			SignerInfo si = (SignerInfo)en.nextElement();
			signerInfos.add(si);

			if (singleton) {
				break;
			}
		}
	}

	/**
	 * Goes through addMessageDigestAlgorithm, so algorithms already present are not added twice.
	 */
	private void addDigestAlgorithms(Vector v) {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
			addMessageDigestAlgorithm((AlgorithmID)en.nextElement());

			if (singleton) {
				break;
			}
		}
	}

	/**
	 * A null vector adds nothing; each entry is normalised by addCertificate.
	 */
	private void addCertificates(Vector v) throws ASN1Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		if (v != null) {
			for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
				addCertificate((X509Certificate)en.nextElement());

				if (singleton) {
					break;
				}
			}
		}
	}

	/**
	 * A null vector adds nothing; each entry is normalised by addCRL.
	 */
	private void addCRLs(Vector v) throws ASN1Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		if (v != null) {
			for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
				addCRL((X509CRL)en.nextElement());

				if (singleton) {
					break;
				}
			}
		}
	}

	/**
	 * DER requires the members of a SET OF to appear in ascending order of their encodings. Each
	 * element is encoded once, and an exchange sort swaps the byte arrays and the vector entries
	 * together so they stay aligned. It reorders the caller's vector in place. With isDER false
	 * the vector is left untouched.
	 */
	public static void sortDERSet(Vector v, boolean isDER) throws ASN1Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		if (isDER) {
			byte[][] elements = new byte[v.size()][];

			int i=0;
			while (i<v.size()) {
				DEREncoder enc = new DEREncoder();
				((ASN1Type)v.elementAt(i)).encode(enc);
				elements[i] = enc.toByteArray();

				i++;

				if (singleton) {
					break;
				}
			}

			i=0;

			while (i<v.size()-1) {

				for (int j=i+1; j<v.size(); ) {
					if (ArrayComparator.compare(elements[i], elements[j]) > 0) {
						byte[] tmpd = elements[i];
						elements[i] = elements[j];
						elements[j] = tmpd;

						Object tmpo = v.elementAt(i);
						v.setElementAt(v.elementAt(j), i);
						v.setElementAt(tmpo, j);
					}

					j++;
					if (singleton) {
						break;
					}
				}

				i++;
				if (singleton) {
					break;
				}
			}
		}
	}

	/**
	 * The CRL vector is created on first use. A CRL of another class is re-parsed from its
	 * encoding into X509CRLImpl because encode casts every entry to that class. No duplicate check
	 * is made.
	 */
	public void addCRL(X509CRL crl) throws ASN1Exception {
		if (crls == null) {
			crls = new Vector();
		}

		if (!(crl instanceof X509CRLImpl)) {
			try {
				X509CRLImpl impl = new X509CRLImpl(crl.getEncoded());
				crls.add(impl);
			}
			catch (CRLException e) {
				throw new ASN1Exception(e.toString());
			}
		}
		else {
			crls.add(crl);
		}
	}

	/**
	 * As with addCRL, the vector is created lazily, and foreign certificates are rebuilt as
	 * X509CertImpl for encode. Either parse failure is rethrown as ASN1Exception.
	 */
	public void addCertificate(X509Certificate cert) throws ASN1Exception {
		if (certificates == null) {
			certificates = new Vector();
		}

		if (!(cert instanceof X509CertImpl)) {
			try {
				X509CertImpl impl = new X509CertImpl(cert.getEncoded());
				certificates.add(impl);
			}
			catch (CertificateEncodingException e) {
				throw new ASN1Exception(e.toString());
			}
			catch (CertificateException e) {
				throw new ASN1Exception(e.toString());
			}
		}
		else {
			certificates.add(cert);
		}
	}

	public void addMessageDigestAlgorithm(AlgorithmID id) {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		if (id == null) {
			System.out.println(stringTable[4]);
		}

		// Algorithms are deduplicated by comparing getAlg() of each stored entry, so two
		// AlgorithmID objects with the same algorithm count once.
		if (digestAlgorithms != null) {
			for(int i=0; i<digestAlgorithms.size(); ) {
				if (((AlgorithmID)digestAlgorithms.elementAt(i)).getAlg().equals(id.getAlg())) {
					return;
				}

				i++;
				if (singleton) {
					break;
				}
			}

			digestAlgorithms.add(id);
		}
		else {
			digestAlgorithms = new Vector();
			digestAlgorithms.add(id);
		}
	}

	/**
	 * The signer's algorithm is registered first, so sign and verify compute a digest that this
	 * signer can later look up by algorithm name.
	 */
	public void addSignerInfo(SignerInfo si) {
		addMessageDigestAlgorithm(si.getDigestAlgorithm());
		signerInfos.add(si);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		digestAlgorithms.removeAllElements();

		int len = dec.decodeSetOf();

		while (!dec.endOf(len)) {
			AlgorithmID di = new AlgorithmID();
			di.decode(dec);
			digestAlgorithms.add(di);

			if (singleton) {
				break;
			}
		}

		contentInfo.decode(dec);

		// When this reports true, the certificates field is reset to null.
		boolean noCertificates = dec.nextIsOptional(ASN1Tag.makeContextTag(0));
		if (noCertificates) {
			certificates = null;
		}

		if(!noCertificates || singleton) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			len = dec.decodeSetOf();

			while (!dec.endOf(len)) {
				X509CertImpl cert = new X509CertImpl();
				cert.decode(dec);
				addCertificate(cert);
	
				if (singleton) {
					break;
				}
			}

		}

		boolean noCRLs = dec.nextIsOptional(ASN1Tag.makeContextTag(1));
		if (noCRLs) {
			crls = null;
		}

		if(!noCRLs || singleton) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			len = dec.decodeSetOf();

			while (!dec.endOf(len)) {
				X509CRLImpl crl = new X509CRLImpl();
				crl.decode(dec);
				addCRL(crl);
	
				if (singleton) {
					break;
				}
			}

		}

		len = dec.decodeSetOf();

		while (!dec.endOf(len)) {
			SignerInfo si = new SignerInfo();
			si.decode(dec);
			addSignerInfo(si);

			if (singleton) {
				break;
			}
		}
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		boolean isDER = (enc instanceof DEREncoder);

		int seqLen = enc.encodeSequence(true);
		enc.encodeInteger(version);
		sortDERSet(digestAlgorithms, isDER);

		int len = enc.encodeSetOf();

		int i = 0;
		while (i < digestAlgorithms.size()) {
			((AlgorithmID)digestAlgorithms.elementAt(i)).encode(enc);

			i++;

			if (singleton) {
				break;
			}
		}

		enc.endOf(len);
		contentInfo.encode(enc);

		if (certificates != null && certificates.size() != 0) {
			sortDERSet(certificates, isDER);

			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			len = enc.encodeSetOf();

			i = 0;
			while (i<certificates.size()) {
				((X509CertImpl)certificates.elementAt(i)).encode(enc);
				i++;

				if (singleton) {
					break;
				}
			}

			enc.endOf(len);
		}

		if (crls != null && crls.size() != 0) {
			sortDERSet(crls, isDER);

			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			len = enc.encodeSetOf();

			i = 0;
			while (i<crls.size()) {
				((X509CRLImpl)crls.elementAt(i)).encode(enc);

				i++;
				if (singleton) {
					break;
				}
			}
			enc.endOf(len);
		}

		sortDERSet(signerInfos, isDER);

		len = enc.encodeSetOf();
		i=0;

		while (i<signerInfos.size()) {
			SignerInfo si = (SignerInfo)signerInfos.elementAt(i);
			// Each signer info is stamped with this object's version before encoding, overwriting
			// whatever it carried.
			si.setVersion(version);
			si.encode(enc);

			i++;
			if (singleton) {
				break;
			}
		}

		enc.endOf(len);
		enc.endOf(seqLen);
	}

	/**
	 * Returns an empty enumeration rather than null when no CRLs are held.
	 */
	public Enumeration getCRLs() {
		return crls == null ? new Vector().elements() : crls.elements();
	}

	public Vector getCRLsAsVector() {
		return crls;
	}

	public Enumeration getCertificates() {
		return certificates.elements();
	}

	public Vector getCertificatesAsVector() {
		return certificates;
	}

	@Override
	public PKCS7Type getContent() throws PKCS7Exception {
		return contentInfo.getContent();
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	@Override
	public ASN1OID getContentType() {
		return contentInfo.getContentType();
	}

	public Enumeration getMessageDigestAlgorithm() {
		return digestAlgorithms.elements();
	}

	protected Vector getMessageDigestAlgorithmAsVector() {
		return digestAlgorithms;
	}

	public Enumeration getSignerInfos() {
		return signerInfos.elements();
	}

	@Override
	public ASN1OID getType() {
		return PKCS7Factory.signedData;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public void setContent(PKCS7Type contentValue) {
		contentInfo.setContent(contentValue);
	}

	/**
	 * First tries to read the bytes as a full ContentInfo and adopt its type and content. If that
	 * parse throws, the bytes are instead wrapped as a Data content, so plain octets are accepted
	 * too.
	 */
	public void setContent(byte[] data) {
		BERDecoder dec = new BERDecoder(data);
		ContentInfo inf = new ContentInfo();

		try {
			inf.decode(dec);
			setContentType(inf.getContentType());
			setContent(inf.getContent());
		}
		catch (ASN1Exception e) {
			Data d = new Data();
			d.setContent(data);
			setContentType(d.getContentType());
			setContent(d);
		}	
	}

	public void setContentType(ASN1OID type) {
		contentInfo.setContentType(type);
	}

	public void setVersion(int versionValue) {
		version = versionValue;
	}

	/**
	 * Signer infos are rebuilt from scratch on each call. If the content is itself a SignedData,
	 * its algorithms, certificates, CRLs and signer infos are merged in. Its inner content info
	 * then replaces this one, so the new signatures sit beside the existing ones over the same
	 * inner content. Non-PKCS7 exceptions are wrapped in PKCS7Exception.
	 */
	public void sign(SigningSigner[] signers) throws PKCS7Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		try {
			byte[] plains;
			int start;

			DEREncoder enc = new DEREncoder();
			contentInfo.encode(enc);
			signerInfos = new Vector();

			if (contentInfo.getContentType().get().equals(stringTable[0])) {
				SignedData sd = (SignedData)contentInfo.getContent();

				addDigestAlgorithms(sd.getMessageDigestAlgorithmAsVector());
				addCertificates(sd.getCertificatesAsVector());
				addCRLs(sd.getCRLsAsVector());
				addSignerInfos(sd.getSignerInfos());

				DEREncoder sub = new DEREncoder();
				sd.getContent().encode(sub);

				plains = sub.toByteArray();
				contentInfo = sd.getContentInfo();

				// The prefix is skipped so the hash covers only the contents octets of the encoded
				// content.
				start = getHeaderLength(plains);
			}
			else {
				DEREncoder denc = new DEREncoder();
				contentInfo.getContent().encode(denc);

				plains = denc.toByteArray();
				start = getHeaderLength(plains);
			}

			//add signers
			int k = 0;
			while (k < signers.length) {
				addSignerInfo(signers[k].getSignerInfo());

				k++;
				if (singleton) {
					break;
				}
			}

			// Digests are keyed by algorithm name, which is how each signer finds its own digest
			// below.
			Hashtable digested = new Hashtable();

			int i = 0;
			while (i < digestAlgorithms.size()) {
				AlgorithmID id = (AlgorithmID)digestAlgorithms.elementAt(i);
				MessageDigest md = MessageDigest.getInstance(id.getAlgName());
				md.update(plains, start, plains.length-start);

				byte[] hashed = md.digest();
				digested.put(id.getAlgName(), hashed);

				i++;
				if (singleton) {
					break;
				}
			}

			int j = 0;
			while (j<signers.length) {
				Logger.debug(
						stringTable[3],
						stringTable[2],
						stringTable[1] +
						signers[j].getSignerInfo().hasAuthenticatedAttributes()
				);

				// Version 1 signers receive the precomputed digest, and version 0 signers receive
				// a copy of the contents octets; any other version signs nothing here.
				if (version == 1) {
					signers[j].sign((byte[])digested.get(signers[j].getDigestAlgorithm().getAlgName()));
				}
				else if (version == 0) {

					byte[] content = new byte[plains.length-start];
					System.arraycopy(plains, start, content, 0, plains.length-start);

					signers[j].sign(content);
				}

				// and if certificate is not null, add.
				if (signers[j].getCertificate() != null) {
					// The signer's certificate is embedded so verifiers can find it in the
					// certificate set.
					addCertificate(signers[j].getCertificate());
				}

				j++;
				if (singleton) {
					break;
				}
			}
		}
		catch(PKCS7Exception e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}

	}

	/**
	 * Recomputes the same per-algorithm digests as sign over the current content. It wraps each
	 * signer info in a VerifyingSigner, which resolves its certificate through the manager and the
	 * embedded certificates. Each one is checked against the digest or the raw bytes according to
	 * the version. The array has one slot per signer info.
	 */
	public VerifyingSigner[] verify (PKCS7KeyManager manager) throws PKCS7Exception {
		boolean singleton = PKCS7EncryptedType.singleCertificateOnly;

		try {
			DEREncoder enc = new DEREncoder();
			contentInfo.getContent().encode(enc);

			byte[] plains = enc.toByteArray();	
			int start = getHeaderLength(plains);

			Hashtable digested = new Hashtable();

			int i = 0;
			while (i<digestAlgorithms.size()) {
				AlgorithmID id = (AlgorithmID)digestAlgorithms.elementAt(i);
				MessageDigest md = MessageDigest.getInstance(id.getAlgName());
				md.update(plains, start, plains.length-start);

				byte[] hashed = md.digest();
				digested.put(id.getAlgName(), hashed);

				i++;
				if (singleton) {
					break;
				}
			}

			VerifyingSigner[] signers = new VerifyingSigner[signerInfos.size()];

			int j=0;
			while (j<signerInfos.size()) {
				signers[j] = new VerifyingSigner((SignerInfo)signerInfos.elementAt(j));
				signers[j].setCertificate(manager, certificates == null ? null : getCertificates());
				signers[j].setContentType(contentInfo.getContentType());

				if (version == 1) {
					signers[j].verify((byte[])digested.get(signers[j].getDigestAlgorithm().getAlgName()));
				}
				else if (version == 0) {

					byte[] content = new byte[plains.length-start];
					System.arraycopy(plains, start, content, 0, plains.length-start);

					signers[j].verify(content);
				}

				j++;
				if (singleton) {
					break;
				}
			}

			return signers;
		}
		catch(PKCS7Exception e) {
			throw e;
		}
		catch(Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}
}
