package com.lordara.pki.ocsp;

/**
 * Declares no members; ResponseInfoManager creates an instance but stores nothing in it.
 */
public class ResponseDataInfos {
}
