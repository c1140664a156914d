package com.lordara.cpv.manager;

/**
 * Marker of the parameters a TrustManagerSpi accepts.
 */
public interface TrustManagerParameters {
}
