package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The DEREncoder class is the DER-encoding implementation for ASN.1 data
 * streams as defined by the interface in the ASN1Encoder class.
 *
 * This DEREncoder keeps track of the various tags and lengths and places them
 * into a form that does not allow indefinite lengths to be used.
 *
 * @see	BEREncoder
 */
public class DEREncoder extends BaseBEREncoder {

    private static final String[] encoderStrings = {
        decodeToString(("").toCharArray()), 
        decodeToString(("").toCharArray()), 
        	    
    };

    // unmasks a string constant with a repeating five-value XOR key
    private static String decodeToString(char [] a) {
        for (int q = 0, m, n = a.length; n > q; ++q) {
            switch(q % 5) {
            case 0: m =  78; break;
            case 1: m = 127; break;
            case 2: m =  72; break;
            case 3: m =  97; break;
            default: m =  33;
            }
            a[q] ^= m;
        }
        return (String.valueOf(a)).intern();
    }

    protected EncBufTree encTree = new EncBufTree();

    /**
     * Constructed strings are not supported in DER; this method always
     * throws.
     *
     * @param clazz	Class of the constructed object.
     *
     * @return never returns normally.
     * @exception ASN1Exception Always thrown.
     */
    @Override
    public int encodeConstructedString(int clazz) throws ASN1Exception {
        throwASN1Exception(encoderStrings[0]);
        return 0;
    }

	/**
	 * Starts the encoding of an explicit tag for the given class as a
	 * constructed node of the encoding tree.  The contents are ended
	 * using the endOf() method.
	 * 
	 * @param clazz Class of the context specific tag to encode as explicit.
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeExplicit(int clazz) throws ASN1Exception {
		return encodeGenericConstructed(clazz);
	}
	
	/**
	 * Starts the encoding of an explicit tag for the given class as a
	 * constructed node of the encoding tree.  The contents are ended
	 * using the endOf() method.  The boolean argument is ignored.
	 * 
	 * @param clazz Class of the context specific tag to encode as explicit.
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeExplicit(int clazz, boolean universal) throws ASN1Exception {
		return encodeGenericConstructed(clazz);
	}
	
    protected int encodeGenericConstructed(int clazz) throws ASN1Exception {
        // the tag is not written here but handed to the encoding tree
		return encTree.addConstructedNode(encodeTag(true, clazz, false), false);
    }

    /**
     * Starts the encoding of a SEQUENCE.
     *
     * @return Returns the identifier of the constructed node.
     * @exception ASN1Exception Thrown if an error condition occurs.
     */
    @Override
    public int encodeSequence() throws ASN1Exception {
        return encodeGenericConstructed(16); // SEQUENCE
    }

	/**
	 * Starts the encoding of a SEQUENCE.  The indefinite flag is ignored,
	 * as DER always uses definite lengths.
	 * 
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeSequence(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(16); // SEQUENCE
	}

    
    /**
     * Starts the encoding of a SEQUENCE OF.
     *
     * @return Returns the identifier of the constructed node.
     * @exception ASN1Exception Thrown if an error condition occurs.
     */
    @Override
    public int encodeSequenceOf() throws ASN1Exception {
    	return encodeGenericConstructed(16); // SEQUENCE
    }

	/**
	 * Starts the encoding of a SEQUENCE OF.  The indefinite flag is ignored,
	 * as DER always uses definite lengths.
	 * 
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeSequenceOf(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(16); // SEQUENCE
	}

    
    /**
     * Starts the encoding of a SET.
     *
     * @return Returns the identifier of the constructed node.
     * @exception ASN1Exception Thrown if an error condition occurs.
     */
    @Override
    public int encodeSet() throws ASN1Exception {
    	return encodeGenericConstructed(17); // SET
    }

	/**
	 * Starts the encoding of a SET.  The indefinite flag is ignored,
	 * as DER always uses definite lengths.
	 * 
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeSet(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(17); // SET
	}

    
    /**
     * Starts the encoding of a SET OF.
     *
     * @return Returns the identifier of the constructed node.
     * @exception ASN1Exception Thrown if an error condition occurs.
     */
    @Override
    public int encodeSetOf() throws ASN1Exception {
    	return encodeGenericConstructed(17); // SET
    }

	/**
	 * Starts the encoding of a SET OF.  The indefinite flag is ignored,
	 * as DER always uses definite lengths.
	 * 
	 * @return the identifier of the constructed node.
	 */
	@Override
	public int encodeSetOf(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(17); // SET
	}

    
    @Override
    public void endOf(int e) throws ASN1Exception {
        encTree.endOf(e);
    }

    @Override
    public void finish() throws ASN1Exception {
		encTree.finish();
	}

    @Override
    protected void putOctet(int val) throws ASN1Exception {
		encTree.putOctet(val);
    }

    @Override
    protected void putOctets(byte[] data, int off, int len)
    throws ASN1Exception {
    	encTree.putOctets(data, off, len);
    }

    public void reset() {
		encTree.reset();
	}

    public byte[] toByteArray() throws ASN1Exception {
    	byte [] buf = encTree.toByteArray();
    	byte [] val = new byte[encTree.available()];
    	System.arraycopy(buf, 0, val, 0, val.length);
        return val;
    }

    @Override
    public String toString() {
        return encoderStrings[1];
    }

    public int writeTo(OutputStream os) throws ASN1Exception, IOException {
    	byte [] buf = encTree.toByteArray();
    	int len = encTree.available();
		os.write(buf, 0, len);
		return len;
	}

}
