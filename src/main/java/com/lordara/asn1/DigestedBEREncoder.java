package com.lordara.asn1;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedBEREncoder extends BEREncoder {
    
    /**
     * This creates a new DigestedBEREncoder which encoders to the given
     * OutputStream.
     *
     * @param ostream The OutputStream to encode this BER object into.
     */
    public DigestedBEREncoder (OutputStream ostream) {
        super(ostream);
        this.messageDigests = new Stack();
    }
    
    public MessageDigest[] popMessageDigest() {
        return (MessageDigest[])messageDigests.pop();
    }
    
    public void pushMessageDigest(MessageDigest[] messageDigests) {
        this.messageDigests.push(messageDigests);
    }
    
    protected void putOctet(int octet) throws ASN1Exception {
        super.putOctet(octet);
        try {
            
            for (int i = 0; i < messageDigests.size(); i++) {
                MessageDigest[] digests = (MessageDigest[])messageDigests.elementAt(i);
                for (int j = 0; j < digests.length; j++) {
                    digests[j].update((byte)(octet&0xff));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ASN1Exception(ex.toString());
        }
    }
    
    protected void putOctets(byte[] octets,int start,int count)
    throws ASN1Exception {
        super.putOctets(octets,start,count);
        try {
            for (int i = 0; i < messageDigests.size(); i++) {
                MessageDigest[] digests = (MessageDigest[])messageDigests.elementAt(i);
                for (int j = 0; j < digests.length; j++) {
                    digests[j].update(octets,start,count);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ASN1Exception(ex.toString());
        }
    }
    
    private Stack messageDigests;
}
