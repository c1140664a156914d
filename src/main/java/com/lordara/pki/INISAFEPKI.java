package com.lordara.pki;

/**
 * INISAFEPKI is main in INISAFE PKI / PKCS Framework Library 
 * and has version information.
 */
public class INISAFEPKI
{
    /**
     * Get INISAFEPKI instance 
     */
    public static INISAFEPKI pki = new INISAFEPKI();

    private static final String PRODUCT_NAME = "INISAFEPKI for Java";
    private static String version = "1.1.1";
    
    public boolean isPrint = true;
    
    private INISAFEPKI()
    {
        String tmp = System.getProperty("com.lordara.pkcs.log", "");

        if (tmp.equalsIgnoreCase(""))
            isPrint = true;
        else if (tmp.equalsIgnoreCase("off"))
            isPrint = false;
        else
            isPrint = true;
    }
    
    /**
     * return INISAFEPKI instance.
     * @return INISAFEPKI INISAFEPKI instance
     */
    public static INISAFEPKI getInstance()
    {
        return pki;
    }

    /**
     * return INISAFEPKI Version.
     * @return String Version
     */
    public static String getVersion()
    {
        return version;
    }
    /**
     * return INISAFEPKI Product name.
     * @return String
     */
    public static String getProductName()
    {
        return PRODUCT_NAME;
    }

}
