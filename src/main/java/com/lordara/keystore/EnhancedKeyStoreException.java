package com.lordara.keystore;

/**
 * Thrown by the enhanced key stores when an entry cannot be encrypted, decrypted or
 * authenticated.
 */
public class EnhancedKeyStoreException extends Exception
{
    /**
     * Carries only a message; no underlying cause is kept.
     */
    public EnhancedKeyStoreException(String msg)
    {
        super(msg);
    }
}
