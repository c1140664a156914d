/*
 * Holds settings for an ESDH key agreement as a mutable AlgorithmParameterSpec: a key length, an
 * algorithm name and a UKM byte array, each stored and returned as given, with no checks.
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class ESDHParameter
    implements AlgorithmParameterSpec
{
    private byte[] ukm;
    private int keyLength;
    private String algorithm;
    
    /**
     * Leaves ukm and algorithm null and keyLength zero until the setters run; the two-argument
     * constructor still leaves ukm null.
     */
    public ESDHParameter() { }
    public ESDHParameter(int keyLength, String algorithm)
    {
        this.keyLength = keyLength;
        this.algorithm = algorithm;
    }
    public String getAlgorithm()
    {
        return algorithm;
    }

    public int getKeyLength()
    {
        return keyLength;
    }
    
    public byte[] getUKM()
    {
        return ukm;
    }
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public void setKeyLength(int keyLength)
    {
        this.keyLength = keyLength;
    }
    
    public void setUKM(byte[] ukm)
    {
        this.ukm = ukm;
    } 
}
