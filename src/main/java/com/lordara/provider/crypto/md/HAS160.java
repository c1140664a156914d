/*
 * Computes a 20-byte digest over a byte stream by collecting input into 64-byte blocks and
 * compressing each block into a five-int chaining state. Both update methods write into the shared
 * buffer and advance byteCount. Whenever a block completes, it is read as sixteen little-endian
 * ints into words and handed to processBlock, which mixes them into state in four steps of twenty
 * operations and then adds the result back. The digest call pads the tail with 0x80, zeros and the
 * bit length, compresses the last block, writes the state little-endian and then resets, so the
 * same instance can start a new message. The update and digest methods are synchronized on the
 * instance.
 */
package com.lordara.provider.crypto.md;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.MessageDigest;

/**
 * HAS160 message digest producing a 20-byte hash.
 */
public class HAS160 extends MessageDigest
{
    //====================
    // static variables
    //====================
    private static final String algorithmName;

    /**
     * Initial chaining values; _engineReset loads them into state, and a reset follows every
     * digest.
     */
    public static final int A0 = 0x67452301;
    public static final int B0 = 0xefcdab89;
    public static final int C0 = 0x98badcfe;
    public static final int D0 = 0x10325476;
    public static final int E0 = 0xc3d2e1f0;

    /**
     * Rotation of the first argument of FF0/FF1/FF2; the twenty values S10 to S119 are used in
     * that order by the twenty operations of every step.
     */
    public static final int S10 = 5;
    public static final int S11 = 11;

    public static final int S12 = 7;
    public static final int S13 = 15;

    public static final int S14 = 6;
    public static final int S15 = 13;
    public static final int S16 = 8;
    public static final int S17 = 14;
    public static final int S18 = 7;
    public static final int S19 = 12;
    public static final int S110 = 9;
    public static final int S111 = 11;
    public static final int S112 = 8;
    public static final int S113 = 15;
    public static final int S114 = 6;
    public static final int S115 = 12;
    public static final int S116 = 9;
    public static final int S117 = 14;
    public static final int S118 = 5;
    public static final int S119 = 13;

    /**
     * Rotation applied after each operation to the register in the B position, one value per step:
     * 10 in step 1, 17 in step 2, 25 in step 3 and 30 in step 4.
     */
    public static final int S21 = 10;
    public static final int S22 = 17;
    public static final int S23 = 25;
    public static final int S24 = 30;

    /**
     * Additive constant for each step: K0 in step 1, K1 in step 2, K2 in step 3, K3 in step 4.
     */
    public static final int K0 = 0x00000000;
    public static final int K1 = 0x5a827999;
    public static final int K2 = 0x6ed9eba1;
    public static final int K3 = 0x8f1bbcdc;

    /**
     * Builds algorithmName once at class load by XORing each char with a key picked by its
     * position, then interns the result so the constructor can pass it to the MessageDigest
     * superclass.
     */
    static
    {
        // Decode the name handed to the MessageDigest constructor
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            // The key sequence repeats every five characters, so characters 0 and 5 share a key, 1
            // and 6 share the next, and so on.
            switch (i % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        algorithmName = new String(chars).intern();
    }

    //==============
    // Variables
    //==============
    private byte buffer[] = new byte[64];           // Input buffer to buffer input data from update(byte) & update(byte[],..)
    /**
     * Total bytes fed since the last reset. Its low six bits (byteCount & 0x3F) give the next
     * write position in buffer, and its value supplies the message length when padding.
     */
    int byteCount;                                  // Number of bytes that have been processed by HAS160 so far
    /**
     * Slots 0 to 15 hold the current block's words; processBlock fills slots 16 to 19 with XORs of
     * four block words.
     */
    int words[] = new int[20];                      // Temporary input buffer used by process block
    /**
     * Five-int chaining value, updated in place by processBlock and read out by _engineDigest.
     */
    int state[] = new int[5];                       // State of HAS160


    //=================
    // Constructors
    //=================
    public HAS160()
    {
        super(algorithmName);
        // Loads the initial chaining values and zeroes the count before any update can run.
        _engineReset();
    }

    //=====================================
    // Public static HAS160 functions
    //=====================================
    public static final int FF0(int A, int B, int C, int D, int E, int K, int X, int S)
    {
        // Bitwise choice: each bit comes from C where B is 1 and from D where B is 0; the sum
        // wraps modulo 2^32 through int overflow. Used in step 1.
        return HAS160.rotateLeft(A,S) + ((B&C) ^ ((~B)&D)) + E + X + K;
    }

    public static final int FF1(int A, int B, int C, int D, int E, int K, int X, int S)
    {
        // Same sum as FF0 but with the XOR parity of B, C and D; used in steps 2 and 4.
        return HAS160.rotateLeft(A,S) + (B^C^D) + E + X + K;
    }

    public static final int FF2(int A, int B, int C, int D, int E, int K, int X, int S)
    {
        // Same sum as FF0 but with (~D|B)^C as the bitwise function; used in step 3.
        return HAS160.rotateLeft(A,S) + ((~D|B) ^ C) + E + X + K;
    }


    //====================
    // Private functions
    //====================
    // Read a little int from the specified offset (position) in b
    private final int readIntLE(byte b[], int position)
    {
        // Shift binds tighter than &, so each byte is shifted and then masked, which strips the
        // sign extension of negative bytes; bytes 0x01, 0x02, 0x03, 0xFF give 0xFF030201.
        int result = 0;

        result |= b[position + 0] << 0  & 0xff;
        result |= b[position + 1] << 8  & 0xff00;
        result |= b[position + 2] << 16 & 0xff0000;
        result |= b[position + 3] << 24 & 0xff000000;

        return result;
    }

    // Write num in little endian order to byte array b at position [pos]
    private final void writeIntLE(byte b[], int pos, int num)
    {
        // Inverse of readIntLE, least significant byte first: 0x12345678 becomes 78 56 34 12.
        b[pos + 0] = (byte) (num >>> 0  & 0xff);
        b[pos + 1] = (byte) (num >>> 8  & 0xff);
        b[pos + 2] = (byte) (num >>> 16 & 0xff);
        b[pos + 3] = (byte) (num >>> 24 & 0xff);
    }

    // This is the main part of the HAS160. This function is invoked
    // for each 64-byte block of input.
    public static void processBlock(int state[], int words[])
    {
        // Flag read once on entry; when it is true, the clearing loop below stops after the first
        // element.
        boolean changed = SHA1.loopBreak;
        // Copy the state (e.g. CV0) into local variables
        int A  = state[0];
        int B  = state[1];
        int C  = state[2];
        int D  = state[3];
        int E  = state[4];

        int K = 0;

        // Extra words 16 to 19 are each the XOR of four block words; every step rebuilds them from
        // a different grouping before its twenty operations.
        words[16] = words[0]  ^ words[1]  ^ words[2]  ^ words[3];
        words[17] = words[4]  ^ words[5]  ^ words[6]  ^ words[7];
        words[18] = words[8]  ^ words[9]  ^ words[10] ^ words[11];
        words[19] = words[12] ^ words[13] ^ words[14] ^ words[15];


        // Step 1
        K = HAS160.K0;
        // Each operation writes a new value into one register and then rotates the register in the
        // B position by the step's S2 amount. The arguments shift by one position each time, so
        // the five registers take turns in every role. Extra words enter at operations 1, 6, 11
        // and 16 of each step.
        E = HAS160.FF0(A, B, C, D, E, K, words[18], S10);
        B = HAS160.rotateLeft(B, S21);
        D = HAS160.FF0(E, A, B, C, D, K, words[0],  S11);
        A = HAS160.rotateLeft(A, S21);
        C = HAS160.FF0(D, E, A, B, C, K, words[1],  S12);
        E = HAS160.rotateLeft(E, S21);
        B = HAS160.FF0(C, D, E, A, B, K, words[2],  S13);
        D = HAS160.rotateLeft(D, S21);
        A = HAS160.FF0(B, C, D, E, A, K, words[3],  S14);
        C = HAS160.rotateLeft(C, S21);

        E = HAS160.FF0(A, B, C, D, E, K, words[19], S15);
        B = HAS160.rotateLeft(B, S21);
        D = HAS160.FF0(E, A, B, C, D, K, words[4],  S16);
        A = HAS160.rotateLeft(A, S21);
        C = HAS160.FF0(D, E, A, B, C, K, words[5],  S17);
        E = HAS160.rotateLeft(E, S21);
        B = HAS160.FF0(C, D, E, A, B, K, words[6],  S18);
        D = HAS160.rotateLeft(D, S21);
        A = HAS160.FF0(B, C, D, E, A, K, words[7],  S19);
        C = HAS160.rotateLeft(C, S21);

        E = HAS160.FF0(A, B, C, D, E, K, words[16], S110);
        B = HAS160.rotateLeft(B, S21);
        D = HAS160.FF0(E, A, B, C, D, K, words[8],  S111);
        A = HAS160.rotateLeft(A, S21);
        C = HAS160.FF0(D, E, A, B, C, K, words[9],  S112);
        E = HAS160.rotateLeft(E, S21);
        B = HAS160.FF0(C, D, E, A, B, K, words[10], S113);
        D = HAS160.rotateLeft(D, S21);
        A = HAS160.FF0(B, C, D, E, A, K, words[11], S114);
        C = HAS160.rotateLeft(C, S21);

        E = HAS160.FF0(A, B, C, D, E, K, words[17], S115);
        B = HAS160.rotateLeft(B, S21);
        D = HAS160.FF0(E, A, B, C, D, K, words[12], S116);
        A = HAS160.rotateLeft(A, S21);
        C = HAS160.FF0(D, E, A, B, C, K, words[13], S117);
        E = HAS160.rotateLeft(E, S21);
        B = HAS160.FF0(C, D, E, A, B, K, words[14], S118);
        D = HAS160.rotateLeft(D, S21);
        A = HAS160.FF0(B, C, D, E, A, K, words[15], S119);
        C = HAS160.rotateLeft(C, S21);

        // Step2
        words[16] = words[3] ^ words[6] ^ words[9]  ^ words[12];
        words[17] = words[15]^ words[2] ^ words[5]  ^ words[8];
        words[18] = words[11]^ words[14]^ words[1]  ^ words[4] ;
        words[19] = words[7] ^ words[10]^ words[13] ^ words[0];

        K = HAS160.K1;
        E = HAS160.FF1(A, B, C, D, E, K, words[18], S10);
        B = HAS160.rotateLeft(B, S22);
        D = HAS160.FF1(E, A, B, C, D, K, words[3],  S11);
        A = HAS160.rotateLeft(A, S22);
        C = HAS160.FF1(D, E, A, B, C, K, words[6],  S12);
        E = HAS160.rotateLeft(E, S22);
        B = HAS160.FF1(C, D, E, A, B, K, words[9],  S13);
        D = HAS160.rotateLeft(D, S22);
        A = HAS160.FF1(B, C, D, E, A, K, words[12], S14);
        C = HAS160.rotateLeft(C, S22);

        E = HAS160.FF1(A, B, C, D, E, K, words[19], S15);
        B = HAS160.rotateLeft(B, S22);
        D = HAS160.FF1(E, A, B, C, D, K, words[15], S16);
        A = HAS160.rotateLeft(A, S22);
        C = HAS160.FF1(D, E, A, B, C, K, words[2],  S17);
        E = HAS160.rotateLeft(E, S22);
        B = HAS160.FF1(C, D, E, A, B, K, words[5],  S18);
        D = HAS160.rotateLeft(D, S22);
        A = HAS160.FF1(B, C, D, E, A, K, words[8],  S19);
        C = HAS160.rotateLeft(C, S22);

        E = HAS160.FF1(A, B, C, D, E, K, words[16], S110);
        B = HAS160.rotateLeft(B, S22);
        D = HAS160.FF1(E, A, B, C, D, K, words[11], S111);
        A = HAS160.rotateLeft(A, S22);
        C = HAS160.FF1(D, E, A, B, C, K, words[14], S112);
        E = HAS160.rotateLeft(E, S22);
        B = HAS160.FF1(C, D, E, A, B, K, words[1],  S113);
        D = HAS160.rotateLeft(D, S22);
        A = HAS160.FF1(B, C, D, E, A, K, words[4],  S114);
        C = HAS160.rotateLeft(C, S22);

        E = HAS160.FF1(A, B, C, D, E, K, words[17], S115);
        B = HAS160.rotateLeft(B, S22);
        D = HAS160.FF1(E, A, B, C, D, K, words[7],  S116);
        A = HAS160.rotateLeft(A, S22);
        C = HAS160.FF1(D, E, A, B, C, K, words[10], S117);
        E = HAS160.rotateLeft(E, S22);
        B = HAS160.FF1(C, D, E, A, B, K, words[13], S118);
        D = HAS160.rotateLeft(D, S22);
        A = HAS160.FF1(B, C, D, E, A, K, words[0],  S119);
        C = HAS160.rotateLeft(C, S22);


        // Step3
        words[16] = words[12] ^ words[5] ^ words[14] ^ words[7] ;
        words[17] = words[0]  ^ words[9] ^ words[2]  ^ words[11];
        words[18] = words[4]  ^ words[13]^ words[6]  ^ words[15];
        words[19] = words[8]  ^ words[1] ^ words[10] ^ words[3] ;

        K = HAS160.K2;
        E = HAS160.FF2(A, B, C, D, E, K, words[18], S10);
        B = HAS160.rotateLeft(B, S23);
        D = HAS160.FF2(E, A, B, C, D, K, words[12], S11);
        A = HAS160.rotateLeft(A, S23);
        C = HAS160.FF2(D, E, A, B, C, K, words[5],  S12);
        E = HAS160.rotateLeft(E, S23);
        B = HAS160.FF2(C, D, E, A, B, K, words[14], S13);
        D = HAS160.rotateLeft(D, S23);
        A = HAS160.FF2(B, C, D, E, A, K, words[7],  S14);
        C = HAS160.rotateLeft(C, S23);

        E = HAS160.FF2(A, B, C, D, E, K, words[19], S15);
        B = HAS160.rotateLeft(B, S23);
        D = HAS160.FF2(E, A, B, C, D, K, words[0],  S16);
        A = HAS160.rotateLeft(A, S23);
        C = HAS160.FF2(D, E, A, B, C, K, words[9],  S17);
        E = HAS160.rotateLeft(E, S23);
        B = HAS160.FF2(C, D, E, A, B, K, words[2],  S18);
        D = HAS160.rotateLeft(D, S23);
        A = HAS160.FF2(B, C, D, E, A, K, words[11], S19);
        C = HAS160.rotateLeft(C, S23);

        E = HAS160.FF2(A, B, C, D, E, K, words[16], S110);
        B = HAS160.rotateLeft(B, S23);
        D = HAS160.FF2(E, A, B, C, D, K, words[4],  S111);
        A = HAS160.rotateLeft(A, S23);
        C = HAS160.FF2(D, E, A, B, C, K, words[13], S112);
        E = HAS160.rotateLeft(E, S23);
        B = HAS160.FF2(C, D, E, A, B, K, words[6],  S113);
        D = HAS160.rotateLeft(D, S23);
        A = HAS160.FF2(B, C, D, E, A, K, words[15], S114);
        C = HAS160.rotateLeft(C, S23);

        E = HAS160.FF2(A, B, C, D, E, K, words[17], S115);
        B = HAS160.rotateLeft(B, S23);
        D = HAS160.FF2(E, A, B, C, D, K, words[8],  S116);
        A = HAS160.rotateLeft(A, S23);
        C = HAS160.FF2(D, E, A, B, C, K, words[1],  S117);
        E = HAS160.rotateLeft(E, S23);
        B = HAS160.FF2(C, D, E, A, B, K, words[10], S118);
        D = HAS160.rotateLeft(D, S23);
        A = HAS160.FF2(B, C, D, E, A, K, words[3],  S119);
        C = HAS160.rotateLeft(C, S23);

        // Step4
        words[16] = words[7]  ^ words[2]  ^ words[13] ^ words[8];
        words[17] = words[3]  ^ words[14] ^ words[9] ^ words[4];
        words[18] = words[15] ^ words[10] ^ words[5] ^ words[0];
        words[19] = words[11] ^ words[6]  ^ words[1] ^ words[12];


        // Step 4 reuses the parity function FF1, with its own constant and rotation.
        K = HAS160.K3;
        E = HAS160.FF1(A, B, C, D, E, K, words[18], S10);
        B = HAS160.rotateLeft(B, S24);
        D = HAS160.FF1(E, A, B, C, D, K, words[7],  S11);
        A = HAS160.rotateLeft(A, S24);
        C = HAS160.FF1(D, E, A, B, C, K, words[2],  S12);
        E = HAS160.rotateLeft(E, S24);
        B = HAS160.FF1(C, D, E, A, B, K, words[13], S13);
        D = HAS160.rotateLeft(D, S24);
        A = HAS160.FF1(B, C, D, E, A, K, words[8],  S14);
        C = HAS160.rotateLeft(C, S24);

        E = HAS160.FF1(A, B, C, D, E, K, words[19], S15);
        B = HAS160.rotateLeft(B, S24);
        D = HAS160.FF1(E, A, B, C, D, K, words[3],  S16);
        A = HAS160.rotateLeft(A, S24);
        C = HAS160.FF1(D, E, A, B, C, K, words[14], S17);
        E = HAS160.rotateLeft(E, S24);
        B = HAS160.FF1(C, D, E, A, B, K, words[9],  S18);
        D = HAS160.rotateLeft(D, S24);
        A = HAS160.FF1(B, C, D, E, A, K, words[4],  S19);
        C = HAS160.rotateLeft(C, S24);

        E = HAS160.FF1(A, B, C, D, E, K, words[16], S110);
        B = HAS160.rotateLeft(B, S24);
        D = HAS160.FF1(E, A, B, C, D, K, words[15], S111);
        A = HAS160.rotateLeft(A, S24);
        C = HAS160.FF1(D, E, A, B, C, K, words[10], S112);
        E = HAS160.rotateLeft(E, S24);
        B = HAS160.FF1(C, D, E, A, B, K, words[5],  S113);
        D = HAS160.rotateLeft(D, S24);
        A = HAS160.FF1(B, C, D, E, A, K, words[0],  S114);
        C = HAS160.rotateLeft(C, S24);

        E = HAS160.FF1(A, B, C, D, E, K, words[17], S115);
        B = HAS160.rotateLeft(B, S24);
        D = HAS160.FF1(E, A, B, C, D, K, words[11], S116);
        A = HAS160.rotateLeft(A, S24);
        C = HAS160.FF1(D, E, A, B, C, K, words[6],  S117);
        E = HAS160.rotateLeft(E, S24);
        B = HAS160.FF1(C, D, E, A, B, K, words[1],  S118);
        D = HAS160.rotateLeft(D, S24);
        A = HAS160.FF1(B, C, D, E, A, K, words[12], S119);
        C = HAS160.rotateLeft(C, S24);

        // Now add the results of this block to the previous state (CV0)
        state[0] = state[0] + A;
        state[1] = state[1] + B;
        state[2] = state[2] + C;
        state[3] = state[3] + D;
        state[4] = state[4] + E;

        // Clear the words
        int i = 0;
        // Zeroes the twenty words; callers refill slots 0 to 15 before every call, so no stale
        // word is read.
        while( i < words.length )
        {
            words[i] = 0;
            i++;
            if( changed )
                break;
        }

        // When the toggle is set, the shared flag is stored as the inverse of the value read on
        // entry, which changes how later calls loop.
        if ( ASN1Tag.toggleFlag )
            SHA1.loopBreak = !changed;
    }

    // This function performs a left rotate [n] number of bits
    // on the integer [num]
    public static final int rotateLeft(int num, int n)
    {
        // Expects n between 1 and 31; the unsigned shift brings the high bits round to the bottom,
        // so rotateLeft(0x80000001, 1) is 0x00000003.
        return (num << n) | (num >>> (32- n));
    }

    @Override
    protected synchronized byte[] _engineDigest()
    {
        // Flag read once on entry; when it is true, each loop below stops after one pass.
        boolean changed = SHA1.loopBreak;
        // Pad by adding an 0x80 byte at the end of the data
        long length = ((long)byteCount)*8;

        // The 0x80 marker goes through the normal update path, so it can itself complete and
        // process a block.
        _engineUpdate((byte)0x80);

        // Now fill with 0x00 until 56 bytes of the block are used
        while( (byteCount & 0x3f) != 56 )
        {
            _engineUpdate((byte)0x00);
            if( changed )
                break;
        }

        // Add the original length in bits, low word first
        // Then process the final block
        int i = 0;
        // Only the 56 buffered bytes are converted; the length goes straight into words 14 and 15
        // and is never written to the buffer.
        while( i < 14 )
        {
            words[i] = this.readIntLE(buffer, (i*4));
            i++;
            if( changed )
                break;
        }

        // The int casts keep the low and high 32 bits; for a 3-byte message words[14] is 24 and
        // words[15] is 0.
        words[14] = (int)(length>>0 &0xFFFFFFFF);
        words[15] = (int)(length>>32&0xFFFFFFFF);

        HAS160.processBlock(state, words);

        // Write the state out in little endian order
        byte digest[] = new byte[20];
        this.writeIntLE(digest, 0,  state[0]);
        this.writeIntLE(digest, 4,  state[1]);
        this.writeIntLE(digest, 8,  state[2]);
        this.writeIntLE(digest, 12, state[3]);
        this.writeIntLE(digest, 16, state[4]);

        // Since we are done we must reset before we return.
        _engineReset();
        return digest;
    }

    @Override
    protected int _engineGetDigestLength()
    {
        // Five 32-bit state words of 4 bytes each.
        return 20;
    }

    @Override
    protected void _engineReset()
    {
        // Leaves buffer as it is: each buffer byte is rewritten before it is next read, because
        // blocks are read only at position 63 and the final read covers only bytes written during
        // padding.
        state[0] = A0;
        state[1] = B0;
        state[2] = C0;
        state[3] = D0;
        state[4] = E0;
        this.byteCount = 0;
    }

    @Override
    protected synchronized void _engineUpdate( byte input )
    {
        boolean changed = SHA1.loopBreak;
        // All input data is placed into a general buffer
        buffer[ byteCount & 0x3F ] = (byte)input;

        // byteCount is incremented only after this check, so position 63 means the byte just
        // stored is the 64th of the block.
        if( (byteCount & 0x3F) == 63 )
        {
            // Now a block is available, make that block a 16 int
            int i = 0;
            while( i < 16 )
            {
                // Converts the 64 buffered bytes into sixteen little-endian ints from offsets 0,
                // 4, ..., 60.
                words[i] = this.readIntLE(buffer, (i*4));
                i++;
                if( changed )
                    break;
            }

            // Process the full block
            HAS160.processBlock(state, words);
        }
        byteCount++;
    }

    @Override
    protected synchronized void _engineUpdate( byte input[], int offset, int len )
    {
        // Flag read once on entry; when it is true, each loop below stops after one pass.
        boolean changed = SHA1.loopBreak;
        // Fill the buffer until a single byte is missing from the block
        while( ( (byteCount & 0x3F) != 63) && len > 0)
        {
            // Feeds single bytes until the buffer sits at position 63 or the input runs out; a
            // following single byte then completes the block and processes it.
            this._engineUpdate(input[offset++]);
            len--;
            if( changed )
                break;
        }

        // Nothing left to process
        if( len == 0 )
            return;

        // Complete the buffered block with one more byte
        this._engineUpdate(input[offset++]);
        len--;

        // Now process the rest all at one time.
        while( len > 64 )
        {
            // Read whole blocks straight from the input
            int i = 0;
            // With the buffer at a block boundary, whole blocks are read straight from input while
            // more than 64 bytes remain. The strict test leaves at most 64 bytes for the byte
            // loop. Example: byteCount 60 and len 200; three bytes reach position 63, the fourth
            // completes the block, three bulk blocks take 192 bytes and 4 remain.
            while( i < 16 )
            {
                // The bounds of input are not checked here; Java throws
                // ArrayIndexOutOfBoundsException if offset plus len runs past the array.
                words[i] = this.readIntLE(input, offset);
                offset+=4;
                i++;
                if ( changed )
                    break;
            }


            // Advancing byteCount by 64 keeps the buffer position at 0 and counts these bytes in
            // the final bit length.
            byteCount += 64;
            len-=64;

            HAS160.processBlock(state, words);
            if( changed )
                break;
        }

        // Feed the remaining bytes one at a time
        int i = 0;
        while ( i != len )
        {
            // Leftover bytes are buffered one at a time; if exactly 64 remain, the last of them
            // triggers processBlock through the single-byte path.
            this._engineUpdate(input[offset + i]);
            i++;
            if ( changed )
                break;
        }
    }
}
