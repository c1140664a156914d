/*
 * Shared constants: numbered institution codes with DEFAULT as -1, two flags, the selected mode,
 * and default layout sizes (width 480, height 854 and the heights of title, key, space, text and
 * button rows).
 */
package com.melvivio.nfilter;

public interface NFilterConf {
	/* BANK CODE */
	public static final int HANABANK     	    = 0;
	public static final int KB       	        = 1;
	public static final int HYUNDAI     	    = 2;
	public static final int SAMSUNGCARD  	 	= 3;
	public static final int SAMSUNGFN           = 4;
	public static final int HANASKCARD   	    = 5;
	public static final int NHBANK		 	    = 6;
	public static final int HSB         	    = 7;
	public static final int KDB					= 8;
    public static final int KBSEC				= 9;
	
	public static final int DEFAULT             =-1;
	/**
	 * Fields declared in an interface are implicitly public, static and final, so these flags and
	 * mod below are constants that cannot be assigned.
	 */
	public static boolean isCONFUSION		    = false;
	public static boolean isSTEALTH             = false;

    public static final int  DEFAULT_WIDTH              = 480;
    public static final int  DEFAULT_HEIGHT             = 854;
    public static final int  DEFAULT_TITLE_HEIGHT       = 39;
    public static final int  DEFAULT_NUM_HEIGHT         = 90;
    public static final int  DEFAULT_NUM_WIDTH          = 160;
    public static final int  DEFAULT_SPACE_HEIGHT       = 30;
    public static final int  DEFAULT_TEXT_VIEW_HEIGHT	= 90;
	public static final int  DEFAULT_BTN_HEIGHT     	= 71;
	public static final int  DEFAULT_SPACE2_HEIGHT      = 6;
	public static final int  DEFAULT_NUM_TEXT_VIEW_HEIGHT = 40;
	public static final int  DEFAULT_LOG_HEIGHT      	  = 60;

    /**
     * Always equals DEFAULT, -1.
     */
    public static int mod                               = DEFAULT;



}
