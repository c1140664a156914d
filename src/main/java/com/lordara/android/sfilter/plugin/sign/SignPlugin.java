/*
 * Builds a signature or PKCS7 structure over a value held in the client session and attaches it,
 * Base64 encoded, as a request parameter. doRequestFilter reads the mode, version, charset,
 * algorithm name, key, IV, token and value from session attributes and turns the value into bytes.
 * By mode it then calls signDigest, signAndEncodeData, envelope or signAndEnvelope. Each PKCS7
 * builder writes through a BER encoder into a Base64 stream over a byte buffer and returns that
 * buffer as a String. Attribute keys, algorithm names, the provider name and messages all come
 * from stringTable, which the static initializer fills when the class loads.
 */
package com.lordara.android.sfilter.plugin.sign;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.DynamicParamEntity;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.lordara.android.sfilter.core.X509Token;
import com.lordara.android.sfilter.plugin.sign.pkcs7.ContentInfo;
import com.lordara.android.sfilter.plugin.sign.pkcs7.Data;
import com.lordara.android.sfilter.plugin.sign.pkcs7.EnvelopedData;
import com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Exception;
import com.lordara.android.sfilter.plugin.sign.pkcs7.Sealer;
import com.lordara.android.sfilter.plugin.sign.pkcs7.SignedAndEnvelopedData;
import com.lordara.android.sfilter.plugin.sign.pkcs7.SignedData;
import com.lordara.android.sfilter.plugin.sign.pkcs7.SigningSigner;
import com.lordara.android.sfilter.plugin.sign.pkcs7.TokenSigningSigner;
import com.lordara.android.sfilter.util.Base64OutputStream;
import com.lordara.android.sfilter.util.UltraBase64;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.BEREncoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request filter plugin that signs or envelopes a value held in the client session and adds the
 * Base64 encoded result to the request parameters. The mode selects the processing:
 * <ul>
 * <li>1: signature over the data, sent as the encrypted digest.</li>
 * <li>2: PKCS7 SignedData wrapped in a ContentInfo.</li>
 * <li>3: PKCS7 EnvelopedData.</li>
 * <li>4: PKCS7 SignedAndEnvelopedData.</li>
 * </ul>
 */
public final class SignPlugin extends SHTTPClientPlugin {

	// when set, the remaining checks still run after a matching branch
	public static boolean breakOnMatch=false;

	/**
	 * Builds a SignedData with one token-backed signer, wraps it in a ContentInfo and returns the
	 * Base64 text. The caller passes the session's algorithm attribute as digestAlg. The digest
	 * name picks both the digest algorithm listed in sd and the signer's digest.
	 */
	private String signAndEncodeData(int sign_dv, byte[] data, X509Token token, String digestAlg, String sign_alg) throws ASN1Exception,
			PKCS7Exception, IOException {

		Logger.debug(stringTable[4], stringTable[8], "" + sign_dv);

		SignedData sd = new SignedData();
		sd.setVersion(sign_dv);
		// SHA1 is the fallback: if digestAlg matches no entry, sd lists no digest algorithm, yet
		// the signer still digests with SHA1.
		AlgorithmID digestId = AlgorithmID.SHA1;
		digestSelection: {
			if (digestAlg.equals(stringTable[2])) {
				sd.addMessageDigestAlgorithm(AlgorithmID.SHA1);
				if (!breakOnMatch) {
					break digestSelection;
				}
			}
			if (digestAlg.equals(stringTable[7])) {
				sd.addMessageDigestAlgorithm(digestId = AlgorithmID.MD5);
				if (!breakOnMatch) {
					break digestSelection;
				}
			}
			if (digestAlg.equals(stringTable[5])) {
				sd.addMessageDigestAlgorithm(digestId = AlgorithmID.HAS160);
			}
		}

		sd.setContent(data);

		TokenSigningSigner ts = new TokenSigningSigner(token);
		ts.setDigestAlgorithm(digestId);

		ts.setVerioninfo(sign_dv);
		// The signing key name joins the digest name, a separator entry from the table and the
		// token's private key algorithm. No certificate is passed here, unlike signAndEnvelope.
		ts.setSigningKey(digestAlg + stringTable[6] + token.getPrivateKeyAlgorithm(), null);

		IssuerAndSerialNumber index = new IssuerAndSerialNumber();
		index.set(token.getCertificate());
		ts.setIssuerAndSerialNumber(index);

		// Version 0 produces a SignerInfo with no signing time attribute; any other version adds
		// one.
		if (sign_dv != 0) {
			ts.getSignerInfo().setSigningTime();
		}

		sd.sign(new SigningSigner[] { ts });

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream b64o = new Base64OutputStream(out);
		BEREncoder enc = new BEREncoder(b64o);
		ContentInfo ci = new ContentInfo();
		ci.setContent(sd);
		ci.encode(enc);

		// The Base64 stream is flushed before the buffer is read. The bytes become a String with
		// the platform default charset.
		b64o.flush();
		return new String(out.toByteArray());
	}

	/**
	 * Signs the raw data with the token and returns only the SignerInfo's encrypted digest as
	 * Base64. No PKCS7 structure, certificate or algorithm identifier goes with it.
	 */
	private String signDigest(byte[] data, X509Token token) throws IOException, PKCS7Exception {
		TokenSigningSigner co = new TokenSigningSigner(token);
		co.sign(data);
		return UltraBase64.encodeToString(co.getSignerInfo().getEncryptedDigest(), false);
	}

	/**
	 * Signs the data with the token and seals it for the token's own certificate, giving a
	 * SignedAndEnvelopedData. The caller must supply non-null key and IV bytes.
	 */
	private String signAndEnvelope(byte[] data, X509Token token, byte[] key, byte[] iv, String env_al) throws ASN1Exception, PKCS7Exception,
			NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException {
		String keytrans_al = stringTable[1];
		String symenc_al = stringTable[3];
		AlgorithmID enc_algid, keytransenc_algid;

		enc_algid = new AlgorithmID(keytrans_al);
		keytransenc_algid = new AlgorithmID(symenc_al);

		DEREncoder dencoder = new DEREncoder();
		dencoder.encodeOctetString(iv);

		// The IV, DER-encoded as an OCTET STRING, becomes the parameter of the symmetric algorithm
		// identifier, so the recipient can recover it from the encoding.
		keytransenc_algid.setParameter(dencoder.toByteArray());
		// Uses the same table entry that signAndEncodeData matches for SHA1.
		AlgorithmID dalgid = new AlgorithmID(stringTable[2]);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream b64o = new Base64OutputStream(out);
		BEREncoder enc = new BEREncoder(b64o);
		Data dc = new Data();
		dc.setContent(data);

		TokenSigningSigner ts = new TokenSigningSigner(token);
		// Here the certificate is passed with the key, and a signing time is always added,
		// whatever the version.
		ts.setSigningKey(token.getPrivateKeyAlgorithm(), token.getCertificate());
		ts.getSignerInfo().setSigningTime();

		SigningSigner[] signers = new SigningSigner[1];
		signers[0] = ts;

		Sealer enveloper = new Sealer();

		enveloper.setKeyEncryptionAlgorithm(enc_algid);
		enveloper.setCertificate(token.getCertificate());

		Sealer kenvs[] = new Sealer[1];
		kenvs[0] = enveloper;

		SignedAndEnvelopedData SED = new SignedAndEnvelopedData();
		SED.addMessageDigestAlgorithm(dalgid);
		SED.setContent(dc);

		// The factory comes from the provider named by table entry 0. The session key bytes are
		// wrapped under the symmetric algorithm's name before sealing.
		SecretKeyFactory kf = SecretKeyFactory.getInstance(keytransenc_algid.getAlgName(), stringTable[0]);
		SED.signAndSeal(signers, kf.generateSecret(new SecretKeySpec(key, keytransenc_algid.getAlgName())), keytransenc_algid, kenvs, null);

		encoding: {
			// An empty env_al emits the bare structure. Any other value, including null, wraps it
			// in a ContentInfo. With breakOnMatch set, both encodings are written back to back
			// into one Base64 stream.
			if ("".equals(env_al)) {
				SED.encode(enc);
				if (!breakOnMatch) {
					break encoding;
				}
			}
			ContentInfo ci = new ContentInfo();
			ci.setContent(SED);

			ci.encode(enc);
		}
		b64o.flush();

		return new String(out.toByteArray());
	}

	/**
	 * Seals the data for the token's certificate without signing it. It builds the key and IV
	 * parameters the same way as signAndEnvelope and chooses the output wrapping by env_al in the
	 * same way.
	 */
	private String envelope(byte[] data, X509Token token, byte[] key, byte[] iv, String env_al) throws ASN1Exception, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException, PKCS7Exception, IOException {
		String keytrans_al = stringTable[1];
		String symenc_al = stringTable[3];
		AlgorithmID enc_algid, keytransenc_algid;

		enc_algid = new AlgorithmID(keytrans_al);
		keytransenc_algid = new AlgorithmID(symenc_al);

		DEREncoder dencoder = new DEREncoder();
		dencoder.encodeOctetString(iv);

		keytransenc_algid.setParameter(dencoder.toByteArray());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream b64o = new Base64OutputStream(out);
		BEREncoder enc = new BEREncoder(b64o);

		Data dc = new Data();
		dc.setContent(data);

		Sealer enveloper = new Sealer();
		enveloper.setKeyEncryptionAlgorithm(enc_algid);
		enveloper.setCertificate(token.getCertificate());

		Sealer kenvs[] = new Sealer[1];
		kenvs[0] = enveloper;

		EnvelopedData enveloped_data = new EnvelopedData();
		enveloped_data.setContent(dc);

		SecretKeyFactory kf = SecretKeyFactory.getInstance(keytransenc_algid.getAlgName(), stringTable[0]);
		enveloped_data.seal(keytransenc_algid, kf.generateSecret(new SecretKeySpec(key, keytransenc_algid.getAlgName())), kenvs);

		encoding: {
			if ("".equals(env_al)) {
				enveloped_data.encode(enc);
				if (!breakOnMatch) {
					break encoding;
				}
			}
			ContentInfo ci = new ContentInfo();
			ci.setContent(enveloped_data);
			ci.encode(enc);
		}

		b64o.flush();
		return new String(out.toByteArray());
	}

	/**
	 * Does nothing; the plugin keeps no per-session state and reads everything from the session on
	 * each request.
	 */
	@Override
	public void init(SHTTPClient session, SHTTPClientPlugin[] loadedPlugins) {
	}

	@Override
	public boolean isEnabled() {
		// Always reports the plugin as disabled. Whether filtering runs rests on the
		// pluginEnableState flag passed to doRequestFilter.
		return false;
	}

	@Override
	public PluginRequestFilterResult doRequestFilter(boolean pluginEnableState, SHTTPClient session, HttpRequest request) {
		final String pluginId = stringTable[4];
		final String methodId = stringTable[14];

		// A disabled call leaves the request untouched.
		if (!pluginEnableState) {
			return BasicPluginActionResult.NoneResult;
		}

		// Both integer attributes must be present. A missing one throws NullPointerException on
		// unboxing, and none of the catch clauses below handles that.
		int i_sign_m = ((Integer) (session.getSession().getAttribute(stringTable[15]))).intValue();
		int i_sign_dv = ((Integer) (session.getSession().getAttribute(stringTable[21]))).intValue();
		String sign_dc = ((String) (session.getSession().getAttribute(stringTable[17])));
		String sign_alg = ((String) (session.getSession().getAttribute(stringTable[13])));

		byte[] sign_rk = ((byte[]) (session.getSession().getAttribute(stringTable[23])));
		byte[] sign_riv = ((byte[]) (session.getSession().getAttribute(stringTable[9])));

		String env_al = (String) (session.getSession().getAttribute(stringTable[22]));
		X509Token token = (X509Token) (session.getSession().getAttribute(stringTable[11]));

		String dom_value = (String) (session.getSession().getAttribute(stringTable[18]));

		try {

			// enveloping modes need the session key and IV
			if (i_sign_m == 3 || i_sign_m == 4) {
				// The only case that returns an error response is mode 3 or 4 with a missing key
				// or IV. Modes 1 and 2 never read them.
				if (sign_rk == null || sign_riv == null) {
					return new BasicPluginActionResult(session.makeErrorResponse(999, stringTable[10]));
				}
			}

			byte[] data;
			// The session charset is used when set, otherwise a system property. An unknown name
			// throws UnsupportedEncodingException, which is logged. A null dom_value throws
			// NullPointerException.
			if (sign_dc != null) {
				data = dom_value.getBytes(sign_dc);
			}
			else {
				data = dom_value.getBytes(SHTTPSystemEnv.getProperty(stringTable[19]));
			}

			// A mode outside 1 to 4 leaves this null, so no parameter is added.
			String sign_v = null;

			// Make Sign value.
			if (i_sign_m == 1) {
				sign_v = signDigest(data, token);
			}
			else if (i_sign_m == 2) {
				sign_v = signAndEncodeData(i_sign_dv, data, token, sign_alg, env_al);
			}
			else if (i_sign_m == 3) {
				sign_v = envelope(data, token, sign_rk, sign_riv, env_al);
			}
			else if (i_sign_m == 4) {
				sign_v = signAndEnvelope(data, token, sign_rk, sign_riv, env_al);
			}

			if (sign_v != null) {
				// The request must carry a DynamicParamEntity, or these casts throw
				// ClassCastException. Two parameters are appended: one with an empty value and one
				// holding the Base64 result.
				HttpEntityEnclosingRequest httprequest = (HttpEntityEnclosingRequest) request;
				DynamicParamEntity entity = (DynamicParamEntity) httprequest.getEntity();
				entity.addParameter(new BasicNameValuePair(stringTable[16], ""));
				entity.addParameter(new BasicNameValuePair(stringTable[20], sign_v));
			}
		}
		catch (ParseException e) {
			// Each checked failure is only logged, and the request then goes on unsigned with
			// NoneResult.
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (ASN1Exception e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (NoSuchAlgorithmException e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (NoSuchProviderException e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (InvalidKeySpecException e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (UnsupportedEncodingException e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (IOException e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}
		catch (PKCS7Exception e) {
			Logger.debug(pluginId, methodId, stringTable[12], e);
		}

		return BasicPluginActionResult.NoneResult;
	}

	@Override
	public String getPluginName() {
		return stringTable[24];
	}

	/**
	 * Holds 25 entries, filled once by the static block below and read by index throughout the
	 * class.
	 */
	private static final String[]	stringTable	= new String[25];

	static {
		// encoded table entries, in table order
		final String[] encoded = {
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", ""
		};
		for (int index = 0; index < encoded.length; index++) {
			final char[] data = encoded[index].toCharArray();
			int offset = 0;
			// Each char is XORed with a key that repeats every five positions. For example, offset
			// 7 gives 7 % 5 = 2 and uses 115, while offset 5 gives 0 and uses 3.
			while (offset < data.length) {
				data[offset] ^= ((offset % 5 == 0 ? 3 : offset % 5 == 1 ? 42 : offset % 5 == 2 ? 115
						: offset % 5 == 3 ? 115 : 120));
				++offset;
			}
			// Each entry is interned, so equal strings share one instance.
			stringTable[index] = new String(data).intern();
		}
	}
}
