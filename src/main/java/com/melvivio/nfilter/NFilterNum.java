/*
 * Runs a full-screen numeric keypad Activity whose digit keys are shuffled and whose entries are
 * kept both as plain digits and as a padded, encrypted form returned to the caller. onCreate reads
 * the intent extras through getExtra to choose one of four key modes and prepares the NFilterIP
 * helper for that mode. It then builds the view tree in init, which ends by drawing the button
 * images and applying a first permutation. Each digit press appends to eData, pData, vData and
 * dData and pushes the chunk length onto v, so remove can undo the last press, and replace clears
 * all of them together. ok encrypts eData and finishes with RESULT_OK, while cancel and the error
 * alert finish with RESULT_CANCELED.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

/**
 * 숫자 보안 키패드 화면
 */
public class NFilterNum extends Activity implements NFilterConf{

	/**
	 * Display width and height in pixels, read in init; every scaled size is derived from WIDTH.
	 */
	private int WIDTH;
	private int HEIGHT;

	// 버튼 크기 - 480x800 기준으로 init()에서 계산
	private int BTN_WIDTH; // 버튼 가로
	private int BTN_HEIGHT; // 버튼 세로
	private int INPUT_HEIGHT; // 입력창 세로
	private int TEXT_VIEW_HEIGHT; // 설명창 세로
	private int LOGO_HEIGHT; // 윗 부분 "NFilter" 로고 세로
	private int SPACE_HEIGHT; // 버튼 아래 여백

	private int SPACE2_HEIGHT; // 입력창과 버튼 사이 여백
	private int TITLE_HEIGHT; // 윗 부분 title 영역

	
	private int REST_SPACE; //남은 여백 - 원래 디자인 800 높이에서 영역 추가
	
	private TableRow trLogo;
	private TableRow trText;
	private TableRow trInput;
	private TableRow trSpace;

	private TableRow trSpace2;
	private TableRow trButton;
	private LinearLayout keyLayout;
	private TableRow[] tr;
	
	/**
	 * Key-setup modes that getExtra stores in encMode; onCreate branches on them to prepare nftip.
	 */
	private final int XML = 0;
	private final int PUBLICKEY=1;
	private final int SEED=2;
	private final int LOCAL=3;

	/**
	 * Count of digit keys; b holds these ten at indices 0-9, plus the reshuffle key at 10 and
	 * backspace at 11.
	 */
	private final int NUM_OBJECT = 10;
	private OnPressButton[] b = new OnPressButton[12];
	private OnPressButton btn_ok;
	private OnPressButton btn_cancel;
	private NFilterIP nftip = null;
	/**
	 * One entry per accepted digit: the length of that digit's padded chunk in eData, kept as a
	 * string; remove pops it to know how many characters to cut.
	 */
	private Vector<String> v = new Vector<String>();
	/**
	 * Maximum digits accepted; 0 means no limit, and it also becomes 0 when the len extra is
	 * missing or not a number.
	 */
	private int len;

	/**
	 * Concatenated padded chunks, one per digit; this is what ok passes to nftip.encrypt.
	 */
	private String eData = "";
	/**
	 * Digits actually entered, taken through matrix, and returned as plaintxt.
	 */
	private String pData = "";
	/**
	 * Masked display text: a '*' for each earlier digit, with only the newest digit visible.
	 */
	private String vData = "";
	/**
	 * One '*' per digit entered; used as the prefix of vData.
	 */
	private String dData = "";
	private String xmlurl = "";
	private String desc = "";
	private String title = "";
	private String pubkey = "";
	private String name;
	private String defPackage="";
	private Intent intent;

	private TextView infoView;
	private TextView titleView;
	private EditText txtView;

	private boolean isMasking = true;
	private boolean isShuffle = true; // 버튼 셔플 유무

	/**
	 * Current permutation: matrix[k] is the digit drawn on button k, so pressing button k records
	 * matrix[k] in pData.
	 */
	private int[] matrix;

	private int encMode = XML;

	private byte[] seed;

	/* R 객체 */
	private Resources r;
	/*
	 * 리소스 번호 저장 변수 rBg_keypressed : 버튼을 눌렀을때 기본 이미지, rNpreplace / rNpback :
	 * 재배열 / 백스페이스 버튼, rNp[i] / rNp_on[i] : 숫자 i 버튼의 기본 / 눌림 이미지
	 */
	private int rBg_keypressed;
	private int rNpreplace;
	private int rNpreplace_on;
	private int rNpback;
	private int rNpback_on;
	private int[] rNp = new int[NUM_OBJECT];
	private int[] rNp_on = new int[NUM_OBJECT];

	// 시작할 때 호출된다.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, which init calls at its end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* R객체 생성 및 패키지명 저장 */
		r = getResources();
		defPackage = getPackageName();
		// getResourceID depends on r and defPackage being set just above.
		getResourceID();
		
		// Must run before the branch below, because it sets encMode, xmlurl, pubkey and seed.
		getExtra();
		nftip = new NFilterIP();

		if (encMode == XML) {
			// In XML mode a failed exchange shows the failure alert and returns before init, so no
			// keypad is built; the alert's button then cancels the Activity.
			if (!nftip.ECDHProtocol(xmlurl)) {
				alert("\uc11c\ubc84\uc5f0\uacb0\uc2e4\ud328", "\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
				return;
			} else {
				nftip.Rensponder();
			}
		} else if (encMode == PUBLICKEY) {
			nftip.setServerPublicKey(pubkey);
			nftip.Rensponder();
		} else if (encMode == LOCAL) {
			nftip.ECDHProtocol();
			nftip.Rensponder();
		} else if (encMode == SEED) {
			// SEED mode only hands over the seed, without calling Rensponder.
			nftip.setSeed(seed);
		}

		init();
		
		// desc and title are null when the caller did not supply those extras.
		if(desc != null){
			infoView.setText(desc);
		}
		if(title != null){
			titleView.setText(title);
		}
	}

	@Override
	public void onRestart(){
		// Reshuffles the keys and, through replace, clears any digits entered before the Activity
		// was stopped.
		replace(GenPermutation());
		super.onRestart();
	}
	/**
	 * 인텐트로부터 엑스트라 데이터를 존재 여부에 따라 읽어옴
	 */
	private void getExtra() {
		intent = getIntent();
		name = intent.getStringExtra("name"); 
		xmlurl = intent.getStringExtra("xmlurl");
		desc = intent.getStringExtra("desc");
		title = intent.getStringExtra("title");
		pubkey = intent.getStringExtra("pubkey");
		seed=intent.getByteArrayExtra("seed");
		
		try {
			// A missing len extra makes parseInt throw on null, which the catch turns into no
			// limit.
			len = Integer.parseInt(intent.getStringExtra("len"));
		} catch (Exception e) {
			len = 0;
		}

		// Priority is seed, then a non-blank pubkey, then a non-blank xmlurl, otherwise LOCAL; for
		// example, giving both seed and pubkey selects SEED.
		if (seed != null) {
			encMode = SEED;
		} else if (pubkey != null
				&& !pubkey.trim().equals("")) {
			encMode = PUBLICKEY;
		} else if (xmlurl != null
				&& !xmlurl.trim().equals("")) {
			encMode = XML;
		} else {
			encMode = LOCAL;
		}
	}

	public void init() {

		/* 화면 크기 구하기 */
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGHT = display.getHeight();
		
		// 버튼 크기와 여백 등을 WIDTH 기준으로 480x800 디자인 비율대로 조절함.
		// 기본적으로는 480x800 기준으로 만듬. 원리는 비율 조정이므로 어떤 사이즈에서도 비율에 맞을 것으로 기대함.

		float kindaResolution = (float) WIDTH / (float) 480;
		BTN_WIDTH = (int) (160 * kindaResolution);
		BTN_HEIGHT = (int) (90 * kindaResolution);
		INPUT_HEIGHT = (int) (71 * kindaResolution);
		TEXT_VIEW_HEIGHT = (int) (90 * kindaResolution);
		LOGO_HEIGHT = (int) (60 * kindaResolution);
		SPACE_HEIGHT = (int) (30 * kindaResolution);

		SPACE2_HEIGHT = (int) (6 * kindaResolution); 
		TITLE_HEIGHT = (int) (39 * kindaResolution);

		
		// Height left after the fixed rows: four key rows, the field and OK/Cancel rows, logo,
		// spacers, text and title. For 480x800: 800-360-142-60-30-90-6-39 = 73.
		REST_SPACE = HEIGHT - BTN_HEIGHT * 4 - INPUT_HEIGHT*2 - LOGO_HEIGHT - SPACE_HEIGHT - TEXT_VIEW_HEIGHT - SPACE2_HEIGHT - TITLE_HEIGHT;
		if(REST_SPACE > 0){
			// Two thirds goes to the text row and the rest, remainder included, goes to the bottom
			// space, so nothing is lost: 73 becomes 48 and 24+1 = 25.
			TEXT_VIEW_HEIGHT += REST_SPACE * 2 / 3;
			SPACE_HEIGHT += REST_SPACE/3 + (REST_SPACE%3);
		}
		//메인 레이아웃 설정
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lLayout.setGravity(Gravity.BOTTOM);
		lLayout.setOrientation(LinearLayout.VERTICAL);

		// 배경이미지 세팅
		try {
			int i = r.getIdentifier("nf_bg", "drawable", defPackage);
			lLayout.setBackgroundDrawable(r.getDrawable(i));
		} catch (Exception e) {
		}
        
		
		//타이틀 + 텍스트 + 버튼 영역을 위한 배경 레이아웃
		LinearLayout bgLayout = new LinearLayout(this);
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bgLayout.setGravity(Gravity.BOTTOM);
		bgLayout.setOrientation(LinearLayout.VERTICAL);
		
		trLogo = new TableRow(this);
		trLogo.setOrientation(TableRow.HORIZONTAL);
		trLogo.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, LOGO_HEIGHT));

		// 로고 이미지 세팅
		trLogo.setBackgroundDrawable(r.getDrawable(r.getIdentifier("nf_logo",
				"drawable", defPackage)));

		titleView = new TextView(this);
        titleView.setLayoutParams(new TableRow.LayoutParams(
        		TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT));
        titleView.setTypeface(Typeface.SANS_SERIF);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);

		trLogo.addView(titleView);
		
		trText = new TableRow(this);
		trText.setOrientation(TableRow.HORIZONTAL);
		trText.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TEXT_VIEW_HEIGHT));

		// 텍스트 뷰 세팅
		infoView = new TextView(this);
		infoView.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
		infoView.setGravity(Gravity.CENTER);
		infoView.setTextSize(25);

		trText.addView(infoView);
		

		trInput = new TableRow(this);
		trInput.setOrientation(TableRow.HORIZONTAL);
		trInput.setGravity(Gravity.CENTER);
		trInput.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));

		// 에디트 텍스트뷰 세팅 - 입력값을 "*" 로 가리거나 "숫자" 그대로 보이도록 셋팅되는 텍스트뷰 - 초기 상태는 텍스트 없음
		txtView = new EditText(this);
		// TYPE_NULL stops the soft keyboard from opening, so text only arrives through the keypad
		// buttons.
		txtView.setInputType(InputType.TYPE_NULL);
		// The field is four fifths of the width; OK and Cancel below it each take half of that, so
		// the button row matches the field.
		txtView.setLayoutParams(new TableRow.LayoutParams(WIDTH * 4 / 5,
				INPUT_HEIGHT));
		txtView.setBackgroundDrawable(r.getDrawable(r.getIdentifier(
				"nf_bg_text", "drawable", defPackage)));
		txtView.setText(vData);
		trInput.addView(txtView);
		
		trSpace2 = new TableRow(this);
		trSpace2.setOrientation(TableRow.HORIZONTAL);
		trSpace2.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, SPACE2_HEIGHT));
		
		trButton = new TableRow(this);
		trButton.setOrientation(TableRow.HORIZONTAL);
		trButton.setGravity(Gravity.CENTER);
		trButton.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));

		// 확인 / 취소 버튼 화면에 세팅
		btn_ok = new OnPressButton(this);
		btn_ok.setLayoutParams(new TableRow.LayoutParams((WIDTH * 4 / 5) / 2,
				INPUT_HEIGHT));

		btn_ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ok();
			}
		});

		btn_cancel = new OnPressButton(this);
		btn_cancel.setLayoutParams(new TableRow.LayoutParams(
				(WIDTH * 4 / 5) / 2, INPUT_HEIGHT));

		btn_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		trButton.addView(btn_ok);
		trButton.addView(btn_cancel);
		
		trSpace = new TableRow(this);
		trSpace.setOrientation(TableRow.HORIZONTAL);
		trSpace.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, SPACE_HEIGHT));

		// 확인 / 취소 버튼 눌릴 때마다 이미지 교체 - 설정
		try {
			int i_ok = r.getIdentifier("nf_ok", "drawable", defPackage);
			int i_ok_on = r.getIdentifier("nf_ok_on", "drawable", defPackage);
			int i_cancel = r.getIdentifier("nf_cancel", "drawable", defPackage);
			int i_cancel_on = r.getIdentifier("nf_cancel_on", "drawable", defPackage);
			btn_ok.setPress(r.getDrawable(i_ok), r.getDrawable(i_ok_on));
			btn_cancel.setPress(r.getDrawable(i_cancel), r.getDrawable(i_cancel_on));
		} catch (Exception e) {
			btn_ok.setText("\ud655\uc778");
			btn_cancel.setText("\ucde8\uc18c");
		}
		
		bgLayout.addView(trText);
		bgLayout.addView(trInput);
		bgLayout.addView(trSpace2);
		bgLayout.addView(trButton);
		bgLayout.addView(trSpace);
		
		//키패드 레이아웃 설정
		keyLayout = new LinearLayout(this);
		keyLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		keyLayout.setGravity(Gravity.BOTTOM);
		keyLayout.setOrientation(LinearLayout.VERTICAL);
		// This call replaces the LinearLayout params set above with TableRow params, fixing the
		// keypad at exactly four button heights.
		keyLayout.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, BTN_HEIGHT * 4));

		// 키패드 배경이미지 세팅
		keyLayout.setBackgroundDrawable(r.getDrawable(r.getIdentifier(
				"nf_bg_keypad", "drawable", defPackage)));

		// 테이블 로우 생성 및 설정
		tr = new TableRow[4];
		int i;
		for (i = 0; i < tr.length; i++) {
			tr[i] = new TableRow(this);
			tr[i].setOrientation(TableRow.HORIZONTAL);
			tr[i].setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr[i].setGravity(Gravity.CENTER);
		}

		// 버튼 생성 및 설정
		for (i = 0; i < b.length - 2; i++) {
			b[i] = new OnPressButton(this, false);

			b[i].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH,
					BTN_HEIGHT));

			onClickActions(i);
		}
		
		b[10] = new OnPressButton(this, false);
		b[10].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
		b[10].setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				replace(GenPermutation());
			} 
		});
		
		b[11] = new OnPressButton(this, false);
		b[11].setLayoutParams(new TableRow.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
		b[11].setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				remove();
			} 
		});
		// 테이블 로우에 버튼(셀) 추가
		tr[0].addView(b[1]);
		tr[0].addView(b[2]);
		tr[0].addView(b[3]);
		
		tr[1].addView(b[4]);
		tr[1].addView(b[5]);
		tr[1].addView(b[6]);
		
		tr[2].addView(b[7]);
		tr[2].addView(b[8]);
		tr[2].addView(b[9]);
		
		tr[3].addView(b[10]);
		tr[3].addView(b[0]);
		tr[3].addView(b[11]);
		
		// 키패드 레이아웃에 생성한 테이블 로우들 추가
		keyLayout.addView(tr[0]);
		keyLayout.addView(tr[1]);
		keyLayout.addView(tr[2]);
		keyLayout.addView(tr[3]);
		
		// 메인 레이아웃에 로고, 텍스트 + 버튼, 키패드 레이아웃 추가
		lLayout.addView(trLogo); // logo
		lLayout.addView(bgLayout); //text + button
		lLayout.addView(keyLayout); // keypad
		
		// 메인 레이아웃을 화면에 출력
		setPressButton(null);
		replace(GenPermutation());
		setContentView(lLayout);
	}

	/**
	 * With null, each button gets its own image. Otherwise button i shows the image of digit
	 * matrix[i], and the permutation is stored for the click handlers. The pressed image falls
	 * back to the shared rBg_keypressed whenever a key-specific id is 0.
	 */
	private void setPressButton(int[] matrix) {

		try {
			if(matrix == null){
				for (int i = 0; i < NUM_OBJECT; i++) {
					if (rNp_on[i] != 0) {
						b[i].setPress(r.getDrawable(rNp[i]), r.getDrawable(rNp_on[i]));
					} else {
						b[i].setPress(r.getDrawable(rNp[i]), r.getDrawable(rBg_keypressed));
					}
				}
				
				
				// Only rNpreplace_on is tested, and that one result decides the pressed images of
				// both the reshuffle and backspace keys.
				if (rNpreplace_on != 0) {
					b[10].setPress(r.getDrawable(rNpreplace),r.getDrawable(rNpreplace_on));
					b[11].setPress(r.getDrawable(rNpback),r.getDrawable(rNpback_on));
				} else {
					b[10].setPress(r.getDrawable(rNpreplace),r.getDrawable(rBg_keypressed));
					b[11].setPress(r.getDrawable(rNpback),r.getDrawable(rBg_keypressed));
				}
				return;
			}
			
			this.matrix = matrix;
			
			
			for (int i = 0; i < NUM_OBJECT; i++) {
				try {
					if (rNp_on[i] != 0) {
						b[i].setPress(r.getDrawable(rNp[matrix[i]]), r.getDrawable(rNp_on[matrix[i]]));
					} else {
						b[i].setPress(r.getDrawable(rNp[matrix[i]]), r.getDrawable(rBg_keypressed));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("NFilter::repalce", e.getLocalizedMessage());
					return;
				}
			}
		} catch (Exception e) {
			Log.v("NFilter::repalce", e.getLocalizedMessage());
		}
	}
	
	private void onClickActions(final int i) {
		final int k = i;
		b[i].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Accepts a digit only while under the len limit, or always when len is 0; extra
				// presses are ignored.
				if ((len == 0) || (v.size() < len)) {
					byte[] b = nftip.GenPadString(1, NUM_OBJECT);
					// The two bytes are read unsigned: the first is the chunk size and the second
					// is the slot in it that receives the key.
					int length = b[0] & 0x000000ff;
					int location = b[1] & 0x000000ff;

					int[] rndary = nftip.GenRandFromSeed(length);
					// Stores the button index k, not the digit matrix[k]; the other entries come
					// from GenRandFromSeed.
					rndary[location] = k;

					String tmp = "";
					for (int j = 0; j < rndary.length; j++) {
						tmp += rndary[j];
					}

					eData += tmp;
					pData += matrix[k];
					
					// Manage RealData
					vData = dData + pData.substring(pData.length() - 1);  
					dData += "*"; 
					
					String viewData;
					if (isMasking)
						viewData = vData;
					else
						viewData = pData;

					txtView.setText(viewData);
					// Records this chunk's length so that remove can cut exactly this chunk from
					// eData.
					v.add(length + "");
					txtView.setSelection(vData.length());
				}
			}
		});
	}
	
	/**
	 * Does nothing when no digits are entered. Otherwise it pops the last chunk length to trim
	 * eData, drops one character from pData and vData, and calls nftip.remove once per undone
	 * digit.
	 */
	private void remove() {
		if (v.size() > 0) {
			int i = Integer.parseInt(v.remove(v.size() - 1) + "");
			eData = eData.substring(0, eData.length() - i);
			pData = pData.substring(0, pData.length() - 1);
			
			// Manage RealData
			vData = vData.substring(0, vData.length() - 1);
			// The trimmed vData is all '*' at this point, so after a backspace no digit stays
			// visible.
			dData = vData;
			
			nftip.remove();

			txtView.setText(vData);
			
			txtView.setSelection(vData.length());
		}
	}

	private void replace(int[] matrix) {
		// A null permutation, meaning GenPermutation gave up, shows the failure alert and leaves
		// the input untouched. Otherwise the keys are redrawn and every buffer is cleared
		// together, so the eData chunks, pData and v stay aligned.
		if (matrix == null) {
			alert("\uc11c\ubc84\uc5f0\uacb0\uc2e4\ud328", "\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
		} else {
			setPressButton(matrix);
			eData = "";
			pData = "";
			vData = "";
			dData = "";
			txtView.setText(vData);
			v.removeAllElements();
		}
	}

	private void ok() {

		// With no digits entered, it finishes as cancelled. Otherwise encdata is the encrypted
		// eData prefixed with GetPublicKey's string, plaintxt is the plain digits, and name is
		// added when not blank. The caller's own intent is reused as the result.
		if ((eData == null) || (eData.equals(""))) {
			Intent intent = getIntent();
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			Intent intent = getIntent();
			
			// 암호화한 데이터 앞에 공개키를 붙여 반환
			eData = nftip.encrypt(eData);
			eData = nftip.GetPublicKey() + eData;
			intent.putExtra("plaintxt", pData);
			intent.putExtra("encdata", eData);
			if (name != null && !name.trim().equals("")) {
				intent.putExtra("name", name);
			}
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	private void cancel() {
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private int[] GenPermutation() {
		int[] iobj = new int[NUM_OBJECT];
		byte[] b = nftip.GenPermutation(NUM_OBJECT);

		if (b != null) {
			for (int i = 0; i < b.length; i++)
				iobj[i] = b[i] & 0x000000ff;

			return iobj;
		} else {
			// 안전장치 - 서버와 다시 키 교환 후 최대 5회 재시도
			for (int j = 0; j < 5; j++) {
				nftip = new NFilterIP();

				if (nftip.ECDHProtocol(xmlurl)) {
					b = nftip.GenPermutation(NUM_OBJECT);

					if (b != null) {
						for (int i = 0; i < b.length; i++)
							iobj[i] = b[i] & 0x000000ff;

						return iobj;
					}
				}
			}
		}

		return null;
	}

	/**
	 * A dialog whose single button dismisses it and cancels the Activity, so these error paths end
	 * with RESULT_CANCELED.
	 */
	private void alert(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel();
			}
		});
		alert.show();
	}

	private String getRandomStr() {
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		int i = rnd.nextInt(9);
		return i + "";
	}
	
	public void setParentPackage(String pkgName){
		// Affects only later getIdentifier lookups; onCreate sets defPackage from getPackageName
		// itself.
		this.defPackage = pkgName;
	}
	
	/**
	 * 키패드 버튼에 사용할 drawable 리소스 ID를 조회함.
	 **/
	private void getResourceID() {
		rBg_keypressed = r.getIdentifier("nf_bg_keypressed", "drawable", defPackage);
		rNpreplace = r.getIdentifier("nf_npreplace", "drawable", defPackage);
		rNpback = r.getIdentifier("nf_npback", "drawable", defPackage);

		// Digit images follow the names nf_np0 to nf_np9, indexed by digit.
		for (int i = 0; i < NUM_OBJECT; i++) 
			rNp[i] = r.getIdentifier("nf_np" + i, "drawable", defPackage);
		
		//Button TouchListener ON 이미지 (Press - Touch Down)
		try {
			rNpreplace_on = r.getIdentifier("nf_npreplace_on", "drawable",defPackage);
			rNpback_on = r.getIdentifier("nf_npback_on", "drawable",defPackage);
		} catch (Exception e) {
			rNpreplace_on = 0;
			rNpback_on = 0;
		}

		for (int i = 0; i < NUM_OBJECT; i++) {
			try {
				// getIdentifier returns 0 for a missing name, and setPressButton treats 0 as
				// having no key-specific pressed image.
				rNp_on[i] = r.getIdentifier("nf_np" + i + "on", "drawable", defPackage);
			} catch (Exception e) {
				rNp_on[i] = 0;
			}
		}
	}
}
