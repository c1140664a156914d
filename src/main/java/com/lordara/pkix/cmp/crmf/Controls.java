/*
 * Keeps a list of controls keyed by OID through the parent list; both getControlValue methods
 * return the value bytes stored for an OID given as an ASN1OID or a String.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;

public class Controls extends AttributeTypeAndValueList {
    public void add(ASN1OID oid, PKIXControl ctl) throws ASN1Exception {
        super.add(oid, ctl);
    }

    public void add(Control ctl) {
        super.add(ctl);
    }

    public byte[] getControlValue(ASN1OID oid) {
        return this.getAttributeTypeAndValue(oid);
    }

    public byte[] getControlValue(String oid) {
        return this.getAttributeTypeAndValue(oid);
    }
}
