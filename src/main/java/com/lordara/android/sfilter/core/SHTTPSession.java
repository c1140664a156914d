package com.lordara.android.sfilter.core;

/**
 * (EN) SHTTPSession interface 
 * SHTTP 세션 인터페이스.
 *  
 *
 */

public interface SHTTPSession {

    String getId();

    /**
     * Attributes are keyed by any object, not only strings.
     */
    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    Object removeAttribute(Object key);

    void invalidate();

}
