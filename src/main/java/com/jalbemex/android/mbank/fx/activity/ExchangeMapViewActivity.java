/*
 * Shows one branch's location on a map together with its name, code, two address blocks, phone and
 * other details. onCreate builds the top bar, a body holding the MapView and a bottom menu, sets
 * them as content, and then starts an ExchangeMapViewLoadTask. populateBranchView reads
 * branchInfo2, which must be assigned before it runs, to center the map, add a marker overlay and
 * fill the text views. launchBranchFinder is a static helper that opens an installed external app
 * for the inherited branch code, or otherwise falls back to a web page or an install prompt.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.rate.RateInfo;

import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * 
 *  LayoutInflater를 이용하여  Body Layout을 구성한다...
 *
 * </pre>
 *
 */
public class ExchangeMapViewActivity extends ExchangeMapViewBase {

    private MapView mapView;
	
    private Drawable markerIcon;
    
    private MapItemOverlay overlay;
    
    /**
     * Set in populateBranchView to the map's own overlay list, so adding to it changes what the
     * map draws.
     */
    private List overlays;
  	
    /**
     * Null until assigned outside the methods shown; populateBranchView dereferences it
     * throughout.
     */
    RateInfo branchInfo2 = null;
    
  /**
   * One listener instance serves the home button, the guide image and the four bottom-menu
   * buttons.
   */
  private View.OnClickListener clickListener = new ExchangeMapClickListener(this);

    /**
     * Picks the first of three outcomes that applies: launch the installed app with the fixed
     * package name below, open a web page when Build.MODEL matches one device name, or show an
     * alert whose confirm button is handled by OpenSiteDialogClickListener.
     */
    static void launchBranchFinder(ExchangeMapViewActivity activity) {

        // 지점찾기 어플리케이션 설치 여부 확인
        boolean installed = false;
        // Linear scan over the installed applications, stopping at the first exact package-name
        // match.
        Iterator<ApplicationInfo> iterator = activity.getPackageManager().getInstalledApplications(8192).iterator();
        while (iterator.hasNext()) {
            if (iterator.next().packageName.equals("com.jalbemex.android.mfinder")) {
                installed = true;
                break;
            }
        }

        if (installed) {
            // The intent targets one explicit activity of that package; the extras pass three
            // integer values and the branch code inherited from the base class.
            ComponentName componentName = new ComponentName("com.jalbemex.android.mfinder", "com.jalbemex.android.mfinder.KEBMFinder");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            intent.putExtra("StartMode", 0);
            intent.putExtra("FilterType", -1);
            intent.putExtra("GuideMode", 1);
            intent.putExtra("BranchCode", activity.branchCode);
            activity.startActivity(intent);
        } else if ("XT720".equalsIgnoreCase(Build.MODEL)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bank.example")));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("알림");
            builder.setMessage("선택하신 서비스를 이용하기 위해 어플리케이션을 설치해야 합니다.\n\"확인\" 버튼을 누른 후 표시되는 샘플은행 어플리케이션 설치 화면에서 \"샘플 찾기\"를 누르신 후 어플리케이션을 설치하시기 바랍니다.");
            builder.setPositiveButton("확인", new OpenSiteDialogClickListener(activity));
            builder.show();
        }
    }
	
    /**
     * Centers the map on the branch and fills the detail views. Every call appends one more marker
     * overlay to the map's overlay list rather than replacing the previous one.
     */
    protected final void populateBranchView() {
    	
    	// MapView 시작지점 설정    	
        GeoPoint geoPointStart = new GeoPoint(branchInfo2.getRangeEnd(),branchInfo2.getRangeStart());

        // The GeoPoint built above takes latitude and then longitude in microdegrees, so
        // getRangeEnd is used as latitude and getRangeStart as longitude.
        MapController mapControllerStart = mapView.getController();
        
        mapControllerStart.animateTo(geoPointStart);
        mapControllerStart.setZoom(19);
       
        overlays = mapView.getOverlays();
        markerIcon = getResources().getDrawable(R.drawable.map_icon_doller);        
        // The overlay holds a single item at the branch point, drawn with the map_icon_doller
        // drawable.
        overlay = new MapItemOverlay(markerIcon);      
        OverlayItem overlayItem2 = new OverlayItem(geoPointStart, "","");        
        overlay.addItem(overlayItem2);     
        overlays.add(overlay);   
        
        ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_name)).setText(branchInfo2.getLabel() + " ( " + branchInfo2.getCode() + " )");
        
        // The limit is a resource integer. With a limit of 20, a 26-character address shows 20
        // characters on the first line and the remaining 6 on the second, while shorter text stays
        // on one line and clears the second. Text exactly at the limit goes to the else branch and
        // leaves the second line empty.
        int maxStringCount = getResources().getInteger(R.integer.mapview_text_breaking_count);
        
        // 긴 주소는 두 줄로 나누어 표시
        if (branchInfo2.getPeriod().length() < maxStringCount) {
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr1))
                              .setText(branchInfo2.getPeriod());
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr2))
                              .setText("");
        } else {
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr1))
                              .setText(branchInfo2.getPeriod().substring(0, maxStringCount));
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr2))
                              .setText(branchInfo2.getPeriod().substring(maxStringCount,
                                              branchInfo2.getPeriod().length()));
        }
        
        // The same split applies to the second block, taken from getNote; a null from either
        // getter throws at its length call.
        if (branchInfo2.getNote().length() < maxStringCount) {
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr3))
                              .setText(branchInfo2.getNote());
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr4))
                              .setText("");
        } else {
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr3))
                              .setText(branchInfo2.getNote().substring(0, maxStringCount));
              ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_addr4))
                              .setText(branchInfo2.getNote().substring(maxStringCount,
                                              branchInfo2.getNote().length()));
        }
        
        ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_tel)).setText(branchInfo2.getType());
        
        // 365코너
        String rateLimitChk = branchInfo2.getRateLimit();
        TextView atmChk = (TextView) bodyView.findViewById(R.id.ExchangeMape_textview_atm);
         
        // Shows the 365 corner label only when getRateLimit() returns exactly "1"; null or any
        // other value shows the "none" text.
        if("1".equals(rateLimitChk)){
              atmChk.setText("365 코너");
        }else{
              atmChk.setText("없음");
        }
        ((TextView) bodyView.findViewById(R.id.ExchangeMape_textview_parking)).setText(branchInfo2.getMaxAmount());
        
      }
    
    /**
     * Returns false: this screen never displays a route.
     */
    protected boolean isRouteDisplayed() {
		return false;
	}
    
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    // The full layout is built here rather than in onResume, set as content, and only then is
	    // the load task started, so bodyView is set before the task begins.
	    super.onCreate(savedInstanceState);
	    
	    mainLayout = new LinearLayout(this);
	    
	    mainLayout.setLayoutParams(LayoutParamsHolder.fillParams);
	    
	    mainLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    LinearLayout topLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.top_layout, null);
      	
        topLayout.findViewById(R.id.img_HomeMenu).setOnClickListener(clickListener);
        TextView title = (TextView)topLayout.findViewById(R.id.exchange_sub_mainTitle);
        title.setText((CharSequence)"외화수령점");
            
      	this.topView=(LinearLayout)topLayout;
      		
      	if(this.topView == null){
      		
      		throw new NullPointerException("Top View is Null");
      		
      	}
      	
	    LinearLayout bodyLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.exchangemapactivity, null);
	    
	    this.mapView = (MapView) bodyLayout.findViewById(R.id.mapview);
        
        // Built-in zoom controls are turned on and satellite view off before the view is attached.
        this.mapView.setBuiltInZoomControls(true);
        
        this.mapView.setSatellite(false);
        
        ((ImageView)bodyLayout.findViewById(R.id.img_ARGuide)).setOnClickListener(clickListener);
               
        this.bodyView=(LinearLayout)bodyLayout;  
  	
		if(this.bodyView == null){
		
			throw new NullPointerException("Body View is Null");
		
		}	
		
		LinearLayout bottomLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.buttom_layout, null);
        
        bottomLayout.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(clickListener);
        bottomLayout.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(clickListener);
        bottomLayout.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(clickListener);
        bottomLayout.findViewById(R.id.img_BMenuAppExit).setOnClickListener(clickListener);       
        
        this.bottomView=(LinearLayout)bottomLayout;      	
        
        if(this.bottomView == null){
        	
        	throw new NullPointerException("Bottom View is Null");
        	
        }
	    
	    // The root is new, so this clear only guarantees the fixed indexes 0 to 2 below; top and
	    // bottom use wrapParams here, unlike the calculator screen.
	    mainLayout.removeAllViews();
		
		mainLayout.addView(topView,0, LayoutParamsHolder.wrapParams);
		mainLayout.addView(this.bodyView, 1, LayoutParamsHolder.buildF600Params(getResources()));
	    mainLayout.addView(this.bottomView, 2, LayoutParamsHolder.wrapParams);
	    
	    // Activity Layout 설정 
	    setContentView(mainLayout);	    
	    
	    // Started with a single "START" argument, the same one the calculator passes to its load
	    // task.
	    ExchangeMapViewLoadTask exchangeMapViewLoadTask = new ExchangeMapViewLoadTask(ExchangeMapViewActivity.this);
	    exchangeMapViewLoadTask.execute(new String[] {"START"});
	   
	}

	@Override
	protected void onResume() {

		super.onResume();
		
	}
}
