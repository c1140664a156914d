/*
 * Holds one certificate entry and its token in static fields, with a sliding expiry in
 * milliseconds. setCacheObject() fills the cache and starts the clock. getCachedToken() returns
 * the token while unexpired and restarts the clock on each hit. clearCache() resets all four
 * fields, so token reads return null until the cache is set again.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.android.sfilter.core.X509Token;
import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.android.sfilter.plugin.pki.CertificateList;

/**
 * 임시 메모리 캐시
 */
public class CertCache {
    static long cacheDuration = 0L;
    static long cachedAt = 0L;
    static CertificateEntry cacheEntry = null;
    static X509Token cachedToken = null;

    /**
     * Example: a duration of 30000 set at time 1000 counts as expired from 31000 on; with duration
     * 0, as after clearCache(), it is expired at once.
     */
    private static boolean isExpired() {
        return System.currentTimeMillis() - cachedAt >= cacheDuration;
    }

    /**
     * 캐시 삭제
     */
    public static void clearCache() {
        cacheEntry = null;
        cachedToken = null;
        cacheDuration = 0L;
        cachedAt = 0L;
    }

    /**
     * 단위 항목을 가진 CertificateList 객체 반환
     */
    public static CertificateList getCachedSingleEntryList() {
        // This checks only that an entry exists, not expiry, so the list can outlive the token.
        CertificateList list = null;

        if (cacheEntry != null) {
            list = new CertCache$1();
        }
        return list;
    }

    /**
     * 캐시된 토큰 객체 반환
     */
    public static X509Token getCachedToken() {
        if (isExpired()) {
            return null;
        }
        // Each hit pushes expiry to cacheDuration milliseconds past now.
        cachedAt = System.currentTimeMillis();
        return cachedToken;
    }


    /**
     * 주어진 인증서와 토큰을 캐시
     *
     * @param cacheDuration 캐시 유지 시간
     */
    public static void setCacheObject(int cacheDuration,
                                      CertificateEntry entry, X509Token token) {
        // The int duration widens to long; a zero or negative value makes the next read find the
        // cache expired.
        CertCache.cacheDuration = cacheDuration;
        cacheEntry = entry;
        cachedToken = token;
        cachedAt = System.currentTimeMillis();
    }

}
