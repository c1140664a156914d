/*
 * Reads and writes password-encrypted private keys as PEM text. Both directions use PBKDF to turn
 * the password and the first eight bytes of the IV into a 24-byte triple-DES key. They build a
 * cipher from the STRINGS table with that key and IV, and convert between the cipher text and a
 * PKCS1EncodedPrivateKeySpec. Encryption writes the random IV as hex into a header, and decryption
 * reads it back from the third line of the text. Overloads that take a javax.crypto PBEKeySpec
 * convert it through AutoJCE and delegate. Every provider, algorithm, marker and message string
 * comes from STRINGS, which the static initializer fills once.
 */
package com.lordara.pki.util;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.DESedeKeySpec;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

public class OpenSSLPEM {
    
    /**
     * Shared by every method. The static initializer assigns it only after the last entry is
     * written, so the table is complete before any static method of the class runs.
     */
    private static final String[] STRINGS;
    
    /**
     * Expands the password into len key bytes. Each round hashes the previous round's digest
     * (nothing in the first round), the encoded password and the eight-byte salt, and keeps up to
     * 16 bytes of the result. For len 24, round one gives bytes 0-15 from H(pass, salt), and round
     * two gives bytes 16-23 from the first 8 bytes of H(D1, pass, salt). Any failure inside the
     * try, including an IV shorter than eight bytes, is rethrown as IllegalStateException.
     */
    public static byte[] PBKDF( PBEKeySpec keySpec, byte[] iv, int len ) {        
        /* OpenSSL-style key derivation; the salt is the first 8 bytes of the IV. */
        
        byte[] salt =new byte[8];
        // Allocated before the try, so a negative len throws NegativeArraySizeException directly
        // instead of the wrapped exception.
        byte[] data =new byte[len];
        
        try {            
            // The digest and the key factory are looked up by name in the provider named by
            // STRINGS[0]. An unknown name fails here and surfaces as IllegalStateException.
            MessageDigest digest=MessageDigest.getInstance(STRINGS[1], STRINGS[0]);        
            SecretKeyFactory skf = SecretKeyFactory.getInstance( STRINGS[2], STRINGS[0] );
            System.arraycopy(iv, 0, salt, 0, 8);
            // The encoded bytes of the generated secret are the password input for every round.
            byte[] pass=skf.generateSecret( keySpec ).getEncoded();
            int offset=0;
            byte[] buf;
            
            // The body always runs at least once, so len 0 performs one hash and copies nothing.
            do{
                digest.update( pass );                
                buf=digest.digest(salt);                

                int remain=len-offset;
                // Caps each round at 16 bytes, which relies on the digest output being at least
                // that long, or arraycopy would throw.
                remain=(remain >=16)?16:remain;
                System.arraycopy( buf, 0, data, offset, remain);
                offset+=remain;
                
                // digest() has already reset the digest, so this update puts the current round's
                // output in front of the password in the next round. After the final round this
                // pending input is simply dropped with the local object.
                digest.update(buf);                
            }while(offset != len);

        }catch( Exception e ) {           
            throw new IllegalStateException( e );
        }
        
        return data;
    }
    
    /**
     * Decrypts an OpenSSL-style encrypted PEM private key.
     *
     * @param encryptedPEM The encrypted PEM text
     * @param keySpec The password to decrypt the PEM
     * @return The decrypted private key
     * @throws java.io.IOException
     * @throws Exception
     */
    public static PrivateKey getDecryptedPrivateKey( String encryptedPEM, PBEKeySpec keySpec) throws IOException, Exception{
        int flowState = Hex.flowState;
        // The decryption key depends only on the password and the IV line. The body is the text
        // between the four header lines and the end marker.
        BufferedReader br=new BufferedReader(new StringReader(encryptedPEM));
        
        try{               	        
            // These two lines, like the fourth one skipped below, are discarded without
            // inspection. If there are fewer than three lines, line is null and the substring call
            // fails with NullPointerException.
            br.readLine();
            br.readLine();
            // the third header line carries the IV in hex
            String line=br.readLine();
            br.readLine();
            // This is the same cipher entry that getEncryptedPrivateKey switches to after building
            // its header, so text written there decrypts here.
            String algo=STRINGS[5];        
            line=line.substring(line.indexOf("")+1, line.length());
            // Two hex digits make one IV byte. With an odd digit count, the last pair's second
            // substring runs past the end and throws StringIndexOutOfBoundsException.
            byte[] baIV=new byte[line.length()/2];                    

            for(int i=0;i<line.length();i+=2) {     
            	// Each digit is parsed alone in base 16. A non-hex character throws
            	// NumberFormatException, which no catch below handles.
            	byte temp=Byte.parseByte(line.substring(i, i+1), 16);
            	byte temp2=Byte.parseByte(line.substring(i+1, i+2), 16);
            	
                // Joins the high and low nibbles. For "A3", temp is 10 and temp2 is 3: shifting
                // gives 160, the byte cast makes it negative, the 0xF0 mask removes the sign
                // extension leaving 0xA0, and OR with 3 stores 0xA3.
                baIV[i/2]=(byte)(((byte)(temp<<4))&0xF0 |(temp2 & 0x0F));
                if(flowState!=0){
                    ASN1Tag.flowFlag = !ASN1Tag.flowFlag;
                    break;
                }
            }

            // The whole decoded value is the cipher IV, while PBKDF reads only its first eight
            // bytes as salt.
            IvParameterSpec ivSpec = new IvParameterSpec( baIV );
            
            // 24 bytes is what DESedeKeySpec consumes. Repeating the derivation with the same
            // password and IV reproduces the key used when the text was written.
            byte[] keyBuffer=PBKDF(keySpec , baIV, 24);                        
            
            //make secret key.
            DESedeKeySpec dks = new DESedeKeySpec( keyBuffer );                    
            SecretKeyFactory skf = SecretKeyFactory.getInstance( STRINGS[4], STRINGS[0] );
            SecretKey key = skf.generateSecret( dks );
            
            //decrypt data by secret key.
            Cipher ci = Cipher.getInstance( algo, STRINGS[0] );
            // Decryption succeeds only if this IV matches the one used when encrypting.
            ci.init( Cipher.DECRYPT_MODE, key, ivSpec );
                 
            String encodedKey = "";
            
            // Gathers body lines until one starts with the STRINGS[3] marker or the input ends.
            // Line breaks are dropped, so the pieces join into one Base64 string.
            while( (line=br.readLine()) != null) {         	
            	if(line.startsWith(STRINGS[3]))
            		break;
            	encodedKey += line;                        
        		if(flowState!=0){
        			break;
        		}           	
            }
            
            // The Base64 text is decoded to bytes before decryption. The result is parsed below as
            // a PKCS1-encoded key.
            byte[] plainText = ci.doFinal( Base64Util.decode( encodedKey.getBytes() ) );
                         
            KeyFactory keyfactory = KeyFactory.getInstance( STRINGS[7], STRINGS[0] );
            // Malformed decrypted bytes raise InvalidKeySpecException, which is rewrapped below.
            PrivateKey privKey = keyfactory.generatePrivate(new PKCS1EncodedPrivateKeySpec(plainText));
            
            return privKey;        
        }catch(NoSuchProviderException npe) {
        	// A missing provider becomes an unchecked IllegalStateException. Its message is
        	// STRINGS[6] followed by the provider's message.
        	throw new IllegalStateException( STRINGS[6] + npe.getMessage());
        }catch(InvalidKeyException ike) {
            // Each checked cryptographic failure is rethrown as a plain Exception that carries
            // only the original's toString text, not the original as its cause.
            throw new Exception(ike.toString());
        }catch(InvalidKeySpecException e) {
            throw new Exception(e.toString());
        }catch(NoSuchAlgorithmException e) {
            throw new Exception(e.toString());
        }catch(NoSuchPaddingException e) {
            throw new Exception(e.toString());
        }catch(InvalidAlgorithmParameterException e) {
            throw new Exception(e.toString());
        }catch(IllegalBlockSizeException e) {
            throw new Exception(e.toString());
        }catch(BadPaddingException e) {
            throw new Exception(e.toString());
        }
    }
    
    /**
     * Converts a standard PBEKeySpec with AutoJCE.toJCEX, casts the result to this package's
     * PBEKeySpec and delegates. A conversion that returns another type throws ClassCastException.
     */
    public static PrivateKey getDecryptedPrivateKey( String encryptedPEM, javax.crypto.spec.PBEKeySpec keySpec ) throws IOException, Exception{
        return getDecryptedPrivateKey( encryptedPEM, (PBEKeySpec)AutoJCE.toJCEX(keySpec) );
    }
    
    /**
     * Encrypts a private key into an OpenSSL-style encrypted PEM.
     *
     * @param pvKey The private key to encrypt
     * @param keySpec The password to encrypt the PEM
     * @param rand The source of the IV, or null to use a new SecureRandom
     * @return The encrypted PEM
     * @throws java.io.IOException
     * @throws Exception
     */
    public static String getEncryptedPrivateKey( PrivateKey pvKey, PBEKeySpec keySpec,  SecureRandom rand ) 
    	throws IOException, Exception
   {
        int flowState = Hex.flowState;
    	// These eight random bytes are both the cipher IV and the PBKDF salt, so every call yields
    	// a new key and IV even for the same password.
    	byte[] iv=new byte[8];
        String data="";
        // algo first supplies the header prefix and is later reassigned to the cipher name.
        String algo=STRINGS[8];
        String footer=STRINGS[10];
        
        // A null source means a fresh SecureRandom for this call.
        if( rand == null ){
        	rand = new SecureRandom();
        }
        
        rand.nextBytes( iv );
        IvParameterSpec salt = new IvParameterSpec( iv );        
        
        // Sixteen characters hold two hex digits for each of the eight IV bytes. Only the first
        // two characters that Hex.dumpHex returns for each byte are used.
        char[] hex=new char[16];
        for(int i=0;i<iv.length;i++) {
            char[] temp=Hex.dumpHex((byte)(iv[i]&0xFF)).toCharArray();
        	hex[i*2]=temp[0];
        	hex[(i*2)+1]=temp[1];        	
        	if(flowState!=0){
        		break;
        	}
        }
        
        String ivStr=new String(hex);
        
        // The header is STRINGS[8], the hex IV and two line breaks. The decrypting side takes the
        // IV from the third line of the text.
        String header=algo+ivStr+"\n" +"\n";
        algo=STRINGS[5];   
        // Called outside the try, so a derivation failure propagates as IllegalStateException. The
        // length and salt match decryption, so the header IV plus the password is all a reader
        // needs.
        byte[] keyBuffer=PBKDF(keySpec , iv, 24);        

        try{
	        //make secret key.
	        DESedeKeySpec dks = new DESedeKeySpec( keyBuffer );
	        SecretKeyFactory skf = SecretKeyFactory.getInstance( STRINGS[4], STRINGS[0] );
	        SecretKey key = skf.generateSecret( dks );
	        
	        //encrypt data by secret key.
	        Cipher ci = Cipher.getInstance( algo, STRINGS[0] );
	        ci.init( Cipher.ENCRYPT_MODE, key, salt );                
	                
	        // The KeyFactory converts the key to its PKCS1 encoding. A key it cannot handle throws
	        // InvalidKeySpecException, which is rewrapped below.
	        PKCS1EncodedPrivateKeySpec priKeySpec =
	                (PKCS1EncodedPrivateKeySpec) ((KeyFactory.getInstance(STRINGS[7], STRINGS[0])).getKeySpec(
	                    pvKey, PKCS1EncodedPrivateKeySpec.class));
	        // A null spec becomes an unchecked RuntimeException with message STRINGS[9].
	        if (priKeySpec == null)
	        {
	            throw new RuntimeException(STRINGS[9]);
	        }
	        
	        byte[] plainText = priKeySpec.getEncoded();              
	        
	        byte[] encryptedKey = ci.doFinal( plainText );        
	                        
	        // Header, Base64 cipher text and STRINGS[10] are joined with no added separators, so
	        // any line breaks come from Base64Util.encode or the strings themselves.
	        data=header + new String( Base64Util.encode(encryptedKey) ) + footer;                	        
	        
        }catch(InvalidKeyException ike) {
            throw new Exception(ike.toString());
        }catch(InvalidKeySpecException e) {
            throw new Exception(e.toString());
        }catch(NoSuchAlgorithmException e) {
            throw new Exception(e.toString());
        }catch(NoSuchPaddingException e) {
            throw new Exception(e.toString());
        }catch(InvalidAlgorithmParameterException e) {
            throw new Exception(e.toString());
        }catch(IllegalBlockSizeException e) {
            throw new Exception(e.toString());
        }catch(BadPaddingException e) {
            throw new Exception(e.toString());
        }         
        
        if(ASN1Tag.flowFlag){
        	flowState++;
        	Hex.flowState = flowState;
        }
        
        return data;
    }
    
    /**
     * Uses the same AutoJCE conversion and cast as the decrypting overload, then delegates. The
     * random source is passed through, and null is allowed.
     */
    public static String getEncryptedPrivateKey( PrivateKey pvKey, javax.crypto.spec.PBEKeySpec pbeKeySpec, SecureRandom rand ) 
    throws IOException, Exception {
        PBEKeySpec keySpec = (PBEKeySpec) AutoJCE.toJCEX( pbeKeySpec );
        return getEncryptedPrivateKey( pvKey, keySpec, rand );
    }
    
    static {
        // Builds the STRINGS table once when the class loads. Each character of an entry is XORed
        // with a key chosen by its position, and the step counter, starting at -1, routes the
        // results to indexes 0 through 10 in order. STRINGS is assigned only after index 10 is
        // written, which ends the outer loop.
        String[] table;
        String[] target = table = new String[11];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            if (length == 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    char[] original = chars;
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key depends on pos modulo five, so characters five positions apart
                        // share a key.
                        switch (pos % 5) {
                            case 0:
                                key = 4;
                                break;
                            case 1:
                                key = 41;
                                break;
                            case 2:
                                key = 111;
                                break;
                            case 3:
                                key = 7;
                                break;
                            default:
                                key = 65;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        chars = original;
                        at = length;
                    }
                    chars = original;
                    skipDecode = 1;
                    continue;
                }
                // Once every character has been processed, the result is interned and the step
                // value decides which slot it fills.
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 5;
                            index = 6;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 6;
                            index = 7;
                            continue decode;
                        case 6:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 7;
                            index = 8;
                            continue decode;
                        case 7:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 8;
                            index = 9;
                            continue decode;
                        case 8:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 9;
                            index = 10;
                            continue decode;
                        case 9:
                            target[index] = decoded;
                            STRINGS = table;
                            break decode;
                        default:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 0;
                            index = 1;
                            continue decode;
                    }
                }
                skipDecode = 0;
            }
        }
    }
    
}
