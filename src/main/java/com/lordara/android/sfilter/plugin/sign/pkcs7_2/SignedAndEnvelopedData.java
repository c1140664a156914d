/*
 * Builds, encodes and opens a PKCS #7 signed-and-enveloped message, whose content is signed by one
 * or more signers and encrypted under a freshly generated content key, and that key is then
 * encrypted for each recipient. signAndSeal digests the DER content body, lets each signer sign,
 * encrypts the content and has each sealer wrap the key; openAndVerify runs that path in reverse
 * using key managers and a trust manager. encode and decode map the fields to one ASN.1 SEQUENCE
 * in a fixed order, sorting SET OF members when the encoder is DER. The status field inherited
 * from the base type orders the calls: decode or signAndSeal sets 3, openAndVerify requires 3 and
 * sets 2 once the content is decrypted.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class SignedAndEnvelopedData extends PKCS7EncryptedType
{
	/**
	 * Written as the first INTEGER of the sequence; 1 unless decode reads another value.
	 */
	private int version;
	/**
	 * Stays null until a certificate is added or decoded; null means the [0] set is left out of
	 * the encoding.
	 */
	private Vector certificates;
	/**
	 * Same rule as certificates, for the optional [1] set of CRLs.
	 */
	private Vector crls;
	private Vector digestAlgorithms;
	private Vector recipientInfos;
	private Vector signerInfos;
	/**
	 * Set only by signAndSeal; the key from openAndVerify is kept local and not stored here.
	 */
	private SecretKey secretKey;
	
	public SignedAndEnvelopedData()
	{
		version = 1;
		secretKey = null;
		digestAlgorithms = new Vector();
		recipientInfos = new Vector();
		signerInfos = new Vector();
		encryptedContentInfo = new EncryptedContentInfo();
	}
	
	// Length of the DER tag and length octets in front of the content
	private int getHeaderLength(byte abyte0[])
	{
		// Assumes a one-byte tag. A short-form length (high bit clear) or the indefinite form 0x80
		// gives 2; a long form gives 2 plus the count of length octets, so 0x82 0x01 0x2C for
		// length 300 gives 4.
		return abyte0[1] == -128 || (abyte0[1] & 0x80) == 0 ? 2 : 2 + (abyte0[1] & 0x7f);
	}

	/**
	 * DER needs SET OF members ordered by their encodings, so when flag is true each element is
	 * encoded once and the vector is exchange-sorted by ArrayComparator on those bytes; with flag
	 * false the order is left unchanged.
	 */
	public static void sortDERSet(Vector vector, boolean flag)
	throws ASN1Exception
	{
		boolean flag1 = PKCS7Exception.verboseFlag;
		if(flag)
		{
			byte abyte0[][] = new byte[vector.size()][];
			int i = 0;
			do
			{
				if(i >= vector.size())
					break;
                DEREncoder encoder = new DEREncoder();
                ASN1Type object = (ASN1Type) vector.elementAt(i);

                try {
                    object.encode(encoder);
                    abyte0[i] = encoder.toByteArray();
                }
                catch (Exception e) {
                    // Any failure while encoding an element comes back as an ASN1Exception that
                    // carries only the cause's text.
                    throw new ASN1Exception(e.toString());
                }

				i++;
			} while(!flag1);
			int j = 0;
			do
			{
				if(j >= vector.size() - 1)
					break;
				int k = j + 1;
				do
				{
					if(k >= vector.size())
						break;
					if(ArrayComparator.compare(abyte0[j], abyte0[k]) > 0)
					{
						byte abyte1[] = abyte0[j];
						abyte0[j] = abyte0[k];
						abyte0[k] = abyte1;
						// The element is swapped together with its cached encoding so the bytes at
						// each index keep matching the element at that index.
						Object obj2 = vector.elementAt(j);
						vector.setElementAt(vector.elementAt(k), j);
						vector.setElementAt(obj2, k);
					}
					k++;
				} while(!flag1);
				j++;
			} while(!flag1);
		}
	}

	public void addCRL(X509CRL x509crl)
	throws ASN1Exception
	{
		if(crls == null)
			crls = new Vector();
		// encode casts each CRL to X509CRLImpl, so any other X509CRL is parsed again from its
		// encoded form before it is stored.
		if(!(x509crl instanceof X509CRLImpl))
			try
			{
				X509CRLImpl x509crlimpl = new X509CRLImpl(x509crl.getEncoded());
				crls.add(x509crlimpl);
			}
			catch(CRLException e)
			{
				throw new ASN1Exception(e.toString());
			}
		else
			crls.add(x509crl);
	}

	public void addCertificate(X509Certificate x509certificate)
	throws ASN1Exception
	{
		if(certificates == null)
			certificates = new Vector();
		// As in addCRL, the bytes are parsed again so encode can cast every entry to X509CertImpl.
		if(!(x509certificate instanceof X509CertImpl))
			try
			{
				X509CertImpl x509certimpl = new X509CertImpl(x509certificate.getEncoded());
				certificates.add(x509certimpl);
			}
			catch(CertificateEncodingException e)
			{
				throw new ASN1Exception(e.toString());
			}
			catch (CertificateException e) {
			    throw new ASN1Exception(e.toString());
            }
		else
			certificates.add(x509certificate);
	}

	public void addMessageDigestAlgorithm(AlgorithmID algorithmid)
	{
		boolean flag = PKCS7Exception.verboseFlag;
		if(digestAlgorithms != null)
		{
			int i = 0;
			do
			{
				if(i >= digestAlgorithms.size())
					break;
				// An algorithm that equals one already in the list is dropped, so each digest is
				// computed only once.
				if(((AlgorithmID)digestAlgorithms.elementAt(i)).equals(algorithmid))
					return;
				i++;
			} while(!flag);
			digestAlgorithms.add(algorithmid);
		} else
		{
			digestAlgorithms = new Vector();
			digestAlgorithms.add(algorithmid);
		}
	}

	public void addSignerInfo(SignerInfo signerinfo)
	{
		signerInfos.add(signerinfo);
	}

	@Override
	public void decode(ASN1Decoder decoder)
	throws ASN1Exception
	{
		boolean flag = PKCS7Exception.verboseFlag;
		// Fields are read in the same order encode writes them: version, recipients, digest
		// algorithms, encrypted content, optional certificates [0], optional CRLs [1], signers.
		int i = decoder.decodeSequence();
		version = decoder.decodeIntegerAsInt();
		int j = decoder.decodeSetOf();
		do
		{
			if(decoder.endOf(j))
				break;
			RecipientInfo recipientinfo = new RecipientInfo();
			recipientinfo.decode(decoder);
			recipientInfos.add(recipientinfo);
		} while(!flag);
		digestAlgorithms.removeAllElements();
		int k = decoder.decodeSetOf();
		do
		{
			if(decoder.endOf(k))
				break;
			AlgorithmID algorithmid = new AlgorithmID();
			algorithmid.decode(decoder);
			digestAlgorithms.add(algorithmid);
		} while(!flag);
		encryptedContentInfo.decode(decoder);
		certificatesBlock:
		{
			// A true result here is taken to mean the [0] field is absent, so certificates is set
			// to null to match how encode treats it.
			if(decoder.nextIsOptional(ASN1Tag.makeContextTag(0)))
			{
				certificates = null;
				if(!flag)
					break certificatesBlock;
			}
			// The set carries the implicit context tag in place of the SET tag, so the decoder is
			// told before the SET OF is read.
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
			int l = decoder.decodeSetOf();
			do
			{
				if(decoder.endOf(l))
					break;
				X509CertImpl x509certimpl = new X509CertImpl();
				x509certimpl.decode(decoder);
				// Goes through addCertificate so the vector is created on first use.
				addCertificate(x509certimpl);
			} while(!flag);
		}
		crlsBlock:
		{
			if(decoder.nextIsOptional(ASN1Tag.makeContextTag(1)))
			{
				crls = null;
				if(!flag)
					break crlsBlock;
			}
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
			int i1 = decoder.decodeSetOf();
			do
			{
				if(decoder.endOf(i1))
					break;
				X509CRLImpl x509crlimpl = new X509CRLImpl();
				x509crlimpl.decode(decoder);
				addCRL(x509crlimpl);
			} while(!flag);
		}
		int j1 = decoder.decodeSetOf();
		do
		{
			if(decoder.endOf(j1))
				break;
			SignerInfo signerinfo = new SignerInfo();
			signerinfo.decode(decoder);
			addSignerInfo(signerinfo);
		} while(!flag);
		decoder.endOf(i);
		// Marks the object as holding encrypted content that openAndVerify may open.
		status = 3;
	}

	@Override
	public void encode(ASN1Encoder encoder)
	throws ASN1Exception
	{
		boolean flag = PKCS7Exception.verboseFlag;
		// Sorting is applied only for a DER encoder; other encoders write members in insertion
		// order.
		boolean flag1 = encoder instanceof DEREncoder;
		int i = encoder.encodeSequence(true);
		encoder.encodeInteger(version);
		int j = encoder.encodeSetOf(true);
		int k = 0;
		do
		{
			if(k >= recipientInfos.size())
				break;
			((RecipientInfo)recipientInfos.elementAt(k)).encode(encoder);
			k++;
		} while(!flag);
		encoder.endOf(j);
		sortDERSet(digestAlgorithms, flag1);
		int l = encoder.encodeSetOf();
		int k1 = 0;
		do
		{
			if(k1 >= digestAlgorithms.size())
				break;
			((AlgorithmID)digestAlgorithms.elementAt(k1)).encode(encoder);
			k1++;
		} while(!flag);
		encoder.endOf(l);
		encryptedContentInfo.encode(encoder);
		if(certificates != null)
		{
			sortDERSet(certificates, flag1);
			// Certificates and CRLs are written only when their vectors exist, using the same
			// implicit context tags that decode expects.
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
			int i1 = encoder.encodeSetOf();
			int l1 = 0;
			do
			{
				if(l1 >= certificates.size())
					break;
				((X509CertImpl)certificates.elementAt(l1)).encode(encoder);
				l1++;
			} while(!flag);
			encoder.endOf(i1);
		}
		if(crls != null)
		{
			sortDERSet(crls, flag1);
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
			int j1 = encoder.encodeSetOf();
			int i2 = 0;
			do
			{
				if(i2 >= crls.size())
					break;
				((X509CRLImpl)crls.elementAt(i2)).encode(encoder);
				i2++;
			} while(!flag);
			encoder.endOf(j1);
		}
		sortDERSet(signerInfos, flag1);
		int k1l = encoder.encodeSetOf();
		int j2 = 0;
		do
		{
			if(j2 >= signerInfos.size())
				break;
			((SignerInfo)signerInfos.elementAt(j2)).encode(encoder);
			j2++;
		} while(!flag);
		encoder.endOf(k1l);
		encoder.endOf(i);
	}

	public Enumeration getCRLs()
	{
		// A missing CRL set yields an empty enumeration and not null.
		return crls == null ? new Vector().elements() : crls.elements();
	}

	public Vector getCRLsAsVector()
	{
		// Hands back the stored vector itself, which may be null.
		return crls;
	}

	public Enumeration getCertificates()
	{
		return certificates.elements();
	}

	public Vector getCertificatesAsVector()
	{
		return certificates;
	}

	public Enumeration getMessageDigestAlgorithm()
	{
		return digestAlgorithms.elements();
	}

	public SecretKey getSecretKey()
	{
		return secretKey;
	}

	public Enumeration getSignerInfos()
	{
		return signerInfos.elements();
	}

	@Override
	public ASN1OID getType()
	{
		return PKCS7Factory.signedAndEnvelopedData;
	}

	public VerifyingSigner[] openAndVerify(PKCS7TrustManager pkcs7trustmanager, PKCS7KeyManager pkcs7keymanager, PKCS7KeyManager pkcs7keymanager1)
	throws PKCS7Exception
	{
		return openAndVerify(pkcs7trustmanager, pkcs7keymanager, pkcs7keymanager1, null);
	}
	
	public VerifyingSigner[] openAndVerify(PKCS7TrustManager pkcs7trustmanager, PKCS7KeyManager pkcs7keymanager, PKCS7KeyManager pkcs7keymanager1, String s)
	throws PKCS7Exception
	{
		boolean flag = PKCS7Exception.verboseFlag;
		// Only an object that was decoded or sealed (status 3) can be opened.
		if(3 != status)
			throw new PKCS7Exception(strings[1]);
		try
		{
			byte abyte2[] = null;
			for(int i = 0; i < recipientInfos.size(); i++)
			{
				RecipientInfo recipientinfo = (RecipientInfo)recipientInfos.elementAt(i);
				// Recipients are tried in order, and the first one the key manager holds a private
				// key for is used. If none match, the last pass throws; with no recipients at all,
				// the key stays null and SecretKeySpec rejects it.
				PrivateKey privatekey = pkcs7keymanager.getPrivateKey(recipientinfo.getIssuerAndSerialNumber());
				if(privatekey == null)
				{
					if(recipientInfos.size() - 1 == i)
						throw new PKCS7Exception(strings[2]);
					continue;
				}
				// s is appended to the key-encryption algorithm name, which lets a caller add a
				// JCE transformation suffix such as mode and padding; mode 2 is
				// Cipher.DECRYPT_MODE.
				Cipher cipher = Cipher.getInstance(recipientinfo.getKeyEncryptionAlgorithm().getAlgName() + (s != null ? s : ""), strings[0]);
				cipher.init(2, privatekey);
				abyte2 = cipher.doFinal(recipientinfo.getEncryptedKey());
				break;
			}

			SecretKeySpec secretkeyspec = new SecretKeySpec(abyte2, encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName());
			SecretKey secretkey = SecretKeyFactory.getInstance(encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName()).generateSecret(secretkeyspec);
			plainContent = encryptedContentInfo.decrypt(secretkey);
			status = 2;
			DEREncoder deroutputstream = new DEREncoder();
			getContent().encode(deroutputstream);
			byte abyte0[] = deroutputstream.toByteArray();
			// Digests cover only the content octets of the DER-encoded content, with its tag and
			// length skipped, matching what signAndSeal hashed.
			int j = getHeaderLength(abyte0);
			Hashtable hashtable = new Hashtable();
			for(int k = 0; k < digestAlgorithms.size(); k++)
			{
				AlgorithmID algorithmid = (AlgorithmID)digestAlgorithms.elementAt(k);
				MessageDigest messagedigest = MessageDigest.getInstance(algorithmid.getAlgName());
				messagedigest.update(abyte0, j, abyte0.length - j);
				byte abyte1[] = messagedigest.digest();
				// Keyed by algorithm name so each signer can look up the digest for its own
				// algorithm; a signer whose algorithm is not listed gets null.
				hashtable.put(algorithmid.getAlgName(), abyte1);
				if(flag)
					break;
			}

			VerifyingSigner averifyingsigner[] = new VerifyingSigner[signerInfos.size()];
			for(int l = 0; l < signerInfos.size(); l++)
			{
				averifyingsigner[l] = new VerifyingSigner((SignerInfo)signerInfos.elementAt(l));
				// The signer's certificate is looked up through the second key manager and, when
				// present, the certificates carried in the message.
				averifyingsigner[l].setCertificate(pkcs7keymanager1, certificates == null ? null : getCertificates());
				averifyingsigner[l].setContentType(encryptedContentInfo.getContentType());
				averifyingsigner[l].decryptAndVerify((byte[])hashtable.get(averifyingsigner[l].getDigestAlgorithm().getAlgName()), secretkey, encryptedContentInfo.getContentEncryptionAlgorithm());
				// A signature that verifies still fails here if the trust manager rejects its
				// certificate.
				if(!pkcs7trustmanager.checkCertificate(averifyingsigner[l].getCertificate()))
					throw new PKCS7Exception("signer certificate not trusted");
				if(flag)
					break;
			}

			return averifyingsigner;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Every failure, including the PKCS7Exceptions thrown above, is wrapped again, so
			// callers get a PKCS7Exception whose message is the inner exception's toString.
			throw new PKCS7Exception(e.toString());
		}
	}

	public void signAndSeal(SigningSigner asigningsigner[], AlgorithmID algorithmid, Sealer asealer[])
	throws PKCS7Exception
	{
		signAndSeal(asigningsigner, algorithmid, asealer, null);
	}
	
	public void signAndSeal(SigningSigner asigningsigner[], AlgorithmID algorithmid, Sealer asealer[], String s)
	throws PKCS7Exception
	{
		boolean flag = PKCS7Exception.verboseFlag;
		try
		{
			DEREncoder deroutputstream = new DEREncoder();
			getContent().encode(deroutputstream);
			byte abyte0[] = deroutputstream.toByteArray();
			int i = getHeaderLength(abyte0);
			Hashtable hashtable = new Hashtable();
			// digestAlgorithms must already list each signer's digest algorithm, through
			// addMessageDigestAlgorithm or decode, or that signer's lookup below returns null.
			for(int j = 0; j < digestAlgorithms.size(); j++)
			{
				AlgorithmID algorithmid1 = (AlgorithmID)digestAlgorithms.elementAt(j);
				MessageDigest messagedigest = MessageDigest.getInstance(algorithmid1.getAlgName());
				messagedigest.update(abyte0, i, abyte0.length - i);
				byte abyte1[] = messagedigest.digest();
				hashtable.put(algorithmid1.getAlgName(), abyte1);
				if(flag)
					break;
			}

			KeyGenerator keygenerator = KeyGenerator.getInstance(algorithmid.getAlgName());
			// A new content key is generated on every call and kept in secretKey for getSecretKey.
			SecretKey secretkey = keygenerator.generateKey();
			secretKey = secretkey;
			// Signer entries from earlier calls or decoding are replaced, while certificates and
			// recipientInfos are only appended to.
			signerInfos = new Vector();
			for(int k = 0; k < asigningsigner.length; k++)
			{
				asigningsigner[k].setContentType(encryptedContentInfo.getContentType());
				asigningsigner[k].encryptAndSign((byte[])hashtable.get(asigningsigner[k].getDigestAlgorithm().getAlgName()), secretkey, algorithmid);
				addCertificate(asigningsigner[k].getCertificate());
				signerInfos.add(asigningsigner[k].getSignerInfo());
				if(flag)
					break;
			}

			encryptedContentInfo.setContentEncryptionAlgorithm(algorithmid);
			byte abyte2[] = getPlainContent();
			int l = getHeaderLength(abyte2);
			// Only the content octets of the plain content are encrypted, with its DER header
			// skipped by offset and length.
			encryptedContentInfo.encrypt(secretkey, getPlainContent(), l, abyte2.length - l);
			status = 3;
			byte abyte3[] = secretkey.getEncoded();
			for(int i1 = 0; i1 < asealer.length; i1++)
			{
				// Each sealer wraps the same raw key bytes, using s as the transformation suffix,
				// and contributes one RecipientInfo.
				asealer[i1].encryptKey(abyte3, s);
				recipientInfos.add(asealer[i1].getRecipientInfo());
				if(flag)
					break;
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
		if(com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Exception.verboseFlag)
			PKCS7Exception.verboseFlag = !flag;
	}
	
    private static final String[] strings = {
        decodeString(""),
        decodeString(""),
        decodeString("")
    };

    // XORs each character with a repeating five-value key
    private static String decodeString(String str) {
        char as[] = str.toCharArray();
        for (int k = 0; k < as.length; k++) {
            int j;
            switch(k % 5)
            {
                case 0:
                    j = 47;
                    break;

                case 1:
                    j = 62;
                    break;

                case 2:
                    j = 36;
                    break;

                case 3:
                    j = 89;
                    break;

                default:
                    j = 18;
                    break;
            }
            as[k] = (char)(as[k] ^ j);
        }
        return (new String(as)).intern();
    }
}
