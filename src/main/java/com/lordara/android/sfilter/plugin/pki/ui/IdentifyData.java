/*
 * Holds a real name and a UserInfo decoded from one DER SEQUENCE: a UTF8String first, then the
 * content UserInfo.decode reads, with endOf closing the sequence opened by decodeSequence.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;

public class IdentifyData {
	private String realName;
	private UserInfo userInfo = new UserInfo();

	public void decode(byte[] inbuf) throws ASN1Exception {
		DERDecoder in = new DERDecoder(inbuf);
		int p;
		p = in.decodeSequence();
		realName = in.decodeUTF8String();
		userInfo.decode(in);
		in.endOf(p);
	}

	public String getRealName() {
		return realName;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

}
