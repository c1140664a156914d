/*
 * Control is an attribute type and value pair under its own type name; each constructor passes the
 * OID and the control, raw bytes or string straight to the parent.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;

public class Control extends AttributeTypeAndValue {
    public Control() {
    }

    public Control(ASN1OID type, PKIXControl content) throws ASN1Exception {
        super(type, content);
    }

    public Control(ASN1OID type, byte[] value) {
        super(type, value);
    }

    public Control(ASN1OID type, String val) throws ASN1Exception {
        super(type, val);
    }
}
