/*
 * Reads BER-encoded ASN.1 values from a byte stream, one element per call, in the order a schema
 * walks them. Each primitive decoder first reads a tag and length into the shared tag, valueLength
 * and constructed fields. It then checks the tag against the expected universal tag, or against a
 * pending implicit tag set by nextIsImplicit, and consumes exactly the content octets. Constructed
 * types push a DecStatus onto currStack and return the new depth, which the caller later passes to
 * endOf. endOf finds the end from readOctets for definite lengths or from a 00 00 end-of-contents
 * pair for indefinite ones. Look-ahead methods such as peekNextTag, peekNextValueLength and
 * nextIsOptional read octets and unread them through an 8-octet pushback buffer.
 */
package com.lordara.pki.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * An implementation of the Basic Encoding Rules(BER)
 * 
 * @see ASN1Decoder
 */
public class BERDecoder extends ASN1Decoder
{
	
	/**
	 * default stack chunk size.
	 */
	public static final int							DEFAULT_STACK_CHUNK_SIZE	= 64;
	
	/**
	 * GeneralizedTime format
	 */
	private static final String						genTimeFormat	= "yyyyMMddHHmmss.SSSZ";
	
	/**
	 * InputStream 
	 */
	protected PushbackInputStream					input;
	
	/**
	 * stack 
	 */
	protected Stack									currStack;
	
	/**
	 * stack position 
	 */
	protected int									stackPos;
	
	/**
	 * read length 
	 */
	protected int									readOctets;
	
	/**
	 * implicit tag 
	 */
	protected int									implicitTag;
	
	/**
	 * current tag.
	 */
	protected int									tag;
	
	/**
	 * current value length
	 */
	protected int									valueLength;
	
	/**
	 * flag for current is primitive or constructed
	 */
	protected boolean								constructed;
	
	/**
	 * flag that forbids indefinite length form
	 */
	protected boolean								forbidIndef	= false;
	
	/**
	 * Constructor initialized with an input stream.
	 * @param input InputStream
	 */
	public BERDecoder(InputStream input)
	{
		// The 8-octet pushback capacity covers the largest look-ahead in this class:
		// peekNextValueLength unreads up to 6 octets (the tag, the first length octet and at most
		// 4 long-form length octets).
		this.input = new PushbackInputStream(new BufferedInputStream(input), 8);
		// readOctets counts octets consumed minus octets unread; push hands it to DecStatus, and
		// endOf later passes the current count to isEnd to find where a definite-length structure
		// stops.
		readOctets = 0;
		currStack = new Stack();
		
		implicitTag = 0;
	}
	
	/**
	 * Constructor of using byte array
	 * @param input
	 * @param offset
	 * @param len
	 */
	public BERDecoder(byte[] input, int offset, int len)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(input, offset, len);
		this.input = new PushbackInputStream(new BufferedInputStream(bais), 8);
		readOctets = 0;
		currStack = new Stack();
		
		implicitTag = 0;
	}
	
	/**
	 * Constructor of using byte array 
	 * @param input byte array 
	 */
	public BERDecoder(byte[] input)
	{
		this(input, 0, input.length);
	}
	
	/**
	 * Allow indefinite length for this decoding.
	 */
	public void allowIndefiniteLength(boolean b)
	{
		// The flag is also read by decodeTagAndLength, peekNextValueLength, decodeAny and
		// decodeAnyAsByteArray, which throw on an 0x80 length octet while it is set.
		forbidIndef = !b;
	}
	
	public boolean IndefiniteLengthAllowed()
	{
		return !forbidIndef;
	}
	
	/**
	 * unread single byte 
	 */
	protected void pushBack(int b) throws ASN1Exception
	{
		try{
			// The decrement below keeps a read followed by an unread at a net count of zero;
			// unreading more than the 8 buffered octets at once makes PushbackInputStream throw
			// IOException.
			input.unread(b);
		}catch(IOException ex){
			ex.printStackTrace();
			throwASN1Exception(ex);
		}
		readOctets--;
	}
    
	/**
	 * read single byte
	 */
	protected int getOctet() throws ASN1Exception
	{
		int ret;
		try{
			ret = input.read();
		}catch(IOException ex){
			ex.printStackTrace();
			throw new ASN1Exception(ex);
		}
		// A negative read means end of stream; throwASN1Exception always throws, so readOctets is
		// not incremented in that case.
		if(ret<0){
			throwASN1Exception("EOS");
		}
		readOctets++;
		return ret;
	}

	/**
	 * read multiple bytes
	 */
	protected byte[] getOctets(int len) throws ASN1Exception
	{
		int l;
		if(len<0) throwASN1Exception("Invalid length");
		// The chunk buffer is capped at 4096 octets, so a large declared length does not allocate
		// its full size before any data arrives; the output stream grows as chunks come in. A
		// length of 0 skips the loop and returns an empty array.
		byte[] buf = new byte[Math.min(len, 4096)];
		ByteArrayOutputStream ret = new ByteArrayOutputStream(buf.length);
		while(len>0){
			try{
				// read may return fewer octets than asked for, so the loop repeats until len
				// reaches 0, adding each chunk to readOctets.
				l = input.read(buf, 0, Math.min(len, buf.length));
				if(l<0) throwASN1Exception("EOS"); 
				ret.write(buf, 0, l);
				len-=l;
				readOctets+=l;
			}catch(IOException ex){
				throwASN1Exception(ex);
			}
		}
		return ret.toByteArray();
	}

	/**
	 * return the name of encoding rule
	 */
    public String toString() {
        return "BER";
    }

    /**
     * clean up the decoding process
     */
    protected void decodeFinishing(){
    	// Clears the pending implicit tag and the current tag so neither carries over into the
    	// next element.
    	implicitTag = 0;
    	tag = 0;
    }
    
    /**
     * 기공의 tag의 방식에 따라 Tag, length를 알아낸다.
     */
    protected boolean decodeTagAndLength() throws ASN1Exception
    {
        int tl;
    	
    	// The tag is taken as one octet; its bit 0x20 marks the constructed form.
    	tag = getOctet();
        if ((tag & 0x20) != 0) constructed = true;
        else constructed = false;
        
        tl = getOctet();
        // A length octet of exactly 0x80 is the indefinite form, stored as -1; any other value
        // with the high bit clear is a short-form length from 0 to 127.
        if(tl==0x80){
            /* This case is indefinite length form */
            valueLength = -1;
            if (forbidIndef) throwASN1Exception("INDEF encoding occured");
        }
        else if((tl&0x80)==0)
        {
        	valueLength = tl;
        }
        else
        {
        	/* long form: the low 7 bits give the number of length octets */
        	valueLength = 0;
        	int ll = tl & 0x7f;
        	// More than 4 length octets are rejected because the length is built in an int; with 4
        	// octets a leading octet of 0x80 or more turns negative and is caught after the loop.
        	// Example: 82 01 2C gives ll 2 and valueLength 0x012C = 300.
        	if(ll>4) throwASN1Exception("Invalid length encoding");
        	for(int i=0; i<ll; i++){
        		tl = getOctet();
        		valueLength = ((valueLength << 8) | tl);
        	}
        	if(valueLength<0) throwASN1Exception("Invalid length encoding");
        }
        return true;
    }
    
    /**
     * Check if current tag is proper tag or not.
     * If there are some implicitly tagged something, 
     * check with implicit tag.
     */
    protected boolean checkTag(int required) throws ASN1Exception
    {
        // When the expected type is constructed, the pending implicit tag gets the constructed bit
        // too, e.g. implicitTag 0x80 checked against required 0x30 is compared as 0xA0.
        if((required&0x20)!=0&&implicitTag!=0)
        {
            implicitTag|=0x20;
        }
        if(implicitTag!=0)
        {
        	if(implicitTag!=tag){
            	throwASN1Exception("Invalid Tag Implicit Tag required");
            }
        }else{
        	if(tag!=required ){
        		throwASN1Exception("Invalid Tag");
        	}
        }
        // Clearing the implicit tag here makes it apply to exactly one element.
        implicitTag=0;
        return true;
    }
    
    /**
     * decode boolean
     */
    public boolean decodeBoolean() throws ASN1Exception
    {
        int b;
        boolean ret = false;

        decodeTagAndLength();
        checkTag(ASN1Tag.BOOLEAN);
        // valueLength counts down the content octets read; the first nonzero octet makes the
        // result true.
        while(valueLength>0)
        {
	        b = getOctet();
	        valueLength--;
	        if(b!=0){
	        	ret = true;
	        	break;
	        }
        }
        
        return ret;
    }
    
    /**
     * decode integer as int
     */
    public int decodeIntegerAsInt() throws ASN1Exception
    {
    	// intValue keeps only the low 32 bits of the two's-complement value, so larger integers
    	// wrap; decodeIntegerAsLong keeps 64 bits.
    	return decodeInteger().intValue();
    }
    
    /**
     * decode integer as long
     */
    public long decodeIntegerAsLong() throws ASN1Exception
    {
    	return decodeInteger().longValue();
    }
    
    /**
     * decode big integer 
     */
    public BigInteger decodeInteger() throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.INTEGER);
    	
    	// The content octets are a big-endian two's-complement number, the form this BigInteger
    	// constructor expects: FF decodes as -1 and 00 FF as 255.
    	BigInteger ret = new BigInteger(getOctets(valueLength));
    	
    	return ret;
    }
    
    /**
     * decode big enumeration integer 
     */
    public int decodeEnumeration() throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.ENUMERATION);
    	
    	BigInteger en = new BigInteger(getOctets(valueLength));
    	
    	return en.intValue();
    }
    
    /**
     * decode null type
     */
    public void decodeNull() throws ASN1Exception
    {
    	decodeTagAndLength();
    	// Only the tag and length are read; no content octets are consumed.
    	checkTag(ASN1Tag.NULL);
    }
    
    
    /**
     * decode generalized time encoding 
     */
    public Date decodeGeneralizedTime() throws ASN1Exception
    {
    	Date ret = null;
    	int tl;
    	String format, currentString, shortString;
    	
    	decodeTagAndLength();
    	checkTag(ASN1Tag.GENERALIZEDTIME);
    	
    	try{
    		tl = 0;
    		// ISO8859_1 maps each octet to one char, so string indices match octet offsets.
    		currentString = new String(getOctets(valueLength), "ISO8859_1");
    		// Each accepted length maps to one less, leaving the last character out of the parsed
    		// prefix: 13 covers yyyyMMddHHmm plus one, 15 adds seconds, and 17 to 19 add a point
    		// with one to three fraction digits. Any other length is rejected.
    		switch(currentString.length())
    		{
    		case 13:
    			tl = 12;
    			break;
    		case 15:
    			tl = 14;
    			break;
    		case 17:
    			tl = 16;
    			break;
    		case 18:
    			tl = 17;
    			break;
    		case 19:
    			tl = 18;
    			break;
    		default:
    			throwASN1Exception("Invalid GeneralizedTime Encoding");
    			break;
    		}
    		
    		shortString = currentString.substring(0, tl);
    		// The pattern is cut to the same length as the prefix so text and pattern line up
    		// character for character, e.g. tl 12 uses yyyyMMddHHmm.
    		format      = genTimeFormat.substring(0, tl);
    		// Fraction digits are tenths, hundredths and thousandths: ".5" is 500 ms, not 5, so the
    		// fraction is padded to three digits before parsing.
    		if (tl > 15 && currentString.charAt(14) == '.') {
    			// With one fraction digit tl is 16; the 16-character prefix plus 00 is cut to 18
    			// characters and parsed against the full yyyyMMddHHmmss.SSS pattern.
    			shortString = (shortString + "00").substring(0, 18);
    			format      = genTimeFormat.substring(0, 18);
    		}
    		
    		SimpleDateFormat sdf = new SimpleDateFormat(format);
    		TimeZone tz;
    		
    		int tzIdx = currentString.indexOf('Z');
    		if(tzIdx!=-1){
    			tz = TimeZone.getTimeZone("GMT");
    		}else{
    			int tzIdx1 = currentString.indexOf('+');
    			if(tzIdx1==-1){
    				if((tzIdx1=currentString.indexOf('-'))==-1){
    					throwASN1Exception("Invalid GeneralizedTime Encoding");
    				}
    			}
    			
        		// Without a Z, the first + (or else the first -) starts an offset written as
        		// +hhmm, rebuilt as an ID such as GMT+09:00 from +0900.
        		String tzString = new String("GMT"+currentString.substring(tzIdx1, tzIdx1+3));
        		
        		tz = TimeZone.getTimeZone(tzString.concat(":"+currentString.substring(tzIdx1+3, tzIdx1+5)));
    		}
    		
    		// The formatter reads the parsed fields as local time in this zone, so the returned
    		// Date holds the matching instant.
    		sdf.setTimeZone(tz);
    		ret = sdf.parse(shortString);
    	}catch(ParseException e){
    		throwASN1Exception(e);
    	}catch(UnsupportedEncodingException e){
    	}
    	    	
    	return ret;
    }
    
    /**
     * decode UTC time encoding 
     */
    public Date decodeUTCTime() throws ASN1Exception
    {
    	Date ret = null;
    	String format, currentString, shortString;
    	TimeZone tz;
    	
    	decodeTagAndLength();
    	checkTag(ASN1Tag.UTCTIME);
    	
    	try{
    		currentString = new String(getOctets(valueLength), "ISO8859_1");
    		// Index 10 follows yyMMddHHmm: a digit there means seconds are present and 12
    		// characters are parsed, otherwise the zone starts at that index and 10 are parsed.
    		if(currentString.charAt(10)>=0x30&&currentString.charAt(10)<=0x39)
    		{
    			shortString = currentString.substring(0, 12);
    			format = "yyMMddHHmmss";
    		}else{
    			shortString = currentString.substring(0, 10);
    			format = "yyMMddHHmm";
    		}
    		
    		SimpleDateFormat sdf = new SimpleDateFormat(format);
    		
    		
    		// Zone handling follows the same rules as in decodeGeneralizedTime.
    		int tzIdx = currentString.indexOf('Z');
    		if(tzIdx!=-1){
    			tz = TimeZone.getTimeZone("GMT");
    		}else{
    			int tzIdx1 = currentString.indexOf('+');
    			if(tzIdx1==-1){
    				if((tzIdx1=currentString.indexOf('-'))==-1){
    					throwASN1Exception("Invalid UTCTime Encoding");
    				}
    			}
    			
        		String tzString = new String("GMT"+currentString.substring(tzIdx1, tzIdx1+3));
        		
        		tz = TimeZone.getTimeZone(tzString.concat(":"+currentString.substring(tzIdx1+3, tzIdx1+5)));
    		}
    		
    		sdf.setTimeZone(tz);
    		ret = sdf.parse(shortString);
    	}catch(ParseException e){
    		throwASN1Exception(e);
    	}catch(UnsupportedEncodingException e){
    	}
    	return ret;
    }
    
    /**
     * decode object identifier
     * @see ASN1OID
     */
    public ASN1OID decodeObjectIdentifier() throws ASN1Exception
    {
    	ASN1OID oid = new ASN1OID();
    	
    	decodeTagAndLength();
    	checkTag(ASN1Tag.OID);
    	
        byte[] oidBytes = getOctets(valueLength);

        ASN1OID ret = new ASN1OID();
        // ASN1OID.decode receives only the content octets, without tag or length.
        ret.decode(oidBytes);
    	
    	return ret;
    }
    
    /**
     * decode printable string
     */
    public String decodePrintableString() throws ASN1Exception
    {
    	// 19, 26, 20, 22 and 18 are the universal tag numbers of these string types; with the
    	// constructed bit clear, each number equals the tag octet that checkTag compares.
    	return decodeString(19);
    }
    
    /**
     * decode visible string 
     */
    public String decodeVisibleString() throws ASN1Exception
    {
    	return decodeString(26);
    }
    
    /**
     * decode t61 string(latin1)
     */
    public String decodeT61String() throws ASN1Exception
    {
    	return decodeString(20);
    }
    
    /**
     * decode IA5 string(ascii)
     */
    public String decodeIA5String() throws ASN1Exception
    {
    	return decodeString(22);
    }
    
    /**
     * decode numeric string 
     */
    public String decodeNumericString() throws ASN1Exception
    {
    	return decodeString(18);
    }
    
    /**
     * inner function for string decoding, common usage 
     * @param tag 
     */
    protected String decodeString(int tag) throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(tag);
    	String ret = null;
    	try{
    		// Each content octet becomes the char with the same value, 0 to 255.
    		ret = new String(getOctets(valueLength), "ISO8859_1");
    	}catch(UnsupportedEncodingException e){
    	}
    	return ret;
    }
    
    private char[] byteArrayToCharArray(byte[] src, int idx, int len)
    {
    	char[] ret = new char[len/2];
    	
    	for(int i=idx, j=0; i<idx+len; i+=2, j++){
    		// Each octet pair becomes one big-endian UTF-16 unit; masking keeps the low octet's
    		// sign out of the high byte, and the final char cast drops the sign bits carried up
    		// from the high octet. Example: 00 41 gives 'A'.
    		ret[j] = (char)((((char)src[i])<<8)|((char)src[i+1]&0x00ff));
    	}
    	return ret;
    }
    
    /**
     * decode BMP(unicode16) 
     */
    public String decodeBMPString() throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.BMPSTRING);
    	String ret = null;
    	
    	try{
    		// With an odd length the conversion indexes past its arrays; the resulting exception
    		// is turned into an ASN1Exception below.
    		ret = new String(byteArrayToCharArray(getOctets(valueLength), 0, valueLength));
    	}catch(Exception e){
    		throwASN1Exception(e, e.getMessage());
    	}
    	
    	return ret;
    }
    
    /**
     * decode UTF8 String
     */
    public String decodeUTF8String() throws ASN1Exception 
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.UTF8STRING);
    	String ret = null;
    	try{
    		// This String constructor substitutes replacement characters for malformed UTF-8
    		// instead of throwing.
    		ret = new String(getOctets(valueLength), "UTF8");
    	}catch(Exception e){
    		throwASN1Exception(e, e.getMessage());
    	}
    	return ret;
    }

    /**
     * decode choice
     */
    public int decodeChoice(int tags[]) throws ASN1Exception
    {
        int i;
        // The tag is only peeked, so the chosen alternative is still unread for its own decoder; a
        // result of 0 means no listed tag matched.
        int t = peekNextTag();
        
        for(i=0;i<tags.length;i++){
           if(t==tags[i])
               return t;
        }
        
        return 0;
    }

    /**
     * decode any
     */
    public ASN1Any decodeAny() throws ASN1Exception
    {
        int len;
        ASN1Any any=null;

        // getTLVLength includes the tag and length octets, so the ASN1Any holds the whole encoded
        // element. When indefinite form is allowed and found, nothing is read and null is
        // returned.
        len = getTLVLength();
        if(len==-1)
        {
            if (forbidIndef) throwASN1Exception("INDEF encoding occured");
        }
        else
        {
            any = new ASN1Any(getOctets(len));
        }
        
        return any;
    }
    
    /**
     * decode any as byte array
     */
    public byte[] decodeAnyAsByteArray() throws ASN1Exception
    {
    	byte[] data=null;
    	int len, l, nextLen, nextTag;

        len = getTLVLength();
        if(len==-1)
        {
            if (forbidIndef) throwASN1Exception("INDEF encoding occured");
        	// An indefinite outer header is a tag octet plus 0x80, copied as two octets; depth
        	// counts the indefinite elements still open.
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	int depth = 0;
        	try{
	        	baos.write(getOctets(2));
	        	for(depth++;depth>0;){
	            	nextTag = getOctet();
	            	nextLen = getOctet();
	            	// A 00 00 pair closes the innermost open indefinite element; nested closings
	            	// are copied, the outermost is consumed but not copied. Example: 30 80 04 01
	            	// 41 00 00 yields 30 80 04 01 41.
	            	if(nextTag==0&&nextLen==0){
	            		if(--depth>0)
	                    	baos.write(new byte[2]);
	            			
	            		continue;
	            	}
	            	
	            	// Both octets are unread so getTLVLength sees the full header; a definite
	            	// child is then copied whole, an indefinite one only by its two header octets
	            	// while depth rises.
	            	pushBack(nextLen);
	            	pushBack(nextTag);
	            	
	            	l = getTLVLength();
	            	if(l==-1){
	            		baos.write(getOctets(2));
	            		depth++;
	            	}
	            	else
	            	{
	            		baos.write(getOctets(l));
	            	}
	        	}
	        	baos.close();
        	}catch(IOException ex){
        		throwASN1Exception(ex.toString());
        	}
        	data = baos.toByteArray();
        }
        else
        {
            data = getOctets(len);
        }
        return data;
    }
    
    /**
     * inner use for structured(sequence, set, explicit) decoding.
     */
    protected void push() 
    {
        // The saved tag, length and octet count describe the structure just opened, giving endOf
        // its reference point.
        DecStatus stat = new DecStatus(tag, valueLength, readOctets);
        currStack.push(stat);
    }
    
    /**
     * decode octet string
     */
    public byte[] decodeOctetString() throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.OCTETSTRING);
	   	byte[] ret = getOctets(valueLength);
    	return ret;
    }
    
    /**
     * decoding bit string
     */
    public ASN1BitString decodeBitString() throws ASN1Exception
    {
    	decodeTagAndLength();
    	checkTag(ASN1Tag.BITSTRING);
    	int unused = getOctet();
    	byte[] val = getOctets(valueLength-1);
    	ASN1BitString ret = new ASN1BitString(unused, val);
    	return ret;
    }
    
    /**
     * decoding operation 'representing explicit' schema annotation
     */
    public int decodeExplicit(int tag) throws ASN1Exception
    {
        decodeTagAndLength();
        // An explicit tag always wraps its content in constructed form, so bit 0x20 is added
        // before checking.
        checkTag(tag|0x20);
        push();
        
        // The returned depth identifies this structure; it is the value to pass to endOf for it.
        return currStack.size();
    }

    /**
     * decoding operation 'representing sequence' schema annotation
     */
    public int decodeSequence() throws ASN1Exception
    {
        decodeTagAndLength();
        // 48 is 0x30, the constructed universal SEQUENCE tag; 49 in decodeSet is 0x31 for SET.
        checkTag(48);
        push();
        
        return currStack.size();
    }

    /**
     * decoding operation 'representing set' schema annotation
     */
    public int decodeSet() throws ASN1Exception
    {
        decodeTagAndLength();
        checkTag(49);
        push();
        
        return currStack.size();
    }

    /**
     * decoding operation 'representing sequence-of' schema annotation
     */
    public int decodeSequenceOf() throws ASN1Exception{
        // SEQUENCE OF and SET OF share the tags of SEQUENCE and SET, so they decode the same way.
        return decodeSequence();
    }

    /**
     * decoding operation 'representing set-of' schema annotation
     */
    public int decodeSetOf() throws ASN1Exception{
        return decodeSet();
    }
    
    private boolean endOf(int x, boolean action) throws ASN1Exception
    {
    	// Only the innermost open structure can end; any other depth returns false. With action
    	// false an end is reported but its 00 00 pair is unread and nothing is popped; with action
    	// true the pair stays consumed and the entry is popped.
    	if(currStack.size()!=x){
    		return false;
    	}
    	
    	DecStatus stat = (DecStatus)currStack.peek();
    	if(stat.isIndefinite())
    	{
    		// For indefinite form the end is the 00 00 pair; any other two octets are unread and
    		// the structure stays open.
    		int nextTag = getOctet();
	    	int nextLen = getOctet();
	    	if(nextTag==0&&nextLen==0){
	    		if(!action){
	            	pushBack(nextLen);
	            	pushBack(nextTag);
	            	return true;
	    		}
	    	}else{
	    		pushBack(nextLen);
	    		pushBack(nextTag);
	    		return false;
	    	}
    	}else{
    		if(!stat.isEnd(readOctets)){
    			return false;
    		}
    	}
    	if(action) currStack.pop();
    	return true;
    }
    
    /**
     * check the end of part of sequence, set, explicit and ... .
     */
    public boolean endOf(int x) throws ASN1Exception
    {
    	// Each true result consumes the end marker and pops one stack entry.
    	return endOf(x, true);
    }
    
    private void sureSkip(long l) throws IOException
    {
    	while(l>0){
    		// skip can return 0 before the stream ends, so one octet is read to tell end of stream
    		// from a stall; readOctets grows either way so definite-length end checks stay in
    		// step.
    		long sl = input.skip(l);
    		if(sl<=0){
    			if(input.read()<0) throw new IOException("EOS");
    			sl = 1;
    		}
    		l-=sl;
    		readOctets+=sl;
    	}
    }
    
    /**
     * skip next tag
     */
    public void skipNextTag() throws ASN1Exception
    {
    	// Follows the same walk as decodeAnyAsByteArray but discards the octets; a definite-length
    	// element is skipped whole, header included.
    	long l = getTLVLength();
    	try{
    		if(l==-1)
    		{
    			int nextTag;
    			int nextLen;
    			int depth = 0;
    			sureSkip(2);
    			depth++;
    			while(depth>0){
	    			nextTag = getOctet();
	    			nextLen = getOctet();
	    			// Here every 00 00 pair lowers depth, the outermost included, which ends the
	    			// loop.
	    			if(nextTag==0&&nextLen==0){
	    				depth--;
	    				continue;
	    			}
	    			
	    			pushBack(nextLen);
	    			pushBack(nextTag);
	    			
	    			l = getTLVLength();
	    			
	    			if(l==-1){
	    				sureSkip(2);
	    				depth++;
	    			}
	    			else
	    			{
	    				sureSkip(l);
	    			}
    			}
    		}
    		else
    		{
    			sureSkip(l);
    		}
    	}catch(IOException ex){
    		throw new ASN1Exception(ex);
    	}
    }
    
    /**
     * peek next tag
     */
    public int peekNextTag() throws ASN1Exception
    {
        // The octet is read and unread, leaving the stream position and readOctets as they were.
        int ret = getOctet();
        pushBack(ret);
        
        return ret;
    }
    
    /**
     * get the TLV length of next clause. its included the length of length...
     */
    public int getTLVLength() throws ASN1Exception
    {
    	int ret = peekNextValueLength();
    	// An indefinite length of -1 is returned as is, without header octets added.
    	if(ret!=-1)
    	{
	    	int ll;
	    	        
	        // Counts the header octets as encoded: one tag plus the length octets, e.g. a value of
	        // 300 in 82 01 2C gives 300+1+3; BER allows more length octets than needed.
	        int tagOctet = getOctet();
	        int lenOctet = getOctet();
	        pushBack(lenOctet);
	        pushBack(tagOctet);
	        if ((lenOctet & 0x80) != 0)
	            ll = 1 + (lenOctet & 0x7f);
	        else
	            ll = 1;
	        ret=ret+1+ll;//TL length
    	}
    	return ret;
    }
    
    /**
     * get the value length of next clause without consuming it
     */
    public int peekNextValueLength() throws ASN1Exception
    {
    	// The buffer holds the tag, the first length octet and up to four long-form length octets,
    	// all unread before returning.
    	int[] buf = new int[6];
    	int bp = 0;
        int ret, i;

        buf[bp++] = getOctet();
        buf[bp++] = getOctet();
        if(buf[1]==0x80){
        	/* This case is indefinite length form */
        	ret = -1;
        	if (forbidIndef) throwASN1Exception("INDEF encoding occured");
        }
        else if((buf[1]&0x80)==0)
        {
        	ret = buf[1];
        }
        else
        {
        	ret = 0;
        	int ll = (buf[1]&0x7f);
        	if(ll>4) throwASN1Exception("Invalid length encoding");
        	for(i=0; i<ll; i++){
        		buf[bp] = getOctet();
        		ret = ((ret<<8)|buf[bp]);
        		bp++;
        	}
        	if(ret<0) throwASN1Exception("Invalid length encoding");
        }
        // Unreading in reverse order puts the tag back in front, so the next read starts at the
        // header.
        for(i=bp-1; i>=0; i--){
        	pushBack(buf[i]);
        }
        return ret;
    }
    
    /**
     * set implicit tag
     */
    public void nextIsImplicit(int tag) throws ASN1Exception
    {
    	// The tag stays pending until the next checkTag, which compares against it instead of the
    	// universal tag and then clears it.
    	implicitTag = tag;
    }
    
    /**
     * is next optional
     */
    public boolean nextIsOptional(int tag) throws ASN1Exception
    {
    	// If the innermost open structure has already ended, the field is absent; endOf with
    	// action false leaves the end marker unread.
    	if(!currStack.empty()){
    		if(endOf(currStack.size(), false))
    			return true;
    	}
        
        int t = getOctet();
        // A tag of 0 treats the element as present whatever its tag is.
        if(tag==0){
        	pushBack(t);
        	return false;
        }
        
        // SET and SEQUENCE are always constructed
        if(tag==ASN1Tag.SET||tag==ASN1Tag.SEQUENCE)
            tag|=0x20;
        
        // The tag is accepted in primitive or constructed form; every branch unreads the peeked
        // octet, so only the answer differs.
        if(t==tag){
        	pushBack(t);
            return false;
        }else{
            tag|=0x20;
            if(t==tag){
            	pushBack(t);
                return false;
            }else{
            	pushBack(t);
            	return true;
            }
        }
    }
    
    /**
     *  is next absent, so that its default value applies
     */
    public boolean nextIsDefault(int tag) throws ASN1Exception
    {
    	// Same test as nextIsOptional without the tag-0 shortcut; true means the element is absent
    	// and its default applies.
    	if(!currStack.empty()){
    		if(endOf(currStack.size(), false))
    			return true;
    	}
    	
        int t = getOctet();
        
        // SET and SEQUENCE are always constructed
        if(tag==ASN1Tag.SET||tag==ASN1Tag.SEQUENCE)
            tag|=0x20;
        
        if(t==tag){
        	pushBack(t);
            return false;
        }else{
            tag|=0x20;
            if(t==tag){
            	pushBack(t);
                return false;
            }else{
            	pushBack(t);
            	return true;
            }
        }
    }
    
    /**
     * is next tag structured or primitive
     */
    public boolean nextTagConstructed() throws ASN1Exception
    {
    	int ret = peekNextTag();
    	return (ret&0x20)!=0;
    }

    /**
     * set new input stream for this decoding, return the given input stream
     */
    public InputStream setInputStream(InputStream input){
    	InputStream ret = input;
    	
    	// Unlike the constructors, the new stream is not wrapped in a BufferedInputStream; the
    	// octet count, open structures and implicit tag are reset, and the stream passed in is
    	// returned.
    	this.input = new PushbackInputStream(input, 8);
    	readOctets = 0;
    	currStack.removeAllElements();
    	implicitTag = 0;
    	
    	return ret;
    }
    
    /**
     * set Size Constraint for next decoding 
     */
    public void nextHasSizeConstraints(long lowerBound, long upperBound) throws ASN1Exception{}
    
    /**
     * set alphabet
     */
    public void nextHasAlphabetConstraint(String charSet) throws ASN1Exception{}
    
    /**
     * throw ASN1Exception
     */
    protected void throwASN1Exception(Exception ex) throws ASN1Exception
    {
    	// These helpers always throw, so code after a call to one on the same path does not run.
    	throw new ASN1Exception(ex);
    }
    
    /**
     * throw ASN1Exception
     */
    protected void throwASN1Exception(String msg) throws ASN1Exception
    {
    	throw new ASN1Exception(msg);
    }
    
    /**
     * throw ASN1Exception
     */
    protected void throwASN1Exception(Exception ex, String msg) throws ASN1Exception
    {
    	throw new ASN1Exception(ex, msg);
    }
}
