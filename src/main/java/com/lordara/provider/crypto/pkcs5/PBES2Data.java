/*
 * Represents password-based encryption parameters as an ASN.1 SEQUENCE of two AlgorithmIDs. The
 * first is a key derivation function whose parameters are salt, iteration count, an optional key
 * length and a PRF; the second is an encryption scheme. One constructor builds the value from
 * fields and runs encode once so that keyDerivationFunc gets its algorithm and encoded parameters.
 * The other constructor parses BER bytes through decode, which reads the outer sequence and then
 * decodes the key derivation parameters with a separate BERDecoder. encode does the reverse with a
 * separate DEREncoder whose bytes become the AlgorithmID parameter.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class PBES2Data extends ASN1Object
{
    /**
     * Marks keyLength as absent; encode leaves the key length field out when it holds this value.
     */
    public static final int UNDEFINED = -1;
    private static final String[] strings;
    protected AlgorithmID keyDerivationFunc = new AlgorithmID();
    protected byte[] salt;
    protected int iterationCount;
    protected int keyLength;
    protected AlgorithmID prfAlgorithm;
    protected AlgorithmID encryptionScheme = new AlgorithmID();
    
    // Decodes the obfuscated string table.
    static
    {
        String[] table = new String[4];
        String encoded = "";
        String[] result = table;
        int stage = -1;
        int slot = 0;
        nextString:
        while (true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1)
            {
                pos = 0;
                ready = 0;
            } else
            {
                pos = 0;
                ready = 1;
            }
            while (true)
            {
                if (ready == 0)
                {
                    char[] original = chars;
                    int index = pos;
                    while (true)
                    {
                        char c = chars[index];
                        int key;
                        switch (pos % 5)
                        {
                        case 0:
                            key = 36;
                            break;
                        case 1:
                            key = 71;
                            break;
                        case 2:
                            key = 22;
                            break;
                        case 3:
                            key = 82;
                            break;
                        default:
                            key = 33;
                            break;
                        }
                        chars[index] = (char) (c ^ key);
                        pos++;
                        if (length != 0)
                            break;
                        chars = original;
                        index = length;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                if (length <= pos)
                {
                    String value = new String(chars).intern();
                    switch (stage)
                    {
                    case 0:
                        table[slot] = value;
                        encoded = "";
                        slot = 2;
                        table = result;
                        stage = 1;
                        continue nextString;
                    case 1:
                        table[slot] = value;
                        encoded = "";
                        slot = 3;
                        table = result;
                        stage = 2;
                        continue nextString;
                    case 2:
                        table[slot] = value;
                        strings = result;
                        break nextString;
                    default:
                        table[slot] = value;
                        encoded = "";
                        slot = 1;
                        table = result;
                        stage = 0;
                        continue nextString;
                    }
                }
                ready = 0;
            }
        }
    }
    
    /**
     * keySize may be UNDEFINED to omit the key length. The DEREncoder's output is not kept: encode
     * is called because it sets keyDerivationFunc's algorithm and parameter bytes. salt is stored
     * without copying.
     */
    public PBES2Data(byte[] salt, int iterations, AlgorithmID cipherID, int keySize)
        throws ASN1Exception
    {
        super();
        keyDerivationFunc = new AlgorithmID();
        keyLength = -1;
        prfAlgorithm = new AlgorithmID();
        DEREncoder der = new DEREncoder();
        this.salt = salt;
        iterationCount = iterations;
        encryptionScheme = cipherID;
        keyLength = keySize;
        encode(der);
        modified = true;
    }

    /**
     * keyLength starts at UNDEFINED so that parsed data without the optional key length reports
     * -1. prfAlgorithm starts as an empty AlgorithmID that decode either fills or replaces.
     */
    public PBES2Data(byte[] encoded)
        throws ASN1Exception
    {
        super();
        keyDerivationFunc = new AlgorithmID();
        keyLength = -1;
        prfAlgorithm = new AlgorithmID();
  
        ASN1Decoder decoder = new BERDecoder(encoded);
        decode(decoder);
        modified = false;
    }

    public void decode(ASN1Decoder decoder)
        throws ASN1Exception
    {
        boolean flag = PBKDF.guardFlag;

        // The outer sequence holds the two AlgorithmIDs, read in order, and endOf closes the
        // sequence opened by decodeSequence.
        int length = decoder.decodeSequence();
  
        keyDerivationFunc.decode(decoder);
        encryptionScheme.decode(decoder);
  
        decoder.endOf(length);
  
        keyDerivationFunc.getAlgName().equals(strings[1]);

        // The key derivation parameters sit inside the AlgorithmID as raw bytes, so they get their
        // own decoder.
        BERDecoder derivedDecoder = new BERDecoder(keyDerivationFunc.getParameter());

        int derivedLength = derivedDecoder.decodeSequence();

        // The salt may come as an OCTET STRING (tag 4) or as a SEQUENCE (tag 16). The SEQUENCE
        // form is read as an AlgorithmID and then rejected with an ASN1Exception. Any case that
        // does not return reaches the exception after the switch.
        int choice = derivedDecoder.decodeChoice(new int[]
        {
            4, 16
        });
        switch (choice)
        {
        default:
            break;

        case 4: // '\004'
            salt = derivedDecoder.decodeOctetString();

            if (!flag)
            {
                iterationCount = derivedDecoder.decodeIntegerAsInt();

                if (!derivedDecoder.nextIsOptional(2))
                    keyLength = derivedDecoder.decodeIntegerAsInt();

                // When the PRF is left at its default, prfAlgorithm is set to the shared
                // AlgorithmID.HMACWithSHA1 instance rather than a new object. Otherwise the
                // encoded PRF is decoded into the existing field.
                if (derivedDecoder.nextIsDefault(16))
                {
                    prfAlgorithm = AlgorithmID.HMACWithSHA1;

                    if (flag)
                        prfAlgorithm.decode(derivedDecoder);
                } else
                {
                    prfAlgorithm.decode(derivedDecoder);
                }
                derivedDecoder.endOf(derivedLength);

                if (ASN1Tag.guardFlag)
                {
                    PBKDF.guardFlag = !flag;
                }
                return;
            }

            break;

        case 16: // '\020'
            AlgorithmID id = new AlgorithmID();
            id.decode(derivedDecoder);
            throw new ASN1Exception(strings[3]);
        }
        throw new ASN1Exception(strings[2]);
    }

    /**
     * The parameter sequence is built first because its bytes must be set on keyDerivationFunc
     * before the outer sequence is written. The PRF written is always HMACWithSHA1, whatever
     * prfAlgorithm holds.
     */
    public void encode(ASN1Encoder encoder)
        throws ASN1Exception
    {
        DEREncoder derivedEncoder = new DEREncoder();
        int derivedPos = derivedEncoder.encodeSequence();
        derivedEncoder.encodeOctetString(salt);
        derivedEncoder.encodeInteger(iterationCount);
        // UNDEFINED (-1) omits the key length, matching the optional field that decode reads.
        if (keyLength != -1)
            derivedEncoder.encodeInteger(keyLength);
        AlgorithmID.HMACWithSHA1.encode(derivedEncoder);
        derivedEncoder.endOf(derivedPos);
        keyDerivationFunc.setAlgorithm(strings[0]);
        keyDerivationFunc.setParameter(derivedEncoder.toByteArray());
        int pos = encoder.encodeSequence();
        keyDerivationFunc.encode(encoder);
        encryptionScheme.encode(encoder);
        encoder.endOf(pos);
    }

    public AlgorithmID getEncryptionScheme()
    {
        return encryptionScheme;
    }

    public int getIterationCount()
    {
        return iterationCount;
    }

    public int getKeyLength()
    {
        return keyLength;
    }

    public AlgorithmID getPRFAlgorithm()
    {
        return prfAlgorithm;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in later
     * encodings.
     */
    public byte[] getSalt()
    {
        return salt;
    }

}
