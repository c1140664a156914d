/*
 * Wraps a PKCS#8 private key in a password-encrypted DER structure: a SEQUENCE holding an
 * algorithm identifier and an OCTET STRING of ciphertext. An instance is built either by
 * encrypting a PrivateKeyInfo with a password spec, or by decoding existing bytes; decrypt then
 * turns the stored ciphertext back into a PrivateKey through a KeyFactory. The encrypt and decrypt
 * paths share the same setup: a "PKCS5" secret key factory plus either a PBES2 parameter spec
 * built from PBES2Data or a plain PBE spec read from the algorithm parameter. The
 * encryptionAlgorithm and encryptedData fields are the state shared by decode, encrypt, decrypt
 * and encode, so both must be set before decrypt or encode runs.
 */
package com.lordara.pki.pkcs8;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs5.PBES2Data;
import com.lordara.pki.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 *   This class is easy to encrypt PrivateKeyInfo object.
 *   This is implemented according to PKCS#8.
 */
public class EncryptedPrivateKeyInfo extends ASN1Object
{
	/**
	 * Ciphertext, filled by decode or encrypt and read by decrypt and encode; both the getter and
	 * the setter hand over the array itself rather than a copy.
	 */
	private byte[] encryptedData;
	/**
	 * Only the encrypting constructor sets this, so on an instance built by decoding it stays null
	 * and getPrivateKeyAlg would throw NullPointerException.
	 */
	private PrivateKeyInfo pkinfo;
	/**
	 * Starts as an empty AlgorithmID so that decode can fill it in place; the encrypting
	 * constructor and setAlgorithmID replace it with the caller's object.
	 */
	private AlgorithmID encryptionAlgorithm = new AlgorithmID();

	/**
	 * Leaves encryptedData null, so the setters must supply the ciphertext and algorithm before
	 * encode or decrypt is used.
	 */
	public EncryptedPrivateKeyInfo()
	{
	}

	/**
	 * This method makes EncryptedPrivateKeyInfo by using given PrivateKeyInfo
	 * and password.
	 *
	 * @param pkinfo
	 *            PrivateKeyInfo object.
	 * @param JCEpbeKeySpec
	 *            password and algorithm parameter.
	 * @param algorithmID
	 *            AlgorithmID of ASN.1 format.
	 */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo,
			javax.crypto.spec.PBEKeySpec JCEpbeKeySpec, AlgorithmID algorithmID)
					throws java.security.NoSuchAlgorithmException,
					java.io.IOException,
					java.security.spec.InvalidKeySpecException,
					javax.crypto.NoSuchPaddingException,
					java.security.InvalidAlgorithmParameterException,
					java.security.InvalidKeyException,
					javax.crypto.IllegalBlockSizeException,
					java.security.NoSuchProviderException,
					javax.crypto.BadPaddingException,
					java.security.spec.InvalidParameterSpecException
	{
		// Converts the standard javax spec into the library's own PBEKeySpec, then runs the
		// encrypting constructor below.
		this(pkinfo, (PBEKeySpec) AutoJCE.toJCEX(JCEpbeKeySpec), algorithmID);
	}

	/**
	 * This method makes EncryptedPrivateKeyInfo by using given PrivateKeyInfo
	 * and password.
	 *
	 * @param pkinfo
	 *            PrivateKeyInfo object.
	 * @param pbeKeySpec
	 *            password and algorithm parameter.
	 * @param algorithmID
	 *            AlgorithmID of ASN.1 format.
	 */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo,
			com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec,
			AlgorithmID algorithmID)
					throws java.security.NoSuchAlgorithmException,
					java.io.IOException,
					java.security.spec.InvalidKeySpecException,
					javax.crypto.NoSuchPaddingException,
					java.security.InvalidAlgorithmParameterException,
					java.security.InvalidKeyException,
					javax.crypto.IllegalBlockSizeException,
					java.security.NoSuchProviderException,
					javax.crypto.BadPaddingException,
					java.security.spec.InvalidParameterSpecException
	{
		// Both fields are set before encrypt runs; the constructor keeps only encrypt's side
		// effect of filling encryptedData.
		this.pkinfo = pkinfo;
		encryptionAlgorithm = algorithmID;

		encrypt(this.pkinfo, pbeKeySpec, algorithmID);
	}

	/**
	 * Reads data from the input stream. The DER format binary data is assumed.
	 * This method can not decrypt encrypted data.
	 *
	 * @param inStream
	 *            The InputStream contains EncryptedPrivateKeyInfo.
	 * @exception ASN1Exception
	 *                if data is invalid.
	 */
	public EncryptedPrivateKeyInfo(InputStream inStream) throws ASN1Exception
	{
		// The stream is consumed by the decoder and no copy of its bytes is kept, so the object is
		// marked modified, unlike the byte-array form.
		BERDecoder dec = new BERDecoder(inStream);
		decode(dec);
		modified = true;
	}

	/**
	 * Reads data from the byte array. The DER format binary data is assumed.
	 * This method can not decrypt encrypted data.
	 *
	 * @param data
	 *            The byte array contains EncryptedPrivateKeyInfo.
	 */
	public EncryptedPrivateKeyInfo(byte[] data) throws ASN1Exception
	{
		BERDecoder dec = new BERDecoder(data);
		decode(dec);
		// The clone keeps later changes to the caller's array out of the stored encoding;
		// modified=false records that the stored bytes match the decoded fields.
		this.encoded = (byte[]) data.clone();
		modified = false;
	}

	/**
	 * Returns the encrypted data.
	 *
	 * @return the encrypted data.
	 */
	public byte[] getEncryptedData()
	{
		return encryptedData;
	}

	public void setEncryptedData(byte[] encryptedData)
	{
		this.encryptedData = encryptedData;
	}

	public AlgorithmID getAlgorithmID()
	{
		return encryptionAlgorithm;
	}

	public void setAlgorithmID(AlgorithmID encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	protected byte[] encrypt(PrivateKeyInfo pkinfo,
			javax.crypto.spec.PBEKeySpec JCEpbeKeySpec,
			AlgorithmID algorithmID)
					throws java.security.NoSuchAlgorithmException,
					java.io.IOException,
					java.security.spec.InvalidKeySpecException,
					javax.crypto.NoSuchPaddingException,
					java.security.InvalidAlgorithmParameterException,
					java.security.InvalidKeyException,
					java.security.spec.InvalidParameterSpecException,
					javax.crypto.BadPaddingException,
					javax.crypto.IllegalBlockSizeException,
					java.security.NoSuchProviderException
	{
		// Same conversion as in the constructor, then delegation to the library-spec overload.
		com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec = (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE.toJCEX(JCEpbeKeySpec);
		return encrypt(pkinfo, pbeKeySpec, algorithmID);
	}

	protected byte[] encrypt(PrivateKeyInfo pkinfo,
			com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec,
			AlgorithmID algorithmID)
					throws java.security.NoSuchAlgorithmException,
					java.io.IOException,
					java.security.spec.InvalidKeySpecException,
					javax.crypto.NoSuchPaddingException,
					java.security.InvalidAlgorithmParameterException,
					java.security.InvalidKeyException,
					java.security.spec.InvalidParameterSpecException,
					javax.crypto.BadPaddingException,
					javax.crypto.IllegalBlockSizeException,
					java.security.NoSuchProviderException
	{
		// getPrivateKey returns a clone of the inner privateKey OCTET STRING contents, so the
		// caller's PrivateKeyInfo is not altered.
		byte[] dataToBeEncrypted = pkinfo.getPrivateKey();
		// The algorithm name both selects the cipher and decides which parameter branch runs
		// below.
		String cipherName = algorithmID.getAlgName();

		Cipher pbeCipher = Cipher.getInstance(cipherName,
				LordaraProvider.NAME);

		// The "PKCS5" factory turns the password into a SecretKey; the salt and iteration count
		// come from the cipher parameters set up below, not from this key.
		SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(
				"PKCS5", LordaraProvider.NAME);

		SecretKey pbeKey = sKeyFactory
				.generateSecret(pbeKeySpec);

		// For PBES2, the parameter is parsed as PBES2Data to get the KDF salt, iteration count,
		// key length and the inner encryption scheme, whose own encoded parameters initialise
		// AlgorithmParameters. ASN1Exception is rewrapped as IOException because this method does
		// not declare it.
		if (cipherName.equals("PBES2"))
		{
			PBES2Data pbes2asn1;
			try
			{
				pbes2asn1 = new PBES2Data(
						algorithmID.getParameter());
			} catch (ASN1Exception e)
			{
				throw new IOException(e.toString());
			}
			PBEParameterSpec kdfParams = new PBEParameterSpec(
					pbes2asn1.getSalt(), pbes2asn1.getIterationCount());

			AlgorithmID encryptionAlgorithm = pbes2asn1.getEncryptionScheme();
			String encAlgName = encryptionAlgorithm.getAlgName();
			AlgorithmParameters encAlgParam = AlgorithmParameters
					.getInstance(encAlgName, LordaraProvider.NAME);
			encAlgParam.init(encryptionAlgorithm.getParameter());

			// default key lengths in bytes when the parameters omit it
			int keyLength = pbes2asn1.getKeyLength();
			// A key length of -1 means the parameters left it out. For example, DESedecbc gets 24
			// bytes (three 8-byte DES keys); any scheme other than the three listed must carry an
			// explicit length or is rejected.
			if (keyLength == -1)
			{
				if (encAlgName.equals("DEScbc"))
				{
					keyLength = 8;
				} else if (encAlgName.equals("DESedecbc"))
				{
					keyLength = 24;
				} else if (encAlgName.equals("SEEDcbc"))
				{
					keyLength = 16;
				} else
					throw new InvalidAlgorithmParameterException(
							"Key Length needed");
			}
			AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(
					kdfParams, encAlgName, keyLength, encAlgParam);
			pbeCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pbeKey,
					pbes2param);
		} else
		{
			// For non-PBES2 names, the encoded parameter goes through the provider's generic "PBE"
			// AlgorithmParameters and is converted to a PBEParameterSpec that carries the salt and
			// iteration count.
			byte[] encodedParameter = algorithmID.getParameter();
			AlgorithmParameters algParam = AlgorithmParameters.getInstance(
					"PBE", LordaraProvider.NAME);
			algParam.init(encodedParameter);
			AlgorithmParameterSpec algParamSpec = algParam
					.getParameterSpec(PBEParameterSpec.class);
			pbeCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pbeKey, algParamSpec);
		}
		// Storing the result in the field is what leaves this instance holding the ciphertext.
		encryptedData = pbeCipher.doFinal(dataToBeEncrypted);

		// Builds the same SEQUENCE { algorithmID, OCTET STRING } layout that encode writes, using
		// the supplied algorithmID rather than the field.
		DEREncoder enc = new DEREncoder();
		try
		{
			int seqid = enc.encodeSequence();
			algorithmID.encode(enc);
			enc.encodeOctetString(encryptedData);
			// endOf closes the sequence opened with the id returned by encodeSequence.
			enc.endOf(seqid);
			return enc.toByteArray();
		} catch (ASN1Exception e1)
		{
			throw new IOException(e1.toString());
		}
	}

	/**
	 * This method decrypts the data that is encrypted with PBE algorithm.
	 *
	 * @param JCEpbeKeySpec
	 *            password and algorithm parameter.
	 * @return PrivateKey decrypted private key.
	 */
	public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec JCEpbeKeySpec)
			throws java.security.NoSuchAlgorithmException,
			java.io.IOException,
			java.security.spec.InvalidKeySpecException,
			javax.crypto.NoSuchPaddingException,
			java.security.InvalidAlgorithmParameterException,
			java.security.InvalidKeyException,
			javax.crypto.IllegalBlockSizeException,
			java.security.NoSuchProviderException,
			javax.crypto.BadPaddingException,
			java.security.spec.InvalidParameterSpecException,
			ASN1Exception
	{
		com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec = (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE.toJCEX(JCEpbeKeySpec);
		return decrypt(pbeKeySpec);
	}

	/**
	 * This method decrypts the data that is encrypted with PBE algorithm.
	 *
	 * @param pbeKeySpec
	 *            password and algorithm parameter.
	 * @return PrivateKey decrypted private key.
	 */
	public PrivateKey decrypt(com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec)
			throws java.security.NoSuchAlgorithmException,
			java.io.IOException,
			java.security.spec.InvalidKeySpecException,
			javax.crypto.NoSuchPaddingException,
			java.security.InvalidAlgorithmParameterException,
			java.security.InvalidKeyException,
			javax.crypto.IllegalBlockSizeException,
			java.security.NoSuchProviderException,
			javax.crypto.BadPaddingException,
			java.security.spec.InvalidParameterSpecException,
			ASN1Exception
	{
		// Reads the algorithm that decode or the constructor stored, so decrypt needs
		// encryptionAlgorithm set first.
		String cipherName = encryptionAlgorithm.getAlgName();

		// SEEDcbc is renamed to a PBE cipher name, so it is not PBES2 and takes the plain PBE
		// branch below.
		if (cipherName.equals("SEEDcbc"))
			cipherName = "PBEWithSHA1AndSeedcbcKICA";

		Cipher pbeCipher = Cipher.getInstance(cipherName,
				LordaraProvider.NAME);

		SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(
				"PKCS5", LordaraProvider.NAME);

		SecretKey pbeKey = sKeyFactory
				.generateSecret(pbeKeySpec);

		// This setup mirrors encrypt but uses DECRYPT_MODE; any change to the parameter handling
		// must be made in both methods or round trips stop matching.
		if (cipherName.equals("PBES2"))
		{
			PBES2Data pbes2asn1;
			try
			{
				pbes2asn1 = new PBES2Data(
						encryptionAlgorithm.getParameter());
			} catch (ASN1Exception e)
			{
				throw new IOException(e.toString());
			}
			PBEParameterSpec kdfParams = new PBEParameterSpec(
					pbes2asn1.getSalt(), pbes2asn1.getIterationCount());

			// This local shadows the field for the rest of the block and holds the inner
			// encryption scheme, not the outer PBES2 identifier.
			AlgorithmID encryptionAlgorithm = pbes2asn1.getEncryptionScheme();
			String encAlgName = encryptionAlgorithm.getAlgName();
			AlgorithmParameters encAlgParam = AlgorithmParameters
					.getInstance(encAlgName, LordaraProvider.NAME);
			encAlgParam.init(encryptionAlgorithm.getParameter());

			// default key lengths in bytes when the parameters omit it
			int keyLength = pbes2asn1.getKeyLength();
			if (keyLength == -1)
			{
				if (encAlgName.equals("DEScbc"))
				{
					keyLength = 8;
				} else if (encAlgName.equals("DESedecbc"))
				{
					keyLength = 24;
				} else if (encAlgName.equals("SEEDcbc"))
				{
					keyLength = 16;
				} else
					throw new InvalidAlgorithmParameterException(
							"Key Length needed");
			}
			AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(
					kdfParams, encAlgName, keyLength, encAlgParam);
			pbeCipher.init(javax.crypto.Cipher.DECRYPT_MODE, pbeKey,
					pbes2param);
		} else
		{
			byte[] encodedParameter = encryptionAlgorithm
					.getParameter();
			AlgorithmParameters algParam = AlgorithmParameters.getInstance(
					"PBE", LordaraProvider.NAME);
			algParam.init(encodedParameter);
			AlgorithmParameterSpec algParamSpec = algParam
					.getParameterSpec(PBEParameterSpec.class);
			pbeCipher.init(javax.crypto.Cipher.DECRYPT_MODE, pbeKey, algParamSpec);
		}

		// Decrypts the stored ciphertext, so encryptedData must be non-null here.
		byte[] pkcs8KeyData = pbeCipher.doFinal(this.encryptedData);

		// The plaintext is treated as a PKCS#8 encoding; the spec supplies a KeyFactory from the
		// Lordara provider, which builds the PrivateKey.
		EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec(
				pkcs8KeyData);
		KeyFactory kf = epkcsspec.getKeyFactory(LordaraProvider.NAME);
		return kf.generatePrivate(epkcsspec);
	}

	/**
	 * Package-private; works only when the encrypting constructor has set pkinfo.
	 */
	String getPrivateKeyAlg()
	{
		return pkinfo.getAlgorithm();
	}

	/**
	 * Reads into the existing encryptionAlgorithm object and expects exactly the two fields in
	 * order, with no optional trailing elements.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence();
		encryptionAlgorithm.decode(dec);
		encryptedData = dec.decodeOctetString();
		dec.endOf(id);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		AlgorithmID encryptionAlgorithm = this.encryptionAlgorithm;
		String cipherName = this.encryptionAlgorithm.getAlgName();
		String cipherOID = this.encryptionAlgorithm.getAlg();

		// Writes the same two-field layout that decode reads, so encoding a decoded instance
		// reproduces the structure.
		int id = enc.encodeSequence();
		this.encryptionAlgorithm.encode(enc);
		enc.encodeOctetString(encryptedData);
		enc.endOf(id);
	}
}
