package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.util.ResourceBundle;

/**
 * Implements the ASN.1 PKIFailInfo type. Just like a bit flags.
 */
public class PKIFailureInfo implements ASN1Type {

	/** bad alg */
	public static final int BAD_ALGORITHM = 0;
	/** integrity check failed (e.g., signature did not verify) */
	public static final int BAD_MESSAGE = 1;
	/** unrecognized or unsupported Format of Request */
	public static final int BAD_REQUEST = 2;
	/** unacceptable message time */
	public static final int BAD_TIME = 3;
	/** transaction not recognized */
	public static final int BAD_CERT_ID = 4;
	/** bad data format */
	public static final int BAD_DATA_FORMAT = 5;
	/** auth. failed (e.g., insufficient permissions) */
	public static final int WRONG_AUTHORITY = 6;
	/** invalid data for CertReqMessage */
	public static final int INCORRECT_DATA = 7;
	/** missing timestamp (tstamp is REQUIRED) */
	public static final int MISSING_TIMESTAMP = 8;
	/** proof-of-possession failed */
	public static final int BAD_POP = 9;
	/** certificate already revoked */
	public static final int CERT_REVOKED = 10;
	/** indicates end-entity already has a cert */
	public static final int CERT_CONFIRMED = 11;
	/** integrity check on the confirmation */
	public static final int WRONG_INTEGRITY = 12;
	/** invalid recipientNonce */
	public static final int BAD_RECIPIENT_NONCE = 13;
	/** time not available */
	public static final int TIME_NOT_AVAILABLE = 14;
	/** invalid unacceptedPolicy */
	public static final int UNACCEPTED_POLICY = 15;

	/** invalid unacceptedExtension */
	public static final int UNACCEPTED_EXTENSION = 16;
	/** additional information not available */
	public static final int ADDITIONAL_INFO_NOT_AVAILABLE = 17;
	/** invalid senderNonce */
	public static final int BAD_SENDER_NONCE = 18;
	/** invalid certTemplate */
	public static final int BAD_CERTTEMPLATE = 19;

	/** no trust established for this ClientSigningkey */
	public static final int SIGNER_NOT_TRUSTED = 20;

	/** transactionID already in use. */
	public static final int TRANSACTION_ID_IN_USE = 21;

	/** requests not understood */
	public static final int UNSUPPORTED_VERSION = 22;

	/** requests not granted because of authorization. */
	public static final int NOT_AUTHORIZED = 23;

	/** Server may attrite client for a while */
	public static final int SYSTEM_UNAVAIL = 24;
	/**  request not processed due to caused by a failure in internal CA. */
	public static final int SYSTEM_FAILURE = 25;

	/**
	 * Server recognized the duplicate certificate request and certificates
	 * already issued or in creation of issuing process
	 */
	public static final int DUPLICATE_CERTREQUEST = 26;

	/** flags */
	private boolean info[] = new boolean[27];

	private static ResourceBundle bundle;

	// The text bundle is not in the tree; without it getReasonText returns null.
	static {
		try {
			bundle = ResourceBundle.getBundle("com.lordara.i18n.pkix.PKIFailureInfo_Text");
		} catch (java.util.MissingResourceException e) {
			bundle = null;
		}
	}

	/**
	 * Default constructor. Flags all reasons are unset.
	 */
	public PKIFailureInfo() {
	}

	/**
	 * set the specified PKI failure reason. The reason is already defined as
	 * finals.
	 * 
	 * @param reason
	 *            the reason that is defined in PKIFailureInfo as a constant.
	 */
	public void setFailInfo(int reason) {
		// No range check: a reason outside 0 to 26 throws ArrayIndexOutOfBoundsException, unlike
		// isAReason, which returns false.
		info[reason] = true;
	}// of setFailInfo()

	/**
	 * unset the specified PKI failure reason. The reason is already defined as
	 * finals.
	 * 
	 * @param reason
	 *            the reason that is defined in PKIFailureInfo as a constant.
	 */
	public void unsetFailInfo(int reason) {
		// Same range rule as setFailInfo.
		info[reason] = false;
	}// of unsetFailInfo(int reason)

	/**
	 * unset all the reasons. The reason is already defined as finals.
	 */
	public void unsetFailInfo() {

		for (int i = 0; i < info.length; i++) {
			info[i] = false;

		}
	}// of unsetFailInfo()

	/**
	 * Returns a flag whither there is no specified reason.
	 * 
	 * @return true if there is no specified reason.
	 */
	public boolean isClear() {
		boolean flag = true;

		// Stops at the first set flag; also true after decoding an empty bit string.
		for (int i = 0; i < info.length; i++) {
			if (info[i] == true) {
				flag = false;

				break;
			}
		}

		return flag;
	}// of isClear()

	/**
	 * Checks the specified reason is already flagged.
	 * 
	 * @return true if the specified reason is already being flagged.
	 */
	public boolean isAReason(int reason) {

		if (reason >= 0 && reason < info.length) {
			return info[reason];
		} else {
			return false;
		}
	}// of isAReason(int)

	/**
	 * returns the text string corresponding to the given failure bit.
	 * 
	 * @param reason
	 *            the index of the failure bit
	 * @return the string that corresponds to the index
	 */
	public static String getReasonText(int reason) {

		// The bound 26 matches the highest constant and the size of the flag array. The bundle key
		// is the reason as a decimal string, e.g. "9" for BAD_POP; a loaded bundle lacking that
		// key makes getString throw MissingResourceException.
		if (reason < 0 || reason > 26) {
			return null;
		}

		if (bundle == null) {
			return null;
		}

		return bundle.getString(Integer.toString(reason));
	}

	/**
	 * Encode this object to its DER (distinguished encoding rule) format byte
	 * stream.
	 * 
	 * @param enc
	 *            the ASN1Encoder to DER encode this object.
	 * @throws ASN1Exception
	 *             if encoding fails.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		// The flag array index is the bit position, so BAD_ALGORITHM is bit 0 and
		// DUPLICATE_CERTREQUEST bit 26.
		ASN1BitString bitString = new ASN1BitString(info, true);
		enc.encodeBitString(bitString);
	}// of encode(ASN1Encoder)

	/**
	 * Decodes a byte stream to build this object. Decoding resets the object to
	 * exactly match the decoded ASN.1 byte stream. So any information that was
	 * previously set in the object is removed.
	 * 
	 * @param dec
	 *            the ASN1Decoder to use in decoding this object.
	 * @throws ASN1Exception
	 *             if decoding fails.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		ASN1BitString bitString = dec.decodeBitString();
		boolean bits[] = bitString.getAsBooleanArray();

		int i = 0;

		// At most 27 bits are copied: extra input bits are dropped, and for a shorter string the
		// rest are cleared below. For example a 3-bit string sets flags 0 to 2 from the input and
		// clears 3 to 26.
		if (bits.length <= info.length) {
			i = bits.length;
		} else {
			i = info.length;
		}

		System.arraycopy(bits, 0, info, 0, i);

		// Initialize the rest of the bits
		for (int j = i; j < info.length; j++) {
			info[j] = false;
		}
	}

}// of PKIFailureInfo
