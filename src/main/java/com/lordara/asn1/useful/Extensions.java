/*
 * Keeps an ordered list of Extension entries and encodes it as a SEQUENCE OF, writing each entry's
 * cached encoding unchanged. decode clears the list, then reads entries until the sequence ends,
 * passing each through the optional builder so a different Extension object can be stored in its
 * place. add replaces an entry whose OID string matches, while forceAdd always appends. Lookups
 * compare OID strings, remove also accepts a dictionary name, and changes made through add,
 * forceAdd, clear or remove set the inherited modified flag.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class Extensions extends ASN1Object {
	/**
	 * Insertion order is kept and is the order encode writes.
	 */
	private Vector entries;
	/**
	 * Null with the no-argument constructor, so decoded entries stay plain Extension objects.
	 */
	private ExtensionBuilder builder;

	public Extensions() {
		super();
		this.entries = new Vector(8);
	}

	public Extensions(ExtensionBuilder builder) {
		super();
		this.entries = new Vector(8);
		this.builder = builder;
	}

	/**
	 * With mode 0, scans the whole list; a match is replaced in place, keeping its position and
	 * the size, otherwise the entry is appended.
	 */
	public void add(Extension extension) {
		int mode = ASN1Object.mode;
		this.modified = true;
		String oid = extension.getExtOID();
		int index = 0;
		while(index < this.entries.size()) {
			if(oid.equals(((Extension)this.entries.elementAt(index)).getExtOID())) {
				this.entries.setElementAt(extension, index);
				return;
			}

			++index;
			if(mode != 0) {
				break;
			}
		}

		this.entries.addElement(extension);
	}

	public void clear() {
		this.entries.removeAllElements();
		this.modified = true;
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int mode = ASN1Object.mode;
		// Cleared first so decoding into a reused object does not append to old entries.
		this.entries.removeAllElements();
		int sequence = decoder.decodeSequenceOf();
		while(!decoder.endOf(sequence)) {
			Extension extension = new Extension();
			extension.decode(decoder);
			if(this.builder != null) {
				// The builder's result, not the decoded object, is what gets stored.
				extension = this.builder.build(extension);
			}

			this.entries.addElement(extension);
			if(mode != 0) {
				break;
			}
		}

		return;
	}

	/**
	 * Returns null for an index outside 0 to size minus one instead of throwing.
	 */
	public Extension elementAt(int index) {
		Extension extension;
		if(index < 0) {
		} else if(index >= this.entries.size()) {
		} else {
			extension = (Extension)this.entries.elementAt(index);
			return extension;
		}

		extension = null;
		return extension;
	}

	public Enumeration elements() {
		return this.entries.elements();
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int mode = ASN1Object.mode;
		int sequence = encoder.encodeSequenceOf();
		Enumeration enumeration = this.entries.elements();
		while(enumeration.hasMoreElements()) {
			// Each entry's inherited getEncoded output is written as already-encoded bytes.
			encoder.encodeAny(((Extension)enumeration.nextElement()).getEncoded());
			if(mode != 0) {
				break;
			}
		}

		encoder.endOf(sequence);
		return;
	}

	/**
	 * No OID check, so duplicates can be added; remove with mode 0 then deletes only the first
	 * match.
	 */
	public void forceAdd(Extension extension) {
		this.modified = true;
		this.entries.addElement(extension);
	}

	/**
	 * Returns a new set of OID strings; duplicates collapse, and an empty list gives an empty set.
	 */
	public Set getCriticalOIDs() {
		int mode = ASN1Object.mode;
		HashSet oids = new HashSet();
		Enumeration enumeration = this.entries.elements();
		while(enumeration.hasMoreElements()) {
			Extension extension = (Extension)enumeration.nextElement();
			if(extension.isCritical()) {
				oids.add(extension.getExtOID());
			}

			if(mode != 0) {
				break;
			}
		}

		return oids;
	}

	/**
	 * Calls the given ASN1OID's equals with each entry's OID string and returns the first match,
	 * or null.
	 */
	public Extension getExtension(ASN1OID oid) {
		int mode = ASN1Object.mode;
		Enumeration enumeration = this.entries.elements();
		while(enumeration.hasMoreElements()) {
			Extension extension = (Extension)enumeration.nextElement();
			if(oid.equals(extension.getExtOID())) {
				return extension;
			}

			if(mode != 0) {
				break;
			}
		}

		return ((Extension)null);
	}

	public Extension getExtension(String oid) {
		return this.getExtension(new ASN1OID(oid));
	}

	/**
	 * Null when no entry matches; otherwise the entry's wrapped value from getExtValue.
	 */
	public byte[] getExtensionValue(ASN1OID oid) {
		Extension extension = this.getExtension(oid);
		byte[] value = null;
		if(extension != null) {
			value = extension.getExtValue();
		}

		return value;
	}

	public byte[] getExtensionValue(String oid) {
		Extension extension = this.getExtension(oid);
		byte[] value = null;
		if(extension != null) {
			value = extension.getExtValue();
		}

		return value;
	}

	public Set getNonCriticalOIDs() {
		int mode = ASN1Object.mode;
		HashSet oids = new HashSet();
		Enumeration enumeration = this.entries.elements();
		while(enumeration.hasMoreElements()) {
			Extension extension = (Extension)enumeration.nextElement();
			if(!extension.isCritical()) {
				oids.add(extension.getExtOID());
			}

			if(mode != 0) {
				break;
			}
		}

		return oids;
	}

	public void remove(String nameOrOid) {
		String oid;
		int mode = ASN1Object.mode;
		// A name not found in OIDDictionary returns early, leaving modified unchanged.
		if(ASN1OID.isOID(nameOrOid)) {
			oid = nameOrOid;
		} else {
			String resolved = OIDDictionary.getOIDbyName(nameOrOid);
			if(resolved == null) {
				return;
			} else {
				oid = resolved;
			}
		}

		int index = 0;
		while(index < this.entries.size()) {
			if(oid.equals(((Extension)this.entries.elementAt(index)).getExtOID())) {
				this.entries.removeElementAt(index);
				if(mode == 0) {
					break;
				}
			}

			++index;
			if(mode != 0) {
				break;
			}
		}

		// Set even when no entry matched.
		this.modified = true;
		return;
	}

	public int size() {
		return this.entries.size();
	}
}
