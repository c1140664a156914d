/*
 * Wraps an X.400 address general name as raw bytes, read and written as an opaque ANY element
 * without parsing. Instances compare by byte content and print as a hex dump. Name-constraint
 * matching and subtree depth throw UnsupportedOperationException.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;

	public class X400Address implements GeneralNameInterface
	{
		byte[] name;

		public X400Address()
		{
		}

		X400Address(ASN1Decoder dec) throws ASN1Exception
		{
			decode(dec);
		}

		/**
		 * The array is stored as given, so later changes by the caller show through.
		 */
		public X400Address(byte[] b) throws ASN1Exception
		{
			name = b;
		}

		public int getType()
		{
			// The type is the literal 3, not the GeneralName constant that constrains compares
			// against.
			return 3;
		}

		public boolean equals(Object other)
		{
			if (this == other)
				return true;
			if (!(other instanceof X400Address))
				return false;

			X400Address that = (X400Address)other;
			return ArrayComparator.equals(name, that.name);
		}

		/**
		 * Returns -1 for null or a name whose type differs from GeneralName.x400Address; the same
		 * type throws.
		 */
		public int constrains(GeneralNameInterface newName) throws UnsupportedOperationException
		{
			int constraintType;
			if (newName == null)
				constraintType = -1;
			else if (newName.getType() == GeneralName.x400Address)
				throw new UnsupportedOperationException(
						"Narrowing, widening and matching are " +
						"not supported for X400Address");
			else
				constraintType = -1;
			return constraintType;
		}

		public int subtreeDepth() throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException("subtreeDepth() not defined for X400Address");
		}

		public String toString()
		{
			return toString(false, false);
		}

		public String toString(boolean caseFlag)
		{
			return toString(caseFlag, false);
		}

		public String toString(boolean caseFlag, boolean typeFlag)
		{
			String repr;
			// The whole byte content is shown in hex, since the structure is never parsed.
			repr = Hex.prettyDump(name, 48, ' ');

			if (typeFlag)
				repr = "X400Address: "+repr;
			return repr;
		}

		public void encode(ASN1Encoder enc) throws ASN1Exception
		{
			enc.encodeAny(name);
		}

		public void decode(ASN1Decoder dec) throws ASN1Exception
		{
			// The decoded element is kept as raw bytes, so encode writes it back unchanged.
			this.name = dec.decodeAnyAsByteArray();
		}
	}
