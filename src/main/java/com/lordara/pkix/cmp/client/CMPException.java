/*
 * Checked exception for the CMP client that carries a numeric error category from 1 to 5 and a
 * message. toString shows both as "[CATEGORY]message".
 */
package com.lordara.pkix.cmp.client;

/**
 * Represents CMP exceptions.
 **/
public class CMPException extends Exception {
    public final static int INTERNAL_ERROR = 1;
    public final static int TRANSPORT_ERROR = 2;
    public final static int KEYSTORE_ERROR = 3;
    public final static int INVALIDPARAM_ERROR = 4;
    public final static int UNKNOWN_ERROR = 5;
    private final static String INTERNAL_ERROR_STR = "INTERNAL_ERROR";
    private final static String TRANSPORT_ERROR_STR = "TRANSPORT_ERROR";
    private final static String KEYSTORE_ERROR_STR = "KEYSTORE_ERROR";
    private final static String INVALIDPARAM_ERROR_STR = "INVALIDPARAM_ERROR";
    private final static String UNKNOWN_ERROR_STR = "UNKNOWN_ERROR";

    private int errorCategory;
    private String errorMsg;


    public CMPException() {
        // The shorter constructors fill in UNKNOWN_ERROR and/or an empty message.
        this(UNKNOWN_ERROR, "");
    }

    public CMPException(int errCategory) {
        this(errCategory, "");
    }

    public CMPException(String msg) {
        this(UNKNOWN_ERROR, msg);
    }

    /**
     * Initialize CMPException
     *
     * @param errCategory
     * @param errMsg
     */
    public CMPException(int errCategory, String errMsg) {
        // Any category outside 1..5 becomes UNKNOWN_ERROR. For example, new CMPException(0, "x")
        // reports 5 and prints "[UNKNOWN_ERROR]x". This way the switch in toString always matches
        // a case.
        errorCategory = errCategory < INTERNAL_ERROR ||
                errCategory > UNKNOWN_ERROR ? UNKNOWN_ERROR : errCategory;
        // The message is kept only in this field, not passed to Exception. So the inherited
        // getMessage returns null, and only toString shows the text.
        errorMsg = errMsg;
    }

    public int getErrorCategory() {
        return errorCategory;
    }

    @Override
    public String toString() {
        String codeStr = null;
        switch (errorCategory) {
            case INTERNAL_ERROR:
                codeStr = INTERNAL_ERROR_STR;
                break;
            case TRANSPORT_ERROR:
                codeStr = TRANSPORT_ERROR_STR;
                break;
            case KEYSTORE_ERROR:
                codeStr = KEYSTORE_ERROR_STR;
                break;
            case INVALIDPARAM_ERROR:
                codeStr = INVALIDPARAM_ERROR_STR;
                break;
            case UNKNOWN_ERROR:
                codeStr = UNKNOWN_ERROR_STR;
                break;
        }

        // A null errMsg is appended as the text "null".
        return new String("[" + codeStr + "]" + errorMsg);
    }
}
