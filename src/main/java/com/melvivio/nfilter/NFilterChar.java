/*
 * Collects text through an on-screen keypad built in code and returns it to the caller through
 * setResult. onCreate reads the launch extras, prepares the NFilterIP helper in one of four modes,
 * then init lays out a title row, a masked EditText, OK and Cancel buttons, and either a four-row
 * character keypad or a 3x4 number pad, plus a function row for reshuffling, switching character
 * sets and space. Key positions shift because spacer ImageViews take widths from gap values that
 * NFilterIP returns, and the number pad's digit order comes from a permutation it returns. Each
 * key press appends to eData and pData, while vData and dData keep the display masked except for
 * the newest character. ok() returns the plain text and the string produced by NFilterIP; cancel()
 * and the alert dialog's button return RESULT_CANCELED.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Random;

/**
 * The Activity is driven only by its launch Intent extras: name, xmlurl, desc, title, pubkey,
 * seed, keymode and len. It reports back on the same Intent object it was started with.
 */
public class NFilterChar extends Activity implements NFilterConf {
	
	//Key modes
	public static final int ALPHA_LOWER = 0;
	public static final int ALPHA_UPER = 1;
	public static final int NUMBER = 2;
	public static final int SPECIAL = 3;
	
	/*------------------------ nFilter Object -------------------*/
	private EditText txtView;
	private TextView titleView, infoView;
		
	/**
	 * Zero-width or randomly widened spacer views placed before each key and at the end of each
	 * character row. replace() resizes them so keys land at different horizontal offsets.
	 */
	private ImageView[] imgview;	
	
	/**
	 * Replaced in init_char by an array sized to the total key count of the passed layout, which
	 * is 36 for lowchar. Index k runs across the rows in reading order.
	 */
	private OnPressButton[] b = new OnPressButton[36];
	private OnPressButton btn_ok, btn_cancel;
	private OnPressButton btn_louper, btn_backspace, btn_change, btn_space, btn_replace;
	
	//number keypad
	private OnPressButton[] num_b = new OnPressButton[12];
		
	/*------------------------ Table Layout -------------------*/	
	LinearLayout nKeyLayout;	
	private TableRow[] tr;
	private TableRow trLogo, trText, trInput, trSpace, trSpace2, trButton;
	//number
	private TableRow[] tr_num;
	
	/*------------------------ nFilter IP -------------------*/
	private NFilterIP nftip = null;
	
	/*------------------------ nFilter Size -------------------*/
	private int TEXT_VIEW_HEIGHT;
	private int BTN_HEIGHT;
	//number
	private int BTN_WIDTH_NUM;
	/**
	 * Display size in pixels, read in init. WIDTH drives every width through rate = WIDTH / 480,
	 * and HEIGHT is used only to share leftover vertical space.
	 */
	private int HEIGHT, WIDTH;
	private int REST_SPACE;
	private int SPACE_HEIGHT;
	private int SPACE2_HEIGHT;
	private int TITLE_HEIGHT;
	private int LOGO_HEIGHT;
	private int BTN_WIDTH;
	
	/*---------------------Input Data____________________*/
	private String eData = "";	//Event Data Keyhacking
	private String pData = "";	//plain data
	/**
	 * vData is what the EditText shows: dData, which holds one '*' per earlier character, plus the
	 * newest character in clear. Typing "a" then "b" gives vData "a" and then "*b", with dData
	 * "**".
	 */
	private String vData = "";	//visible Data
	private String dData = "";	//display Data
	
	/*--------Resource-----------*/
	Resources r;
	/**
	 * Maximum input length parsed from the "len" extra. 0, including the fallback when the extra
	 * is missing or not a number, means no limit in the input handlers.
	 */
	private int len;
	/* ----- nFilter param -----*/
	private String xmlurl = "";
		
	/*----number keypad -----*/
	private int[] matrix;
	
	private String desc = "";
	private String title = "";
	
	private String pubkey = "";
	private String defPackage = "";
	
	/*---------------------SecondActivity intent value-----------------*/
	private Intent intent;
	private String name;
	
	//nFilter value setting
	private int KeyRow = 4;

	/**
	 * True while the letter set (lowchar/uperchar) is on the character keys, and false while
	 * specialchar is.
	 */
	private boolean isAlpha = true;
	/**
	 * Starts true so that the LowUper call in init_char flips it to false and draws lowercase
	 * first. LowUper toggles it again each time it runs in letter mode.
	 */
	private boolean isUper = true;
	/**
	 * Holds one of the four key-mode constants, taken from the "keymode" extra (default 0,
	 * ALPHA_LOWER). change() uses it to pick the next mode.
	 */
	private int keyMode = NUMBER;
	/**
	 * Mode before the last change(); it tells change whether the number pad has to be swapped out.
	 */
	private int beKeyMode = -1;
	
	/**
	 * Set by getExtra to XML, PUBLICKEY, SEED or LOCAL. It picks how onCreate sets up nftip and
	 * whether ok() prefixes the public key.
	 */
	private int encMode = 0;
	/*---------------------Characters-----------------*/
	LinearLayout keyLayout;
	LinearLayout cKeyLayout;
	//Default Characters
	private String[][] lowchar = new String[][]{
												{"1","2","3","4","5","6","7","8","9","0"},
												{"q","w","e","r","t","y","u","i","o","p"},
												{"a","s","d","f","g","h","j","k","l"},
												{"z","x","c","v","b","n","m"}};
	
	
	/**
	 * Same shape as lowchar (10,10,9,7) with identical digit rows, so a flat key index maps to the
	 * same row and column in both.
	 */
	private String[][] uperchar = new String[][]{
												{"1","2","3","4","5","6","7","8","9","0"},
												{"Q","W","E","R","T","Y","U","I","O","P"},
												{"A","S","D","F","G","H","J","K","L"},
												{"Z","X","C","V","B","N","M"}};
	
	/**
	 * Row lengths match the letter sets, but each row ends with an empty string. change() takes
	 * those last buttons (b[9], b[19], b[28], b[35]) out of the rows while this set is active.
	 */
	private String[][] specialchar = new String[][]{
													{"@","#","$","&","*","+","-","(",")",""},
													{"~","`","|","[","]","{","}","<",">",""},
													{"_","=","%","^","?","!","/","\\",""},
													{"\"","'",":",";",",",".",""}};


	/**
	 * Values for encMode. getExtra checks them in the order SEED, PUBLICKEY, XML, then LOCAL as
	 * the fallback.
	 */
	private final int XML = 0;
	private final int	PUBLICKEY = 1;
	private final int	SEED	  = 2;
	private final int	LOCAL	  = 3;
	private final int	NUM_OBJECT = 10;
	
	/**
	 * Sets up nftip before any view exists, because init's replace() calls ask nftip for gap and
	 * permutation values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which init calls at its end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getExtra();
		defPackage = getPackageName();
		
		/*------ Network Information Check -----*/
		nftip = new NFilterIP();
		// If the XML handshake fails, it shows the alert and returns before init, so no layout is
		// set. The alert's button then cancels the Activity.
		if(encMode == XML)
		{
			if(!nftip.ECDHProtocol(xmlurl)) {
				alert("서버연결실패", "잠시 후 다시 시도하여 주시기 바랍니다."); return;
			} else nftip.Rensponder();
		}
		else if(encMode == PUBLICKEY)
		{
			nftip.setServerPublicKey(pubkey);
			nftip.Rensponder();
		}
		else if(encMode == LOCAL)
		{
			nftip.ECDHProtocol();
			nftip.Rensponder();
		}
		else if(encMode == SEED)
		{
			nftip.setSeed(seed);
		}
		// r and the package name must be set before init, because every drawable lookup there goes
		// through r.getIdentifier(..., defPackage).
		r = getResources();
		init(lowchar);
		
		// desc and title can only be applied after init has created infoView and titleView.
		if( desc != null )
			infoView.setText(desc);
		
		if( title != null )
			titleView.setText(title);
		
	}
	
	private byte[] seed;
	/**
	 * Reads all launch extras. A present seed array wins over a non-blank pubkey, which wins over
	 * a non-blank xmlurl; with none of these the mode is LOCAL.
	 */
	private void getExtra(){
		intent = getIntent();
		name = intent.getStringExtra("name");
		
		xmlurl = intent.getStringExtra("xmlurl");
		desc = intent.getStringExtra("desc");
		
		title = intent.getStringExtra("title");
		pubkey = intent.getStringExtra("pubkey");
		seed = intent.getByteArrayExtra("seed");
		keyMode = intent.getIntExtra("keymode", 0);
		
		// A null or non-numeric "len" throws in parseInt and falls back to 0, meaning unlimited.
		try{
			len = Integer.parseInt(intent.getStringExtra("len"));
		}catch (Exception e){
			len = 0;
		}
		
		if(seed != null)
			encMode = SEED;
		else if(pubkey != null && !pubkey.trim().equals(""))
			encMode = PUBLICKEY;
		else if(xmlurl != null && !xmlurl.trim().equals(""))
			encMode = XML;
		else
			encMode = LOCAL;
	}
	/**
	 * Builds the whole screen from code: logo/title row, info text, input field, OK/Cancel row,
	 * spacing, the key area and the function row. It then calls setContentView.
	 */
	private void init(String[][] charArry){
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGHT = display.getHeight();
			
		// Sizes are designed for a 480-pixel-wide screen. At WIDTH 720 the rate is 1.5, so
		// BTN_WIDTH = 64, BTN_WIDTH_NUM = 240, BTN_HEIGHT = 106 and TEXT_VIEW_HEIGHT = 135.
		float rate = WIDTH / 480f;
		
		final float DEFAULT_BTN_WIDTH = 43f;
		final float DEFAULT_BTN_WIDTH_NUM = 160f;
		BTN_WIDTH = (int)(DEFAULT_BTN_WIDTH * rate);
		BTN_WIDTH_NUM = (int)(DEFAULT_BTN_WIDTH_NUM * rate);
		BTN_HEIGHT = (int)(71f * rate);
		
		TEXT_VIEW_HEIGHT = (int)(90f * rate);
		LOGO_HEIGHT = (int)(60f * rate);
		SPACE_HEIGHT = (int)(30f * rate);
		SPACE2_HEIGHT = (int)(6f * rate);
		TITLE_HEIGHT = (int)(39f * rate);
		
		// Seven button heights cover the input field, the OK/Cancel row, four key rows and the
		// function row. With HEIGHT 1280 at rate 1.5: 1280 - 742 - 90 - 45 - 135 - 9 - 58 = 201
		// spare pixels.
		REST_SPACE = HEIGHT - BTN_HEIGHT*7 - LOGO_HEIGHT - SPACE_HEIGHT - TEXT_VIEW_HEIGHT - SPACE2_HEIGHT - TITLE_HEIGHT;
		// Spare space goes two thirds to the info text and the rest to the gap under the buttons.
		// For 201 the text gains 134 and the space gains 67 + 0. Negative spare space leaves the
		// sizes unscaled.
		if(REST_SPACE > 0) {
			TEXT_VIEW_HEIGHT += (REST_SPACE*2 / 3);
			SPACE_HEIGHT += (REST_SPACE / 3) + (REST_SPACE % 3);
		}
		
		LinearLayout lLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lLayout.setLayoutParams(lpLayout);
		lLayout.setGravity(Gravity.BOTTOM);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		
		/*------ For Background ------*/
		try {
			// getIdentifier returns 0 for a missing drawable, and getDrawable then throws. The
			// catch leaves the layout without a background instead of failing.
			int i = r.getIdentifier("nf_bg", "drawable", defPackage);
			lLayout.setBackgroundDrawable(r.getDrawable(i));
		} catch (Exception e) {}
		
		LinearLayout bgLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lpLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bgLayout.setLayoutParams(lpLayout2);
		bgLayout.setGravity(Gravity.BOTTOM);
		bgLayout.setOrientation(LinearLayout.VERTICAL);
				
		/*---------------- TableRow Logo ----------------*/
		trLogo = new TableRow(this);
		trLogo.setOrientation(LinearLayout.HORIZONTAL);
		TableRow.LayoutParams lpLogo = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, LOGO_HEIGHT);
		trLogo.setLayoutParams(lpLogo);
		trLogo.setBackgroundDrawable(r.getDrawable(r.getIdentifier("nf_logo", "drawable", defPackage)));
		
		titleView = new TextView(this);
		TableRow.LayoutParams lpTitle = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		titleView.setLayoutParams(lpTitle);
		titleView.setTypeface(Typeface.SANS_SERIF);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18f);
		titleView.setTextColor(Color.BLACK);
		
		trLogo.addView(titleView);
		
		/*---------------- TableRow InfoView ----------------*/
		trText = new TableRow(this);
		trText.setOrientation(LinearLayout.HORIZONTAL);
		TableRow.LayoutParams lpInfo = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TEXT_VIEW_HEIGHT);
		trText.setLayoutParams(lpInfo);

		infoView = new TextView(this);
		TableRow.LayoutParams lpInfoView = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
		infoView.setLayoutParams(lpInfoView);
		infoView.setGravity(Gravity.CENTER);
		infoView.setTextSize(25f);
		
		trText.addView(infoView);
		
		/*---------------- TableRow Input ----------------*/
		trInput = new TableRow(this);
		trInput.setOrientation(LinearLayout.HORIZONTAL);
		trInput.setGravity(Gravity.CENTER);
		TableRow.LayoutParams trInputParam = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trInput.setLayoutParams(trInputParam);
		
		txtView = new EditText(this);
		// TYPE_NULL stops the system soft keyboard from editing the field, so text reaches it only
		// through the button handlers here.
		txtView.setInputType(InputType.TYPE_NULL);
		txtView.setLayoutParams(new TableRow.LayoutParams(WIDTH*4/5,BTN_HEIGHT));		
		
		txtView.setBackgroundDrawable(r.getDrawable(r.getIdentifier("nf_bg_text", "drawable", defPackage)));
		txtView.setText(vData);
				
		trInput.addView(txtView);
		
		/*---------------- TableRow Space2 ----------------*/
		trSpace2 = new TableRow(this);
		trSpace2.setOrientation(LinearLayout.HORIZONTAL);
		TableRow.LayoutParams trSpace2Param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, SPACE2_HEIGHT);
		trSpace2.setLayoutParams(trSpace2Param);
		
		/*---------------- TableRow Button ----------------*/
		trButton = new TableRow(this);
		trButton.setOrientation(LinearLayout.HORIZONTAL);
		trButton.setGravity(Gravity.CENTER);
		TableRow.LayoutParams trButtonParam = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trButton.setLayoutParams(trButtonParam);
		
		btn_ok = new OnPressButton(this);
		// Each button is half the input field's width (WIDTH*4/5), so the pair spans the same
		// width as the field. At WIDTH 720 that is 288 pixels each.
		btn_ok.setLayoutParams(new TableRow.LayoutParams(WIDTH*4/5/2, BTN_HEIGHT));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ok();								
			}
		});
		
		btn_cancel = new OnPressButton(this);
		btn_cancel.setLayoutParams(new TableRow.LayoutParams(WIDTH*4/5/2, BTN_HEIGHT));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancel();
			}
		});
		
		trButton.addView(btn_ok);
		trButton.addView(btn_cancel);
		
		/*---------------- TableRow Button_Space ----------------*/
		trSpace = new TableRow(this);
		trSpace.setOrientation(LinearLayout.HORIZONTAL);
		TableRow.LayoutParams trSpaceParam = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, SPACE_HEIGHT);
		trSpace.setLayoutParams(trSpaceParam);
		
		try{
			// If any of the four OK/Cancel images is missing, the catch falls back to the plain
			// text labels.
			int i_ok = r.getIdentifier("nf_ok", "drawable", defPackage);
			int i_ok_on = r.getIdentifier("nf_ok_on", "drawable", defPackage);
			int i_cancel = r.getIdentifier("nf_cancel", "drawable", defPackage);
			int i_cancel_on = r.getIdentifier("nf_cancel_on", "drawable", defPackage);
			
			btn_ok.setPress(r.getDrawable(i_ok),r.getDrawable(i_ok_on));
			btn_cancel.setPress(r.getDrawable(i_cancel),r.getDrawable(i_cancel_on));
		} catch (Exception e) {
			btn_ok.setText("확인");
			btn_cancel.setText("취소");
		}
		
		bgLayout.addView(trText);
		bgLayout.addView(trInput);
		bgLayout.addView(trSpace2);
		bgLayout.addView(trButton);
		bgLayout.addView(trSpace);
		
		// Must run before the function row and key area are built, because it creates cKeyLayout
		// and the character buttons that later steps attach or toggle.
		init_char(charArry);

		/*---------------- nFilter Replace Button ----------------*/
		btn_replace = new OnPressButton(this, false);
		btn_replace.setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH*3,BTN_HEIGHT));
		btn_replace.setPress(r.getDrawable(r.getIdentifier("nf_replace", "drawable", defPackage)),
							 r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
		btn_replace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The number pad is reshuffled with a new digit permutation, and the character
				// keys with new spacer widths.
				if(keyMode != NUMBER)
				replace();
				else 
				replace(GenPermutation());
			}
		});

		/*---------------- nFilter ExtraChar Button ----------------*/
		btn_change = new OnPressButton(this, false);
		btn_change.setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH*3,BTN_HEIGHT));
		
		if(isAlpha) 
			btn_change.setPress(r.getDrawable(r.getIdentifier("nf_engnum", "drawable", defPackage)),
								r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
		else 
			btn_change.setPress(r.getDrawable(r.getIdentifier("nf_spec", "drawable", defPackage)),
								r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
		btn_change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				change();								
			}
		});
		
		/*---------------- Space Button ----------------*/
		btn_space = new OnPressButton(this, false);
		btn_space.setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH*3,BTN_HEIGHT));
		btn_space.setPress(r.getDrawable(r.getIdentifier("nf_space", "drawable", defPackage)),
				r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
		btn_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				space();								
			}
		});
		
		/*----------- nFilter TableRow ----------*/
		TableRow trFunc = new TableRow(this);
		trFunc.setOrientation(LinearLayout.HORIZONTAL);
		trFunc.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, BTN_HEIGHT));
		trFunc.setGravity(Gravity.CENTER);		
		trFunc.addView(btn_replace);
		trFunc.addView(btn_change);
		trFunc.addView(btn_space);
		
		/*----------- nFilter key layout ----------*/
		keyLayout = new LinearLayout(this);
		keyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		keyLayout.setGravity(Gravity.BOTTOM);
		keyLayout.setOrientation(LinearLayout.VERTICAL);
		keyLayout.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,BTN_HEIGHT*5));
		keyLayout.setBackgroundDrawable(r.getDrawable(r.getIdentifier("nf_bg_keypad", "drawable", defPackage)));
		
		// nKeyLayout exists only when the starting mode is NUMBER. Either pad is added before
		// trFunc, so the function row stays at the bottom.
		if(keyMode == NUMBER) {
			init_num();
			keyLayout.addView(nKeyLayout);
		} else
			keyLayout.addView(cKeyLayout);
		
		// Lowering SPECIAL to ALPHA_UPER lets change() take its ALPHA_UPER branch, (1+2)%4 = 3,
		// and switch the already-shown letter keys to the special set without touching nKeyLayout.
		if(keyMode == SPECIAL) {
			keyMode -= 2;
			change();
		} else if(keyMode == ALPHA_UPER) {
			LowUper();
		}
		
		// Added after the pad, so change() inserts a pad at index 0 to keep it above this row.
		keyLayout.addView(trFunc);
		
		lLayout.addView(trLogo);
		lLayout.addView(bgLayout);
		lLayout.addView(keyLayout);
		
		setContentView(lLayout);
	}
	
	/**
	 * Builds one TableRow per charArry row, with a spacer before each key and one trailing spacer
	 * per row. The last row is framed by the case key and backspace. It then draws lowercase
	 * images and randomizes the spacers.
	 */
	private void init_char(String[][] charArry){

		// For lowchar this is 10+10+9+7 = 36 keys.
		int cntAmount = 0;
		for(int i =0; i<charArry.length; i++){	
			cntAmount +=charArry[i].length;
		}
		
		cKeyLayout = new LinearLayout(this);
		cKeyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		cKeyLayout.setGravity(Gravity.BOTTOM);
		cKeyLayout.setOrientation(LinearLayout.VERTICAL);
		cKeyLayout.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,BTN_HEIGHT*4));

		tr = new TableRow[KeyRow];
		for(int i=0; i<tr.length; i++) {
			tr[i] = new TableRow(this);
			tr[i].setOrientation(LinearLayout.HORIZONTAL);
			tr[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, BTN_HEIGHT));
			tr[i].setGravity(Gravity.CENTER);
		}
		
		b = new OnPressButton[cntAmount];
		
		for(int i=0; i<b.length; i++) {
			b[i] = new OnPressButton(this, false);
			b[i].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
		
			setOnClickListener(i);
		}
	
		btn_louper = new OnPressButton(this, false);
		btn_louper.setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
		btn_louper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				LowUper();
			}
		});		
	
		btn_backspace = new OnPressButton(this, false);
		btn_backspace.setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH*2, BTN_HEIGHT));
		btn_backspace.setPress(r.getDrawable(r.getIdentifier("nf_bs", "drawable", defPackage)),
							   r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
		btn_backspace.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				remove();
			}
		});

		/*-------------- ImageView ----------------*/
		imgview = new ImageView[cntAmount+4];
		
		// One spacer per key plus one trailing spacer per row: 36 + 4 = 40. They start at 0x0 so
		// they take no room until replace() sizes them.
		for(int i=0; i<imgview.length; i++) {
			imgview[i] = new ImageView(this);
			imgview[i].setLayoutParams(new TableRow.LayoutParams(0, 0));
		}
			
		// btnCount walks the flat key index, and imgCount walks the spacer index, which grows by
		// row length + 1. Row spacer blocks therefore start at 0, 11, 22 and 32.
		int btnCount = 0;
		int imgCount = 0;
		for(int i=0; i<charArry.length; i++){
			
			if( i == charArry.length-1 ){
				tr[i].addView(btn_louper);
			}
			for(int j=0; j<charArry[i].length; j++){
				tr[i].addView(imgview[imgCount+j]);
				tr[i].addView(b[btnCount+j]);
			}
			
			// Trailing spacer of the row, at index 10, 21, 31 or 39; change() removes and re-adds
			// these.
			tr[i].addView(imgview[charArry[i].length+imgCount]);
			btnCount +=charArry[i].length;
			imgCount += charArry[i].length+1;
			
			if( i == charArry.length-1 ){
				tr[i].addView(btn_backspace);
			}
		}
		//isUper starts true, so this switches the keys to lowercase and sets their images
		LowUper();
		
		for(int i=0; i<tr.length; i++) {
			cKeyLayout.addView(tr[i]);
		}
		
		replace(); 
	}

	/*---------- number button ----------*/
	private void init_num() {
		/*----------- nFilter Num key layout ----------*/
		nKeyLayout = new LinearLayout(this);
		// Number pad: a 4x3 grid of BTN_WIDTH_NUM buttons. num_b[0..9] enter digits, num_b[10]
		// enters '.', and num_b[11] is backspace.
		nKeyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		nKeyLayout.setGravity(Gravity.BOTTOM);
		nKeyLayout.setOrientation(LinearLayout.VERTICAL);
		nKeyLayout.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,BTN_HEIGHT*4));

		tr_num = new TableRow[4];
		for(int i=0; i<tr_num.length; i++) {
			tr_num[i] = new TableRow(this);
			tr_num[i].setOrientation(LinearLayout.HORIZONTAL);
			tr_num[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			tr_num[i].setGravity(Gravity.CENTER);
		}
		
		//Button
		for(int i=0;i<num_b.length-1;i++) {
			num_b[i] = new OnPressButton(this, false);
			num_b[i].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH_NUM, BTN_HEIGHT));
		
			nClickActions(i);
		}
		// Index 11 is backspace and gets remove() directly instead of nClickActions.
		num_b[11] = new OnPressButton(this, false);
		num_b[11].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH_NUM, BTN_HEIGHT));
		num_b[11].setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				remove();
			}
		});

		// Positions follow a phone layout, with 1-3 on top and dot, 0 and backspace at the bottom.
		// The digit each position enters comes from matrix once replace() has run.
		tr_num[0].addView(num_b[1]);
		tr_num[0].addView(num_b[2]);
		tr_num[0].addView(num_b[3]);
		
		tr_num[1].addView(num_b[4]);
		tr_num[1].addView(num_b[5]);
		tr_num[1].addView(num_b[6]);
		
		tr_num[2].addView(num_b[7]);
		tr_num[2].addView(num_b[8]);
		tr_num[2].addView(num_b[9]);
		
		tr_num[3].addView(num_b[10]);
		tr_num[3].addView(num_b[0]);
		tr_num[3].addView(num_b[11]);
		
		nKeyLayout.addView(tr_num[0]);
		nKeyLayout.addView(tr_num[1]);
		nKeyLayout.addView(tr_num[2]);
		nKeyLayout.addView(tr_num[3]);
		
		// The null call loads the dot and backspace images, which the permutation call does not
		// touch; the permutation call then redraws digits 0-9.
		setPressButton(null);
		replace(GenPermutation());
	}
	
	/**
	 * With null, it draws digit i on num_b[i]. Otherwise it stores matrix and draws digit
	 * matrix[i] on num_b[i], so the image matches what nClickActions appends. A failed drawable
	 * lookup is logged and stops the remaining updates.
	 */
	private void setPressButton(int[] matrix) {
		try{
			String s;
			if(matrix == null) {
				for(int i=0; i<10; i++) {
					s = "nf_np"+i;
					num_b[i].setPress(r.getDrawable(r.getIdentifier(s, "drawable", defPackage)),
							  		  r.getDrawable(r.getIdentifier(s+"on", "drawable", defPackage)));
				}
				num_b[10].setPress(r.getDrawable(r.getIdentifier("nf_dot", "drawable", defPackage)),
								   r.getDrawable(r.getIdentifier("nf_doton", "drawable", defPackage)));
				num_b[11].setPress(r.getDrawable(r.getIdentifier("nf_npback", "drawable", defPackage)),
								   r.getDrawable(r.getIdentifier("nf_npback_on", "drawable", defPackage)));
				return;
			}
			this.matrix = matrix;
			for(int i=0; i<10; i++) {
				s = "nf_np"+matrix[i];
				num_b[i].setPress(r.getDrawable(r.getIdentifier(s, "drawable", defPackage)),
						  		  r.getDrawable(r.getIdentifier(s+"on", "drawable", defPackage)));
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(":::::::::::::NFilter:::::::::::::","repalce");
		}
	}
	
	/**
	 * Wraps the index in a final parameter so each button's listener captures its own key index.
	 */
	private void setOnClickListener(final int i) {
		b[i].setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				ClickActions(i);
			}
		});
	}	
	
	/**
	 * Digit keys append k itself before any permutation is stored, and matrix[k] afterwards. For
	 * example, with matrix[3] = 7 the position showing 7 appends "7". Key 10 appends '.'.
	 */
	private void nClickActions(final int k) {
		num_b[k].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Input is ignored once pData reaches len, unless len is 0.
				if(len == 0 || pData.length() < len) {
					if(k != 10) {
						if(matrix == null) {
							eData = eData + k;
							
							pData = eData;
							// Masks everything except the newest character. The previous masked
							// prefix dData is kept and one '*' is added for the next press.
							vData = dData + pData.substring(pData.length()-1);
							dData = dData + "*";
							
							txtView.setText(vData);
							txtView.setSelection(vData.length());
						} else {
							eData = eData + matrix[k];
							
							pData = eData;
							vData = dData + pData.substring(pData.length()-1);
							dData = dData + "*";
							
							txtView.setText(vData);
							txtView.setSelection(vData.length());
						}
					}
					else if(k == 10) {
						eData = eData + ".";
						
						pData = eData;
						vData = dData + pData.substring(pData.length()-1);
						dData = dData + "*";
						
						txtView.setText(vData);
						txtView.setSelection(vData.length());
					}
				}
			}
		});
	}
	
	/**
	 * Appends the character of key k (index over all rows) to the input.
	 */
	private void ClickActions(int k) {
		// Same length limit as the number pad.
		if(len == 0 || pData.length() < len) {
			if(isAlpha) {
				int j;
				// Reduces the flat index to a row and column by subtracting row lengths. k = 25
				// gives 25-10-10 = 5 in row 2, which is "h" or "H" depending on isUper.
				for( j = 0; j < uperchar.length; j++){
					if(k>= uperchar[j].length){
						k -= uperchar[j].length;
						continue;
					}else if(isUper)
						eData = eData + uperchar[j][k];
					else
						eData = eData + lowchar[j][k];
					
					break;
				}
			} else {
				// The same reduction over specialchar: k = 12 becomes column 2 of row 1, which is
				// "|".
				for(int j = 0 ; j < specialchar.length; j++){
					if(k < specialchar[j].length){
						eData = eData + specialchar[j][k];
						break;
					}
					k -= specialchar[j].length;
				}
			}
			pData = eData;
			vData = dData + pData.substring(pData.length()-1);
			dData = dData + "*";
			
			txtView.setText(vData);
			txtView.setSelection(vData.length());
		}		
	}
		
	/**
	 * In letter mode, it flips isUper and redraws every character key and the case key: digits use
	 * nf_n, lowercase uses nf_l, uppercase uses nf_u. It always indexes lowchar, so toLowerCase
	 * leaves those names unchanged. In special mode, it forces isUper to true and draws nf_s plus
	 * the flat index.
	 */
	private void LowUper() {
		String[][] charArry;
		if(isAlpha) charArry = lowchar;	//alphabet
		else charArry = specialchar;	//special
		
		int sumCount = 0;

		if(isAlpha){
			// Each image set sits in its own try, so one missing drawable skips only that key.
			if(isUper){
				isUper=false;
				for(int i = 0; i < charArry.length; i++){
					for(int j = 0; j < charArry[i].length; j++){
						try{
						if(i == 0){
							b[j].setPress(r.getDrawable(r.getIdentifier("nf_n"+charArry[i][j], "drawable", defPackage)),
									r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
						}else{
							b[j+sumCount].setPress(r.getDrawable(r.getIdentifier("nf_l"+charArry[i][j], "drawable", defPackage)),
									r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
						}
						}catch (Exception e){
							e.printStackTrace();
							}
					}
					sumCount+=charArry[i].length;
				}
				try{
					btn_louper.setPress(r.getDrawable(r.getIdentifier("nf_low", "drawable", defPackage)),
							r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
				}catch (Exception e){
					e.printStackTrace();
				}
			}else{
				isUper=true;
				for(int i = 0; i < charArry.length; i++){
					for(int j = 0; j < charArry[i].length; j++){
						try{
						if(i == 0){
							b[j].setPress(r.getDrawable(r.getIdentifier("nf_n"+charArry[i][j], "drawable", defPackage)),
									r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
						}else{
							b[j+sumCount].setPress(r.getDrawable(r.getIdentifier("nf_u"+charArry[i][j].toLowerCase(), "drawable", defPackage)),
									r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
						}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					sumCount+=charArry[i].length;
				}
				try {
					btn_louper.setPress(r.getDrawable(r.getIdentifier("nf_uper", "drawable", defPackage)),
							r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}else{
			// Forcing isUper to true means the LowUper call made on returning to letters flips it
			// to lowercase, which matches keyMode ALPHA_LOWER.
			isUper = true;

			for(int i = 0; i < charArry.length; i++){
				for(int j = 0; j < charArry[i].length; j++){
				int k = j + sumCount;
				try{
					//special character images
					int d = r.getIdentifier("nf_s"+k, "drawable", defPackage);
					// getIdentifier returns 0 when no drawable exists, and such keys keep their
					// previous image.
					if(d>0)
					b[k].setPress(r.getDrawable(d),
							r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
				}catch (Exception e){
					e.printStackTrace();
				}
				
				}
				sumCount += charArry[i].length;
			}
			try{		
				btn_louper.setPress(r.getDrawable(r.getIdentifier("nf_low", "drawable", defPackage)),
						r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//Back Space button
	private void remove() {
		// Trims one character from each string. dData is reset to vData, which then contains only
		// '*' characters, or is empty. For example, "**c" becomes "**".
		if (eData.length() > 0) {
			eData = eData.substring(0, eData.length() - 1);
			pData = pData.substring(0, pData.length() - 1);
			vData = vData.substring(0, vData.length() - 1);
			dData = vData;
			
			txtView.setText(vData);
			txtView.setSelection(vData.length());
		}
	}

	//Special Character button
	private void change(){
		// Mode cycle: ALPHA_LOWER (0+3)%4, ALPHA_UPER (1+2)%4 and NUMBER (2+1)%4 all go to
		// SPECIAL, and SPECIAL goes to (3+1)%4 = 0, ALPHA_LOWER.
		beKeyMode = keyMode;
		if(beKeyMode==ALPHA_LOWER) {
			keyMode = (keyMode+3)%4;
		} else if(beKeyMode==ALPHA_UPER) {
			keyMode = (keyMode+2)%4;
		} else {
			keyMode = (keyMode+1)%4;
		}
		
		// The pad goes in at index 0 so it sits above the function row.
		if(keyMode==NUMBER) {			
			keyLayout.removeView(cKeyLayout);
			keyLayout.addView(nKeyLayout, 0);
		}
		else{
			if(isAlpha){//button delete
				isAlpha = false;
				// Drops the last key of each row (flat 9, 19, 28, 35) with its trailing spacer.
				// These match the empty-string slots of specialchar.
				tr[0].removeView(b[9]);
				tr[1].removeView(b[19]);
				tr[2].removeView(b[28]);
				tr[3].removeView(b[35]);
				tr[0].removeView(imgview[10]);
				tr[1].removeView(imgview[21]);
				tr[2].removeView(imgview[31]);
				tr[3].removeView(imgview[39]);
				
				btn_change.setPress(r.getDrawable(r.getIdentifier("nf_spec", "drawable", defPackage)),
						r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));

				LowUper();
				replace();
			}else{//버튼 add
				isAlpha = true;
				tr[0].addView(b[9]);
				tr[0].addView(imgview[10]);
				tr[1].addView(b[19]);
				tr[1].addView(imgview[21]);
				tr[2].addView(b[28]);
				tr[2].addView(imgview[31]);
				// Backspace is taken out and re-added so it stays the last view after b[35] and
				// its spacer are restored.
				tr[3].removeView(btn_backspace);
				tr[3].addView(b[35]);
				tr[3].addView(imgview[39]);
				tr[3].addView(btn_backspace);

				btn_change.setPress(r.getDrawable(r.getIdentifier("nf_engnum", "drawable", defPackage)),
						r.getDrawable(r.getIdentifier("nf_bg_charkeypressed", "drawable", defPackage)));

				LowUper();
				replace();
			}
			// Leaving the number pad puts cKeyLayout back at index 0, above the function row.
			if(beKeyMode==NUMBER) {
				keyLayout.removeView(nKeyLayout);
				keyLayout.addView(cKeyLayout, 0);
			}
		}
	}
	
	/**
	 * Randomizes key offsets per row. Each row's spacers are reset to zero width, then gap values
	 * from GenKeyGapString pick which spacers get gapPix widths. The leftover row width is split
	 * into nSpace equal parts.
	 */
	private void replace(){
		if(isAlpha){//ABC~
			// Letter rows have 10, 10, 9 and 7 keys, and the leftover width is split into 2, 2, 4
			// and 2 gaps.
			int[] cntKey = {10,10,9,7};//버튼수
			int[] nSpace = {2,2,4,2};//빈공간 나눠줄수
			int count = 0;
			for(int j = 0; j < 4; j++){				
				int gapPix;

				// The last row also holds the case key (one width) and backspace (two widths), so
				// three extra button widths are subtracted. At WIDTH 720 with BTN_WIDTH 64 this
				// gives (720 - 640) / 2 = 40.
				if(j != 3){
					gapPix  = (WIDTH-(BTN_WIDTH*cntKey[j]))/nSpace[j];//다음 버튼 빈공간
				}else{
					gapPix  = (WIDTH-(BTN_WIDTH*(cntKey[j]+3)))/nSpace[j];//다음 버튼 빈공간
				}
				// cntKey+1 spacers per row, including the trailing one, all reset to zero width.
				for(int i = 0; i <= cntKey[j]; i++){
					imgview[i+count].setLayoutParams(new TableRow.LayoutParams(0, BTN_HEIGHT));
				}
				
				// A null result means the server retries failed. The alert is shown and the rest
				// of the rows keep zero-width spacers.
				int[] gap = GenKeyGapString(nSpace[j],cntKey[j]);
				if(gap == null) {
					alert("서버연결실패", "잠시 후 다시 시도하여 주시기 바랍니다."); return;
				}
				
				// sum starts at the row's first spacer and advances by each gap value. A zero
				// after the first entry leaves sum in place and raises sumCount, widening the same
				// spacer. For gaps {3,0,5,…} spacer count+3 becomes 2*gapPix and spacer count+8
				// becomes gapPix. The last gap entry is not read.
				int sum = count;
				int sumCount = 1;
				for( int i = 0; i < gap.length - 1; i++){
					if(sum == gap[i]+sum && i != 0)
					{
						sumCount++;
					}else{
						sumCount = 1;
					}
					sum +=gap[i];
					
					imgview[sum].
					setLayoutParams(new TableRow.LayoutParams((gapPix*sumCount), BTN_HEIGHT));
				}
				count += cntKey[j]+1;
			}
		}else{
			// In special mode the rows have 9, 9, 8 and 6 usable keys, and the width is split into
			// 4, 4, 6 and 4 gaps.
			int[] cntKey = {9,9,8,6};//버튼수
			int[] nSpace = {4,4,6,4};//빈공간 나눠줄수
			int count = 0;
			for(int j = 0; j < 4; j++){				
				int gapPix;

				if(j != 3){
					gapPix  = (WIDTH-(BTN_WIDTH*(cntKey[j])))/nSpace[j];//다음 버튼 빈공간
				}else{
					gapPix  = (WIDTH-(BTN_WIDTH*(cntKey[j]+3)))/nSpace[j];//다음 버튼 빈공간
				}
				for(int i = 0; i <= cntKey[j]; i++){
					imgview[i+count].setLayoutParams(new TableRow.LayoutParams(0, BTN_HEIGHT));
				}
				
				int[] gap = GenKeyGapString(nSpace[j],cntKey[j]);
				if(gap == null) {
					alert("서버연결실패", "잠시 후 다시 시도하여 주시기 바랍니다."); break;
				}
				int sum = count;
				int sumCount = 1;
				for( int i = 0; i < gap.length - 1; i++){
					if(sum == gap[i]+sum && i != 0)
					{
						sumCount++;
					}else{
						sumCount = 1;
					}
					sum +=gap[i];
					// The row's trailing spacer (count+cntKey+1) is detached in special mode, so a
					// gap landing there is moved to the spacer before it.
					if(sum == cntKey[j]+count+1)
						sum -=1;
					imgview[sum].
					setLayoutParams(new TableRow.LayoutParams((gapPix*sumCount), BTN_HEIGHT));	
				}
				// Spacer indices still follow the full 40-entry layout, so each row advances by
				// its full length + 1, giving 0, 11, 22 and 32.
				count += cntKey[j]+2;
			}
		}					
	}

	/**
	 * A null permutation shows the alert, which leads to cancel(); otherwise the number pad is
	 * redrawn.
	 */
	private void replace(int[] matrix) {
		if(matrix == null) {
			alert("서버연결실패", "잠시 후 다시 시도하여 주시기 바랍니다.");
		} else {
			setPressButton(matrix);
		}
	}

	/**
	 * Appends a space under the same length limit and masking as the keys.
	 */
	private void space() {
		if(len == 0 || pData.length() < len) {		
			eData = eData + " ";
			
			pData = eData;
			vData = dData + pData.substring(pData.length()-1);
			dData = dData + "*";
			
			txtView.setText(vData);
			txtView.setSelection(vData.length());
		}
	}
	
	/**
	 * Empty input is returned as RESULT_CANCELED. Otherwise eData is replaced by nftip.encrypt's
	 * output, prefixed with nftip.GetPublicKey() in every mode except SEED, and returned as
	 * "encdata" with pData as "plaintxt".
	 */
	private void ok() {
		if(eData == null || eData.equals("")){
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
		} else {
			Intent intent = getIntent();
			
			eData = nftip.encrypt(eData);
			if(encMode == SEED)
				;
			else
				eData = nftip.GetPublicKey() + eData;
			
			
			intent.putExtra("plaintxt", pData);
			intent.putExtra("encdata", eData);
			
			// The caller's name is echoed back only when it was given and is not blank.
			if(name != null && !name.trim().equals(""))
				intent.putExtra("name", name);
			
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * Returns the original launch Intent with RESULT_CANCELED and closes the Activity.
	 */
	private void cancel(){
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Converts each returned byte to 0-255 with & 0xff. On a null result it builds a fresh
	 * NFilterIP and repeats the xmlurl handshake up to five times. It returns null when every
	 * attempt fails.
	 */
	private int[] GenKeyGapString(int numObject, int numGap) {
		int[] iobj = null;
		byte[] b = nftip.GenKeyGapString(numObject, numGap);
		if(b == null) {
			// Reconnect and retry up to five times
			for(int j=0; j<5; j++) {
				// The new instance stays in nftip, so later calls such as ok() use the one from
				// the successful handshake.
				nftip = new NFilterIP();
				if(nftip.ECDHProtocol(xmlurl)) {
					nftip.Rensponder();
					b = nftip.GenKeyGapString(numObject, numGap);
					if(b != null) {
						iobj = new int[b.length];
						for(int i=0; i<b.length; i++)
							iobj[i] = b[i] & 0xff;
						return iobj;
					}
				}
			}
		} else {
			iobj = new int[b.length];
			for(int i=0; i<b.length; i++)
				iobj[i] = b[i] & 0xff;
		}
		return iobj;
	}
	
	/**
	 * The dialog's button dismisses it and then calls cancel(), so confirming any alert shown here
	 * ends the Activity with RESULT_CANCELED.
	 */
	private void alert(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		
		alert.setTitle(title);
		alert.setMessage(msg);
		
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel();
			}
		});
		
		alert.show();
	}
	
	/**
	 * Builds one printable ASCII character from a time-seeded Random. A draw of 65 gives (65 % 93)
	 * + 33 = 98, which is 'b'. Draws 93-99 wrap to codes 33-39, so codes stay within 33-125.
	 */
	private String getRandomStr() {
		Random rnd =new Random();
		rnd.setSeed(System.currentTimeMillis());
		int i = rnd.nextInt(100);
		byte b = (byte)((i % 93) + 33);
		char c = (char)b;
		return "" + c;
	}
	
	/**
	 * defPackage selects which package's drawables are looked up. onCreate sets it to
	 * getPackageName(), so a value set before onCreate runs is replaced there.
	 */
	public void setParentPackage(String defPackage) {
		this.defPackage = defPackage;
	}
	
	/**
	 * Turns the bytes from nftip into 0-255 ints for replace(int[]). Only the first ten are
	 * expected, one per digit key.
	 */
	private int[] GenPermutation() {
		int[] iobj = new int[10];
		byte[] b = nftip.GenPermutationChar(10);
		
		for(int i=0; i<b.length; i++)
		iobj[i] = b[i] & 0xff;
		return iobj;
	}
	
}
