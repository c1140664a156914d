package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Type;

/**
 * The common interface of the name forms that a {@link GeneralName} holds.
 * The type is the CHOICE tag of GeneralName: otherName 0, rfc822Name 1,
 * dNSName 2, x400Address 3, directoryName 4, ediPartyName 5,
 * uniformResourceIdentifier 6, iPAddress 7, registeredID 8.
 *
 * @see GeneralName
 */
public interface GeneralNameInterface extends ASN1Type
{

	/**
	 * Returns the type of this name (the GeneralName CHOICE tag).
	 */
	public int getType();

	/**
	 * Compares this name with another as name constraints do: -1 if the other
	 * name is null or of another type, 0 if the names are the same, 1 if this
	 * name is within the other's subtree, 2 if the other is within this name's
	 * subtree, 3 if they are unrelated.
	 */
	public int constrains(GeneralNameInterface other) throws UnsupportedOperationException;

	/**
	 * Returns the depth of this name in its naming hierarchy.
	 */
	public int subtreeDepth() throws UnsupportedOperationException;

	public String toString(boolean canonical);

	public String toString(boolean canonical, boolean withType);

}
