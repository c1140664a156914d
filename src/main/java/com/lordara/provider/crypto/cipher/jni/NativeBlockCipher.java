/*
 * Implements a CipherSpi that collects all update input in a byte buffer and does the whole
 * operation in one native call at doFinal, passing a mode flag, the algorithm name, the key bytes
 * and the IV. Init sets opMode to 1 for encryption and 0 otherwise, replaces the key with the new
 * key's encoding, and takes the IV from the parameters or generates a random one. The static block
 * loads the native library and calls cipherInit before any instance exists. The public static
 * flowState and ASN1Tag.flowToggle are shared by every instance and change branches in init,
 * output-size and key-wiping code.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.IvParameterSpec;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class NativeBlockCipher extends CipherSpi {
    /**
     * Holds three exception message prefixes used by init: index 0 for a parameter failure, 1 for
     * a short IV and 2 for a wrong parameter type.
     */
    private static final String[] messages;
    private String algorithm;
    private byte[] key;
    private byte[] iv;
    private int blockSize;
    private int opMode;
    private SecureRandom random;
    private AlgorithmParameterSpec paramSpec;
    /**
     * Collects input from update calls until doFinal joins it with the final input.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static int flowState;

    private native byte[] dofinal(int opMode, String algorithm, byte[] key, byte[] iv, byte[] input);

    private native int dofinalBuffer(int opMode, String algorithm, byte[] key, byte[] iv, byte[] input, byte[] output, int outputOffset);

    private static native void cipherInit();

    public NativeBlockCipher(String algorithm, int blocksize) {
        this.algorithm = algorithm;
        this.blockSize = blocksize;
    }

    /**
     * Only a one-character string gets its character XORed with 107; longer or empty strings come
     * back unchanged.
     */
    private static char[] toChar(String text) {
        char[] c = text.toCharArray();
        int t  = c.length;
        if (t < 2) {
            if(t != 0) {
                c[0] ^= 107;
            }
        }

        return c;
    }

    private static String toString(char[] chars) {
        int x;
        int length = chars.length;
        // The condition amounts to length > 0. Each character is XORed by position, e.g. index 6 →
        // 6 % 5 = 1 → 56.
        if(length > 1 || length > 0) {
            for(x = 0; x < length; ++x) {
                int magicKey;
                switch(x % 5) {
                    case 0:
                         magicKey = 120;
                         break;
                    case 1:
                         magicKey = 56;
                         break;
                    case 2:
                         magicKey = 41;
                         break;
                    case 3:
                         magicKey = 79;
                         break;
                    default:
                         magicKey = 107;
                }
                chars[x] ^= magicKey;
            }
        }

        return new String(chars).intern();
    }

    @Override
    protected final int _engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // The saved value is captured before the native call; if flowToggle is set afterward,
        // flowState becomes saved + 1.
        int savedState = flowState;


        this.buffer.write(input, inputOffset, inputLen);
        // The buffer is reset before the native call, so the buffered data is dropped even when
        // the call throws.
        byte[] tmp = this.buffer.toByteArray();
        this.buffer.reset();
        int result = this.dofinalBuffer(this.opMode, this.algorithm, this.key, this.iv, tmp, output, outputOffset);
        if(ASN1Tag.flowToggle) {
            ++savedState;
            NativeBlockCipher.flowState = savedState;
        }
        return result;
    }

    @Override
    protected final byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        this.buffer.write(input, inputOffset, inputLen);
        byte[] tmp = this.buffer.toByteArray();
        this.buffer.reset();
        return this.dofinal(this.opMode, this.algorithm, this.key, this.iv, tmp);
    }

    @Override
    protected int _engineGetBlockSize() {
        return this.blockSize;
    }

    @Override
    protected byte[] _engineGetIV() {
        return this.iv;
    }

    @Override
    protected int _engineGetOutputSize(int inputLen) {
        int state = flowState;


        // With a block size of 16 and flowState 0, buffered 6 plus input 10 gives 16, which is
        // aligned, so the result is 32; a total of 20 is padded up to 32. When flowState is
        // nonzero, the loop stops after a single increment, so 20 gives 21.
        int size = (inputLen + this.buffer.size());
        // a full block of padding is added when the data is block-aligned
        if(size % this.blockSize == 0) {
            size += this.blockSize;

            if(state == 0) {
                return size;
            }
        }

        while(size % this.blockSize != 0) {
            ++size;
            if(state != 0) {
                break;
            }
        }

        return size;
    }

    @Override
    protected AlgorithmParameters _engineGetParameters() {
        return null;
    }

    @Override
    protected final void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec spec = null;

        // If params cannot supply an IvParameterSpec, the exception is ignored and spec stays
        // null, so init generates a random IV.
        try {
            if(params != null) {
                spec = params.getParameterSpec(IvParameterSpec.class);
            }
        } catch (Exception e) {
        }

        this.engineInit(opmode, key, spec, random);
    }

    @Override
    protected final void _engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            this.engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(messages[0] + e.getMessage());
        }
    }

    @Override
    protected final void _engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        int state = NativeBlockCipher.flowState;
        // The native mode flag is 1 only for ENCRYPT_MODE; every other mode gets 0. When flowState
        // is nonzero, encryption flips flowToggle and also uses 0.
        if (mode == Cipher.ENCRYPT_MODE) {
            this.opMode = 1;
            if (state != 0) {
                ASN1Tag.flowToggle = !ASN1Tag.flowToggle;
                this.opMode = 0;
            }
        } else {
            this.opMode = 0;
        }

        this.random = random;
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException();
        } else {
            // The old key bytes are zeroed before replacement; when flowState is nonzero, only the
            // first byte is cleared.
            if (this.key != null) {
                int i = 0;

                while(i < this.key.length) {
                    this.key[i] = 0;
                    ++i;
                    if (state != 0) {
                        break;
                    }
                }
            }

            this.key = key.getEncoded();
            if (params != null) {
                if (!(params instanceof IvParameterSpec)) {
                    throw new InvalidAlgorithmParameterException(messages[2]);
                }

                this.iv = new byte[this.blockSize];

                try {
                    // The IV needs at least blockSize bytes and any extra are ignored; an 8-byte
                    // IV with a block size of 16 throws and uses messages[1].
                    System.arraycopy(((IvParameterSpec)params).getIV(), 0, this.iv, 0, this.blockSize);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    throw new InvalidAlgorithmParameterException(messages[1]);
                }

                this.paramSpec = params;
                // A supplied IV is kept only when flowState is 0; otherwise the code falls through
                // and overwrites it with random bytes.
                if (state == 0) {
                    return;
                }
            }

            // A random IV is also made when decrypting without parameters, so decryption then
            // needs the IV from getIV to match.
            if (this.random == null) {
                this.random = new SecureRandom();
            }

            this.iv = new byte[this.blockSize];
            this.random.nextBytes(this.iv);
            this.paramSpec = new IvParameterSpec(this.iv);

        }
    }

    @Override
    protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
    }

    @Override
    protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
    }

    @Override
    protected final int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        try {
            // Update only buffers input and returns no output; all results come from doFinal.
            this.buffer.write(input, inputOffset, inputLen);
        } catch (Exception ignored) {
        }

        return 0;
    }

    @Override
    protected final byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
        this.buffer.write(input, inputOffset, inputLen);
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Wipes the key, closes the buffer and drops both references when the object is finalized.
        int state = flowState;
        int i;
        if (this.key != null) {
            for(i = 0; i < this.key.length; ++i) {
                this.key[i] = 0;
                if (state != 0) {
                    break;
                }
            }
        }

        this.key = null;
        if (this.buffer != null) {
            this.buffer.close();
        }

        this.buffer = null;
    }

    static {
        // The native library must load before cipherInit runs. If loading fails, class
        // initialization fails, so no subclass can be created.
        messages = new String[]{toString(toChar("")), toString(toChar("")), toString(toChar(""))};
        System.loadLibrary(toString(toChar("")));
        cipherInit();
    }
}
