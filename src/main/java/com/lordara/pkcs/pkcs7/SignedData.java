/*
 * Builds, encodes, decodes, signs and verifies a PKCS#7 SignedData structure, held as vectors of
 * digest AlgorithmIDs, certificates, CRLs and SignerInfo objects plus one ContentInfo. encode and
 * decode walk the fields in ASN.1 order, with certificates and CRLs as optional [0] and [1]
 * implicit sets; under a DER encoder each SET OF is sorted by its encoded bytes before it is
 * written. sign and verify both DER-encode the inner content, skip its tag and length octets, and
 * digest the value octets once per listed algorithm. The digests are stored by algorithm name, and
 * each signer looks up the one for its own algorithm. Signing over content that is itself a
 * SignedData merges the inner algorithms, certificates, CRLs and signers, and adopts the inner
 * content.
 */
package com.lordara.pkcs.pkcs7;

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

/**
 * <code>SignedData</code> class can sign the message using digital signature algorithm.
 */
public class SignedData implements PKCS7Type {
	/**
	 * Written as the first INTEGER by encode and replaced by whatever version decode reads.
	 */
	private int version = 1;
	/**
	 * addMessageDigestAlgorithm skips an ID whose algorithm is already present, but decode appends
	 * without that check; each entry yields one digest in sign and verify.
	 */
	private Vector mds = new Vector();
	private Vector signerInfos = new Vector();
	/**
	 * Null until addCertificate creates it; decode resets it to null when the [0] set is absent,
	 * and encode omits the set when it is null or empty.
	 */
	private Vector certificates;
	/**
	 * Same lifecycle as certificates, but for the [1] set.
	 */
	private Vector crls;
	private ContentInfo contentInfo = new ContentInfo();

	public ASN1OID getType() {
		return PKCS7Factory.signedData;
	}

	/**
	 * DER Set Of Value is sorted, not Set Of
	 */
	public static void sortDERSet(Vector values,
			boolean isDER)
			throws ASN1Exception{

		// For non-DER encoders the vector keeps its insertion order.
		if(isDER){
			// Each element is DER-encoded once into its own encoder, so the comparisons below work
			// on the bytes that will be emitted.
			byte[][] array=new byte[values.size()][];
			for(int i=0;i<values.size();i++){
				DEREncoder enc=new DEREncoder();
				
				ASN1Type item=(ASN1Type)values.elementAt(i);
				item.encode(enc);

				array[i]=enc.toByteArray();
			}
			// Exchange sort: for every pair i<j whose encoding at i compares greater, both the
			// byte array and the vector element are swapped so they stay aligned; with three
			// elements the pairs (0,1), (0,2) and (1,2) are checked in that order.
			for(int i=0;i<values.size()-1;i++)
				for(int j=i+1;j<values.size();j++)
					if(ArrayComparator.compare(array[i], array[j])>0){
						byte[] temp=array[i];	array[i]=array[j];	array[j]=temp;
						Object tempObj=values.elementAt(i);
						values.setElementAt(values.elementAt(j), i);
						values.setElementAt(tempObj, j);
					}
		}
	}

	/**
	 * encode
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		boolean isDER=enc instanceof DEREncoder;

		int seqId = enc.encodeSequence(true);
		{
			enc.encodeInteger(version);

			//digest (SET OF)
			sortDERSet(mds, isDER);
			// Digest algorithms come right after the version, sorted first when DER is used.
			int setId = enc.encodeSetOf();
			{
				int i;
				for(i=0;i<mds.size();i++){
					AlgorithmID algId = (AlgorithmID)mds.elementAt(i);
					algId.encode(enc);
				}
			}
			enc.endOf(setId);

			//contentInfo
			contentInfo.encode(enc);

			//cerificate (OPTIONAL)
			if (certificates != null && certificates.size() != 0) {
				// Sorting reorders this object's certificates vector in place, and
				// getCertificatesAsVector hands out that same vector.
				sortDERSet(certificates, isDER);

				// [0] IMPLICIT
				enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
				setId = enc.encodeSetOf();
				{
					int i;
					for(i=0;i<certificates.size();i++){
						// The cast holds for vectors filled through addCertificate, which converts
						// other X509Certificate types to X509CertImpl before storing them.
						X509CertImpl certImpl =
							(X509CertImpl)certificates.elementAt(i);

						certImpl.encode(enc);
					}
				}
				enc.endOf(setId);
			}
			//crls (OPTIONAL)
			if (crls != null && crls.size() != 0) {
				sortDERSet(crls, isDER);

				// [1] IMPLICIT
				enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
				setId = enc.encodeSetOf();
				{
					int i;
					for(i=0;i<crls.size();i++){
						X509CRLImpl crlImpl =
							(X509CRLImpl)crls.elementAt(i);

						crlImpl.encode(enc);
					}
				}
				enc.endOf(setId);
			}
			//signerInfos
			sortDERSet(signerInfos, isDER);

			// SignerInfos are written even when the vector is empty, as the last SET OF.
			setId = enc.encodeSetOf();
			{
				int i;
				for(i=0;i<signerInfos.size();i++){
					SignerInfo si =
						(SignerInfo)signerInfos.elementAt(i);

					si.encode(enc);
				}
			}
			enc.endOf(setId);
		}
		enc.endOf(seqId);
	}

	/**
	 * decode ASN.1 encoded bytes.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		dec.decodeSequence();
		{
			version = dec.decodeIntegerAsInt();

			// Cleared first so a decoded structure lists only the algorithms it carries.
			mds.removeAllElements();
			int setId = dec.decodeSetOf();
			{
				while (dec.endOf(setId) == false) {
					AlgorithmID aid = new AlgorithmID();
					aid.decode(dec);

					mds.add(aid);
				}
			}
			contentInfo.decode(dec);

			{
				// When nextIsOptional reports the [0] element absent, certificates becomes null.
				if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
					certificates = null;
				} else {
					dec.nextIsImplicit(ASN1Tag.makeContextTag(0));

					setId = dec.decodeSetOf();
					{
						while (dec.endOf(setId) == false) {
							X509CertImpl certImpl = new X509CertImpl();
							certImpl.decode(dec);
							
							// addCertificate appends to the existing vector, creating it when it
							// is null.
							addCertificate(certImpl);
						}
					}
				}
				
				if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
					crls = null;
				} else {
					dec.nextIsImplicit(ASN1Tag.makeContextTag(1));

					setId = dec.decodeSetOf();
					{
						while (dec.endOf(setId) == false) {
							X509CRLImpl crlImpl = new X509CRLImpl();
							crlImpl.decode(dec);
							addCRL(crlImpl);
						}
					}
				}

				setId = dec.decodeSetOf();
				{
					while (dec.endOf(setId) == false) {
						SignerInfo si = new SignerInfo();
						si.decode(dec);
	
						// addSignerInfo also passes the signer's digest algorithm to
						// addMessageDigestAlgorithm, which adds it only when no entry with an
						// equal algorithm is present.
						addSignerInfo(si);
					}
				}
			}
		}
	}

	/**
	 * return the PKCS#7 structure version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * return the content information
	 */
	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * return the content structure stored in contentInfo
	 */
	public PKCS7Type getContent() throws PKCS7Exception {
		return contentInfo.getContent();
	}

	/**
	 * return content type of the content
	 */
	public ASN1OID getContentType() {
		return contentInfo.getContentType();
	}

	/**
	 * set content.
	 */
	public void setContent(PKCS7Type content) {
		contentInfo.setContent(content);
	}

	/**
	 * set content.
	 */
	public void setContent(byte[] content) {
		// Tries to read the bytes as an encoded ContentInfo and adopt its type and content; any
		// ASN1Exception falls back to wrapping the raw bytes in a Data object with the Data type.
		BERDecoder ber = new BERDecoder(content);
		ContentInfo parsed=new ContentInfo();
		try{
			parsed.decode(ber);
			setContentType(parsed.getContentType());
			setContent(parsed.getContent());
		}catch (ASN1Exception e){
			Data data = new Data();	data.setContent(content);
			setContentType(data.getType());
			setContent(data);
		}
	}
	/**
	 * set content type
	 */
	public void setContentType(ASN1OID contentType) {
		contentInfo.setContentType(contentType);
	}

	/**
	 * add digestAlgorithmID
	 */
	public void addMessageDigestAlgorithm(AlgorithmID algID) {
		if(algID == null)
			System.out.println("SignedData.addMessageDigestAlgorithm [algID == null]");

		if(mds != null){
			int i;
			for(i=0;i<mds.size();i++){
				AlgorithmID aid=(AlgorithmID)mds.elementAt(i);
				// Duplicates are found by comparing getAlg() values, so a later ID with the same
				// algorithm but different parameters is dropped and the first one is kept.
				if(aid.getAlg().equals(algID.getAlg()))
					return;
			}
			mds.add(algID);
		}else{
			mds = new Vector();
			mds.add(algID);
		}
	}
	/**
	 * get digest algorithm IDs as Enumeration
	 */
	public Enumeration getMessageDigestAlgorithm() {
		return mds.elements();
	}
	/**
	 * get digest algorithm IDs as Vector
	 */
	protected Vector getMessageDigestAlgorithmAsVector() {
		return mds;
	}
	/**
	 * add signer information to the structure
	 */
	public void addSignerInfo(SignerInfo signerInfo) {
		// Registering the algorithm here puts each signer's digest algorithm in mds, so sign and
		// verify compute the digest it needs.
		addMessageDigestAlgorithm(signerInfo.getDigestAlgorithm());

		signerInfos.add(signerInfo);
	}
	/**
	 * get SignerInfo list
	 */
	public Enumeration getSignerInfos() {
		return signerInfos.elements();
	}
	/**
	 * add certificate to the signed data structure
	 */
	public void addCertificate(X509Certificate cert)  throws ASN1Exception {
		if (certificates == null) {
			certificates = new Vector();
		}
		// Certificates of other classes are re-parsed from their getEncoded() bytes so encode can
		// cast each element; encoding or parsing errors surface as ASN1Exception.
		if(cert instanceof X509CertImpl){
			certificates.add(cert);
		}else{
			try{
				X509CertImpl certImpl = new X509CertImpl(cert.getEncoded());
				certificates.add(certImpl);
			}catch(CertificateEncodingException ex){
				throw new ASN1Exception(ex.toString());
			}catch(CertificateException ex){
				throw new ASN1Exception(ex.toString());
			}
		}
	}
	/**
    * get all certificates as Enumeration
	 */
	public Enumeration getCertificates() {
		// certificates is null until a certificate is added or a [0] set is decoded.
		return certificates.elements();
	}
	/**
	 * get all certificates as Vector
	 */
	public Vector getCertificatesAsVector() {
		return certificates;
	}
	/**
	 * add CRL
	 */
	public void addCRL(X509CRL crl)
            throws ASN1Exception {
		if (crls == null) {
			crls = new Vector();
		}
		if(crl instanceof X509CRLImpl){
			crls.add(crl);
		}else{
			try{
				X509CRLImpl crlImpl = new X509CRLImpl(crl.getEncoded());
				crls.add(crlImpl);
			}catch(CRLException ex){
				throw new ASN1Exception(ex.toString());
			}
		}
	}
	/**
	 * get all crls as Enumeration
	 */
	public Enumeration getCRLs() {
		return crls.elements();
	}
	/**
	 * get all crls as Vector
	 */
	public Vector getCRLsAsVector() {
		return crls;
	}
	
	// offset of the value octets, past the tag and length octets
	private int extractValue(byte[] rawContent){
		// Starts past one tag octet and one length octet; a length byte with the high bit set adds
		// its low seven bits as the count of further length octets. Example: 04 82 01 00 gives
		// 2+2=4, 04 05 gives 2, and 0x80 adds 0.
		int ret = 2;
		if((rawContent[1] == (byte)0x80) ||
				(!((rawContent[1] & 0x80) == 0)) )
			ret+=((int)(rawContent[1] & 0x7f));
		return ret;
	}

	private void addMessageDigestAlgorithmFromVector(Vector values) {
		Enumeration elements	= values.elements();
		// Routes through addMessageDigestAlgorithm, so algorithms already listed are not
		// duplicated.
		for(;elements.hasMoreElements(); addMessageDigestAlgorithm((AlgorithmID)elements.nextElement()));
	}

	private void addCertificateFromVector(Vector values)  throws ASN1Exception  {
		if(values != null){
			Enumeration elements = values.elements();
			for(; elements.hasMoreElements(); addCertificate((X509Certificate)elements.nextElement()));
		}
	}
	private void addCRLFromVector(Vector values)  throws ASN1Exception  {
		if(values != null){
			Enumeration elements = values.elements();
			for(; elements.hasMoreElements(); addCRL((X509CRL)elements.nextElement()));
		}
	}
	private void addSignerInfosFromVector(Enumeration values) {
		// Unlike addSignerInfo, this appends directly without registering digest algorithms; sign
		// copies the inner algorithm list separately.
		for(; values.hasMoreElements(); signerInfos.add((SignerInfo)values.nextElement()));
	}

	/**
	 * Verify signed data structure
	 */
	public VerifyingSigner[] verify(PKCS7KeyManager km)
			throws PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			// Only the content is encoded, not its ContentInfo wrapper; extractValue then drops
			// the tag and length, so the digest covers just the value octets.
			contentInfo.getContent().encode(enc);

			byte[] rawContent = enc.toByteArray();

			int offset = extractValue(rawContent);

			Hashtable ht = new Hashtable();

			int i;
			for(i=0; i<mds.size(); i++){
				AlgorithmID algId = (AlgorithmID)mds.elementAt(i);
				// The digest engine is requested from the "Lordara" provider, which must be
				// registered.
				MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");
				
				// Each algorithm in mds digests the same byte range, from offset to the end of
				// rawContent.
				md.update(rawContent, offset, rawContent.length-offset);

				byte[] digest = md.digest();
				// Keyed by algorithm name; two IDs with one name share an entry, the later digest
				// replacing the earlier.
				ht.put(algId.getAlgName(), digest);
			}
			VerifyingSigner[] vsigner = new VerifyingSigner[signerInfos.size()];
			for(i=0;i<signerInfos.size();i++){
				vsigner[i] = new VerifyingSigner((SignerInfo)signerInfos.elementAt(i));
				// When no certificates are held, an empty enumeration is passed in place of the
				// null vector.
				vsigner[i].setCertificate(km, certificates == null ? new Vector().elements() : getCertificates());
				vsigner[i].setContentType(contentInfo.getContentType());

				vsigner[i].verify((byte[])ht.get(vsigner[i].getDigestAlgorithm().getAlgName()));
			}
			return vsigner;
		} catch (PKCS7Exception ex) {
			// PKCS7Exception passes through unchanged; any other exception, such as a missing
			// algorithm or provider, is wrapped using its message.
			throw ex;
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * sign the signed data structure
	 */
	public void sign(SigningSigner[] signingSigner)
			throws PKCS7Exception {
		try {
			SignedData sd;
			DEREncoder enc = new DEREncoder();
			contentInfo.encode(enc);
			
			// signerInfos is replaced, so signers from an earlier sign or decode are dropped; for
			// nested SignedData the inner signers are copied back below.
			signerInfos = new Vector();
			byte[] originalContent, rawContent;
			int offset;
			// When the content type string equals this OID, the content is cast to SignedData and
			// merged into this structure.
			if(contentInfo.getContentType().get().equals("1.2.840.113549.1.7.2")){
				sd = (SignedData)contentInfo.getContent();

				addMessageDigestAlgorithmFromVector(sd.getMessageDigestAlgorithmAsVector());
				addCertificateFromVector(sd.getCertificatesAsVector());
				addCRLFromVector(sd.getCRLsAsVector());
				addSignerInfosFromVector(sd.getSignerInfos());

				DEREncoder encoder = new DEREncoder();
				sd.getContent().encode(encoder);
				originalContent = encoder.toByteArray();

				// This structure adopts the inner ContentInfo, so the result carries the inner
				// content once, with signers from both layers.
				contentInfo = sd.getContentInfo();

				// The digest covers the inner content's value octets, the same range verify hashes
				// from the adopted contentInfo.
				offset = extractValue(originalContent);
				rawContent = originalContent;
			}else{
				DEREncoder encc = new DEREncoder();
				contentInfo.getContent().encode(encc);
				rawContent = encc.toByteArray();
				offset = extractValue(rawContent);
			}
			
			int i;
			// Adding each signer's SignerInfo registers its digest algorithm, so the table built
			// below has an entry under that name.
			for(i=0; i<signingSigner.length; i++)
				addSignerInfo(signingSigner[i].getSignerInfo());

			Hashtable ht = new Hashtable();
			for(i=0; i<mds.size(); i++){
				AlgorithmID algId = (AlgorithmID)mds.elementAt(i);
				MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");
				
				md.update(rawContent, offset, rawContent.length-offset);

				byte[] digest = md.digest();
				ht.put(algId.getAlgName(), digest);
			}
			for (i=0; i<signingSigner.length; i++) {
				// Each signer receives the content type, then signs the digest stored under its
				// algorithm's name; its certificate is then added so verify can find it.
				signingSigner[i].setContentType(contentInfo.getContentType());
				signingSigner[i].sign((byte[])ht.get(signingSigner[i].getDigestAlgorithm().getAlgName()));
				addCertificate(signingSigner[i].getCertificate());
			}
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}
}
