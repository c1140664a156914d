package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * This class decodes data streams using the Basic Encoding Rules.
 * <P>
 * SEQUENCE, SET and explicit tags are tracked on a stack so that
 * the end of their contents can be detected for both definite
 * and indefinite lengths.
 * <P>
 * This class reads from the stream using the
 * <CODE>getOctet</CODE> and <CODE>pushBack</CODE> functions.
 */
public class BERDecoder extends ASN1Decoder {
	protected int implicitTag;
	protected PushbackInputStream input;
	protected int readOctets;
	protected Stack currStack;
	protected int tag;
	protected int valueLength;
	protected boolean constructed;
    protected boolean forbidIndef=false;
	public static final int DEFAULT_STACK_CHUNK_SIZE=64;

	private static final String[] strings;

	/* the string table is stored masked and unmasked once at class load */
	static {
		strings = new String[] {
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask(""),
			unmask("")
		};
	}

	private static String unmask(String masked){
		char[] chars = masked.toCharArray();
		for(int ix=0; ix<chars.length; ix++){
			int key;
			switch(ix % 5){
				case 0: key = 41; break;
				case 1: key = 120; break;
				case 2: key = 85; break;
				case 3: key = 124; break;
				default: key = 31; break;
			}
			chars[ix] = (char)(chars[ix] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor wraps <B>istream</B> in a buffered pushback stream
	 * and initializes the internal decode stack.
	 *  
	 * @param istream inputStream to decode from
	 */
    public BERDecoder(InputStream istream) {
        input = new PushbackInputStream(new BufferedInputStream(istream), 8);
		readOctets = 0;
		currStack = new Stack();
		implicitTag=0;
    }
	/**
	 * Constructor stores <B>inputbytes</B> as a ByteArrayInputStream
	 * and initializes internal decode stack.  
	 * It does not copy the bytes, it only creates an inputstream to 
	 * it.
	 * <P>
	 * @param inputbytes byte array to initialize stream to decode from
	 */
	public BERDecoder(byte []inputbytes){
		this(inputbytes,0,inputbytes.length);
	}
	/**
	 * Constructor stores <B>inputbytes[startoffset:startoffset+len]</B> 
     * as a ByteArrayInputStream and initializes internal decode stack.  
	 * It does not copy the bytes, it only creates an inputstream to 
	 * it.
	 * <P>
	 * @param inputbytes byte array to initialize stream to decode from
	 * @param startoffset the first byte to read from inputbytes
	 * @param len the length of the input stream (measured from startoffset)
	 */
	public BERDecoder(byte []inputbytes,int startoffset,int len){
		ByteArrayInputStream basis = new ByteArrayInputStream(inputbytes,startoffset,len);
        input = new PushbackInputStream(new BufferedInputStream(basis), 8);
		readOctets = 0;
		currStack = new Stack();
		implicitTag=0;
	}
	
	private void skipOctets(long skipalot) throws IOException{
		long totskipped=0;
		while(skipalot>0){
			totskipped=input.skip(skipalot);
			if(totskipped<=0){
				if(input.read()<0) throw new IOException("EOS");
				totskipped=1;
			}
			skipalot-=totskipped;
			readOctets += totskipped;
		}
	}

    /**
     * Get the next octet in the raw input stream.
     * This method should be used carefully.  So long as octets for DER types
     * are read and pushed back properly using this it should work.
     * @exception com.lordara.asn1.ASN1Exception thrown on io errors or unavailable bytes
     * @return the next octet
	 * @see #pushBack(int)
     */
    protected int getOctet() throws com.lordara.asn1.ASN1Exception {
        int ret=0;
        try {
            ret = input.read();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ASN1Exception(e);
        }
        if (ret < 0) {
            throwASN1Exception(strings[5]);
        }
        readOctets += 1;
        return ret;
    }
    
    /**
     * Get the next  <B>length</B>octets in the raw input stream.
     * This method should be used carefully.  So long as octets for DER types
     * are read and pushed back properly using this it should work.
     * @exception com.lordara.asn1.ASN1Exception thrown on io errors or unavailable bytes
     * @param length the number of octets to read from the input stream
	 * @return byte[] the octets read
     */
    protected byte[] getOctets(int length) throws com.lordara.asn1.ASN1Exception {
        if(length<0){
            throwASN1Exception("invalid length encoding");
        }
        /*read in chunks so that memory grows only with the data actually present*/
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream ret = new ByteArrayOutputStream(chunkSize);
        byte []chunk = new byte[chunkSize];

        int needed=length;
        int ingested=0;
		
        while(needed>0){
			try{
            	ingested = input.read(chunk, 0, Math.min(needed, chunk.length));
				if(ingested<0){
					throwASN1Exception(strings[5]);
				}
	            ret.write(chunk, 0, ingested);
	            needed -= ingested;
	            readOctets += ingested;
			}catch(IOException ie){throwASN1Exception(ie); break;}
        }

        return ret.toByteArray();
    }
	/**
	 * Returns true if indefinite length encoding is allowed.
	 */
    @Override
    public boolean IndefiniteLengthAllowed() {
        return !this.forbidIndef;
    }

	/**
	 * Set if indefinite lengths should be allowed or forbidden.
	 */
    @Override
    public void allowIndefiniteLength(boolean allow) {
        this.forbidIndef = !allow;
    }
	

	/**
	 * Checks the current decoded tag and verifies
	 * that it is equal to the next expected tag.
	 * <P>
	 * If an implicit tag was set and the expected tag is
	 * constructed, the constructed bit is added to the implicit
	 * tag, which is then compared instead of the expected tag.
	 * If the tags are not equal an <CODE>ASN1Exception</CODE> is thrown.
	 */
	protected boolean checkTag(int expecting) throws ASN1Exception{
		/*context specific constructed implicit check*/
		if((expecting&0x20)!=0 &&
		   implicitTag!=0){
			implicitTag|=0x20;
		}
		if(implicitTag!=0){
			if(implicitTag==tag){
				implicitTag=0;
				return true;
			}
			throwASN1Exception(strings[11]);
			implicitTag=0;
			return true;
		}
		if(tag!=expecting){
			throwASN1Exception(strings[12]);
		}
		implicitTag=0;
		return true;
	}


	/**
	 * Returns true if the end of the contents of the structure
	 * at the given depth has been reached.
	 * <P>
	 * For indefinite lengths the end-of-contents octets are consumed;
	 * for definite lengths the read position is compared with the length.
	 * In both cases the structure is popped off the stack when its end
	 * has been reached.
	 * @param depth identifier for current end of scope 
	 */
    @Override
    public boolean endOf(int depth) throws ASN1Exception {
        return checkEndOfContents(depth,true);
    }
	
	/**
	 * Checks for end of contents at the given depth.
	 * If pop is true the end of contents octets are consumed and the
	 * scope is popped off the stack, otherwise the stream is left unchanged.
	 * @see #endOf
	 */
	private boolean checkEndOfContents(int depth,boolean pop)throws ASN1Exception{
		if(currStack.size()!=depth)return false;
		
		ElementHeader currScope = (ElementHeader)currStack.peek();

        /*handle indefinite lengths*/
        if(currScope.isIndefinite()){
            /*lookahead for end of contents*/
            int firstOct=getOctet();
            int secondOct=getOctet();
            if(firstOct==0 && secondOct==0){
                if(pop){
                    currStack.pop();
                }else{
                    /*pop back the contents we grabbed*/
                    pushBack(secondOct);
                    pushBack(firstOct);
                }
                /*indicate end of contents has been reached*/
                return true;
            }/*pop back the octets we read*/
            pushBack(secondOct);
            pushBack(firstOct);
            /*not end of contents, can't have been at end*/
            return false;
        }
        /*since currentScope is not indefinite, we can just check
        the length.*/
		if(currScope.isEnd(this.readOctets)){
			if(pop)
				currStack.pop();
			return true;
		}
		return false;

	}
	


	/**
	 * Decodes a BIT STRING element from input.
	 * @return the decoded bit string
	 */
	@Override
	public ASN1BitString decodeBitString()throws ASN1Exception{
		/*decode tag and length*/
		decodeTagAndLength();

		/*check tag sequence and type*/
		checkTag(3);
		
		int padbits = (int) getOctet();
		byte []remaining = getOctets(valueLength-1);
		
		return new ASN1BitString(padbits,remaining);
	}

	
	/**
	 * Returns true if the next element is absent, that is if the end of
	 * the current contents has been reached or the next tag does not match.
	 * An expected type of 0 is always treated as present.
	 */
	@Override
	public boolean nextIsOptional(int expecttype)throws ASN1Exception{
		if(!currStack.empty() && 
			checkEndOfContents(currStack.size(),false) ){return true;}
		
		int tagtype = getOctet();

		if(expecttype != 0){
			if(expecttype==16 ||
				expecttype==17){
				expecttype|=0x20;
			}
			if(tagtype==expecttype){
				/*reset for the next read*/
				pushBack(tagtype);
				return false;
			}
			if(tagtype==(expecttype | 0x20)){
				/*reset for the next read*/
				pushBack(tagtype);
				return false;
			}
		}else{
			pushBack(tagtype);
			return false;
		}
		pushBack(tagtype);
		return true;
	}

	/**
	 * This checks whether the next element takes its default value.
	 * It behaves similar to the <CODE>nextIsOptional</CODE> method.
	 * @param expidesc the expected tag
	 * @return true if the end of contents has been reached or the next tag
	 *         matches neither the expected tag nor its constructed form,
	 *         false otherwise.
	 *
	 * @see #nextIsOptional(int)
	 */
	@Override
	public boolean nextIsDefault(int expidesc)throws ASN1Exception{
        /*check end of contents*/
    
		if(!currStack.empty() && 
		   checkEndOfContents(currStack.size(),false) )
			return true;
		
		int idesc = getOctet();
		if(expidesc==16 ||
		   expidesc==17){
            /*SEQUENCE and SET are always constructed*/
			expidesc|=0x20;
		}
		
		if(idesc==expidesc){
			/*the next element looks like expected type.*/
			pushBack(idesc);
			return false;
		}
		if(idesc==(expidesc | 0x20)){
			/*the next element type is the constructed form
			of the expected type*/
			pushBack(idesc);
			return false;
		}  
		pushBack(idesc);
		return true;	
	}
	
	/**
	 * Reads the next complete element as an <CODE>ASN1Any</CODE>.
	 * <P>
	 * If the next element has an indefinite length, nothing is read
	 * and null is returned (or an exception is thrown if indefinite
	 * lengths are forbidden).
	 */
	@Override
	public ASN1Any decodeAny()throws ASN1Exception{
		ASN1Any any=null;
		
		/*decode tag and length*/
		int idesc = getTLVLength();
		if(idesc==-1){
			if(this.forbidIndef)
			     throwASN1Exception(strings[6]);
			return any;
		}
		
		/*get content octets*/
		try{
			any = new ASN1Any(getOctets(idesc));
		}catch(com.lordara.asn1.ASN1Exception ae){throw ae;}
		return any;	
	}
		
	@Override
	public byte[] decodeAnyAsByteArray()throws ASN1Exception{
	
		/*see if this is indef or not before decoding the rest*/
		int totalTLVLen = getTLVLength();
		
		byte []bytesret=null;
		
		if( totalTLVLen==-1 ){
			if(this.forbidIndef)
				throwASN1Exception(strings[6]);
			
			int octetsNeeded=1; // indicates how many levels of indefinite length we are nested in
			
			ByteArrayOutputStream blob = new ByteArrayOutputStream();

			try{
				/*copy indef tlv tag and length into new stream*/
				blob.write(this.getOctets(2));

				/*keep reading levels of indef data, until we break*/
				while(octetsNeeded>0){
				
					int nm1 = this.getOctet();
					int nm2 = this.getOctet();
					/*test for end of contents*/
					if( nm1==0 && nm2==0){
						if(--octetsNeeded>0){
							blob.write(this.getOctets(2));
						}
					}else{
						this.pushBack(nm2);
						this.pushBack(nm1);
						totalTLVLen = this.getTLVLength();								
						if( totalTLVLen==-1 ){
							/*next element was also indefinite, copy its tag and length*/
							blob.write(this.getOctets(2));
							/*one level deeper*/
							octetsNeeded++;
						}else{
							/*definite length, so just copy it all*/
							blob.write(this.getOctets(totalTLVLen));
						}
					}
				}
				
				blob.close();
			}catch(IOException ie2){
				/*this catches IOEs while streaming into memory.*/
				throwASN1Exception(ie2.toString());
			}
						
			bytesret = blob.toByteArray();
		}
		else
		{
			bytesret = getOctets(totalTLVLen);
		}
		return bytesret;
	}
	
	@Override
	public boolean decodeBoolean()throws ASN1Exception{
		boolean val = false;
		
		/*decode tag and length*/
		decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(1);
		
		while(valueLength>0){
			/*decode a single content octet*/
			int cnt =getOctet();
			if(cnt != 0){
				valueLength--;
				val = true;
				break;
			}
			valueLength--;
		}
		return  val;		
	}

	/**
	 * Decodes the next element as a BMPString.
	 * @return the String read
	 */
	@Override
	public String decodeBMPString()throws ASN1Exception{
		String retstr=null;

		/*decode tag and length*/
		decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(30);
		
		try{
			retstr = new String(bytesToChars(getOctets(valueLength),0,valueLength));
		}catch (Exception e2) {
			throwASN1Exception(e2, e2.getMessage());
		}
		return retstr;
	}
	
	private char[] bytesToChars(byte []toDecode,int startloc,int maxlen){
		char [] bmpdata = new char[maxlen/2];
		int cix=0;
		for(int ix=startloc; ix<(startloc+maxlen); ix+=2){
			bmpdata[cix++] = (char)(toDecode[ix]<<8 | ((char)toDecode[ix+1] & 0x00FF));
		}
		return bmpdata;
	}

	/**
	 * @return String the raw string
	 */
    @Override
    public String decodeIA5String() throws com.lordara.asn1.ASN1Exception {
        return decodeString(0x16);
    }

    @Override
    public String decodeNumericString() throws com.lordara.asn1.ASN1Exception {
        return decodeString(0x12);
    }
    
    @Override
    public String decodePrintableString() throws com.lordara.asn1.ASN1Exception {
        return decodeString(0x13);
    }

    @Override
    public String decodeT61String() throws com.lordara.asn1.ASN1Exception {
        return decodeString(0x14);
    }
	/**
	 * Decodes a single byte string type with the given tag.
	 */
	protected String decodeString(int typ)
	throws ASN1Exception{
		/*decode tag and length*/
		decodeTagAndLength();
		/*check tag sequence and type*/
		checkTag(typ);
		
		String retstr=null;
		try{
			retstr = new String(getOctets(valueLength),strings[4]);
		}catch(UnsupportedEncodingException uee){}
		return retstr;
	}
	
	/**
	 * @return String the raw string
	 */
    @Override
    public String decodeUTF8String() throws com.lordara.asn1.ASN1Exception {
        /*decode tag and length*/
        decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(12);
        
		String retstr = null;
		try{
			retstr = new String(getOctets(valueLength),strings[10]);
	    }catch (Exception e2) {
            throwASN1Exception(e2, e2.getMessage());
		}
        return retstr;
    }

	/**
	 * @return String the raw string
	 */
    @Override
    public String decodeVisibleString() throws com.lordara.asn1.ASN1Exception {
        return decodeString(0x1A);
    }
    
	/**
	 * Returns the next tag if it is one of the given tags, otherwise 0.
	 * The stream position is not changed.
	 */
	@Override
	public int decodeChoice(int []explictags) throws ASN1Exception{
		int curtag = peekNextTag();
		for(int ix=0;ix<explictags.length;ix++){
			if(curtag == explictags[ix]){
				return curtag;
			}
		}
		return 0;
	}


	/**
	 * Decode the ENUMERATED type as an int.
	 */
	@Override
	public int decodeEnumeration() throws ASN1Exception{
		decodeTagAndLength();
		
		checkTag(10);
			
		return new BigInteger(getOctets(valueLength)).intValue();
	}
	
	
	/**
	 * Decodes the tag and length of an explicitly tagged element
	 * and pushes it onto the tracking stack.
	 * @return the depth of the tracking stack
	 */ 
	@Override
	public int decodeExplicit(int explicit)throws ASN1Exception{
		decodeTagAndLength();
		
		/*check tag to see if that was expected*/
		checkTag(explicit | 0x20);
		
		push();
		return this.currStack.size();
	}
	
	/**
	 * Decodes an INTEGER.
	 * @return the integer decoded from data
	 */
	@Override
	public BigInteger decodeInteger()throws ASN1Exception{
		/*ret val*/
		BigInteger ret = null;
		
		/*decode tag and length*/
		decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(2);
	
		ret = new BigInteger(getOctets(valueLength));
		return ret;
	}

	/**<P>
    * Decodes the type to give back a UTC date. 
    * This will catch the form with or without secs.
    * <P>
	* The UTC time object indicates the time offset, 
	* as either Z (GMT), or as a positive or negative time 
	* shift along with the GMT time.
    */
    @Override
    public Date decodeUTCTime() throws com.lordara.asn1.ASN1Exception {
        Date retd = null;
        /*the desired format*/
        java.text.SimpleDateFormat sdf = null;

        decodeTagAndLength();

        checkTag(23);

        try {
            String sn = new String(getOctets(valueLength), strings[4]);
            String orgsn=sn;
            TimeZone tz;
            /*if the next char is a numeric,
            the UTC format included secs.*/
            if (sn.charAt(10) >= '0' && sn.charAt(10) <= '9') {
                sn = sn.substring(0, 12);
                sdf = new java.text.SimpleDateFormat(strings[9]);
            } else {
                sn = sn.substring(0, 10);
                sdf = new java.text.SimpleDateFormat(strings[8]);
            }
			if(orgsn.indexOf('Z')!=-1){
				tz = java.util.TimeZone.getTimeZone(strings[1]);
			}else{
				int plusIdx=orgsn.indexOf('+');
				if(plusIdx==-1){
					plusIdx=orgsn.indexOf('-');
					if(plusIdx==-1){
						throwASN1Exception(strings[7]);
					}
				}
				String gmtplus = new String(strings[1]+orgsn.substring(plusIdx, plusIdx+3));
				tz = java.util.TimeZone.getTimeZone(gmtplus +(orgsn.substring(plusIdx+3, plusIdx+3+2)));
			}
			sdf.setTimeZone(tz);
            retd = sdf.parse(sn);
            return retd;
        } catch (java.text.ParseException pe) {
            throwASN1Exception(pe);
        } catch (UnsupportedEncodingException uee) {}
        return null;
    }



    /**<P>
    * Decodes the type to give back a GeneralizedTime object 
    * as a Date.
    * <P>
	* The general time object indicates the time offset, 
	* as either Z (GMT), or as a positive or negative time 
	* shift along with the GMT time.
    */
    @Override
    public Date decodeGeneralizedTime() throws com.lordara.asn1.ASN1Exception {
        Date retd = null;
        /*the desired format*/
        java.text.SimpleDateFormat sdf = null;
        
        decodeTagAndLength();
        checkTag(24);

        try {
			int ixval=0;
			TimeZone tz;
            String sn = new String(getOctets(valueLength),strings[4]);
			/*number of leading characters that hold the date and time*/
			switch(sn.length()){
				case 13:ixval=12;break;
				case 15:ixval=14;break;
				case 17:ixval=16;break;
				case 18:ixval=17;break;
				case 19:ixval=18;break;
				default:ixval=0;break;
			}
			if(ixval==0){
				throwASN1Exception(strings[3]);
			}
			String dt=sn.substring(0,ixval);
			sdf = new java.text.SimpleDateFormat(strings[2].substring(0,ixval));
			if(sn.indexOf('Z')!=-1){
				tz = java.util.TimeZone.getTimeZone(strings[1]);
			}else{
				int plusIdx=sn.indexOf('+');
				if(plusIdx==-1){
					plusIdx=sn.indexOf('-');
					if(plusIdx==-1){
						throwASN1Exception(strings[3]);
					}
				}
				String gmtplus = new String(strings[1]+sn.substring(plusIdx, plusIdx+3));
				tz = java.util.TimeZone.getTimeZone(gmtplus +(sn.substring(plusIdx+3, plusIdx+3+2)));
			}
			sdf.setTimeZone(tz);
            retd = sdf.parse(dt);
            return retd;
        } catch (java.text.ParseException pe) {
            throwASN1Exception(pe);
        } catch (UnsupportedEncodingException uee) {}
        return null;
    }

	@Override
	public long decodeIntegerAsLong()throws ASN1Exception{
		return decodeInteger().longValue();
	}
	
	@Override
	public int decodeIntegerAsInt()throws ASN1Exception{
		return decodeInteger().intValue();
	}
	
	/**
	 * Returns the name of the decoder.
	 * @return the name of the encoding rule
	 */
	@Override
	public String toString(){
		return strings[0];
	}

	/**
	 * Decodes a NULL.
	 */
	@Override
	public void decodeNull()throws ASN1Exception{
		decodeTagAndLength();
		checkTag(5);
	}
	
	/**
	 * Decodes an OBJECT IDENTIFIER.
	 * @return OBJECT IDENTIFIER decoded 
	 */
	@Override
	public ASN1OID decodeObjectIdentifier()throws ASN1Exception{
		
		
		ASN1OID oid = new ASN1OID();
		
		/*decode tag and length*/
		decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(6);	
		
		/* get the contents as a byte array*/
		byte []oidcomps = getOctets(valueLength);
		
		ASN1OID oid2 = new ASN1OID();
		oid2.decode(oidcomps);

		return oid2;
	}



	@Override
	public byte[] decodeOctetString()throws ASN1Exception{
		
		/*decode tag and length*/
		decodeTagAndLength();
		
		/*check tag sequence and type*/
		checkTag(4);
		
		return getOctets(valueLength);
	}

	@Override
	public int decodeSequence()throws ASN1Exception{
		
		decodeTagAndLength();
		checkTag(48);

		push();
		return this.currStack.size();
	}

	@Override
	public int decodeSequenceOf()throws ASN1Exception{
		return decodeSequence();
	}

	@Override
	public int decodeSet()throws ASN1Exception{
		decodeTagAndLength();
		checkTag(49);
		push();
		return this.currStack.size();
	}

	@Override
	public int decodeSetOf()throws ASN1Exception{
		return decodeSet();
	}

	@Override
	public int getTLVLength()throws ASN1Exception{
		int totTLV = 0;
		int TLlen=0;
		int Llen=0;
		int vlen=peekNextValueLength();

		/*if the length is indef, return -1*/
		if(vlen==-1) return -1;
		
		/*how big is the length field, as encoded: BER allows more octets than needed*/
		int tagOctet=getOctet();
		int lenOctet=getOctet();
		pushBack(lenOctet);
		pushBack(tagOctet);
		if( (lenOctet & 0x80)!=0 ){
			Llen = 1 + (lenOctet & 0x7F);
		}else{
			Llen=1;
		}
		/*TL is 1 for the tag*/
		TLlen = 1+Llen;
		totTLV = vlen + TLlen;
		return totTLV;
	}

	/**
	 * Returns true if the next tag has the constructed bit set.
	 */
	public boolean nextTagConstructed()throws ASN1Exception{
		return (peekNextTag() & 0x20) != 0;
	}

	@Override
	public int peekNextTag()throws ASN1Exception{
		/*decode the first octet in the stream*/
		int ret = getOctet();
		
		/*push the first octet back*/
		pushBack(ret);
		/*return the first octet, and let a following 'decodeTagAndLength'
		read it to know the tag*/
		return ret;
	}

	@Override
	public int peekNextValueLength()throws ASN1Exception{
		/*keep a pre-reading buffer for the stack*/
		int []lbuff = new int[6];
		/*length for return value*/
		int vlen=0;
		int tix=0;
		
		int ix;
		lbuff[tix++] = getOctet();
		lbuff[tix++] = getOctet();

		/*if the length is indef, return the appropriate value*/
		if(lbuff[1]==0x80){
			vlen=-1;
				if(this.forbidIndef)
				    throwASN1Exception(strings[6]);
		}
		else if( (lbuff[1] & 0x80)==0){
			vlen = lbuff[1];
		}else{
		
			int lclen = (lbuff[1]&0x7F);
			if(lclen > 4){
				throwASN1Exception("invalid length encoding");
			}
			vlen=0;
			for(ix=0; ix  < lclen; ix++ ){
					lbuff[tix++] = getOctet();
					vlen = (vlen<<8) | lbuff[tix-1]; 
			}
			if(vlen < 0){
				throwASN1Exception("invalid length encoding");
			}
		}
		/*reset our position in the stream*/
		for(ix=(tix-1);ix>=0;ix--){
			pushBack(lbuff[ix]);
		}
		return vlen;
	}
	
	protected void push(){
		ElementHeader he = new ElementHeader(tag,valueLength,readOctets);
		this.currStack.push(he);
	}
	
	/**
	 * Decodes the tag and length, leaving the stream position
	 * at a position to read the first octet of content data 
	 * (or the first child tag+length).
	 * @return always true
	 */
	protected boolean decodeTagAndLength()throws ASN1Exception{
		tag = getOctet();
		
		if(( tag & 0x20) != 0){
			constructed = true;
		}else
		constructed = false;

		int t1 = getOctet();

		if(t1==0x80){
			valueLength=-1;
				if(this.forbidIndef)
				    throwASN1Exception(strings[6]);
			return true;
		}
		
		if( (t1 & 0x80)==0){
			valueLength=t1;
			return true;
		}

		valueLength=0;
		int lcl= (t1&0x7F);
		if(lcl > 4){
			throwASN1Exception("invalid length encoding");
		}
		for(int ix=0; ix  < lcl; ix++ ){
			t1 = getOctet();
			valueLength = (valueLength <<8) | (int)t1;
		}
		if(valueLength < 0){
			throwASN1Exception("invalid length encoding");
		}
		return true;
	}
	
    /**
     * pushes the <B>next</B> octet in the raw input stream back
     * into the stream.
     * This method should be used carefully.  So long as octets for DER types
     * are read and pushed back properly using this it should work.
     * @exception com.lordara.asn1.ASN1Exception thrown on io errors or unavailable bytes
     * @param octet the octet to push into the input stream
	 * @see #getOctet
     */
    protected void pushBack(int octet) throws com.lordara.asn1.ASN1Exception{
        try {
            input.unread(octet);
        } catch (IOException e) {
            e.printStackTrace();
            throwASN1Exception(e);
        }
        
        /*when we pushback, we don't want to think we have 
        read it, so we decrement to remove the effect.*/
        readOctets -= 1;
    }
	
    /**
     * Sets the stream to decode from next and returns the given stream.
	 * <P>
 	 * This empties the tracking stack, resets the read count
 	 * and clears any pending implicit tag.
     */
    public InputStream setInputStream(InputStream in){
		/*for pushback input, that is set up the stack*/
        input = new PushbackInputStream(in, 8);
		/*reset read octets*/
		readOctets = 0;
		/*empty the tracking stack*/
		currStack.removeAllElements();
		/*reset any contexted tag*/
		implicitTag=0;
        return in;
    }

	@Override
	public void skipNextTag()throws ASN1Exception{
		int bytesNeeded = 0;
		try{
			bytesNeeded=(int)getTLVLength();
	
			if(bytesNeeded==-1){
				/*number of indefinite length levels still open*/
				int octetsNeeded=1;

				/*skip the tag and length of the indefinite element*/
				skipOctets(2);
				
				/*keep skipping levels of indef data, until we break*/
				while(octetsNeeded>0){
				
						int nm1 = this.getOctet();
						int nm2 = this.getOctet();
						/*test for end of contents*/
						if( nm1==0 && nm2==0){
							octetsNeeded--;
						}else{
							this.pushBack(nm2);
							this.pushBack(nm1);
							
							bytesNeeded=(int)getTLVLength();
														
							if( bytesNeeded==-1 ){
								/*next element was also indefinite, skip its tag and length*/
								skipOctets(2);
								/*one level deeper*/
								octetsNeeded++;
							}else{
								/*definite length, so just skip it all*/
								skipOctets(bytesNeeded);
							}
						}
					}
			}else{
				skipOctets(bytesNeeded);
			}
		}catch(IOException ie){
			throw new ASN1Exception(ie);
		}
		}
		
	/**
	 * Throws an ASN1Exception wrapping the given exception.
	 */
	protected void throwASN1Exception(Exception e)throws ASN1Exception{
		throw new ASN1Exception(e);
	}
	/**
	 * Throws an ASN1Exception wrapping the given exception with a message.
	 */
	protected void throwASN1Exception(Exception e,String msg)throws ASN1Exception{
		throw new ASN1Exception(e,msg);
	}
	/**
	 * Throws an ASN1Exception with the given message.
	 */
	protected void throwASN1Exception(String msg)throws ASN1Exception{
		throw new ASN1Exception(msg);
	}

	/**
	 * Sets the implicit tag expected for the next element.
	 * <P>
	 * @param ptype specifies the tag of the type
	 */
	@Override
	public void nextIsImplicit(int ptype)throws ASN1Exception{
		implicitTag = ptype;
	}

    /**
     * Alphabet constraints are not checked by this decoder.
	 *
     * @param alphabet the string of characters allowed
     */
    @Override
    public void nextHasAlphabetConstraint(String alphabet)throws ASN1Exception{
    }
    
	/**
	 * Size constraints are not checked by this decoder.
	 * @param min the minimum size
	 * @param max the maximum size
	 */
    @Override
    public void nextHasSizeConstraints(long min, long max)throws ASN1Exception{
	}
}
