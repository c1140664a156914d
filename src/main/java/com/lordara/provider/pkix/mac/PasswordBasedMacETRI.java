/*
 * Provides a fixed-profile password-based MAC: init accepts a PBMParameter only when its salt,
 * hash name, iteration count and MAC algorithm match the class constants, then derives a cipher
 * key from the password. Input collects in a growing buffer, and doFinal chains 8-byte blocks
 * through the cipher into an 8-byte result. Init and reset both derive the key again and empty the
 * buffer.
 */
package com.lordara.provider.pkix.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.provider.crypto.cipher.DESKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class PasswordBasedMacETRI extends MacSpi {
    private static final String MAC_ALG_OID = "";
    private static final String SALT = "";
    private static final int    ITER_COUNT = 2;
    private MessageDigest owf;
	private static final String OWF_NAME = "SHA1";
	private static final int MAC_LENGHT = 8;
	private static final String MAC_NAME = "MACwithDESedeETRI";
    private static final String CIPHER_NAME = "DES/CBC/PKCS5Padding";
    private Cipher cipher;
    private Key key;
    private Key passwordKey;
    private byte[] salt;
    private int itcount;
    private int macLength;
    /**
     * A static 8-byte array that is never written, shared by every instance as the IV of each
     * cipher run.
     */
    private static final byte[] IV = new byte[8];
    private IvParameterSpec iv;
    /**
     * Holds every byte given to update since the last key derivation; buf_len counts how many are
     * in use.
     */
    private byte[] buffer = new byte[1024];
    private int buf_len = 0;

    protected int _engineGetMacLength() {return macLength; }

    protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (!(params instanceof PBMParameter)) {
            throw new InvalidAlgorithmParameterException("Invalid Parameter Spec - not com.lordara.pkix.cmp.PBMParameter");
        }

        PBMParameter pbmParam = (PBMParameter)params;

        salt = pbmParam.getSalt();
		if(!(new String(salt).equals(SALT))) {
			throw new InvalidAlgorithmParameterException("salt mismatch");
		}

		try {
			if(!pbmParam.getOWFAlgName().equals(OWF_NAME))
				throw new InvalidAlgorithmParameterException("");

			//owf for mac key generation , not be used for hmac 
			try{
   				owf = MessageDigest.getInstance(pbmParam.getOWFAlgName(), "Lordara");
            }catch(NoSuchProviderException e){
                owf = MessageDigest.getInstance(pbmParam.getOWFAlgName(), "LORDARA");
			}
		}catch(InvalidAlgorithmParameterException ipe) {
			throw ipe;
		}catch(Exception ex) {
			throw new InvalidAlgorithmParameterException(ex.toString());
		}

		itcount = pbmParam.getCount();
		if(itcount != ITER_COUNT) {
			throw new InvalidAlgorithmParameterException("iteration count mismatch");
		}

		try {
			// This exception is caught by the catch below and wrapped again, so its text arrives
			// after the class name added by toString.
			if(!pbmParam.getMACAlg().equals(MAC_ALG_OID)) {
				throw new InvalidAlgorithmParameterException("mac alg mismatch");
			}

            //mac alg
            cipher = Cipher.getInstance(CIPHER_NAME);

			iv = new IvParameterSpec(IV);
		}catch(Exception ex) {
			throw new InvalidAlgorithmParameterException(ex.toString());
		}

		macLength = MAC_LENGHT;
        // passwordKey keeps the caller's key for reset; the key field receives the derived cipher
        // key.
        passwordKey = key;
        this.setKey(key);
    }

    private void setKey(Key key) throws InvalidKeyException {
        byte[] tmpKey, tmpKeyMac, pkey;
        int l;

        pkey = key.getEncoded();
        tmpKey = new byte[pkey.length + salt.length];
        // Unlike PasswordBasedMac, the salt comes first and the password follows.
        System.arraycopy(salt, 0, tmpKey, 0, salt.length);
        System.arraycopy(pkey, 0, tmpKey, salt.length, pkey.length);

        tmpKeyMac=tmpKey;
        for (int i=0; i<itcount; i++) {
           owf.update(tmpKeyMac);
           tmpKeyMac = owf.digest();
        }

		// A further digest of this byte followed by the iterated result is appended, so with SHA1
		// the key material is 20 + 20 = 40 bytes.
		byte[] added = "1".getBytes();// 0x31
	    owf.update(added);
	    owf.update(tmpKeyMac);
		byte[] added2 = owf.digest();

		byte[] tmp = new byte[tmpKeyMac.length + added2.length];
		System.arraycopy(tmpKeyMac, 0, tmp, 0, tmpKeyMac.length);
		System.arraycopy(added2, 0, tmp, tmpKeyMac.length,added2.length);
		// The buffer count is cleared right after, so a reset also drops any pending input.
		this.key = new DESKey(tmp);

		//reset last buf
		buf_len = 0;
    }

    protected void _engineReset() {
        try{this.setKey(passwordKey);}catch(Exception e){}
    }

    protected void _engineUpdate(byte input) {
		addtoBuf(input);
    }

    protected void _engineUpdate(byte input[], int offset, int len) {
		addtoBuf(input, offset, len);
    }

	protected byte[] _engineDoFinal(){
		byte[] in=null;
		byte[] out=null;
		
		int total=buf_len;
		int idx=0;
		in = new byte[8];
		
		// The first block is the first up to 8 buffered bytes, with the unused rest of in left at
		// zero.
		System.arraycopy(this.buffer, idx, in, 0, Math.min(in.length, total));
		idx+=in.length;
		total-=in.length;
		// True when the length is a multiple of 8, including 0, and such inputs get one extra
		// cipher pass at the end; Java's % keeps the sign, so a 5-byte input gives -3 % 8 = -3 and
		// false.
		boolean lastloop = ((total%8)==0);
		// a message shorter than one block is that block padded with zeros
		if(total<0) total=0;
		
		try{
			while(total>=0) {
				// Each pass uses only the first 8 output bytes and XORs the next up to 8 input
				// bytes into them to form the next block. With 16 bytes, pass 1 XORs bytes 8-15,
				// pass 2 finds nothing left and clears lastloop, pass 3 breaks; with 12 bytes,
				// pass 1 XORs bytes 8-11 and pass 2 breaks.
				cipher.init(1, key, iv);
				out = cipher.doFinal(in);
				
				int j = (total>=8)? 8:total;
				if(j==0){
					if(lastloop) lastloop = false;
					else break;
				}
				
				for(int i=0;i<j;i++)
					out[i] = (byte) (out[i] ^ buffer[idx++]);
				System.arraycopy(out, 0, in, 0, in.length);
				total-=j;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		byte[] res = new byte[8];
		System.arraycopy(out, 0, res, 0, res.length);
		return res;
	}
	
	/**
	 * When full, the buffer grows by 128 bytes and the old contents are copied over.
	 */
	private void addtoBuf(byte b){
		if(buf_len+1 > buffer.length){
			byte[] tmp = new byte[buffer.length+128];
			System.arraycopy(buffer, 0, tmp, 0, buffer.length);
			buffer = tmp;
		}
		buffer[buf_len]=b;
		buf_len++;
	}

	private void addtoBuf(byte[] b, int off, int len){
		// Growing by len always suffices because buf_len never exceeds buffer.length: 1000 bytes
		// held in 1024 plus 100 more gives a 1124-byte buffer.
		if(buf_len+len > buffer.length){
			byte[] tmp = new byte[buffer.length+len];
			System.arraycopy(buffer, 0, tmp, 0, buffer.length);
			buffer = tmp;
		}
		System.arraycopy(b, off, buffer, buf_len, len);
		buf_len+=len;
	}
}
