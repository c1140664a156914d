package com.lordara.asn1;

class DecStatus {
	int tag;
	int valLen;
	int startPos;
	boolean isIndef;

	public DecStatus(int tag, int valLen, int startPos) {
		this.tag = tag;
		this.valLen = valLen;
		this.startPos = startPos;
	}

	public int getTag() {
		return tag;
	}

	/**
	 * @param endPos endPosition of a read object.
	 * @return if value's endPos is array end.
	 * @throws ASN1Exception if more than the value length was read.
	 */
	public boolean isEnd(int endPos) throws ASN1Exception {
		int len = endPos - startPos;
		if (len > valLen)
			throw new ASN1Exception("Fatal decoding error. read too much");
		return (endPos - startPos) == valLen;
	}

	/**
	 * @return if value is indefinite( -1 )
	 */
	public boolean isIndefinite() {
		return valLen == -1;
	}

}
