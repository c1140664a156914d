/*
 * Builds the tree through two separate calls: addChild records a child on its parent and setParent
 * records the parent on the child, and neither sets the other, so a builder must call both.
 * getRootNode climbs the parent links and toString walks the child list.
 */
package com.lordara.cpv;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.x509.extensions.PolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A node of the valid policy tree (RFC 3280 6.1.2 (a)): the valid policy, its criticality, the
 * set of expected policies (keyed by ASN1OID), the parent and the children.
 */
public class PolicyNode {

	private PolicyNode parent;
	/**
	 * Children are kept in the order added, and toString prints them in that order.
	 */
	private ArrayList children = new ArrayList();
	private PolicyInfo validPolicy;
	private boolean critical;
	/**
	 * Used as a set: each OID is stored as both key and value.
	 */
	private HashMap expectedPolicies = new HashMap();

	public PolicyNode() {
	}

	public PolicyNode getParent() {
		return parent;
	}

	public void setParent(PolicyNode parent) {
		this.parent = parent;
	}

	public void addChild(PolicyNode child) {
		children.add(child);
	}

	public PolicyInfo getValidPolicy() {
		return validPolicy;
	}

	public void setValidPolicy(PolicyInfo validPolicy) {
		this.validPolicy = validPolicy;
	}

	public void setValidPolicy(ASN1OID validPolicy) {
		this.validPolicy = new PolicyInfo(validPolicy);
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void addExpectedPolicy(ASN1OID oid) {
		expectedPolicies.put(oid, oid);
	}

	/**
	 * Returns the node's own map, so changes made through it alter this node.
	 */
	public HashMap getExpectedPolicies() {
		return expectedPolicies;
	}

	public boolean hasExpectedPolicy(ASN1OID oid) {
		return expectedPolicies.containsKey(oid);
	}

	/**
	 * Whether this node's valid policy is the given one.
	 */
	public boolean isPolicy(ASN1OID oid) {
		// A node with no valid policy matches no OID.
		return validPolicy != null && oid.equals(validPolicy.getPolicyID());
	}

	public PolicyNode getRootNode() {
		PolicyNode node = this;
		while (node.getParent() != null)
			node = node.getParent();
		return node;
	}

	/**
	 * Example: indent 1, critical, expected policies a and b gives two spaces, the policy OID, "
	 * (critical) {a, b}", then each child on its own line at indent 2. The order of a and b comes
	 * from the HashMap and is not fixed.
	 */
	public String toString(int indent) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < indent; i++)
			buf.append("  ");
		buf.append(validPolicy == null ? "null" : validPolicy.getPolicyID().toString());
		if (critical)
			buf.append(" (critical)");
		buf.append(" {");
		for (Iterator itr = expectedPolicies.keySet().iterator(); itr.hasNext();) {
			buf.append(itr.next().toString());
			if (itr.hasNext())
				buf.append(", ");
		}
		buf.append("}");
		for (Iterator itr = children.iterator(); itr.hasNext();) {
			buf.append("\n");
			buf.append(((PolicyNode) itr.next()).toString(indent + 1));
		}
		return buf.toString();
	}
}
