package com.lordara.pki.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * This extension of BERDecoder adds digest functionality - apply MessageDigest
 * object to any portion of DER encoded binary. This is used for testing PKI
 * related assets e.g.) CertificateExtension One example is
 *
 * <pre>
 * byte[] testbyte = readFromFile(&quot;TESTCRL&quot;);
 * MessageDigest[] algs =
 *      new MessageDigest[] {MessageDigest.getInstance(&quot;SHA&quot;)}
 * DigestedBERDecoder ddber = new DigestedBERDecoder(testbyte);
 * ddber.decodeSequence();
 * ddber.decodeSequence();
 * ddber.decodeInteger(); // version
 * ddber.decodeSequence(); // algorithm
 * ddber.decodeOID();
 * ddber.decodeNull()
 * ddber.decodeSequence();  // this is consider issuer.
 * ddber.pushMessageDigest(algs);
 * ddber.digestStart();    // start digesting
 * ddber.decodeSequence();
 * ddber.digestStop();     // end digesting
 * ddber.popMessageDigest();
 * System.out.println(Hex.toHexString(algs[0].digest()));
 * </pre>
 *
 * @see BaseBERDecoder
 * @see BERDecoder
 * @see BERLogicalDecoder
 *
 * @see DigestedBEREncoder
 */
public class DigestedBERDecoder extends BERDecoder {
	private DigestedInputStream dis;

	public DigestedBERDecoder(byte[] src) {
		this(src, 0, src.length);
	}

	public DigestedBERDecoder(byte[] src, int offset, int length) {
		super(src, offset, length);
		// The superclass already holds the array; reads go through a separate stream over the same
		// range so the digest sees every octet decoded.
		ByteArrayInputStream bais = new ByteArrayInputStream(src, offset,
				length);

		dis = new DigestedInputStream(new BufferedInputStream(bais), 8);

		// Replacing input sends all later reads through the digesting stream.
		input = dis;
	}

	public DigestedBERDecoder(InputStream is) {
		super(is);
		dis = new DigestedInputStream(new BufferedInputStream(is), 8);

		input = dis;
	}

	public void pushMessageDigest(MessageDigest[] mds) {
		dis.pushMessageDigest(mds);
	}

	public MessageDigest[] popMessageDigest() {
		return dis.popMessageDigest();
	}

	public boolean digestStart() {
		return dis.digestStart();
	}

	public void digestStop() {
		dis.digestStop();
	}

}
