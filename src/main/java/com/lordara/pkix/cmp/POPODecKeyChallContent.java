package com.lordara.pkix.cmp;

/**
 * Body of popdecc (5): POPODecKeyChallContent ::= SEQUENCE OF Challenge
 * <br>Each element is kept as its DER encoding (Challenge ::= SEQUENCE { owf AlgorithmIdentifier OPTIONAL, witness OCTET STRING, challenge OCTET STRING }).
 */
public class POPODecKeyChallContent extends DERSequenceOf {

	/**
	 * Starts empty; add each Challenge as a complete DER encoding.
	 */
	public POPODecKeyChallContent() {
	}
}
