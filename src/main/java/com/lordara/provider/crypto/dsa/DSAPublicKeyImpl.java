/*
 * Holds a DSA public key as the public value y plus p, q and g, and converts it to and from a
 * PublicKeyInfo encoding. A key comes from the four integers or from encoded bytes whose algorithm
 * name must match strings[2]. The parameters are decoded through the provider's
 * AlgorithmParameters, and the key bits hold a DER INTEGER y. getEncoded rebuilds the structure
 * while modified is set and then reuses it. equals checks p, g, q and y against any DSAPublicKey,
 * and hashCode uses y alone.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;


public final class DSAPublicKeyImpl implements DSAPublicKey {

	private BigInteger publicValue;
	private DSAParameterSpec params;
	/**
	 * Filled and re-encoded by getEncoded; each constructor that completes assigns it.
	 */
	private PublicKeyInfo publicKeyInfo;
	/**
	 * Starts false, so a key from the no-argument constructor returns publicKeyInfo's own encoding
	 * until something sets the flag.
	 */
	private boolean modified = false;

	public DSAPublicKeyImpl() {
		this.publicKeyInfo = new PublicKeyInfo();
	}


	/**
	 * No checks on the integers; setting modified makes the first getEncoded build the encoding
	 * from them.
	 */
	public DSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g)throws InvalidKeyException {
		publicValue = y;
		params = new DSAParameterSpec( p, q, g );
		publicKeyInfo = new PublicKeyInfo();
		this.modified = true;
	}


	 /**
	  * The algorithm name must equal strings[2], the parameters are read through
	  * AlgorithmParameters into a DSAParameterSpec, and the key bits must hold a DER INTEGER y.
	  * Every failure, including the name mismatch, is rethrown as an InvalidKeyException built
	  * from the caught exception's toString.
	  */
	 public DSAPublicKeyImpl(byte[] e)throws InvalidKeyException {
	 	try {
	   		publicKeyInfo = new PublicKeyInfo(e);
	   		if (!(publicKeyInfo.getAlg().equals(strings[2])) ) {
				throw new InvalidKeyException(strings[3]);
			}

	   		AlgorithmParameters params = AlgorithmParameters.getInstance(strings[1], LordaraProvider.NAME);
			params.init(publicKeyInfo.getAlgParameter());

			this.params = (DSAParameterSpec)params.getParameterSpec(DSAParameterSpec.class);
			DERDecoder decoder = new DERDecoder(publicKeyInfo.getPublicKeyAsByteArray());
			this.publicValue = decoder.decodeInteger();
			// Forces the first getEncoded to re-encode from the decoded fields instead of
			// returning the parsed structure.
			this.modified = true;
		}
		catch (Exception ex) {
			throw new InvalidKeyException(ex.toString());
		}

	}

	/**
	 * Accepts any DSAPublicKey implementation and compares p, g, q, then y through its getters;
	 * both keys need parameters and y set, since each is dereferenced.
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else if ( !(obj instanceof DSAPublicKey)) {
			return false;
		} else {
			DSAPublicKey key = (DSAPublicKey)obj;
			DSAParams p = key.getParams();

			if ( !this.params.getP().equals(p.getP())) {
				return false;
			} else if ( !this.params.getG().equals(p.getG())) {
				return false;
			} else if ( !this.params.getQ().equals(p.getQ())) {
				return false;
			} else if ( !this.publicValue.equals(key.getY())) {
				return false;
			} else {
				return true;
			}
		}

	}

	public String getAlgorithm() {
		return strings[1];
	}


	/**
	 * When modified, sets the algorithm name, the parameter bytes from AlgorithmParameters and y
	 * as a DER INTEGER, then encodes and clears the flag. Errors are printed and null is returned,
	 * leaving modified set so the next call rebuilds again.
	 */
	public byte[] getEncoded() {
		byte[] pub;

		try {
			if (!modified) {
				pub = publicKeyInfo.getEncoded();
			}
			else {
				AlgorithmParameters ap = AlgorithmParameters.getInstance(strings[1],
													   LordaraProvider.NAME);
				ap.init(params);

				publicKeyInfo.setAlgName(strings[2]);
				publicKeyInfo.setAlgParameter(ap.getEncoded());
				DEREncoder encoder = new DEREncoder();
				encoder.encodeInteger(publicValue);

                byte[] val = encoder.toByteArray();
				publicKeyInfo.setPublicKey(val);

                pub = publicKeyInfo.getEncoded();
                modified = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			pub = null;
		}

		return pub;
	}

 	public java.lang.String getFormat() {
       return strings[0];
 	}

	/**
	 * Returns the stored DSAParameterSpec as DSAParams; null when no constructor supplied
	 * parameters.
	 */
	public DSAParams getParams() {
		return (DSAParams)params;
	}

	public BigInteger getY() {
		return publicValue;
	}

	/**
	 * Uses y alone, which equal keys share under equals; a null y gives 0.
	 */
	public int hashCode() {
		if ( publicValue == null ) {
			return 0;
		} else {
			return publicValue.hashCode();
		}
	}

	private final static String[] strings;

	// XOR-decodes the string constants with a five-value key cycle.
	static {
		String[] encodedStrings = { "", "", "", "" };
		String[] decoded = new String[encodedStrings.length];
		for (int index = 0; index < encodedStrings.length; index++) {
			char[] chars = encodedStrings[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
				case 0: key = 73; break;
				case 1: key = 2; break;
				case 2: key = 37; break;
				case 3: key = 29; break;
				default: key = 11; break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
