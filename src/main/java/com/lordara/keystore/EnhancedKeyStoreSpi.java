package com.lordara.keystore;

/**
 * The base class of this library's key stores ({@link com.lordara.keystore.lordaraKeyStore.LordaraKeyStore}):
 * entries are found by alias, by issuer and serial number or by subject key identifier, and the
 * whole store is protected by a MAC.
 */
public abstract class EnhancedKeyStoreSpi
{
}
