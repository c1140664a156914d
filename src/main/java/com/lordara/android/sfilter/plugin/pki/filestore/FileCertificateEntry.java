/*
 * Manages one certificate entry stored as files under a base path: a certificate file and a
 * password-encrypted private key file, each named by appending a fixed suffix to the path.
 * getCertificate parses and caches the certificate once both files exist. tryLoadToken reads a
 * password from standard input, decrypts the key into privateKey, extracts a bit string from the
 * key encoding into vidr, and passes a token to the registered listener. The inner token classes
 * read these outer fields live, so their key-based methods depend on a prior successful
 * tryLoadToken. changePassword rewrites the key file through a temporary file; it and removeEntry
 * both check the shared static stopFlag inside their loops.
 */
package com.lordara.android.sfilter.plugin.pki.filestore;

import android.util.Log;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.X509Token;
import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.x509.X509CertificateFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FileCertificateEntry extends CertificateEntry {
	/**
	 * Static, so one flag is shared by every entry; when it is set, the write loop in
	 * changePassword and the delete loop in removeEntry break after their current step.
	 */
	public static boolean stopFlag;
	
	/**
	 * Repeating keys for decode: character i is XORed with key[i % 5], so for i = 7 the STRING_KEY
	 * value used is 88.
	 */
	private static final int[] STRING_KEY = {90, 41, 88, 74, 83};
	private static final int[] PROVIDER_KEY = {111, 45, 25, 108, 88};
	
	/**
	 * The key suffix names the encrypted key file, the cert suffix the certificate file, and the
	 * temp suffix the file written during changePassword before it replaces the key file.
	 */
	private static final String KEY_FILE_SUFFIX = decode("", STRING_KEY);
	private static final String CERT_FILE_SUFFIX = decode("", STRING_KEY);
	private static final String TEMP_FILE_SUFFIX = decode("", STRING_KEY);
	private static final String VIDR_ERROR_MESSAGE = decode("", STRING_KEY);
	private static final String LOG_TAG = decode("", STRING_KEY);
	private static final String PASSWORD_PROMPT = decode("", STRING_KEY);
	private static final String KEY_LOAD_ERROR_MESSAGE = decode("", STRING_KEY);
	
	static final  X509CertificateFactory certificateFactory = new X509CertificateFactory();
	
	// Security provider name used by EntryX509Token
	private static final String provider = decode("", PROVIDER_KEY);
	
	/**
	 * Cached certificate; once set, getCertificate returns it without checking the files again.
	 */
	X509Certificate certificate = null;
	PrivateKey privateKey= null;
	String path = null;
	/**
	 * Created on the first tryLoadToken and reused, so every later load hands the listener the
	 * same token object.
	 */
	X509Token token = null;
	/**
	 * Bit string taken from the decrypted key encoding; stays null if the walk in tryLoadToken
	 * fails.
	 */
	byte[] vidr = null;
	
	/**
	 * The path is used in two ways: with a suffix appended it names each file, and on its own
	 * removeEntry treats it as a directory.
	 */
	public FileCertificateEntry(String path) {
		this.path = path;
	}
	
	// XOR-decodes an obfuscated string literal with a repeating key
	private static String decode(String encoded, int[] key) {
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}
	
	/**
	 * Decrypts the key file with oldPassword and re-encrypts the same key under newPassword. A
	 * wrong old password makes decrypt throw before any file is created, so the method logs the
	 * error and returns false.
	 */
	@Override
	public boolean changePassword(char[] oldPassword, char[] newPassword) {
		FileInputStream fis = null;
		OutputStream fos = null;
		try {
			File saveFile = new File(path + KEY_FILE_SUFFIX);
			fis = new FileInputStream(saveFile);
			EncryptedPrivateKeyInfo eki = new EncryptedPrivateKeyInfo(fis);
			// The file's original algorithm identifier is reused below, so only the password
			// changes and the encryption scheme stays the same.
			AlgorithmID aid = eki.getAlgorithmID();
			PrivateKey pkey = eki.decrypt(new PBEKeySpec(oldPassword));
			
			PBEKeySpec pbek = new PBEKeySpec(newPassword);
			PrivateKeyInfo pki = new PrivateKeyInfo(pkey);
			pki.setPrivateKeyAlgorithm(new AlgorithmID(pkey.getAlgorithm()));
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(pki,pbek,aid);

			
			// The new encoding is copied in 512-byte chunks; a 1200-byte encoding is written as
			// 512, 512 and 176 bytes.
			byte[] buffer = new byte[512];
			ByteArrayInputStream bais = new ByteArrayInputStream(epki.getEncoded());

			File buk = new File(path + TEMP_FILE_SUFFIX);
			buk.createNewFile();
			
			fos = new FileOutputStream(buk);
			int read = 0;
			
			while( (read = bais.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
				fos.flush();
				// stopFlag is checked after each chunk has been written and flushed.
				if(stopFlag)
					break;
			}
			
			
			// The streams are closed before the key file, which fis was reading, is deleted and
			// replaced.
			fis.close();
			fos.close();
			bais.close();
			
			if(buk.exists()) {
				if(saveFile.exists())
					saveFile.delete();
				buk.renameTo(saveFile);
			}
		} catch (Exception e) {
			Log.e("", "", e);
			return false;
		} finally {
			// fis is closed again here so it is released when an exception skips the close above;
			// any failure of this close is ignored.
			try {
				fis.close();
			}catch (Exception e) {}
		}
		return true;
	}

	@Override
	public X509Certificate getCertificate() {
		File certFile = new File(path + CERT_FILE_SUFFIX);
		File p8File = new File(path + KEY_FILE_SUFFIX);
		
		// Parsing happens only when nothing is cached and both files exist, so a certificate file
		// with no key file yields null. A parse failure leaves the field null, so the next call
		// tries again.
		if(certificate == null && certFile.exists() && p8File.exists()) {
			FileInputStream certStream = null;
			try {
				certStream = new FileInputStream(path + CERT_FILE_SUFFIX);
				certificate = (X509Certificate)certificateFactory.engineGenerateCertificate(certStream);
			} catch (Exception e) {}
			finally {
				try {
					certStream.close();
				} catch (Exception e) {}
			}
		}
		
		return certificate;
	}

	@Override
	public void removeEntry() {
		File entryFolder = new File(path);
		File[] entryFiles = entryFolder.listFiles();
		
		// listFiles returns null when the path is not a readable directory; only the final delete
		// then runs.
		if(entryFiles != null && entryFiles.length > 0) {
			for(int i = 0; i < entryFiles.length; i++) {
				entryFiles[i].delete();
				if(stopFlag)
					break;
			}
		}
		// File.delete removes a directory only when it is empty, so this succeeds only after every
		// file above was deleted.
		entryFolder.delete();
	}

	@Override
	public void tryLoadToken() {
		System.out.print(PASSWORD_PROMPT);
		BufferedReader bw;
		try {
			bw = new BufferedReader(new InputStreamReader(System.in));
			// If input ends before a line is read, readLine returns null, toCharArray throws, and
			// the outer catch logs the error.
			String password = bw.readLine();
			FileInputStream fis = new FileInputStream(path + KEY_FILE_SUFFIX);
			EncryptedPrivateKeyInfo eki = new EncryptedPrivateKeyInfo(fis);
			this.privateKey = eki.decrypt(new PBEKeySpec(password.toCharArray()));
			try {
				// Walk the encoded key structure down to the bit string in its attribute set
				DERDecoder der = new DERDecoder(privateKey.getEncoded());
				der.decodeSequence();
				der.decodeInteger();
				der.decodeSequence();
				der.decodeObjectIdentifier();
				der.skipNextTag();
				der.decodeOctetString();
				// The explicit tag is peeked rather than fixed, so whatever tag number comes next
				// is accepted.
				int tag = der.peekNextTag();
				der.decodeExplicit(tag);
				der.decodeSequence();
				der.decodeObjectIdentifier();
				der.decodeSet();
				vidr = der.decodeBitString().getAsByteArray();
			} catch (Exception e) {
				// A failed walk is only logged; the decrypted key stays loaded and vidr keeps its
				// previous value.
				Logger.debug(LOG_TAG, VIDR_ERROR_MESSAGE, "", e);
			}
			
		} catch (Exception e) {
			// A password or decrypt failure is logged, but the token is still created and passed
			// on, with privateKey unchanged from before.
			Logger.debug(LOG_TAG, KEY_LOAD_ERROR_MESSAGE, "", e);
		}
		if(token == null)
			token = new EntryX509Token();
		
		// The listener is notified on every call, whether loading succeeded or not.
		getTokenLoadedListener().loadedToken(token);
	}

	
	/**
	 * Exposes the outer entry's certificate, privateKey and vidr as they are at the time of each
	 * call; doChangePassword and doRemove always return false.
	 */
	final class FileX509Token implements X509Token, RAWPrivateKeySupportToken {
		@Override
		public boolean doChangePassword(char[] oldpin, char[] newpin) {return false;}
		@Override
		public boolean doRemove() {return false;}
		@Override
		public X509Certificate getCertificate() {return certificate;}
		@Override
		public String getPrivateKeyAlgorithm() {return privateKey.getAlgorithm();}
		@Override
		public PrivateKey getPrivateKey() {return privateKey;}
		@Override
		public byte[] pkcs1Sign(String name, byte[] decro) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
				SignatureException {
			Signature signature = Signature.getInstance(name,"");
			signature.initSign(privateKey);
			signature.update(decro);
			return signature.sign();
		}
		@Override
		public byte[] encrypt(String name, byte[] decro) throws NoSuchAlgorithmException, NoSuchProviderException,
				NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
			// Runs the cipher in encrypt mode keyed by privateKey and returns the output of a
			// single doFinal call.
			Cipher cipher = Cipher.getInstance(name,"");
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			return cipher.doFinal(decro);
		}
		@Override
		public byte[] sign(String name, AlgorithmParameterSpec Spec, byte[] decro)
				throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException,
				InvalidAlgorithmParameterException {
			Signature signature = Signature.getInstance(name,"");
			// Parameters are set before initSign only when given; a null Spec leaves the
			// algorithm's defaults.
			if(Spec != null) {
				signature.setParameter(Spec);
			}
			signature.initSign(privateKey);
			signature.update(decro);
			return signature.sign();
		}
		@Override
		public byte[] getVIDR() {
			return vidr;
		}
	}
	
	/**
	 * Same behaviour as FileX509Token, except that every Signature and Cipher lookup names the
	 * provider field.
	 */
	final class EntryX509Token implements X509Token, RAWPrivateKeySupportToken {
		@Override
		public boolean doChangePassword(char[] oldpin, char[] newpin) {return false;}
		@Override
		public boolean doRemove() {return false;}
		@Override
		public X509Certificate getCertificate() {return certificate;}
		@Override
		public String getPrivateKeyAlgorithm() {return privateKey.getAlgorithm();}
		@Override
		public PrivateKey getPrivateKey() {return privateKey;}
		@Override
		public byte[] pkcs1Sign(String name, byte[] decro) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
				SignatureException {
			// A new Signature is obtained on each call, and getInstance throws
			// NoSuchProviderException if no provider of that name is registered.
			Signature signature = Signature.getInstance(name,provider);
			signature.initSign(privateKey);
			signature.update(decro);
			return signature.sign();
		}
		@Override
		public byte[] encrypt(String name, byte[] decro) throws NoSuchAlgorithmException, NoSuchProviderException,
				NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
			Cipher cipher = Cipher.getInstance(name,provider);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			return cipher.doFinal(decro);
		}
		@Override
		public byte[] sign(String name, AlgorithmParameterSpec Spec, byte[] decro)
				throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException,
				InvalidAlgorithmParameterException {
			Signature signature = Signature.getInstance(name,provider);
			if(Spec != null) {
				signature.setParameter(Spec);
			}
			signature.initSign(privateKey);
			signature.update(decro);
			return signature.sign();
		}
		@Override
		public byte[] getVIDR() {
			// Returns the array held by the entry itself, which is null until a load has extracted
			// it.
			return vidr;
		}
	}
	
}
