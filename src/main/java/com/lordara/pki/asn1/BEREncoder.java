/*
 * Writes BER encodings through an EncBufTree bound to the output stream. Primitive content reaches
 * the tree through putOctet and putOctets. Each constructed value is opened by
 * encodeGenericConstructed, which returns the int the tree gives back. endOf, finish and stream
 * changes go straight to the tree.
 */
package com.lordara.pki.asn1;

import java.io.OutputStream;

/**
 * An implementation of Basic Encoding Rules(BER).
 * <p>
 * If constructed string encoding occured, this class supports
 * only indefinite length form.
 * 
 * @see	BaseBEREncoder
 */
public class BEREncoder extends BaseBEREncoder
{
	/**
	 * rule name for this package.
	 */
	private static final String RULE_NAME = "BER";
	
	/**
	 * Receives every octet written, every constructed node and every endOf and finish call.
	 */
	protected EncBufTree encTree;
	
	/**
	 * Constructor
	 */
	public BEREncoder(OutputStream out){
		encTree = new EncBufTree(out);
	}
	
	/**
	 * returns the name of encoding rule.
	 */
    public String toString() {
    	
          
        return RULE_NAME;
    }
    
    /**
     * Set new output stream. Its return old output stream. 
     */
    public OutputStream setOutputStream(OutputStream out)
    {
    	// Returns whatever stream encTree reports as the previous one.
    	return encTree.setOutputStream(out);
    }
    
    /**
     * Get current output stream.
     */
    public OutputStream getOutputStream()
    {
    	return encTree.getOutputStream();
    }
    
    protected int encodeGenericConstructed(int tag, boolean indef) throws ASN1Exception
    {
    	int t=0;
    	
    	// encodeTag is called with true as its first argument; its result and the length form go
    	// to the tree, and the tree's int is returned unchanged.
    	t = encodeTag(true, tag, false);
    	return encTree.addConstructedNode(t, indef);
    }
    
    public int encodeExplicit(int tag) throws ASN1Exception
    {
    	return encodeGenericConstructed(tag, false);
    }
    
    public int encodeExplicit(int tag, boolean indef) throws ASN1Exception
    {
    	return encodeGenericConstructed(tag, indef);
    }
    
    public int encodeSequence() throws ASN1Exception
    {
    	// 16 and 17 are the universal SEQUENCE and SET numbers; the -Of variants reuse them, so a
    	// SEQUENCE OF encodes like a SEQUENCE.
    	return encodeGenericConstructed(16, false);
    }
    
    public int encodeSequence(boolean indef) throws ASN1Exception
    {
    	return encodeGenericConstructed(16, indef);
    }
    
    public int encodeSet() throws ASN1Exception
    {
    	return encodeGenericConstructed(17, false);
    }
    
    public int encodeSet(boolean indef) throws ASN1Exception
    {
    	return encodeGenericConstructed(17, indef);
    }
    
    public int encodeSequenceOf() throws ASN1Exception
    {
    	return encodeGenericConstructed(16, false);
    }
    
    public int encodeSequenceOf(boolean indef) throws ASN1Exception
    {
    	return encodeGenericConstructed(16, indef);
    }
    
    public int encodeSetOf() throws ASN1Exception
    {
    	return encodeGenericConstructed(17, false);
    }

    public int encodeSetOf(boolean indef) throws ASN1Exception
    {
    	return encodeGenericConstructed(17, indef);
    }
    
    public int encodeConstructedString(int tag) throws ASN1Exception
    {
    	return encodeGenericConstructed(tag, true);
    }
    
    public void endOf(int x) throws ASN1Exception
    {
    	 encTree.endOf(x);
    }
    
    public void finish() throws ASN1Exception
    {
    	 encTree.finish();
    }
    
    protected void putOctet(int o) throws ASN1Exception
    {
    	 encTree.putOctet(o);
    }
    
    protected void putOctets(byte[] data, int offset, int len) throws ASN1Exception
    {
    	 encTree.putOctets(data, offset, len);
    }

}
