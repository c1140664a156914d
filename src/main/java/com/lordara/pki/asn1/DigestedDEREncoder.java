package com.lordara.pki.asn1;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Stack;

/**
 * This is an extension of <code>DEREncoder</code> which provides to test PKI
 * assets. While digesting, <code>DigestedDEREncoder</code> also mirrors the
 * encoded octets to a <code>java.io.FileOutputStream</code>. This class is
 * meant to be used for testing PKI assets such as Signature, Certificate
 * and/or CRL.
 *
 * <pre>
 * DigestedDEREncoder dder = new DigestedDEREncoder();
 * MessageDigest[] mds = new MessageDigest[] {
 *         MessageDigest.getInstance(&quot;SHA&quot;)
 * };
 *
 * dder.pushMessageDigest(mds);
 * dder.digestStart();
 *
 *
 * / Encode PKCS7 format
 *
 * dder.digestStop();
 * dder.popMessageDigest();
 * </pre>
 *
 * @see DEREncoder
 * @see DigestedBEREncoder
 */
public class DigestedDEREncoder extends DEREncoder {
	private Stack filterStack;
	private FileOutputStream fos;
	private boolean flag;

	/**
	 * Constructs a <code>DigestedDEREncoder</code> object.
	 */
	public DigestedDEREncoder() {
		super();
		filterStack = new Stack();
		flag = false;
	}

	/**
	 * Put an octet to the target buffer. This method is overriden in order to
	 * support <code>MessageDigest</code> support.
	 */
	protected void putOctet(int i) throws ASN1Exception {
		// While flag is set the octets go to the file and digests first and then to the buffer
		// tree, so they are seen in write order, before DER reordering.
		if (flag) {
			try {
				fos.write(i);

				for (int i2 = 0; i2 < filterStack.size(); i2++) {
					MessageDigest[] mds = (MessageDigest[]) filterStack
							.elementAt(i2);

					for (int j = 0; j < mds.length; j++) {
						mds[j].update((byte) (i & 0xff));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				throw new ASN1Exception(e.toString());
			}
		}

		// The octet always reaches the tree, whether digesting or not.
		super.putOctet(i);
	}

	/**
	 * Put an array of octets to the target buffer. This method is overriden in
	 * order to support file based <code>MessageDigest</code> support.
	 */
	protected void putOctets(byte[] s, int offset, int len)
			throws ASN1Exception {
		if (flag) {
			try {
				fos.write(s, offset, len);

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

		super.putOctets(s, offset, len);
	}

	/**
	 * Pushes a set of digesters onto the internal stack. Every digester on the
	 * stack is updated with the encoded octets while digesting is started,
	 * until it is popped from the stack.
	 *
	 * @param mds
	 *            <code>MessageDigest</code> objects.
	 *
	 * @see BaseBEREncoder#putOctet(int)
	 * @see BaseBEREncoder#putOctets(byte[], int, int)
	 */
	public void pushMessageDigest(MessageDigest[] mds) {
		filterStack.push(mds);
	}

	/**
	 * Pops the most recently pushed set of <code>MessageDigest</code> objects.
	 *
	 * @return the previously pushed <code>MessageDigest</code> objects.
	 */
	public MessageDigest[] popMessageDigest() {
		return (MessageDigest[]) filterStack.pop();
	}

	/**
	 * Starts digesting. From now on the encoded octets are written to a file
	 * and fed to the pushed <code>MessageDigest</code> objects until
	 * <code>digestStop</code> method is called.
	 */
	public boolean digestStart() {
		try {
			// If the file cannot be opened, fos stays null and the first write while digesting
			// fails with an ASN1Exception.
			fos = new FileOutputStream(File.createTempFile("output", null));
		} catch (Exception e) {
		}

		// Pushed digests are updated only between digestStart and digestStop.
		flag = true;

		return true;
	}

	/**
	 * Stops digesting. The pushed <code>MessageDigest</code> objects will be no
	 * longer updated.
	 */
	public void digestStop() {
		try {
			// A failed close, or no open file, is ignored and digesting still stops.
			fos.close();
		} catch (Exception e) {
		}

		flag = false;
	}
}
