/*
 * Holds a DSA private key as the private value x plus the domain parameters p, q and g, and
 * converts it to and from a PKCS#8 PrivateKeyInfo encoding. A key comes either from the four
 * integers or from encoded bytes. Encoded bytes are parsed and checked against an expected
 * algorithm identifier, then split into parameters, read through the provider's
 * AlgorithmParameters, and a DER integer. getEncoded rebuilds the PrivateKeyInfo from the fields
 * while the modified flag is set, then clears it so later calls reuse the stored structure. equals
 * compares p, g, q and x against any DSAPrivateKey, while hashCode uses x alone.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;


public final class DSAPrivateKeyImpl implements DSAPrivateKey {


	/**
	 * getEncoded reuses this as the container it fills and encodes; the byte constructor replaces
	 * it with the parsed structure.
	 */
	private PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
	/**
	 * True means privateKeyInfo may not reflect params and privateValue, so getEncoded must
	 * rebuild it before returning bytes.
	 */
	private boolean modified = true;
	private DSAParameterSpec params;
	private BigInteger privateValue;

	public DSAPrivateKeyImpl() {}


	/**
	 * Stores x and wraps p, q and g in a DSAParameterSpec without checking them, so this body
	 * itself never raises the declared InvalidKeyException.
	 */
	public DSAPrivateKeyImpl( BigInteger x, BigInteger p, BigInteger q, BigInteger g ) throws InvalidKeyException {
        this.privateValue = x;
        this.params = new DSAParameterSpec(p, q, g);
		this.modified = true;
	}

	/**
	 * The algorithm identifier must equal strings[2]. The parameter bytes are turned into a
	 * DSAParameterSpec by the provider's AlgorithmParameters, and the private key octets must hold
	 * a DER INTEGER x. Any failure, including the mismatch thrown inside the try, is rewrapped as
	 * an InvalidKeyException carrying the caught exception's toString.
	 */
	public DSAPrivateKeyImpl(byte[] encoded) throws InvalidKeyException  {
		try {
	   		privateKeyInfo = new PrivateKeyInfo(encoded);
	   		if (!(privateKeyInfo.getAlgorithm().equals(strings[2])) ) {
				throw new InvalidKeyException(strings[3]);
			}
	   		AlgorithmParameters params = AlgorithmParameters.getInstance(strings[0], 
															LordaraProvider.NAME);
			params.init(privateKeyInfo.getParameters());

			this.params = (DSAParameterSpec)params.getParameterSpec(DSAParameterSpec.class);
			DERDecoder decoder = new DERDecoder(privateKeyInfo.getPrivateKey());
			this.privateValue = decoder.decodeInteger();
			// Set even though privateKeyInfo already holds parsed bytes, so the first getEncoded
			// re-encodes from the decoded fields.
			this.modified = true;
		}
		catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}

	}

	/**
	 * Works with any DSAPrivateKey implementation through its getters, checking p, g, q and then
	 * x. It assumes both keys have their parameters and x set, since each comparison dereferences
	 * them.
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else if ( !(obj instanceof DSAPrivateKey)) {
			return false;
		} else {
			DSAPrivateKey pri = (DSAPrivateKey)obj;
			DSAParams p = pri.getParams();
			
			if ( !this.params.getP().equals(p.getP())) {
				return false;
			} else if ( !this.params.getG().equals(p.getG())) {
				return false;
			} else if ( !this.params.getQ().equals(p.getQ())) {
				return false;
			} else if ( !this.privateValue.equals(pri.getX())) {
				return false;
			} else {
				return true;
			}
		}
			
	}


	public String getAlgorithm() {
		return strings[0];
	}


	/**
	 * When modified, the parameters are encoded through AlgorithmParameters into the AlgorithmID,
	 * and x is DER-encoded as an INTEGER into the private key field. Any exception is printed and
	 * null is returned instead of thrown, so callers must check for null.
	 */
	public byte[] getEncoded() {
		byte[] privateKey;
		try {
			if (!modified) {
				privateKey = privateKeyInfo.getEncoded();
			}

			else { 
	   			AlgorithmParameters ap = AlgorithmParameters.getInstance(strings[0],
																    LordaraProvider.NAME);
				ap.init(params);

				privateKeyInfo.setPrivateKeyAlgorithm(new AlgorithmID(strings[2], ap.getEncoded()));
				DEREncoder encoder = new DEREncoder();
				encoder.encodeInteger(privateValue);

                byte[] val = encoder.toByteArray();
				privateKeyInfo.setPrivateKey(val);

                privateKey = privateKeyInfo.getEncoded();
                // Cleared only after a successful encode; an exception earlier leaves the flag
                // set, so the next call tries the rebuild again.
                modified = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			privateKey = null;
		}
		return privateKey;
	}


	public String getFormat() {
		return strings[1];
	}


	
	/**
	 * Returns the stored DSAParameterSpec, which implements DSAParams; it is null for a key made
	 * with the no-argument constructor.
	 */
	public DSAParams getParams() {
		return (DSAParams)params;
	}

	public BigInteger getX(){
		return privateValue;
	}

	
	/**
	 * Equal keys share x under equals, so hashing x alone keeps the two consistent; a null x
	 * hashes to 0.
	 */
	public int hashCode() { 
		if ( privateValue == null ) {
			return 0;
		} else {
			return privateValue.hashCode();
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
				case 0: key = 24; break;
				case 1: key = 53; break;
				case 2: key = 63; break;
				case 3: key = 3; break;
				default: key = 109; break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
