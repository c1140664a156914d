/*
 * Opens the numeric keypad activity (NFilterNum) or the character keypad activity (NFilterChar)
 * with startActivityForResult. A request comes in one of two ways: from a WebView URL whose last
 * path segment starts with "call?", or from click and focus listeners set on a View. Both paths
 * first hide the system soft keyboard, then pass the settings held in the fields as intent extras:
 * XML URL, public key, resource package, key mode, and the seed when isFix is set. keygen and
 * responder use the NSafer that only the two-argument constructor creates.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melvivio.NSafer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NFilter {

    /**
     * Character key modes; keyMode starts at ALPHA_LOWER and is sent under KEYMODE.
     */
    public static final int ALPHA_LOWER = 0;
    public static final int ALPHA_UPER  = 1;
    public static final int NUMBER      = 2;
    public static final int SPECIAL     = 3;

    /**
     * Keypad selectors; only KEYPADCHAR is tested, so any other value opens the numeric keypad.
     */
    public static final int KEYPADNUM   = 100;
    public static final int KEYPADCHAR  = 200;

    /* intent data */
    public static final String XMLURL  	= "xmlurl";
    /**
     * Intent extra keys read by the keypad activities; the values come from the URL query, the
     * method arguments or the fields below.
     */
    public static final String NAME    	= "name";
    public static final String LEN     	= "len";
    public static final String DESC    	= "desc";
    public static final String TITLE   	= "title";
    public static final String PUBKEY  	= "pubkey";
    public static final String PACKAGE  = "package";
	/**
	 * The WebView "eng" path puts true for both of these; the View-based path puts neither.
	 */
	public static final String IS_MASKING	= "mask";
	public static final String IS_SHUFFLE   = "shuffle";
	public static final String KEYMODE      = "keymode";

    public static final String ENCDATA = "encdata";
    public static final String PLAINTXT = "plaintxt";

    /* private variable */
    private Handler handler = new Handler();
    /**
     * Must be an Activity: it is cast to one before startActivityForResult, so results come back
     * to that Activity with the given requestCode.
     */
    private Context context = null;
    private String xmlUrl   = null;
    private String pubkey   = null;
    /**
     * Charset used by URLDecoder for the name, desc and title query values.
     */
    private String enc      = "UTF-8";
    /**
     * Starts true so the first focus event, such as the focus a view gets when the screen is
     * built, does not open the keypad; any click or focus event clears it.
     */
    private boolean isCreateFocused = true;

    private NSafer nsafer  	= null;
    private byte[] seed    	= null;
    /**
     * When true, the seed from setSecurekey is sent under SEED with every launch.
     */
    private boolean isFix        = false;
    private final String SEED= "seed";
    /**
     * Static, so setResourcesPackage on any instance changes the package that every instance
     * sends.
     */
    public static String defPackage = "";

	private int keyMode = ALPHA_LOWER;
	private boolean isMasking = true;
	private boolean isShuffle = true;

    /**
     * Leaves nsafer null and isFix false, so keygen and responder cannot be used and no seed is
     * sent.
     */
    public NFilter(Context context){
        this.context = context;
    }

    public NFilter(Context context, boolean isFix){
        nsafer = new NSafer();
        this.context = context;
        this.isFix = isFix;
    }

    public void setXmlURL(String url){
        this.xmlUrl = url;
        // A null URL switches NFilterSet to local mode; a non-null URL does not switch it back.
        if (this.xmlUrl == null)
        	NFilterSet.isLocalMode = true;
    }

    public void setPublicKey(String key){
        // A null key is ignored and the previous key is kept.
        if (key != null)
            this.pubkey = key;
    }

    public void setResourcesPackage(String sPackage){
        defPackage  = sPackage;
    }

    public void setCharEnc(String enc){
        this.enc = enc;
    }

    /**
     * ECDH Key Exchange
     *
     * @return public key
     */
    public String keygen(){
        // Only the first element of the array from Initiator_KeyGen is returned.
        return nsafer.Initiator_KeyGen()[0];
    }

    public byte[] responder(String spublickey){
        // The peer key is also kept as pubkey, so later launches send it under PUBKEY.
        setPublicKey( spublickey );
        nsafer.Responder( spublickey );
        // The caller can pass this key to setSecurekey so that it is sent as SEED when isFix is
        // set.
        return nsafer.getSecurekey();
    }

    public void setSecurekey(byte[] seed){
        this.seed = seed;
    }
    
    public void setChaKeyMode(int mode) {
    	keyMode = mode;
    }

    public boolean setOnNFilter( WebView v, String sUrl, int requestCode ){
        // Returns true whenever the URL is a "call?" request, even if nothing is launched.
        return onNFilter( v, sUrl, requestCode );
    }
    private boolean onNFilter( WebView v, String sUrl, int requestCode ){
        boolean retVal = false;
        // read the query parameters of a "call?" URL
        String url = sUrl.substring(sUrl.lastIndexOf('/')+1);

        // Example: ".../call?cmd=showkeypad&mode=num&len=6" leaves
        // "call?cmd=showkeypad&mode=num&len=6" after the last '/', so the branch is taken.
        if ( url.startsWith("call?")){
            // Each value is taken after its last '=', so "name=a=b" yields "b". Only name, desc
            // and title are URL-decoded. Keys that are missing stay "", and unknown keys are
            // ignored.
            String[] qry = url.substring(url.lastIndexOf('?')+1).split("[&]");
            String cmd   = "";
            String param = "";
            String name  = "";
            String len   = "";
            String desc  = "";
            String title = "";

            for( int i=0; i < qry.length; i++){
                if( qry[i].startsWith("cmd=")){
                    cmd = qry[i].substring(qry[i].lastIndexOf('=')+1);
                }else if( qry[i].startsWith("mode=")){
                    param = qry[i].substring(qry[i].lastIndexOf('=')+1);
                }else if( qry[i].startsWith("name=")){
                    name = qry[i].substring(qry[i].lastIndexOf('=')+1);
                    try {
                        name = URLDecoder.decode(name, enc);
                    } catch (UnsupportedEncodingException e) {}
                }else if( qry[i].startsWith("len=")){
                    len = qry[i].substring(qry[i].lastIndexOf('=')+1);
                }else if( qry[i].startsWith("desc=")){
                    desc = qry[i].substring(qry[i].lastIndexOf('=')+1);
                    try {
                        desc = URLDecoder.decode(desc, enc);
                    } catch (UnsupportedEncodingException e) {}
                }else if( qry[i].startsWith("title=")){
                    title = qry[i].substring(qry[i].lastIndexOf('=')+1);
                    try {
                        title = URLDecoder.decode(title, enc);
                    } catch (UnsupportedEncodingException e) {}
                }
            }

            // Only "showkeypad" acts; any other cmd is still reported as handled.
            if( cmd.equals("showkeypad" )){
                // Posting at the front of the queue makes hiding the system keyboard the next task
                // on the handler's looper; the handler is bound to the thread that built this
                // object.
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                    }
                });
                // "num" opens NFilterNum without a KEYMODE extra, and "eng" opens NFilterChar. Any
                // other mode only hides the keyboard.
                if( param.equals("num" )){
                    Intent intent = new Intent( context, NFilterNum.class );

                    intent.putExtra(NAME, name);
                    intent.putExtra(LEN, len);
                    intent.putExtra(DESC, desc);
                    intent.putExtra(XMLURL, xmlUrl);
                    intent.putExtra(PUBKEY, pubkey);
                    intent.putExtra(TITLE, title);
                    intent.putExtra(PACKAGE, defPackage);

                    if( isFix )
                        intent.putExtra(SEED, seed);

                    Activity activity = (Activity) context;
                    activity.startActivityForResult( intent, requestCode );
                }else
                if( param.equals("eng" )){
                    Intent intent = new Intent( context, NFilterChar.class );

                    intent.putExtra(NAME, name);
                    intent.putExtra(LEN, len);
                    intent.putExtra(DESC, desc);
                    intent.putExtra(XMLURL, xmlUrl);
                    intent.putExtra(PUBKEY, pubkey);
                    intent.putExtra(TITLE, title);
                    intent.putExtra(PACKAGE, defPackage);
                    intent.putExtra(IS_MASKING, true);
                    intent.putExtra(IS_SHUFFLE, true);

                    if( isFix )
                        intent.putExtra(SEED, seed);

                    // In this path the key mode comes from the keyMode field, not from the URL.
                    intent.putExtra(KEYMODE, keyMode);

					Activity activity = (Activity) context;
                    activity.startActivityForResult( intent, requestCode );
                }
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * Select Keypad
     */
    public void setOnNFilter( final View v, final int keypad, final int len, final String desc, final String title, final int keymode, final int requestCode){
        // Uses a null name and the given key mode.
        setOnNFilter( v, keypad, null, len, desc, title, keymode, requestCode );
    }
    public void setOnNFilter( final View v, final int keypad, final int len, final String desc, final String title, final int requestCode){
        // Falls back to the keyMode field set by setChaKeyMode.
        setOnNFilter( v, keypad, null, len, desc, title, keyMode, requestCode );
    }
    /**
     * Both a click and a focus gain open the keypad; len is sent as a decimal string.
     */
    public void setOnNFilter( final View v, final int keypad, final String name, final int len, final String desc, final String title, final int keymode, final int requestCode){
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the flag here lets a later focus gain open the keypad.
                isCreateFocused = false;
                onNFilter( view, keypad, name, len+"", desc, title, keymode, requestCode );
            }
        });

        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Trace: the flag is true and focus is gained, so the flag is cleared and nothing
				// opens; on the next focus gain the flag is false and the keypad opens. Losing
				// focus only clears the flag.
				if ( !hasFocus || isCreateFocused ) {
					isCreateFocused = false;
				} else {
					onNFilter(view, keypad, name, len + "", desc, title, keymode, requestCode);
				}
            }
        });
    }

    /**
     * Decide Keypad by EditBox
     */
    public void setOnClick( final View v, final int keypad, final int len, final String desc, final String title, final int requestCode ) {
	    // Key mode 0 equals ALPHA_LOWER.
	    setOnClick( v, keypad, null, len, desc, title, 0, requestCode );
    }
    /**
     * Sets only a click listener, so gaining focus does not open the keypad here.
     */
    public void setOnClick( final View v, final int keypad, final String name, final int len, final String desc, final String title, final int keymode, final int requestCode ) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCreateFocused = false;
                onNFilter(v, keypad, name, len+"", desc, title, keymode, requestCode );
            }
        });
    }

    public void onNFilter( View v, int keypad, int len, String desc, String title, int requestCode ){
		// Key mode 0 equals ALPHA_LOWER.
		onNFilter( v, keypad, null, len, desc, title, 0, requestCode );
	}
    public void onNFilter( View v, int keypad, String name, int len, String desc, String title, int keymode, int requestCode ){
        onNFilter( v, keypad, name, len+"", desc, title, keymode,  requestCode);
    }
    /**
     * Shared launcher for every View-based entry point. Unlike the URL path, it sends KEYMODE to
     * both keypads and sends no masking or shuffle extras.
     */
    private void onNFilter( final View v, int keypad, String name, String len, String desc, String title, int keymode, int requestCode ){
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
            }
        });

        Intent intent = null;

        if( keypad == KEYPADCHAR ){
            intent = new Intent( context, NFilterChar.class );
        }else{
            intent = new Intent( context, NFilterNum.class );
        }

        intent.putExtra(NAME, name);
        intent.putExtra(LEN, len);
        intent.putExtra(DESC, desc);
        intent.putExtra(XMLURL, xmlUrl);
        intent.putExtra(PUBKEY, pubkey);
        intent.putExtra(TITLE, title);
        intent.putExtra(PACKAGE, defPackage);
		intent.putExtra(KEYMODE, keymode);

        if( isFix )
            intent.putExtra(SEED, seed);

        Activity activity = (Activity) context;

        activity.startActivityForResult( intent, requestCode );
        // The view is made clickable again after the launch so it can start the keypad later.
        v.setClickable(true);
    }

}
