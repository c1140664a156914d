package com.soldario.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * A licence read from a class resource and checked against the vendor's public key.
 * <p>
 * The key is the BigInteger whose two's-complement bytes are a serialized RSA public key
 * (modulus and public exponent). The licence is UTF-8 text of {@code name=value} lines; its last
 * line is {@code signature=<base64>}, an RSA signature (SHA256withRSA) over every byte before
 * that line. An {@code expires=yyyy-MM-dd} line, if present, limits the licence in time.
 */
public final class LicenseData {
	private static final String SIGNATURE = "signature=";

	private final boolean m_signed;
	private final Date m_expires;

	private LicenseData(boolean signed, Date expires) {
		m_signed = signed;
		m_expires = expires;
	}

	/**
	 * Read the licence resource {@code resourcePath} of {@code owner}'s class loader and verify it
	 * with {@code publicKey}. A missing or unreadable licence gives an invalid licence.
	 */
	public static LicenseData fromPackage(Class<?> owner, String resourcePath, BigInteger publicKey) {
		InputStream in = owner.getResourceAsStream(resourcePath);
		if (in == null) {
			// Unsigned with no expiry, so isValid is false.
			return new LicenseData(false, null);
		}
		try {
			return fromStream(in, publicKey);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	static LicenseData fromStream(InputStream in, BigInteger publicKey) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads to the end of the stream, since read returns -1 there.
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			byte[] data = buf.toByteArray();
			String text = new String(data, StandardCharsets.UTF_8);
			int sigAt = text.lastIndexOf(SIGNATURE);
			// "signature=" counts only at the start of a line; the last one in the text is used.
			if (sigAt < 0 || (sigAt > 0 && text.charAt(sigAt - 1) != '\n')) {
				return new LicenseData(false, null);
			}
			// The signed bytes run up to and including the newline before the signature line.
			byte[] body = text.substring(0, sigAt).getBytes(StandardCharsets.UTF_8);
			// trim drops the trailing newline; base64 that doesn't decode throws
			// IllegalArgumentException, which gives an invalid licence.
			byte[] sig = Base64.getDecoder().decode(text.substring(sigAt + SIGNATURE.length()).trim());

			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(toPublicKey(publicKey));
			verifier.update(body);
			boolean signed = verifier.verify(sig);

			Date expires = null;
			// When several expires lines are present, the last one wins.
			for (String line : text.substring(0, sigAt).split("\r?\n")) {
				if (line.startsWith("expires=")) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					// Non-lenient parsing rejects a day past the month's end instead of rolling it
					// over.
					format.setLenient(false);
					expires = format.parse(line.substring("expires=".length()).trim());
				}
			}
			return new LicenseData(signed, expires);
		} catch (IOException | ParseException | IllegalArgumentException | java.security.GeneralSecurityException
				| ClassNotFoundException e) {
			// Any read, parse, decode or crypto failure gives an invalid licence instead of an
			// exception.
			return new LicenseData(false, null);
		}
	}

	/** The serialized key names its class; only its two fields are read, into {@link RsaKey}. */
	private static PublicKey toPublicKey(BigInteger key) throws IOException, ClassNotFoundException,
			java.security.GeneralSecurityException {
		// toByteArray gives the minimal two's-complement bytes, so the key value must yield
		// exactly the serialized stream.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(key.toByteArray())) {
			@Override
			protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
				ObjectStreamClass desc = super.readClassDescriptor();
				// Any class carrying both fields is read with RsaKey's field layout; other
				// descriptors pass unchanged.
				if (desc.getField("modulus") != null && desc.getField("publicExponent") != null) {
					return ObjectStreamClass.lookup(RsaKey.class);
				}
				return desc;
			}
		};
		RsaKey rsa = (RsaKey) in.readObject();
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.modulus, rsa.publicExponent));
	}

	/** Holds the two fields of the serialized RSA public key. */
	private static final class RsaKey implements Serializable {
		private static final long serialVersionUID = 2675817738516720772L;
		private BigInteger modulus;
		private BigInteger publicExponent;
	}

	/** True when the licence is signed by the key and has not expired. */
	public boolean isValid() {
		return m_signed && !isExpired();
	}

	/** True when the licence carries an expiry date that has passed. */
	public boolean isExpired() {
		// The date is parsed as local midnight, so the licence stops being valid as that day
		// begins.
		return m_expires != null && m_expires.before(new Date());
	}
}
