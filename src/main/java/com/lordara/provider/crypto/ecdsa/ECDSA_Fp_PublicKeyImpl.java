package com.lordara.provider.crypto.ecdsa;

import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;

/**
 * Implementation of the {@link java.security.Key} interface for the ECDSA
 * signature scheme at prime fields.
 */
final public class ECDSA_Fp_PublicKeyImpl implements ECDSAPublicKey {
    private static final String[] strings;

    private BigInteger pointX;
    private BigInteger pointY;
    private ECDSA_Fp_ParameterSpec paramSpec;

    private boolean needsEncoding = false;

    private String oid = null; // OID for the curve
    private PublicKeyInfo keyInfo = null;

    static {
        String[] encoded = { "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Removes the XOR mask from a string constant.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Construct nothing.
     */
    public ECDSA_Fp_PublicKeyImpl() {
        keyInfo = new PublicKeyInfo();
    }

    /**
     * Creates a new <code>ECDSA_Fp_PublicKeyImpl</code> object.
     * 
     * @param pX
     *            an element in Fp
     * @param pY
     *            an element in Fp
     * @param p
     *            a prime number
     * @param a
     *            a value of an equation {@code y^2 = x^3 + ax + b (mod p) }
     * @param b
     *            a value of an equation {@code y^2 = x^3 + ax + b (mod p) }
     * @param bX
     *            a base point G's X
     * @param bY
     *            a base point G's Y
     * @param q
     *            the parameter q of the curve parameter set
     */
    public ECDSA_Fp_PublicKeyImpl(BigInteger pX, BigInteger pY, BigInteger p,
				  BigInteger a, BigInteger b, BigInteger bX,
				  BigInteger bY, BigInteger q)
	throws InvalidKeyException {
	pointX = pX;
	pointY = pY;
	paramSpec = new ECDSA_Fp_ParameterSpec(p, a, b, bX, bY, q);
	keyInfo = new PublicKeyInfo();
	needsEncoding = true;
    }

    /**
     * Creates a new <code>ECDSA_Fp_PublicKeyImpl</code> object through an
     * ASN.1 encoded objects.
     * 
     * @param key
     *            a DER-encoded value
     * @exception InvalidKeyException
     *                raised when decoding fails
     */
    public ECDSA_Fp_PublicKeyImpl(byte[] key) throws InvalidKeyException {
	try {
	    keyInfo = new PublicKeyInfo(key);
	    if(!keyInfo.getAlg().equals(strings[0])){
		    throw new InvalidKeyException(strings[3]);
	    }
	    LordaraECDSACurve ec = new LordaraECDSACurve(keyInfo
							 .getAlgParameter());
	    paramSpec = ec.make_Fp_ParameterSpec();
	    oid = ec.getOID();
	    byte[] encodedPoint = keyInfo.getPublicKeyAsByteArray();
	    ECPoint point = new ECPoint(encodedPoint, paramSpec);
	    if (!isOnCurve(point.getX(), point.getY(), paramSpec)) {
		throw new InvalidKeyException("point is not on the curve");
	    }
	    pointX = point.getX();
	    pointY = point.getY();
	    needsEncoding = false;
	}
	catch (Exception ex) {
	    throw new InvalidKeyException(ex.toString());
	}
    }

    /**
     * Checks that (x, y) has coordinates in [0, p) and satisfies
     * {@code y^2 = x^3 + ax + b (mod p) }.
     */
    private static boolean isOnCurve(BigInteger x, BigInteger y,
				     ECDSA_Fp_ParameterSpec spec) {
	if (x == null || y == null) {
	    return false;
	}
	BigInteger p = spec.getPrime();
	if (x.signum() < 0 || x.compareTo(p) >= 0
	    || y.signum() < 0 || y.compareTo(p) >= 0) {
	    return false;
	}
	BigInteger lhs = y.multiply(y).mod(p);
	BigInteger rhs = x.pow(3).add(spec.getA().multiply(x))
	    .add(spec.getB()).mod(p);
	return lhs.equals(rhs);
    }

    @Override
    public String getAlgorithm() {
	return strings[2];
    }

    /**
     * Returns the DER encoding of this key.
     * 
     * <pre>
     *  PublicKeyInfo ::= SEQUENCE {
     *  	algorithm SEQUENCE{
     *  		OID							publicKeyType (ECDSA)
     *  		AlgorithmIdentifier 		curve OID
     *  	}		
     * 	    ECPoint					BIT STRING (an elliptic curve point on a prime field)
     * }
     * </pre>
     * 
     * 
     * @return a DER encoded key, or null if encoding fails
     * @see java.security.Key#getEncoded()
     */
    @Override
    public byte[] getEncoded() {
	try {
	    if (!needsEncoding) {
		return keyInfo.getEncoded();
	    }
	    DEREncoder encoder = new DEREncoder();

	    encoder.encodeObjectIdentifier(oid);

	    keyInfo.setAlgName(strings[0]);
	    if (oid != null) {
		keyInfo.setAlgParameter(encoder.toByteArray());
		if (ECPoint.bias != 0) {
		    keyInfo.setAlgParameter(null);
		}
	    }
	    else {
		keyInfo.setAlgParameter(null);
	    }

	    ECPoint point = new ECPoint(pointX, pointY);
	    keyInfo.setPublicKey(point.toByteArray(paramSpec.getPrime()));

	    byte[] encoded = keyInfo.getEncoded();
	    needsEncoding = false;

	    return encoded;
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}

	return null;
    }

    @Override
    public String getFormat() {
	return strings[1];
    }

    @Override
    public ECDSAParams getParams() {
	return paramSpec;
    }

    @Override
    public BigInteger getX() {
	return pointX;
    }

    @Override
    public BigInteger getY() {
	return pointY;
    }
}
