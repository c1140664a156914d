package com.lordara.pki.asn1;

/**
 * A factory class used to help produce ASN.1 strings without having to worry
 * about which types of characters are allowed with each type of string.
 * <p>
 * It turns out that in certain situations it can be useful to check if a given
 * character is allowed.  This class provides static methods for checking if a
 * character is, among other things, a valid numeric, printable, ia5, or
 * visible.
 * <p>
 * This class also provides convenience strings for indicating what type of ASN.1
 * string is being defined using the
 * {@link #identifyStringTag(String, String)} method.
 * <p>
 * Each type of ASN.1 string has its own set of requirements for what types of
 * characters can (or must) be used.  The rules are as follows:
 * <table border="1">
 * <tr>
 * <td><b>Type</b></td>
 * <td><b>Description</b></td>
 * <td><b>Allowed Characters</b></td>
 * </tr>
 * <tr>
 * <td>Printable</td>
 * <td></td>
 * <td>A-Z<br>
 * a-z<br>
 * 0-9<br>
 * Space<br>
 * Apostrophe '<br>
 * Left Parenthesis (<br>
 * Right Parenthesis )<br>
 * Plus Sign +<br>
 * Comma ,<br>
 * Hyphen/Minus sign -<br>
 * Period .<br>
 * Solidus /<br>
 * Colon :<br>
 * Equals Sign =<br>
 * Question Mark ?
 * </td>
 * </tr>
 * <tr>
 * <td>Numeric</td>
 * <td></td>
 * <td>
 * 0-9<br>
 * Space
 * </td>
 * </tr>
 * <tr>
 * <td>IA5</td>
 * <td></td>
 * <td>Any ASCII character from Space to Tilde ~.</td>
 * </tr>
 * <tr>
 * <td>Visible</td>
 * <td></td>
 * <td>The following:<br>
 * Space<br>
 * Exclamation point !<br>
 * Quotation Mark "<br>
 * Percent Sign %<br>
 * Ampersand &amp;<br>
 * Apostrophe '<br>
 * Left Parenthesis (<br>
 * Right Parenthesis )<br>
 * Asterisk *<br>
 * Plus Sign +<br>
 * Comma ,<br>
 * Hyphen/Minus sign -<br>
 * Period .<br>
 * Solidus /<br>
 * Any Numeric Character<br>
 * Colon :<br>
 * Semi-colon ;<br>
 * Less Than Sign &lt;<br>
 * Equals Sign =<br>
 * Greater Than Sign &gt;<br>
 * Question Mark ?<br>
 * A-Z<br>
 * a-z</td>
 * </tr>
 * <tr>
 * <td>Directory</td>
 * <td>Either of following:<br>
 * Printable<br>
 * T61 (for IA5 or Visible contents)<br>
 * UTF8</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>PKCS9 String</td>
 * <td>Either of following:<br>
 * IA5<br>
 * UTF8</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>PKCS9 Directory String</td>
 * <td>Either of following:<br>
 * Printable<br>
 * UTF8</td>
 * <td></td>
 * </tr>
 * 
 * </table>
 * 
 */
public class ASN1StringFactory {
    
    // The flags used to store the info on what types of chars are allowed.
    private static final byte PRINTABLE_FLAG = 0x01;
    /**
     * Each flag takes its own bit so that one byte in charFlags can record every string type a
     * character belongs to, and each is* method tests a single bit with AND. NUMERIC_FLAG is 0x04,
     * which sits between IA5 (0x02) and VISIBLE (0x08), so it is declared out of order.
     */
    private static final byte IA5_FLAG       = 0x02;
    private static final byte VISIBLE_FLAG   = 0x08;
    private static final byte NUMERIC_FLAG   = 0x04;
    
    /**
     * The combined constants are ORs of the single flags. For example 7 = 0x01|0x02|0x04
     * (printable, IA5, numeric), 11 = 0x01|0x02|0x08, 10 = 0x02|0x08, and 15 sets all four bits.
     * If one flag's value changes, these literals have to be worked out again by hand.
     */
    private static final byte PRINTABLE_IA5_NUMERIC_FLAGS           = (byte) 7;
    private static final byte PRINTABLE_IA5_VISIBLE_FLAGS           = (byte) 11;
    private static final byte IA5_VISIBLE_FLAGS                     = (byte) 10;
    private static final byte PRINTABLE_IA5_FLAGS                   = (byte) 3;
    private static final byte PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS   = (byte) 15;
    
    /**
     * These rank the generic string types from the most restrictive to the least.
     * identifyStringTag(String) only ever raises its type by comparing with "<", so this order has
     * to hold for the widest category seen to win.
     */
    private static final int NUMERIC    = 0;
    private static final int PRINTABLE  = 1;
    private static final int VISIBLE    = 2;
    private static final int IA5        = 3;
    private static final int UTF8       = 4;
    
    // Array for keeping track of allowable chars.  In the comments of the
    // static initializer below, the following abbreviations are used:
    //      PR   - Printable
    //      I5   - IA5
    //      PRI5 - Printable and IA5
    //      VIS  - Visible
    //      NUM  - Numeric
    private static byte[] charFlags = new byte[128];
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a Directory String
     * should be returned.
     */
    public final static String DIRECTORY_STRING = "DIRECTORYSTRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a Printable String should
     * be returned.
     */
    public final static String PRINTABLE_STRING = "PRINTABLESTRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a UTF8 String should be
     * returned.
     */
    public final static String UTF8_STRING = "UTF8STRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a IA5 String should be
     * returned.
     */
    public final static String IA5_STRING = "IA5STRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a Visible String should
     * be returned.
     */
    public final static String VISIBLE_STRING = "VISIBLESTRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a Numeric String should
     * be returned.
     */
    public final static String NUMERIC_STRING = "NUMERICSTRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a PKCS9 String should be
     * returned.
     */
    public final static String PKCS9_STRING = "PKCS9STRING";
    
    /**
     * Convenience string for calling the {@link
     * #identifyStringTag(String, String)} method when a PKCS9 Directory String
     * should be returned.
     */
    public final static String PKCS9DIRECTORY_STRING = "PKCS9DIRECTORYSTRING";
    
    /**
     * Static initializer.  Used to fill the charFlags array.  The
     * abbreviations used are as follows:
     *      PR   - Printable
     *      I5   - IA5
     *      PRI5 - Printable and IA5
     *      VIS  - Visible
     *      NUM  - Numeric
     */
    static {
        
        // Space is the only character that carries every flag. Among the numeric characters only
        // space and the digits have NUMERIC_FLAG set.
        charFlags[(int) ' ']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;
        
        // Any index that is not assigned here keeps the default value 0. That covers control
        // characters 0x00-0x1F and DEL, so no is* test passes for them, and identifyStringTag
        // falls back to UTF8 for them.
        charFlags[(int) '!']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '"']  = IA5_VISIBLE_FLAGS;
        // '#', '$', '@', brackets, backslash, '^', '_', backquote, braces, '|' and '~' are IA5
        // only, not visible, as the table in the class comment lists them.
        charFlags[(int) '#']  = IA5_FLAG;
        charFlags[(int) '$']  = IA5_FLAG;
        charFlags[(int) '%']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '&']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '\''] = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '(']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) ')']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '*']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '+']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) ',']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '-']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '.']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '/']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '0']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '1']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '2']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '3']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '4']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '5']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '6']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '7']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '8']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) '9']  = PRINTABLE_IA5_NUMERIC_VISIBLE_FLAGS;    // PRI5NUMVIS
        charFlags[(int) ':']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) ';']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '<']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '=']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '>']  = IA5_VISIBLE_FLAGS;
        charFlags[(int) '?']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        
        charFlags[(int) '@']  = IA5_FLAG;
        charFlags[(int) 'A']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'B']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'C']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'D']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'E']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'F']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'G']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'H']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'I']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'J']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'K']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'L']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'M']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'N']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'O']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'P']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'Q']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'R']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'S']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'T']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'U']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'V']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'W']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'X']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'Y']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'Z']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) '[']  = IA5_FLAG;
        charFlags[(int) '\\'] = IA5_FLAG;
        charFlags[(int) ']']  = IA5_FLAG;
        charFlags[(int) '^']  = IA5_FLAG;
        charFlags[(int) '_']  = IA5_FLAG;
        charFlags[(int) '`']  = IA5_FLAG;
        
        charFlags[(int) 'a']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'b']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'c']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'd']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'e']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'f']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'g']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'h']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'i']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'j']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'k']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'l']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'm']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'n']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'o']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'p']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'q']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'r']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 's']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 't']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'u']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'v']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'w']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'x']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'y']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        charFlags[(int) 'z']  = PRINTABLE_IA5_VISIBLE_FLAGS;    // PRI5VIS
        
        charFlags[(int) '{']  = IA5_FLAG;
        charFlags[(int) '|']  = IA5_FLAG;
        charFlags[(int) '}']  = IA5_FLAG;
        charFlags[(int) '~']  = IA5_FLAG;

    }
    
    /**
     * Returns true if the given character
     * is a printable character (see rules above).
     *
     * @param ch
     *  the <code>byte</code> being tested.
     *
     * @return true if <code>ch</code> is printable, false if not.
     */
    public static boolean isPrintable(byte ch) {
        
        // A byte of 0x80 or above is negative in Java. The sign check has to run first: a negative
        // byte used as an index into the 128-entry array would throw
        // ArrayIndexOutOfBoundsException. Such bytes (UTF-8 lead and continuation bytes) therefore
        // report false.
        return (ch >= 0x00) && ((charFlags[ch] & PRINTABLE_FLAG) != 0);
        
    }
    
    /**
     * Returns true if the given character
     * is IA5 (see rules above).
     *
     * @param ch
     *  the <code>byte</code> being tested.
     *
     * @return true if <code>ch</code> is IA5, false if not.
     */
    public static boolean isIA5(byte ch) {
        
        // As with isPrintable, negative bytes are rejected before the array lookup so that
        // non-ASCII bytes index nothing.
        return (ch >= 0x00) && ((charFlags[ch] & IA5_FLAG) != 0);
        
    }
    
    /**
     * Returns true if the given character
     * is visible (see rules above).
     *
     * @param ch
     *  the <code>byte</code> being tested.
     *
     * @return true if <code>ch</code> is visible, false if not.
     */
    public static boolean isVisible(byte ch) {
        
        // As with isPrintable, negative bytes are rejected before the array lookup so that
        // non-ASCII bytes index nothing.
        return (ch >= 0x00) && ((charFlags[ch] & VISIBLE_FLAG) != 0);
        
    }
    
    /**
     * Returns true if the given character
     * is numeric (see rules above).
     *
     * @param ch
     *  the <code>byte</code> being tested.
     *
     * @return true if <code>ch</code> is numeric, false if not.
     */
    public static boolean isNumeric(byte ch) {
        
        // As with isPrintable, negative bytes are rejected before the array lookup so that
        // non-ASCII bytes index nothing.
        return (ch >= 0x00) && ((charFlags[ch] & NUMERIC_FLAG) != 0);
        
    }
    
    /**
     * Identifies what the tag should be for a proposed ASN.1 String of the
     * given kind.  The tag is first determined from the actual contents of the
     * String and then adjusted to the kind named by <code>identifier</code>.
     * The options are the various string constants defined in this class that
     * end in "_STRING".  Any other identifier leaves the tag determined from
     * the contents unchanged.
     * <p>
     * For example:
     * <pre>
     * int tag = identifyStringTag(ASN1StringFactory.DIRECTORY_STRING,
     *          someTextGoesHere);
     * </pre>
     *
     * @param identifier
     *      an identifier used for determining what type of ASN.1 String
     *      is being defined.  The list of choices is: <br><ul>
     *          <li>{@link #DIRECTORY_STRING DIRECTORY_STRING},</li>
     *          <li>{@link #PRINTABLE_STRING PRINTABLE_STRING},</li>
     *          <li>{@link #UTF8_STRING UTF8_STRING},</li>
     *          <li>{@link #IA5_STRING IA5_STRING},</li>
     *          <li>{@link #VISIBLE_STRING VISIBLE_STRING},</li>
     *          <li>{@link #NUMERIC_STRING NUMERIC_STRING},</li>
     *          <li>{@link #PKCS9_STRING PKCS9_STRING}, or</li>
     *          <li>{@link #PKCS9DIRECTORY_STRING PKCS9DIRECTORY_STRING}.</li>
     *      </ul>
     * @param sourceString
     *      the source {@link java.lang.String String} to use when determining
     *      the appropriate ASN.1 String tag.
     *
     * @return
     *      the ASN.1 String tag that corresponds to the given values.
     *
     * @throws IllegalCharactersException
     *      if the contents of the source {@link java.lang.String String} do
     *      not match the required characters for the specified ASN.1 String
     *      type.
     */
    public static int identifyStringTag(String identifier, String sourceString)
            throws IllegalCharactersException {
        
        // The tag inferred from the contents comes first. The branches below only narrow it, widen
        // it or reject it for the requested kind. identifier must not be null, because equals is
        // called on it.
        int tag = identifyStringTag(sourceString);
        
        if(identifier.equals(DIRECTORY_STRING)){
            
            // A directory string has no numeric form, so digits and spaces are carried as
            // printable. Content that is IA5 or visible is carried as T61. Printable and UTF8
            // results are left as they are.
            if(tag == ASN1Tag.NUMERICSTRING) {
                
                tag = ASN1Tag.PRINTABLESTRING;
                
            }
            else if((tag == ASN1Tag.IA5STRING) || (tag == ASN1Tag.VISIBLESTRING)){
                
                tag = ASN1Tag.T61STRING;
                
            }
            
        }
        else if(identifier.equals(PRINTABLE_STRING)){
            
            // Numeric content is a subset of printable, so it is accepted and retagged. Anything
            // wider throws.
            if((tag == ASN1Tag.PRINTABLESTRING)
                    || (tag == ASN1Tag.NUMERICSTRING)) {
                
                tag = ASN1Tag.PRINTABLESTRING;
                
            }
            else {
                
                throw new IllegalCharactersException(identifier, sourceString);
                
            }
            
        }
        else if(identifier.equals(IA5_STRING)) {
            
            // Every non-UTF8 result comes from characters that all have the IA5 bit, so they all
            // fit IA5.
            if(tag == ASN1Tag.UTF8STRING) {
                
                throw new IllegalCharactersException(identifier, sourceString);
                
            }
            else {
                
                tag = ASN1Tag.IA5STRING;
                
            }
            
        }
        else if(identifier.equals(UTF8_STRING)) {
            
            // UTF8 can carry any content, so the inferred tag is discarded without a check.
            tag = ASN1Tag.UTF8STRING;
            
        }
        else if(identifier.equals(VISIBLE_STRING)) {
            
            // Numeric and printable content also carries the visible bit, so it is accepted.
            // IA5-only characters or non-ASCII content throws.
            if((tag == ASN1Tag.IA5STRING) 
                || (tag == ASN1Tag.UTF8STRING)){
                
                throw new IllegalCharactersException(identifier, sourceString);
                
            }
            else {
                
                tag = ASN1Tag.VISIBLESTRING;
                
            }
            
        }
        else if(identifier.equals(NUMERIC_STRING)){
            
            if(tag != ASN1Tag.NUMERICSTRING){
                
                throw new IllegalCharactersException(identifier, sourceString);
                
            }
            else {
                
                tag = ASN1Tag.NUMERICSTRING;
                
            }
            
        }
        else if(identifier.equals(PKCS9_STRING)) {
            
            // The UTF8 branch keeps the inferred tag as it is. All narrower ASCII results become
            // IA5.
            if(tag == ASN1Tag.UTF8STRING) {
                
                tag = ASN1Tag.UTF8STRING;
                
            }
            else{
                
                tag = ASN1Tag.IA5STRING;
                
            }
            
        }
        else if(identifier.equals(PKCS9DIRECTORY_STRING)) {
            
            // Numeric and printable content becomes printable. Visible and IA5 content is widened
            // to UTF8, not kept as IA5 or visible.
            if((tag == ASN1Tag.PRINTABLESTRING)
                    || (tag == ASN1Tag.NUMERICSTRING)) {
                
                tag = ASN1Tag.PRINTABLESTRING;
                
            }
            else{
                
                tag = ASN1Tag.UTF8STRING;
                
            }
            
        }
        
        // An identifier that matches none of the constants falls through to here with the inferred
        // tag unchanged, and no exception is thrown.
        return tag;
        
    }
    
    
    /**
     * Identifies what the tag should be for a proposed Generic ASN.1 String,
     * determined from the actual contents of the String.  The most restrictive
     * of Numeric, Printable, Visible and IA5 that allows every character is
     * chosen; if none does, UTF8 is used.
     *
     * @param sourceString
     *      the source {@link java.lang.String String} to use when determining
     *      the appropriate ASN.1 String tag.
     *
     * @return
     *      the ASN.1 String tag that corresponds to the contents of the String.
     */
    public static int identifyStringTag(String sourceString) {
        
        // The switch below covers every value type can take, so ret is always overwritten. The 0
        // is never returned.
        int ret = 0;
        int type = NUMERIC;
        // The platform-default encoding is used only if the UTF-8 encode throws. Encoding to bytes
        // lets any non-ASCII character turn up as negative bytes, which fail every is* test.
        byte[] bytes = sourceString.getBytes();
        
        try {
            bytes = sourceString.getBytes("UTF8");
        }
        catch(Exception e) { }
        
        // The checks run from the narrowest set to the widest, so each byte counts toward the most
        // restrictive category that holds it. For example, "AB 12" gives PRINTABLE, "a!b" gives
        // VISIBLE, and "a@b" gives IA5. An empty string skips the loop and gives NUMERICSTRING.
        for(int i = 0; i < bytes.length; i++) {
            
            if(isNumeric(bytes[i])) {
                continue;
            }
            else if(isPrintable(bytes[i])) {
                
                if(type < PRINTABLE)
                    type = PRINTABLE;
                
            }
            else if(isVisible(bytes[i])) {
                
                if(type < VISIBLE)
                    type = VISIBLE;
                
            }
            else if(isIA5(bytes[i])) {
                
                if(type < IA5)
                    type = IA5;
                
            }
            else {
                
                // UTF8 is the widest result, so scanning stops at the first byte that no flag
                // covers.
                type = UTF8;
                break;
                
            }
            
        }
        
        switch(type) {
            
            case NUMERIC:
                ret = ASN1Tag.NUMERICSTRING;
                break;
            case PRINTABLE:
                ret = ASN1Tag.PRINTABLESTRING;
                break;
            case VISIBLE:
                ret = ASN1Tag.VISIBLESTRING;
                break;
            case IA5:
                ret = ASN1Tag.IA5STRING;
                break;
            case UTF8:
                ret = ASN1Tag.UTF8STRING;
                break;
            
        }
        
        return ret;
        
    }
        
    /**
     * Returns
     * <code>true</code> if the given ASN.1 tag corresponds to an
     * ASN.1 String.
     *
     * @param tag
     *  the
     * <code>int</code> being compared
     *
     * @return
     *  <br>
     * <code>true</code> if
     * <code>tag</code> corresponds to an ASN.1 String, <br><code>false</code> if not.
     */
    public static boolean isString(int tag) {
        
        switch(tag) {
            
            case ASN1Tag.UTF8STRING:
            case ASN1Tag.IA5STRING:
            case ASN1Tag.NUMERICSTRING:
            case ASN1Tag.PRINTABLESTRING:
            case ASN1Tag.VISIBLESTRING:
            case ASN1Tag.BMPSTRING:
            case ASN1Tag.T61STRING:
                return true;
            default:
                return false;
            
        }
        
    }
    
}
