package com.lordara.asn1;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedDEREncoder extends DEREncoder {
    
    public boolean digestStart() {
        try {
            this.digestFile = new FileOutputStream(outputPath);
        } catch (Exception ex) {}
        this.digesting = true;
        return true;
    }
    
    public void digestStop() {
        try {
            this.digestFile.close();
        } catch (Exception ex) {}
        this.digesting = false;
    }
    
    public MessageDigest[] popMessageDigest() {
        return (MessageDigest[])messageDigests.pop();
    }
    
    public void pushMessageDigest(MessageDigest[] messageDigests) {
        this.messageDigests.push(messageDigests);
    }
    
    protected void putOctet(int octet) throws ASN1Exception {
        if (this.digesting) {
            try {
                this.digestFile.write(octet);
                for (int i = 0; i < this.messageDigests.size(); i++) {
                    MessageDigest[] digests = (MessageDigest[])this.messageDigests.elementAt(i);
                    for (int j = 0; j < digests.length; j++)
                        digests[j].update((byte)(octet&0xff));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ASN1Exception(ex.toString());
            }
        }
        super.putOctet(octet);
    }
    
    protected void putOctets(byte[] octets,int start,int count)
    throws ASN1Exception {
        if (this.digesting) {
            try {
                this.digestFile.write(octets, start, count);
                for (int i = 0; i < this.messageDigests.size(); i++) {
                    MessageDigest[] digests = (MessageDigest[])this.messageDigests.elementAt(i);
                    for (int j = 0; j < digests.length; j++)
                        digests[j].update(octets,start,count);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ASN1Exception(ex.toString());
            }
        }
        super.putOctets(octets,start,count);
    }
    
    private static final String outputPath;
    private FileOutputStream digestFile;
    private Stack messageDigests = new Stack();
    private boolean digesting = false;
    /* Decodes the path of the file that receives a copy of the digested octets. */
    static  {
        String encoded = "";
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch ( index % 5 ) {
                case 0 : key = 86;
                    break;
                case 1 : key = 16;
                    break;
                case 2 : key = 28;
                    break;
                case 3 : key = 112;
                    break;
                default : key = 46;
            }
            chars[index] ^= key;
        }
        outputPath = new String(chars).intern();
    }
}
