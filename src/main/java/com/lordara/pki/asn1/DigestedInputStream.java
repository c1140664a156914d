package com.lordara.pki.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedInputStream extends PushbackInputStream {
    
    public DigestedInputStream(InputStream in) {
        this(in,1);
    }
    
    public DigestedInputStream(InputStream in,int size) {
        super(in);
        if (size <= 0)
            throw new IllegalArgumentException(messages[2]);
        buf = new byte[size];
        pos = size;
        this.messageDigests = new Stack();
        this.digesting = false;
    }
    
    /** Check to make sure that this stream has not been closed */
    private void ensureOpen() throws IOException {
        if (in == null)
            throw new IOException(messages[0]);
    }
    
    public int available() throws IOException {
        ensureOpen();
        return (buf.length - pos) + super.available();
    }
    
    public synchronized void close() throws IOException {
        if (in == null)
            return;
        in.close();
        in = null;
        buf = null;
    }
    
    public boolean digestStart() {
        try {
            this.digestFile = new FileOutputStream(messages[3]);
            int ndigested = buf.length - pos;
            if (ndigested > 0) {
                try {
                    this.digestFile.write(buf, pos, ndigested);
                    for (int i = 0; i < this.messageDigests.size(); i++) {
                        MessageDigest[] digests = (MessageDigest[])this.messageDigests.elementAt(i);
                        for (int j = 0; j < digests.length; j++)
                            digests[j].update(buf, pos, ndigested);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new IOException(ex.toString());
                }
            }
        } catch (Exception ex) {
            return false;
        }
        this.digesting = true;
        return true;
    }
    
    public void digestStop() {
        this.digestCount--;
        try {
            this.digestFile.close();
        } catch (Exception ex) {}
        this.digesting = false;
    }
    
    public boolean markSupported() {
        return false;
    }
    
    public MessageDigest[] popMessageDigest() {
        return (MessageDigest[])messageDigests.pop();
    }
    
    public void pushMessageDigest(MessageDigest[] messageDigests) {
        this.messageDigests.push(messageDigests);
    }
    
    public int read() throws IOException {
        ensureOpen();
        if (pos < buf.length) {
            return buf[pos++] & 0xff;
        }
        int octet = super.read();
        if (this.digesting && octet != -1) {
            try {
                this.digestFile.write(octet);
                for (int i = 0; i < this.messageDigests.size(); i++) {
                    MessageDigest[] digests = (MessageDigest[])this.messageDigests.elementAt(i);
                    for (int j = 0; j < digests.length; j++)
                        digests[j].update((byte)(octet&0xff));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new IOException(ex.toString());
            }
        }
        return octet;
    }
    
    public int read(byte[] buffer, int start, int length) throws IOException {
        ensureOpen();
        if (start < 0 || start > buffer.length || length < 0 || (start + length) > buffer.length || (start + length) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        }
        int ncopy = 0;
        int nread = 0;
        ncopy = buf.length - pos;
        if (ncopy > 0) {
            if (length < ncopy)
                ncopy = length;
            System.arraycopy(buf, pos, buffer, start, ncopy);
            pos += ncopy;
            start += ncopy;
            length -= ncopy;
            nread = ncopy;
        }
        if (length > 0) {
            int ret = super.read(buffer, start, length);
            if (this.digesting && ret > 0) {
                try {
                    this.digestFile.write(buffer, start, ret);
                    for (int i = 0; i < this.messageDigests.size(); i++) {
                        MessageDigest[] digests = (MessageDigest[])this.messageDigests.elementAt(i);
                        for (int j = 0; j < digests.length; j++)
                            digests[j].update(buffer, start, ret);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new IOException(ex.toString());
                }
            }
            if (ret == -1) {
                nread = ((nread == 0)?-1:nread);
            } else {
                nread += ret;
            }
        }
        return nread;
    }
    
    public long skip(long count) throws IOException {
        ensureOpen();
        if (count <= 0) {
            return 0;
        }
        long ncopy = buf.length - pos;
        long nskip = 0;
        if (ncopy > 0) {
            if (count < ncopy)
                ncopy = count;
            pos += (int)ncopy;
            count -= ncopy;
            nskip = ncopy;
        }
        if (count > 0) {
            nskip += super.skip(count);
        }
        return nskip;
    }
    
    public void unread(int octet) throws IOException {
        ensureOpen();
        if (pos == 0) {
            throw new IOException(messages[1]);
        }
        buf[--pos] = (byte)octet;
    }
    
    public void unread(byte[] buffer) throws IOException {
        unread(buffer, 0, buffer.length);
    }
    
    public void unread(byte[] buffer, int start, int length) throws IOException {
        ensureOpen();
        if (length > pos) {
            throw new IOException(messages[1]);
        }
        pos -= length;
        System.arraycopy(buffer, start, buf, pos, length);
    }
    
    protected int pos;
    
    protected byte[] buf;
    private Stack messageDigests;
    
    private FileOutputStream digestFile;
    private int digestCount;
    private boolean digesting;
    
    /* Decodes the error messages and the path of the digest copy file. */
    static  {
        String[] str = new String[4];
        String encoded = "";
        for (int index = 0; index <= 3; index++) {
            char[] chars = encoded.toCharArray();
            for (int offset = 0; offset < chars.length; offset++) {
                int key;
                switch (offset%5)  {
                    case 0 : key = 103;
                        break;
                    case 1 : key = 85;
                        break;
                    case 2 : key = 110;
                        break;
                    case 3 : key = 114;
                        break;
                    default : key = 51;
                }
                chars[offset] ^= key;
            }
            str[index] = new String(chars).intern();
            switch(index) {
                case 0 :
                encoded = "";
                break;
                case 1 :
                encoded = "";
                break;
                case 2 :
                encoded = "";
                break;
            }
        }
        messages = str;
    }
    
    private static final String[] messages;
    
    
}
