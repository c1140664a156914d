package com.lordara.pki.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements DER(rule CCITT X.690) encoding rules. To implement DER encoding rule,
 * <code>DEREncoder</code> caches its encoded value into its internal buffers
 * until the lengths of the constructed values are known.
 * <p>
 *
 * @see ASN1Encoder
 * @see BaseBEREncoder
 * @see BaseBERDecoder
 * @see DERDecoder
 */
public class DEREncoder extends BaseBEREncoder {

	// ///////////////////////////////////////////////////////////////////
	// Static constants
	// ///////////////////////////////////////////////////////////////////
	private static final String RULE_NAME = "DER";

	// ///////////////////////////////////////////////////////////////////
	// Protected fields
	// ///////////////////////////////////////////////////////////////////
	protected EncBufTree encTree;

	public DEREncoder() {
		super();

		// Constructed values are held in the tree until their length is known, so the length can
		// be written in definite form.
		encTree = new EncBufTree();
	}

	public String toString() {
		return RULE_NAME;
	}

	// ///////////////////////////////////////////////////////////////////
	// Logical encoding methods
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Encode a generic constructed data.
	 *
	 * @return an integer value that is a logical index of <code>SEQUENCE</code>
	 *         to be closed.
	 */
	protected int encodeGenericConstructed(int tag) throws ASN1Exception {
		// The tag is resolved but not written; the tree emits it once the node's length is known
		// at endOf.
		int t = encodeTag(true, tag, false);

		return encTree.addConstructedNode(t, false);
	}

	/**
	 * Encodes an <code>Explicit</code> type.
	 *
	 * @param explicitTag
	 *            Explicit tag number.
	 * @return an integer value that is a logical index of
	 *         <code>EXPLICIT</code> to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeExplicit(int explicitTag) throws ASN1Exception {
		return encodeGenericConstructed(explicitTag);
	}

	/**
	 * Encodes an <code>Explicit</code> type with given indefinite flag value.
	 * Indefinite length encoding is forbidden in DER.
	 *
	 * @param explicitTag
	 *            Explicit tag number.
	 * @return an integer value that is a logical index of
	 *         <code>EXPLICIT</code> to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeExplicit(int explicitTag, boolean indef)
			throws ASN1Exception {
		// The indef flag is ignored; DER always writes definite lengths.
		return encodeGenericConstructed(explicitTag);
	}

	/**
	 * Encodes beginning of a <code>SEQUENCE</code> type.
	 *
	 * @return an integer value that is a logical index of
	 *         <code>SEQUENCE</code> to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSequence() throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes beginning of a <code>SEQUENCE</code> type with given indefinite
	 * flag value. Indefinite length encoding is forbidden in DER.
	 *
	 * @return an integer value that is a logical index of
	 *         <code>SEQUENCE</code> to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSequence(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes beginning of a <code>SET</code> type.
	 *
	 * @return an integer value that is a logical index of <code>SET</code> to
	 *         be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSet() throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes beginning of a <code>SET</code> type with given indefinite flag
	 * value. Indefinite length encoding is forbidden in DER.
	 *
	 * @return an integer value that is a logical index of <code>SET</code> to
	 *         be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSet(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes beginning of a <code>SEQUENCE OF</code> type.
	 *
	 * @return an integer value that is a logical index of <code>SEQUENCE OF</code>
	 *         to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSequenceOf() throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes beginning of a <code>SEQUENCE OF</code> type with given
	 * indefinite flag value. Indefinite length encoding is forbidden in DER.
	 *
	 * @return an integer value that is a logical index of <code>SEQUENCE OF</code>
	 *         to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSequenceOf(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes beginning of a <code>SET OF</code> type.
	 *
	 * @return an integer value that is a logical index of <code>SET OF</code>
	 *         to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSetOf() throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes beginning of a <code>SET OF</code> type with given indefinite
	 * flag value. Indefinite length encoding is forbidden in DER.
	 *
	 * @return an integer value that is a logical index of <code>SET OF</code>
	 *         to be closed.
	 *
	 * @see #endOf
	 */
	public int encodeSetOf(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes beginning of a Constructed string type. This is not available in
	 * DER encoding rule, immediate Exception will be thrown.
	 *
	 * @return an integer value of 0 since an Exception always will be thrown.
	 */
	public int encodeConstructedString(int tag) throws ASN1Exception {
		// Throws every time; the return only satisfies the compiler.
		throwASN1Exception("You can't use constructed string in DER encoding");
		return 0;
	}

	/**
	 * Finishes current encoding process based on logical index. To check this
	 * value, you should call a encode method such as encodeSequence.
	 *
	 * @param logicalIndex
	 *            a logical index to be released.
	 *
	 * @see #encodeSequence
	 */
	public void endOf(int logicalIndex) throws ASN1Exception {
		// The index must be one returned by an encode call such as encodeSequence.
		encTree.endOf(logicalIndex);
	}

	/**
	 * Finishes all logical encoding process recorded by this class.
	 */
	public void finish() throws ASN1Exception {
		encTree.finish();
	}

	/**
	 * Resets all encoding data recorded by this object. It is recommended to
	 * call this method for repeatitive use of object.
	 */
	public void reset() {
		encTree.reset();
	}

	/**
	 * Returns encoded value in byte array form.
	 *
	 * @return an encoded octet string.
	 */
	public byte[] toByteArray() throws ASN1Exception {
		// The tree's buffer can be longer than its content, so only the first available() octets
		// are copied.
		byte[] data = encTree.toByteArray();
		int size = encTree.available();
		byte[] ret = new byte[size];

		System.arraycopy(data, 0, ret, 0, size);

		return ret;
	}

	/**
	 * Write the encoded value into the output stream. Returns number of bytes
	 * that are written to the stream.
	 *
	 * @throws java.io.IOException
	 * @return a number of bytes that are written to the stream.
	 */

	public int writeTo(OutputStream out) throws ASN1Exception, IOException {
		byte[] data = encTree.toByteArray();
		int size = encTree.available();

		// Only the filled part of the buffer is written.
		out.write(data, 0, size);

		return size;
	}

	// ///////////////////////////////////////////////////////////////////
	// abstract methods implementation
	// ///////////////////////////////////////////////////////////////////
	protected void putOctet(int o) throws ASN1Exception {
		encTree.putOctet(o);
	}

	protected void putOctets(byte[] s, int offset, int len)
			throws ASN1Exception {
		encTree.putOctets(s, offset, len);
	}

} // DEREncoder
