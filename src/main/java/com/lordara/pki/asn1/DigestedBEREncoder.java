package com.lordara.pki.asn1;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Stack;

/**
 * <code>DigestedBEREncoder</code> is an extension of <code>BEREncoder</code>
 * to provide various message digest support.
 * <p>
 * Digests can be stacked. When multiple <code>MessageDigest</code> objects
 * are set, all of them will operate at the same time to perform digest.
 *
 * <pre>
 * MessageDigest md5 = MessageDigest.getInstance(&quot;MD5&quot;);
 * MessageDigest sha = MessageDigest.getInstance(&quot;SHA&quot;);
 * DigestedBEREncoder ddber = new DigestedBEREncoder(System.out);
 *
 * ddber.encodeSequence();
 * ddber.encodeSequence();
 * ddber.encodeInteger(0);
 * ddber.encodeSequence();
 * ddber.encodeOID(&quot;2.2.2.2.2&quot;)
 * ddber.encodeNull();
 * ddber.endOf(SEQUENCE);
 * ddber.encodeSequence();
 * ...
 * ddber.encodeEndOf(SEQUENCE);
 * ddber.encodeOctetString(...);
 * ddber.encodeUTCTime();
 * ddber.encodeOid();
 * ddber.encodeBitString();
 * ddber.endOf(SEQUENCE);
 *
 * ddber.pushMessageDigest(new MessageDigest[]{md5, sha}); // push set 1
 *
 * ddber.encodeSequence();
 * ...
 * ddber.encodeEndOf(SEQUENCE);
 *
 * MessageDigest[] algs = ddber.popMessageDigest();
 *
 * ddber.encodeBitString();     // signature
 * ddber.endOf(SEQUENCE);
 *
 * System.out.println(&quot;MD5 : &quot;
 *         + Hex.toHexString(algs[0].digest()));
 * System.out.println(&quot;SHA : &quot;
 *         + Hex.toHexString(algs[1].digest()));
 * </pre>
 *
 * @see BaseBEREncoder
 * @see BEREncoder
 * @see BEREncoder#BEREncoder(OutputStream)
 */
public class DigestedBEREncoder extends BEREncoder {
	private Stack filterStack;

	/**
	 * Constructs a <code>DigestedBEREncoder</code> with given
	 * <code>OutputStream</code>.
	 */
	public DigestedBEREncoder(OutputStream os) {
		super(os);
		filterStack = new Stack();
	}

	protected void putOctet(int i) throws ASN1Exception {
		// The octet goes to the output first, then to every digest on the stack; all pushed sets
		// are updated, not just the top one.
		super.putOctet(i);

		try {
			for (int i2 = 0; i2 < filterStack.size(); i2++) {
				MessageDigest[] mds = (MessageDigest[]) filterStack
						.elementAt(i2);

				for (int j = 0; j < mds.length; j++) {
					// Only the low eight bits of i are digested, matching the octet written.
					mds[j].update((byte) (i & 0xff));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			throw new ASN1Exception(e.toString());
		}
	}

	protected void putOctets(byte[] s, int offset, int len)
			throws ASN1Exception {
		super.putOctets(s, offset, len);

		try {
			for (int i = 0; i < filterStack.size(); i++) {
				MessageDigest[] mds = (MessageDigest[]) filterStack
						.elementAt(i);

				for (int j = 0; j < mds.length; j++) {
					mds[j].update(s, offset, len);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			throw new ASN1Exception(e.toString());
		}
	}

	public void pushMessageDigest(MessageDigest[] mds) {
		filterStack.push(mds);
	}

	public MessageDigest[] popMessageDigest() {
		// Throws EmptyStackException if nothing was pushed.
		return (MessageDigest[]) filterStack.pop();
	}
}
