package com.lordara.cpv.builder;

/**
 * Marker of the parameters a CertPathBuilderSpi accepts.
 */
public interface CertPathBuilderParameters {
}
