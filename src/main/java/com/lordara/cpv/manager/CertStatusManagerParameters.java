package com.lordara.cpv.manager;

/**
 * Marker of the parameters a CertStatusManagerSpi accepts.
 */
public interface CertStatusManagerParameters {
}
