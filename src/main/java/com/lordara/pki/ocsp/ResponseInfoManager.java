/*
 * Holds an OCSP response body and, through doParse, copies a BasicResponse's single responses into
 * an array or keeps any other body as a RAWResponse.
 */
package com.lordara.pki.ocsp;

import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class ResponseInfoManager {
    private ResponseDataInfos infos = null;
    private OCSPResponseType response = null;
    private SingleResponse[] singles = null;
    private SingleResponse single = null;
    private BasicResponse basic = null;
    private RAWResponse raw = null;
    private int num = 0;
    private Enumeration enu = null;

    public ResponseInfoManager(OCSPResponseType response) {
        this.response = response;
        infos = new ResponseDataInfos();
    }

    public void getStatus(X509Certificate cert) {
        getResponseNumber(cert);
    }

    public SingleResponse getSingleResponse(X509Certificate cert) {
        return single;
    }

    public void getResponseNumber(X509Certificate cert) {
    }

    /**
     * Works on its argument, not on the response passed to the constructor. The array is sized by
     * basic.size(), so the enumeration must yield no more entries than that, and any body other
     * than a BasicResponse must be a RAWResponse for the cast to succeed.
     */
    public ResponseDataInfos doParse(OCSPResponseType res) {
        if (res instanceof BasicResponse) {
            basic = (BasicResponse) res;
            singles = new SingleResponse[basic.size()];
            Enumeration enu = basic.getResponses();
            int i = 0;
            while (enu.hasMoreElements()) {
                singles[i] = (SingleResponse) enu.nextElement();
                i++;
            }
        }
        else {
            raw = (RAWResponse) res;
        }
        return null;
    }
}
