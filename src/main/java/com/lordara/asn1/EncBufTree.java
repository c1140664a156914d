package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/**
 * An encoding buffer and tree data structure of ASN.1 encoded values.
 */

public class EncBufTree
{
    /** The underlying output stream of the encoding buffer. */
    protected OutputStream output;

    /** The stack to keep track of components of the root. */
    protected Stack encStack;

    /** Special node representing the primitive root. */
    protected EmptyNode primRoot;

    /** Current root of the parse tree. */
    protected ParseTreeNode root;

    /** True if the underlying stream should be closed  upon finish. */
    protected boolean shouldbeFreed;

    /**
     * Creates a new <code>EncBufTree</code> object based on an internal
     * ASN1ByteArrayOutputStream that is allowed to be freed.
     */

    public EncBufTree()
    {
        this(new ASN1ByteArrayOutputStream(), true);
    }

    /**
     * Creates a new <code>EncBufTree</code> object based on the <code>
     * OutputStream</code> given.
     *
     * @param  output  issued <code>OutputStream</code> for encoding
     *                 buffering.
    */

    public EncBufTree(OutputStream output)
    {
	this(output, false);
    }


    /**
     * Constructor helper for the three types of constructor defined.
     *
     * @param	output  The <code>OutputStream</code> that will be wrapped by
     * this buffer.
     * @param	shouldbeFreed  <code>true</code> indicates that the underlying
     * stream should be closed when this buffer finishes.
     */
    
    public EncBufTree(OutputStream output, boolean shouldbeFreed)
    {
        this.output = output;
        
        encStack = new Stack();
        primRoot = new EmptyNode();
        root = null;
        this.shouldbeFreed = shouldbeFreed;
    }

    /**
     *
     * Adds a constructed node of given tag
     * and <code>IndefiniteForm</code> in <code>indefinite</code>.
     *
     * @param	tag		The tag type of a constructed node.
     * @param	indefinite	The length of the node can be
     * 		<code>IndefiniteForm</code> if the indefinite is
     *			<code>true</code>.
     * @return	The encoding stack index of node added.
     * @exception ASN1Exception Thrown if an I/O error occurs.
     */

    public int addConstructedNode(int tag, boolean indefinite)
	throws ASN1Exception
    {
        // Only a node whose enclosing nodes are all indefinite can stream; under a definite parent
        // it is buffered in definite form.
        if (indefinite && !encStack.empty() && !((BufferedConstructedNode)encStack.peek()).indefinite)
            indefinite = false;
        BufferedConstructedNode node = new BufferedConstructedNode(tag, indefinite);

        if (encStack.empty()) {
            root = node;
            if (ASN1Encoder.flowFlag) {
                ((BufferedConstructedNode)encStack.peek()).add(node);
            }
        } else {
            ((BufferedConstructedNode)encStack.peek()).add(node);
        }
        encStack.push(node);

	if (indefinite) {
	    int t = tag;

	    t |= 0x20;
	    try {
		output.write(t);
		output.write(0x80);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	}
        return encStack.size();
    }

    /**
     * Returns the number of bytes valid for reading in this encoding buffer.
     * An <code>ASN1ByteArrayOutputStream</code> is required for this method.
     *
     * @return	The number of bytes available for reading.
     * @exception ASN1Exception Thrown if the internal
     * byte array output stream is not an instance of <code>
     * ASN1ByteArrayOutputStream</code>.
     */

    protected int available()
       	throws ASN1Exception
    {
       	return ((ASN1ByteArrayOutputStream)output).getValidBytes();
    }
    

    /**
     * Marks the end of component that is associated with the given encoding
     * stack index of this buffer and cause it to be finished.
     * 
     * @param stackIndex	Encoding stack index of a node.
     * @exception ASN1Exception Thrown if an I/O error occurs.
     */

    public void endOf(int stackIndex)
       	throws ASN1Exception
    {
        BufferedConstructedNode top;
        BufferedConstructedNode enclosing;
        boolean flowFlag = ASN1Encoder.flowFlag;

        if (encStack.size() == stackIndex) {
            top = (BufferedConstructedNode)encStack.pop();
            top.finish();

            if (top != root) {
                enclosing = (BufferedConstructedNode)encStack.peek();
            } else {
                enclosing = null;
            }

            done:
            try {
                if ((enclosing != null && enclosing.indefinite) ||
                    (enclosing == null)) {

                    /*
                     * In the indefinite length mode, the contents includes
                     * a terminator of 2 bytes, namely octet 0 and octet 0.
                     */
                    if (top.indefinite) {
                        output.write(0);
                        output.write(0);

                        if (!flowFlag) {
                            break done;
                        }
                    }
                    top.writeTo(output);

                    if (!flowFlag) {
                        break done;
                    }
                }
            } catch (IOException e) {
                throw new ASN1Exception(e);
            }
            if (encStack.empty()) {
                root = null;
            }
        }
    }

    /**
     * Causes this buffer to be finished. The encoding stack is cleared and
     * the underlying stream is closed if it should be freed.
     */

    public void finish()
	throws ASN1Exception
    {
        encStack.removeAllElements();
        root = null;
        
        if (shouldbeFreed) {
            try {
                output.close();
            } catch (IOException e) {
	    }
	}
    }


    /**
     * Retrieves the underlying output stream of this buffer.
     *
     * @return	The <code>OutputStream</code> the encoding buffer is using.
     */
    
    protected OutputStream getOutputStream()
    {
        return output;
    }


    /**
     * Put an encoded octet to this buffer.
     *
     * @param	o  an octet to output.
     * @exception ASN1Exception Thrown if an I/O error occurs.
     */

    protected void putOctet(int o)
       	throws ASN1Exception
    {
        ParseTreeNode node;

        if (encStack.empty()) {
            node = primRoot;
        } else {
            node = (ParseTreeNode)encStack.peek();
        }

        if (node.isIndefinite()) {
            try {
		output.write(o);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	} else {
            node.putOctet(o);
        }
    }

    /**
     * Puts octets in the given buffer into this buffer.
     *
     * @param	buf  buffer containing the octets to write.
     * @param	off  offset of <code>buf</code> to start.
     * @param	len  The length of octets to write in bytes.
     * @exception ASN1Exception Thrown if a <code>IOException</code>
     * occurs while writing the output.
     */

    protected void putOctets(byte[] buf, int off, int len)
       	throws ASN1Exception
    {
        ParseTreeNode node;

        if (encStack.empty()) {
            node = primRoot;
        } else {
            node = (ParseTreeNode)encStack.peek();
        }

        if (node.isIndefinite()) {
            try {
		output.write(buf, off, len);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	} else {
            node.putOctets(buf, off, len);
        }
    }

    /**
     * Resets the count field(s) of the underlying <code>OutputStream</code>.
     */

    public void reset()
    {
        encStack.removeAllElements();
        root = null;
	if (output instanceof ByteArrayOutputStream) {
	    ((ByteArrayOutputStream)output).reset();
	}
    }

    /**
     * Sets the underlying <code>OutputStream</code> to be the one given
     * in the parameter list.
     *
     * @param	output  The new <code>OutputStream</code> for this buffer.
     * @return	The previous <code>OutputStream</code> for this buffer.
     */

    protected OutputStream setOutputStream(OutputStream output)
    {
        OutputStream old = this.output;
        
        this.output = output;
        return old;
    }


    /**
     * Returns the underlying buffer of the
     * <code>ASN1ByteArrayOutputStream</code>.
     *
     * @return	The underlying buffer as an array of bytes.
     * @exception ASN1Exception Thrown if current underlying output stream
     * is not an instance of <code>ASN1ByteArrayOutputStream</code>.
     */

    protected byte[] toByteArray()
       	throws ASN1Exception
    {
       	return ((ASN1ByteArrayOutputStream)output).getBuffer();
    }





    interface ParseTreeNode
    {
        public boolean isIndefinite();

        public int getContentLength();

        public void putOctet(int o)
            throws ASN1Exception;

        public void putOctets(byte b[], int off, int len)
            throws ASN1Exception;

        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException;
    }

    class EmptyNode implements ParseTreeNode {
        public boolean isIndefinite() {
            return true;
        }

        public int getContentLength() {
            return 0;
        }

        public void putOctet(int o) throws ASN1Exception {
	}

        public void putOctets(byte b[], int off, int len) throws ASN1Exception {
	}


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            return 0;
        }

    }

    class RootPrimitivesNode implements ParseTreeNode {
        public boolean isIndefinite() {
            return true;
        }

        public int getContentLength() {
            return 0;
        }

        public void putOctet(int o) throws ASN1Exception {
	}

        public void putOctets(byte b[], int off, int len) throws ASN1Exception {
	}


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            return 0;
        }

    }

    class ByteChunkNode implements ParseTreeNode {
        byte chunk[];
        int chunkPos;


        protected ByteChunkNode() {
            this(1024);
        }

        protected ByteChunkNode(int initBytes) {
            chunk = new byte[initBytes];
            chunkPos = 0;
        }

        public int getContentLength() {
            return chunkPos;
        }

        public void init() {
            chunkPos = 0;
        }

        public boolean isIndefinite() {
            return false;
        }

        public void putOctet(int o)
            throws ASN1Exception {
            byte oldchunk[] = null;

            int newCount = chunkPos + 1;
            if (chunk.length < newCount) {
                oldchunk = chunk;
                chunk = new byte[Math.max(chunk.length << 1, newCount)];
                System.arraycopy(oldchunk, 0, chunk, 0, chunkPos);
            }
            chunk[chunkPos] = (byte) o;
            chunkPos = newCount;
        }

        public void putOctets(byte b[], int off, int len)
            throws ASN1Exception {
            byte oldchunk[] = null;

            if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
                throw new ASN1Exception(new IndexOutOfBoundsException());
            } else if (len == 0) {
                return;
            }

            int newCount = chunkPos + len;
            if (chunk.length < newCount) {
                oldchunk = chunk;
                chunk = new byte[Math.max(chunk.length << 1, newCount)];
                System.arraycopy(oldchunk, 0, chunk, 0, chunkPos);
            }
            System.arraycopy(b, off, chunk, chunkPos, len);
            chunkPos = newCount;
        }


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            out.write(chunk, 0, chunkPos);

            return chunkPos;
        }

    }

    class PrimitivesNode implements ParseTreeNode {
        byte chunk[];
        int chunkPos;


        protected PrimitivesNode() {
            this(1024);
        }

        protected PrimitivesNode(int initBytes) {
            chunk = new byte[initBytes];
            chunkPos = 0;
        }

        public int getContentLength() {
            return chunkPos;
        }

        public void init() {
            chunkPos = 0;
        }

        public boolean isIndefinite() {
            return false;
        }

        public void putOctet(int o)
            throws ASN1Exception {
            byte oldchunk[] = null;

            int newCount = chunkPos + 1;
            if (chunk.length < newCount) {
                oldchunk = chunk;
                chunk = new byte[Math.max(chunk.length << 1, newCount)];
                System.arraycopy(oldchunk, 0, chunk, 0, chunkPos);
            }
            chunk[chunkPos] = (byte) o;
            chunkPos = newCount;
        }

        public void putOctets(byte b[], int off, int len)
            throws ASN1Exception {
            byte oldchunk[] = null;

            if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
                throw new ASN1Exception(new IndexOutOfBoundsException());
            } else if (len == 0) {
                return;
            }

            int newCount = chunkPos + len;
            if (chunk.length < newCount) {
                oldchunk = chunk;
                chunk = new byte[Math.max(chunk.length << 1, newCount)];
                System.arraycopy(oldchunk, 0, chunk, 0, chunkPos);
            }
            System.arraycopy(b, off, chunk, chunkPos, len);
            chunkPos = newCount;
        }


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            out.write(chunk, 0, chunkPos);

            return chunkPos;
        }

    }

    class ConstructedNode implements ParseTreeNode {
        Vector children;
        int tag;
        boolean indefinite;
        int totLen;
        boolean finished;

        protected ConstructedNode(int tag, boolean indefinite) {
            children = new Vector();
	    this.indefinite = indefinite;
            this.tag = tag | 0x20;
            totLen = 0;
            finished = false;
        }

        private ParseTreeNode addPrimitivesNode() {
            PrimitivesNode newNode = new PrimitivesNode();
            children.addElement(newNode);
            return (ParseTreeNode)newNode;
        }


        private void writeTagLength(OutputStream out)
            throws ASN1Exception, IOException {
            out.write(tag);
            
            if (indefinite) {
                out.write(0x80);
            } else {
                if (totLen == 0) {
                    out.write(0);
		} else if (totLen < 128) {
                    out.write(totLen);
                }
		else {
                    int numOctetsOfLength;
                    byte lenValue[];
                    int offset;

                    lenValue = new BigInteger(Integer.toString(totLen)).
                        toByteArray();
                    /* WARNING : The "lenValue" is a 2's complement integer.
                     * If the most significant bit of the most significant
                     * byte is 1, a '0x00' byte will be added. So, if this
                     * byte is removed, the "lenValue" will be the positive
                     * integer value as seen in the next code. */
                    numOctetsOfLength = lenValue.length;
                    offset = 0;
                    if (lenValue[0] == 0) {
                        numOctetsOfLength--;
                        offset = 1;
                    }
                    out.write(0x80 | numOctetsOfLength);
                    out.write(lenValue, offset, numOctetsOfLength);
                }
            }
        }


        public void add(ParseTreeNode child) {
            children.addElement(child);
        }


        public void finish() {
            totLen = 0;

            if (!indefinite) {
                Enumeration elements;

                for (elements = children.elements(); elements.hasMoreElements();) {
                    Object node;

                    node = elements.nextElement();
                    if (node instanceof PrimitivesNode) {
                        int tmp = totLen;
                        
                        tmp += ((PrimitivesNode)node).getContentLength();
                        totLen = tmp;
                    } else {
                        int tmp = totLen;
                        
                        tmp += ((ConstructedNode)node).getContentLength();
                        totLen = tmp;
                    }
                }
            }
            finished = true;
        }

        public int getContentLength() {
            int terminator = 0;
            int lenOctets;

            if (indefinite) {
                /* two end-of-contents octets follow the contents */
                terminator = 2;
                lenOctets = 1;
            } else if (totLen > 0x7f) {
                if (totLen > 0xff) {
                    if (totLen > 0xffff) {
                        if (totLen > 0xffffff) {
                            lenOctets = 5;
                        } else {
                            lenOctets = 4;
                        }
                    } else {
                        lenOctets = 3;
                    }
                } else {
                    lenOctets = 2;
                }
            } else {
                lenOctets = 1;
            }
            return terminator + 1 /* tag */ + lenOctets + totLen;
        }

        public boolean isIndefinite() {
            return indefinite;
        }

        public void putOctet(int o)
            throws ASN1Exception {
            ParseTreeNode    curChild;

            try {
                curChild = (ParseTreeNode)children.lastElement();
                if (curChild instanceof ConstructedNode) {
                    curChild = addPrimitivesNode();
                }
            } catch (NoSuchElementException e) {
                curChild = addPrimitivesNode();
            }
            curChild.putOctet(o);
        }

        public void putOctets(byte b[], int off, int len)
            throws ASN1Exception {
            ParseTreeNode    curChild;

            try {
                curChild = (ParseTreeNode)children.lastElement();
                if (curChild instanceof ConstructedNode) {
                    curChild = addPrimitivesNode();
                }
            } catch (NoSuchElementException e) {
                curChild = addPrimitivesNode();
            }
            curChild.putOctets(b, off, len);
        }


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            Enumeration      elements;

            if (!finished) {
                finish();
            }
            
            writeTagLength(out);

            for (elements = children.elements();elements.hasMoreElements();) {
                ((ParseTreeNode)elements.nextElement()).writeTo(out);
            }
            return getContentLength();
        }

    }

    class BufferedConstructedNode implements ParseTreeNode {
        Vector children;
        int tag;
        boolean indefinite;
        int totLen;
        boolean finished;

        protected BufferedConstructedNode(int tag, boolean indefinite) {
            children = new Vector();
	    this.indefinite = indefinite;
            this.tag = tag | 0x20;
            totLen = 0;
            finished = false;
        }

        private void writeTagLength(OutputStream out)
            throws ASN1Exception, IOException {
            boolean flowFlag = ASN1Encoder.flowFlag;
            out.write(tag);
            
            if (indefinite) {
                out.write(0x80);
                return;
            }

            if (totLen == 0) {
                out.write(0);

                if (!flowFlag) {
                    return;
                }
            }

            if (totLen < 128) {
                out.write(totLen);

                if (!flowFlag) {
                    return;
                }
            }

            int numOctetsOfLength;
            byte lenValue[];
            int offset;

            lenValue = new BigInteger(Integer.toString(totLen)).
                toByteArray();
            /* WARNING : The "lenValue" is a 2's complement integer.
             * If the most significant bit of the most significant
             * byte is 1, a '0x00' byte will be added. So, if this
             * byte is removed, the "lenValue" will be the positive
             * integer value as seen in the next code. */
            numOctetsOfLength = lenValue.length;
            offset = 0;
            if (lenValue[0] == 0) {
                numOctetsOfLength--;
                offset = 1;
            }
            out.write(0x80 | numOctetsOfLength);
            out.write(lenValue, offset, numOctetsOfLength);
        }


        private ParseTreeNode addChunkNode() {
            ByteChunkNode newNode = new ByteChunkNode();
            children.addElement(newNode);
            return (ParseTreeNode)newNode;
        }

        public void add(ParseTreeNode child) {
            children.addElement(child);
        }


        public void finish() {
            boolean flowFlag = ASN1Encoder.flowFlag;
            totLen = 0;

            if (!indefinite) {
                Enumeration elements = children.elements();
                
		do {
                    if (!elements.hasMoreElements()) {
                        break;
		    }

                    Object node = elements.nextElement();

                    if (node instanceof ByteChunkNode) {
                        int tmp = totLen;
                        
                        tmp += ((ByteChunkNode)node).getContentLength();
                        totLen = tmp;

                        if (!flowFlag) {
                            continue;
			}
                    }
                    
                    totLen += ((BufferedConstructedNode)node).
                        getContentLength();
		} while (!flowFlag);
            }
            finished = true;
        }

        public int getContentLength() {
            boolean flowFlag = ASN1Encoder.flowFlag;
            int terminator = 0;
            int lenOctets;

            /* each "lenOctets++" below adds the tag octet */
            if (indefinite) {
                if (!flowFlag) {
                    /* two end-of-contents octets follow the contents */
                    terminator = 2;
                    lenOctets = 1;
                    lenOctets++;
                    return terminator + lenOctets + totLen;
                }
                terminator = 2;
            }

            if (totLen > 0x7f) {
                if (totLen > 0xff) {
                    if (totLen > 0xffff) {
                        if (totLen > 0xffffff) {
                            lenOctets = 5;

                            if (!flowFlag) {
                                lenOctets++;
                                return terminator + lenOctets + totLen;
                            }
                        }
                        lenOctets = 4;

                        if (!flowFlag) {
                            lenOctets++;
                            return terminator + lenOctets + totLen;
                        }
                    }
                    lenOctets = 3;

                    if (!flowFlag) {
                        lenOctets++;
                        return terminator + lenOctets + totLen;
                    }
                }
                if (!flowFlag) {
                    lenOctets = 2;
                } else {
                    lenOctets = 1;
                }
            } else {
                lenOctets = 1;
            }
            lenOctets++;
	    return terminator + lenOctets + totLen;
        }

        public boolean isIndefinite() {
            return indefinite;
        }

        public void putOctet(int o)
            throws ASN1Exception {
            ParseTreeNode    curChild;

            try {
                curChild = (ParseTreeNode)children.lastElement();
                if (curChild instanceof BufferedConstructedNode) {
                    curChild = addChunkNode();
                }
            } catch (NoSuchElementException e) {
                curChild = addChunkNode();
            }
            curChild.putOctet(o);
        }

        public void putOctets(byte b[], int off, int len)
            throws ASN1Exception {
            ParseTreeNode    curChild;

            try {
                curChild = (ParseTreeNode)children.lastElement();
                if (curChild instanceof BufferedConstructedNode) {
                    curChild = addChunkNode();
                }
            } catch (NoSuchElementException e) {
                curChild = addChunkNode();
            }
            curChild.putOctets(b, off, len);
        }


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException {
            boolean flowFlag = ASN1Encoder.flowFlag;
            Enumeration      elements;

            if (!finished) {
                finish();
            }
            
            writeTagLength(out);

            for (elements = children.elements();elements.hasMoreElements();) {
                ((ParseTreeNode)elements.nextElement()).writeTo(out);

                if (flowFlag) {
                    return getContentLength();
                }
            }
            return getContentLength();
        }

    }
}
