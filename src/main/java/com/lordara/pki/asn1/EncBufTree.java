/*
 * Builds DER/BER output from content octets and nested constructed nodes, streaming what it can
 * and buffering the rest as a tree. Callers open a constructed node with addConstructedNode, put
 * content octets with putOctet or putOctets, and close the node with endOf, passing the depth that
 * addConstructedNode returned. A stack tracks the open nodes. Octets go straight to the output
 * stream when the innermost open node is indefinite or no node is open; otherwise they are
 * buffered in PrimitivesNode children. A definite node is written in full, with its computed
 * length, when it closes at the top level or under an indefinite parent.
 */
package com.lordara.pki.asn1;

import com.lordara.pki.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

public class EncBufTree
{
    /**
     * The sink of this DER encoder.
     */
    protected OutputStream output;

    /**
     * The Constructed level stack.
     */
    protected Stack encStack;

    /**
     * The node that receives octets put outside of any constructed node.
     */
    protected RootPrimitivesNode primRoot;

    /**
     * The root node of parse tree.
     */
    protected ParseTreeNode root;

    /**
     * Indicates the current output stream should be closed when the finish()
     * method is called.
     */
    protected boolean shouldbeFreed;


    /**
     * Constructs a DER Encoder writing to a new internal byte array output stream.
     */
    public EncBufTree()
    {
        // Owns the stream it creates, so finish() closes it; toByteArray() and available() depend
        // on the sink being of this stream type.
        this(new ASN1ByteArrayOutputStream(), true);
    }


    /**
     * Constructs an DER Encoder with given output stream.
     * @param out an output stream to assign with this DER Encoder.
     */
    public EncBufTree(OutputStream out)
    {
        // A stream supplied by the caller is not closed by finish().
        this(out, false);
    }


    /**
     * The freed flag decides whether finish() closes the stream; the encoder starts with no open
     * constructed node and no tree root.
     */
    public EncBufTree(OutputStream out, boolean freed)
    {
        output = out;
        encStack = new Stack();
        primRoot = new RootPrimitivesNode();
        root = null;

        shouldbeFreed = freed;
    }


    /**
     * Sets <tt>out</tt> as the current output stream of DER Encoder and
     * returns a previous bound output stream.
     *
     * @param out the new output stream for this Encoder.
     * @return <tt>OutputStream</tt> the previously bound output stream.
     */
    protected OutputStream setOutputStream(OutputStream out)
    {
        // Swaps only the sink; a buffered node is written to whichever stream is bound at the
        // moment it is closed by endOf.
        OutputStream ret = output;
        output = out;
        return ret;
    }


    /**
     * Returns the current bound output stream.
     *
     * @return <tt>OutputStream</tt> the current bound output stream.
     */
    protected OutputStream getOutputStream()
    {
        return output;
    }


    /**
     * Puts octet to this Encoder.
     *
     * @param o the integer value to be put.
     * @exception  ASN1Exception if an error occurs.
     */
    protected void putOctet(int o)
        throws ASN1Exception
    {
        // With no open constructed node the octet goes to primRoot, which reports indefinite and
        // so sends it straight to the output.
        ParseTreeNode pn;
        if (encStack.empty())
            pn = primRoot;
        else
            pn = (ParseTreeNode)encStack.peek();

        // Indefinite nodes keep no content buffer: their bytes follow the already written tag and
        // 0x80 octet directly in the stream.
        if (pn.isIndefinite())
        {
            try { output.write(o);
            } catch (IOException ex) {throw new ASN1Exception(ex);}
        }
        else
            pn.putOctet(o);
    }



    /**
     * Puts octets to this Encoder.
     *
     * @param data the data to be put.
     * @param offset the offset position of data.
     * @param len the length of data to be put.
     *
     * @exception  ASN1Exception if an error occurs.
     */
    protected void putOctets(byte[] data, int offset, int len)
        throws ASN1Exception
    {
        // Routed the same way as putOctet: the innermost open node decides between direct
        // streaming and buffering.
        ParseTreeNode pn;
        if (encStack.empty())
            pn = primRoot;
        else
            pn = (ParseTreeNode)encStack.peek();
        if (pn.isIndefinite())
        {
            try { output.write(data, offset, len);
            } catch (IOException ex) {throw new ASN1Exception(ex);}
        }
        else
            pn.putOctets(data, offset, len);
    }


    /**
     * Opens a constructed node and returns the stack depth after the push, which must later be
     * passed to endOf to close this same node; for example, a node opened at top level returns 1
     * and a node nested inside it returns 2.
     */
    public int addConstructedNode(int tag, boolean indef)
        throws ASN1Exception
    {
        // Only a node whose enclosing nodes are all indefinite can stream; under a definite parent
        // it is buffered in definite form.
        if (indef && !encStack.empty() && !((ConstructedNode)encStack.peek()).indefinite)
            indef = false;
        ConstructedNode node =
            new ConstructedNode(tag, indef);
        // The first node opened on an empty stack becomes the tree root; later nodes are appended
        // as the last child of the innermost open node, so children keep their call order.
        if (encStack.empty())
            root = node;
        else
        {
            ConstructedNode parent = (ConstructedNode)encStack.peek();
            parent.add(node);
        }
        encStack.push(node);

        // An indefinite node writes its tag and the 0x80 length octet at once so its content can
        // stream after them; a definite node writes nothing until it closes and its length is
        // known.
        if (indef)
        {
            // Bit 0x20 marks the tag as constructed.
            int i = tag | 0x20;
            try
            {
                output.write(i);
                output.write(0x80);
            }
            catch (IOException ex)
            {
                throw new ASN1Exception(ex);
            }
        }
        return encStack.size();
    }


    /**
     * Closes the constructed node at the given stack depth; it is written
     * out unless a definite-length parent still buffers it.
     */
    public void endOf(int x)
        throws ASN1Exception
    {
        // The node is closed only when the given depth equals the current stack size; a depth that
        // does not match leaves the stack and the output unchanged.
        if (encStack.size() == x)
        {
            ConstructedNode cn = (ConstructedNode)encStack.pop();
            // finish() fixes the node's content length from its children before this node or its
            // parent computes any length from it.
            cn.finish();

            ConstructedNode parent = null;
            if (cn != root)
                parent = (ConstructedNode)encStack.peek();

            try
            {
                // At the top level or under an indefinite parent the closed node is emitted now.
                // An indefinite node needs only its end-of-contents octets 00 00, since its header
                // and content were already streamed, while a definite node writes its whole
                // buffered subtree. Under a definite parent nothing is written here; the node
                // stays a child and is emitted when that parent is written.
                if ((parent != null && parent.indefinite) || parent == null)
                {
                    if (cn.indefinite)
                    {
                        output.write(0);
                        output.write(0);
                    }
                    else
                        cn.writeTo(output);
                }
                else if (parent != null && !parent.indefinite)
                {
                }
            }
            catch (IOException ex)
            {
                throw new ASN1Exception(ex);
            }

            // Closing the outermost node clears the root so that the next addConstructedNode
            // starts a new tree.
            if (encStack.empty())
                root = null;
        }
    }


    /**
     * Notifies this Encoder that encoding has completed.
     *
     * @exception ASN1Exception if encode data does not have proper ASN.1 form.
     */
    public void finish()
        throws ASN1Exception
    {
        // Any nodes still open are dropped without writing them or their end-of-contents octets.
        encStack.removeAllElements();
        root = null;

        // The stream is closed only when this encoder created it; failures while closing are
        // ignored.
        if (shouldbeFreed)
        {
            try { output.close(); } catch (IOException io) {}
        }
    }
    
    /**
     * Notifies this Encoder that that encoding has been reset.
     *
     */
    public void reset()
    {
        encStack.removeAllElements();
        root = null;

        // Only a ByteArrayOutputStream sink is emptied; any other stream keeps what was already
        // written.
        if (output instanceof ByteArrayOutputStream)
            ((ByteArrayOutputStream)output).reset();
    }


    /**
     * Requires the sink to be an ASN1ByteArrayOutputStream, such as the one the no-argument
     * constructor creates; any other stream makes the cast throw ClassCastException.
     */
    protected byte[] toByteArray()
        throws ASN1Exception
    {
        return ((ASN1ByteArrayOutputStream)output).getBuffer();
    }

    /**
     * Has the same sink requirement as toByteArray().
     */
    protected int available()
        throws ASN1Exception
    {
        return ((ASN1ByteArrayOutputStream)output).getValidBytes();
    }



    /**
     * Common view of the tree nodes: content octets go in through putOctet and putOctets, and
     * writeTo emits the node's encoding.
     */
    interface ParseTreeNode
    {
        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException;

        /**
         * For a constructed node this is its full encoded size (tag, length octets, content and
         * end-of-contents octets); for a primitive buffer it is only the count of content bytes.
         */
        public int getContentLength();

        /**
         * True means octets put while this node is innermost skip buffering and go directly to the
         * output.
         */
        public boolean isIndefinite();

        public void putOctet(int o)
            throws ASN1Exception;


        public void putOctets(byte[] data, int offset, int len)
            throws ASN1Exception;
    }

    /**
     * Stands for the level outside every constructed node: it is always indefinite, so putOctet
     * and putOctets route around it and its own buffering methods do nothing.
     */
    class RootPrimitivesNode
        implements ParseTreeNode
    {
        public boolean isIndefinite()
        {
            return true;
        }


        public int getContentLength()
        {
            return 0;
        }


        public void putOctet(int o)
            throws ASN1Exception
        {
        }


        public void putOctets(byte[] d, int off, int len)
            throws ASN1Exception
        {
        }


        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException
        {
            return 0;
        }

    }

    /**
     * Growable byte buffer holding a run of content octets inside a definite constructed node.
     */
    class PrimitivesNode
        implements ParseTreeNode
    {
        byte[] chunk;
        int chunkPos;

        protected PrimitivesNode()
        {
            // Starts with 1024 bytes; the array grows on demand.
            this(1024);
        }

        protected PrimitivesNode(int chunksize)
        {
            chunk = new byte[chunksize];
            chunkPos = 0;
        }

        /**
         * Rewinds the write position so the buffer can be refilled; the array keeps its size.
         */
        public void init()
        {
            chunkPos = 0;
        }


        public boolean isIndefinite()
        {
            return false;
        }


        public int getContentLength()
        {
            return chunkPos;
        }


        /**
         * Writes only the filled part of the buffer, with no tag or length of its own.
         */
        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException
        {
            out.write(chunk, 0, chunkPos);
            return chunkPos;
        }


        public void putOctet(int o)
            throws ASN1Exception
        {
            int newcount = chunkPos + 1;
            if (chunk.length < newcount)
            {
                // The array grows to double its size, or to the exact size needed if that is
                // larger; a full 1024-byte chunk becomes 2048 bytes.
                byte[] newbuf = new byte[Math.max(chunk.length << 1, newcount)];
                System.arraycopy(chunk, 0, newbuf, 0, chunkPos);
                chunk = newbuf;
            }
            chunk[chunkPos] = (byte)o;
            chunkPos = newcount;
        }


        public void putOctets(byte[] d, int off, int len)
            throws ASN1Exception
        {
            // Rejects a negative or out-of-range offset or length; the (off + len) < 0 test
            // catches an int overflow of the sum.
            if ((off < 0) || (off > d.length) || (len < 0) ||
                ((off + len) > d.length) || ((off + len) < 0))
            {
                throw new ASN1Exception(new IndexOutOfBoundsException());
            }
            else if (len == 0)
                return;

            // Example: with 1000 bytes held in a 1024-byte chunk, adding 3000 needs 4000, which is
            // more than 2048, so the new array holds 4000 bytes.
            int newcount = chunkPos + len;
            if (chunk.length < newcount)
            {
                byte[] newbuf = new byte[Math.max(chunk.length << 1, newcount)];
                System.arraycopy(chunk, 0, newbuf, 0, chunkPos);
                chunk = newbuf;
            }

            System.arraycopy(d, off, chunk, chunkPos, len);
            chunkPos = newcount;
        }
    }


    /**
     * Node for a constructed encoding; its children are PrimitivesNode buffers and nested
     * ConstructedNodes, kept in the order their content arrived.
     */
    class ConstructedNode
        implements ParseTreeNode
    {
        Vector children;
        boolean indefinite;
        int tag;
        /**
         * Sum of the children's encoded sizes, set by finish(); it stays 0 for indefinite nodes,
         * whose content is never buffered here.
         */
        int totLen;
        /**
         * Lets writeTo() run finish() itself if the node was never closed through endOf.
         */
        boolean finished;

        protected ConstructedNode(int tag, boolean indef)
        {
            children = new Vector();
            this.indefinite = indef;
            // The tag is stored with the constructed bit already set.
            this.tag = tag | 0x20;
            this.totLen = 0;
            this.finished = false;
        }

        /**
         * A constructed child adds its full encoding (header plus content), because that is what
         * sits inside this node's content, while a primitive child adds only its raw bytes.
         */
        public void finish()
        {
            totLen = 0;
            if (!indefinite)
            {
                Enumeration e = children.elements();
                while (e.hasMoreElements())
                {
                    Object v = e.nextElement();
                    if (v instanceof PrimitivesNode)
                        totLen += ((PrimitivesNode)v).getContentLength();
                    else
                        totLen += ((ConstructedNode)v).getContentLength();
                }
            }

            finished = true;
        }

        public void add(ParseTreeNode node)
        {
            children.addElement(node);
        }


        private ParseTreeNode addPrimitivesNode()
        {
            PrimitivesNode node = new PrimitivesNode();
            children.addElement(node);
            return node;
        }


        public boolean isIndefinite()
        {
            return indefinite;
        }


        public void putOctet(int o)
            throws ASN1Exception
        {
            ParseTreeNode node = null;
            try
            {
                // Octets extend the last child when it is a primitive buffer; after a constructed
                // child a new buffer is started so the bytes come after that child in the output.
                // An empty child list throws NoSuchElementException, which is handled below by
                // starting the first buffer.
                node = (ParseTreeNode)children.lastElement();
                if (node instanceof ConstructedNode)
                    node = addPrimitivesNode();
            }
            catch (NoSuchElementException e)
            {
                node = addPrimitivesNode();
            }
            node.putOctet(o);
        }


        public void putOctets(byte[] d, int off, int len)
            throws ASN1Exception
        {
            ParseTreeNode node = null;
            try
            {
                // Picks the target buffer the same way as putOctet.
                node = (ParseTreeNode)children.lastElement();
                if (node instanceof ConstructedNode)
                    node = addPrimitivesNode();
            }
            catch (NoSuchElementException e)
            {
                node = addPrimitivesNode();
            }
            node.putOctets(d, off, len);
        }


        /**
         * Counts one tag octet, the length octets and the content; for an indefinite node the
         * result is 1 + 1 (the 0x80 octet) + 0 + 2 end-of-contents octets = 4, because totLen
         * stays 0.
         */
        public int getContentLength()
        {
            int length = 0;
            int eoc = 0;
            if (indefinite)
            {
                length = 1;
                eoc = 2;
            }
            else
            {
                // The short form needs one length octet for values up to 127; above that, one
                // count octet plus 1 to 4 value octets. Example: totLen 300 exceeds 255 but not
                // 65535, so length is 3 and the result is 1 + 3 + 300 = 304.
                if (totLen > 127)
                {
                    if (totLen > 255)
                    {
                        if (totLen > 65535)
                        {
                            if (totLen > 16777215)
                                length = 5;
                            else
                                length = 4;
                        }
                        else
                            length = 3;
                    }
                    else
                        length = 2;
                }
                else
                    length = 1;
            }

            return length + 1 + totLen + eoc;
        }


        private void writeTagLength(OutputStream out)
            throws ASN1Exception, IOException
        {
            out.write(tag);
            if (indefinite)
                out.write(0x80);
            else if (totLen == 0)
                out.write(0x00);
            else if (totLen < 128)
                out.write(totLen);
            else
            {
                // For the long form, BigInteger.toByteArray() gives big-endian two's-complement
                // bytes, which may begin with a 0x00 sign octet; that octet is dropped. Example:
                // 200 gives 00 C8, so 0x81 C8 is written, and 300 gives 01 2C, written as 0x82 01
                // 2C.
                String ls = Integer.toString(totLen);
                BigInteger bi = new BigInteger(ls);
                byte[] llb = bi.toByteArray();

                int startPos = 0;
                int llen = llb.length;
                if (llb[0] == 0)
                {
                    startPos = 1;
                    llen = llb.length - 1;
                }

                out.write(llen | 0x80);
                out.write(llb, startPos, llen);
            }
        }


        /**
         * Writes the header and then every child in order, recursing into nested constructed
         * children; the return value is this node's full encoded size.
         */
        public int writeTo(OutputStream out)
            throws ASN1Exception, IOException
        {
            if (!finished)
                finish();

            writeTagLength(out);

            Enumeration e = children.elements();
            while (e.hasMoreElements())
            {
                ParseTreeNode v = (ParseTreeNode)e.nextElement();
                v.writeTo(out);
            }

            return (getContentLength());
        }

    }

}
