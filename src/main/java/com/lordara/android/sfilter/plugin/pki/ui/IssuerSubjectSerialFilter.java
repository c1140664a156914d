/*
 * Certificate list filter that keeps an entry only if it matches each given criterion: issuer DN,
 * subject DN and serial number. A null or blank criterion is skipped, so all three blank accepts
 * every entry.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.android.sfilter.plugin.pki.CertificateListFilter;

import java.math.BigInteger;

class IssuerSubjectSerialFilter implements CertificateListFilter {
    final PKIUIBridgeService service;
    final String subjectDN, issuerDN, serialNum;

    /**
     * Argument order is issuer, subject, serial: s goes to issuerDN and dn to subjectDN.
     */
    IssuerSubjectSerialFilter(PKIUIBridgeService pkiuiBridgeService, String s, String dn, String num) {
        service = pkiuiBridgeService;
        this.subjectDN = dn;
        this.issuerDN = s;
        this.serialNum = num;
    }

    public boolean isInclude(CertificateEntry entry) {
        com.lordara.pki.asn1.useful.Name issuerName = (com.lordara.pki.asn1.useful.Name) entry.getCertificate().getIssuerDN();
        com.lordara.pki.asn1.useful.Name subjectName = (com.lordara.pki.asn1.useful.Name) entry.getCertificate().getSubjectDN();
        BigInteger serialBigInt = entry.getCertificate().getSerialNumber();

        if ((issuerDN == null || issuerDN.trim().equals("")) == false) {
            if (issuerName.equals(new com.lordara.pki.asn1.useful.Name(issuerDN)) == false) return false;
        }

        if ((subjectDN == null || subjectDN.trim().equals("")) == false) {
            if (subjectName.equals(new com.lordara.pki.asn1.useful.Name(subjectDN)) == false) return false;
        }

        if ((serialNum == null || serialNum.trim().equals("")) == false) {
            // The serial is parsed as hexadecimal, e.g. "1A" matches serial 26; a non-hex string
            // throws NumberFormatException out of isInclude.
            if (serialBigInt.equals(new BigInteger(serialNum, 16)) == false) return false;
        }
        return true;
    }
}
