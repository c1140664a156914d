/*
 * Provides a MAC whose key comes from a DHBMParameter setup: init looks up the named hash and MAC,
 * hashes the given key's encoded bytes once, truncates the digest to the MAC length and
 * initializes the inner Mac with it as an HMACKey. Update and doFinal delegate to that Mac, and
 * reset derives the key again from the stored original.
 */
package com.lordara.provider.pkix.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.pkix.cmp.DHBMParameter;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class DHBasedMac extends MacSpi {
    private MessageDigest owf;
    private Mac mac;
    private Key key;
    private int macLength;

    /**
     * Zero until init has set it from the inner Mac.
     */
    protected int _engineGetMacLength()         { return macLength; }

    protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (!(params instanceof DHBMParameter)) {
            throw new InvalidAlgorithmParameterException("Invalid Parameter Spec - not com.lordara.pkix.cmp.DHBMParameter");
        }
        DHBMParameter bmp = (DHBMParameter)params;
        // The second provider name is tried only when the first is not installed; any other
        // failure, such as an unknown algorithm name, is wrapped as
        // InvalidAlgorithmParameterException.
        try {
            try{
                owf = MessageDigest.getInstance(bmp.getOWFAlgName(), "Lordara");
            }catch(NoSuchProviderException e){
                owf = MessageDigest.getInstance(bmp.getOWFAlgName(), "LORDARA");
            }
        }catch(Exception ex) {
            throw new InvalidAlgorithmParameterException(ex.toString());
        }

        try {
            try{
                mac = Mac.getInstance(bmp.getMACAlgName(), "Lordara");
            }catch(NoSuchProviderException e){
                mac = Mac.getInstance(bmp.getMACAlgName(), "LORDARA");
            }
        }catch(Exception ex) {
            throw new InvalidAlgorithmParameterException(ex.toString());
        }
        macLength = mac.getMacLength();
        
        // The original key is kept so reset can derive the MAC key again.
        this.key = key;
        this.setKey(key);
    }

    private void setKey(Key key) throws InvalidKeyException {
        byte[] tmpKeyMac, pkey;
        int l;

        pkey = key.getEncoded();
        owf.update(pkey);
        tmpKeyMac = owf.digest();

        l = mac.getMacLength();
        pkey = new byte[l];
        // Requires the digest to be at least as long as the MAC, otherwise arraycopy throws; a
        // 20-byte digest with a 20-byte MAC uses every byte.
        System.arraycopy(tmpKeyMac, 0, pkey, 0, l);

        // Only the local parameter is replaced here, so the key field still holds the original
        // key.
        key = new HMACKey(pkey);
        mac.init(key);
    }

    protected void _engineReset() {
        try{this.setKey(key);}catch(Exception e){}
    }

    protected void _engineUpdate(byte input) {
        mac.update(input);
    }

    protected void _engineUpdate(byte input[], int offset, int len) {
        mac.update(input, offset, len);
    }

    protected byte[] _engineDoFinal() {
        return mac.doFinal();
    }
}
