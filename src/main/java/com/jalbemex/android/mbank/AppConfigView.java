/*
 * Builds the app settings screen, but only when the security-module helper reports its module up
 * to date; otherwise it shows a notice whose button goes to RestartAppListener2 and builds nothing
 * else. On the normal path it fills in the app version, device model and OS release, and attaches
 * click listeners to the bottom and setting icons. It then restores the saved start-screen choice
 * from the "KEBMbank" preferences into the static startView, so the matching option image is drawn
 * highlighted.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.android.mbank.common.V3MobilePlusHelper;

/**
 * <pre>
 * 앱 설정 화면
 * </pre>
 */
public class AppConfigView extends Activity {
    /**
     * 시작 화면 선택값 (1 또는 2)
     */
    static int startView=1;
    /**
     * 설정 화면 생성
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Nothing after this check runs until the module is current: the layout is not even
        // inflated, so the notice appears over an empty activity.
        if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.notice);
            adb.setMessage(R.string.mudule_install_check_message);
            adb.setPositiveButton(R.string.done,new RestartAppListener2(this));
            adb.show();
        } else {        
            setContentView(R.layout.appconfigview);
            //V3 Mobile Plus 설치 및 실행
            V3MobilePlusHelper.installV3MobilePlus(this);
            V3MobilePlusHelper.startV3MobilePlus(this);            
            
            /* 
             *  앱 버전 정보 표시 
             *  
             *  Default
             *  Title: ver 1.0
             *
             */
            try {
                // Looks up this app's own package with no extra flags; if the lookup throws
                // NameNotFoundException, the version text view keeps its layout default because
                // the catch does nothing.
                PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                String versionText;
                
                if(packInfo != null){
                    
                    versionText = "SampleBank Version : " + packInfo.versionName;
                }else{
                    versionText = "ver 1.0";
                }
                
                TextView textView = (TextView)findViewById(R.id.txt_list_3_1_1);
                textView.setText(versionText);
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
            // Model and release come from android.os.Build, so these two lines describe the device
            // rather than anything the app stores.
            TextView textView = (TextView)findViewById(R.id.txt_list_3_1_2);
            textView.setText("Phone Model : " + Build.MODEL);
            
            textView = (TextView)findViewById(R.id.txt_list_3_1_3);
            textView.setText("Android OS Release : " + Build.VERSION.RELEASE);
            
            ((ImageView)findViewById(R.id.img_HomeMenu)).setOnClickListener(new HomeClickListener(this));
            ((ImageView)findViewById(R.id.img_BMenuSiteMap)).setOnClickListener(new SiteMapClickListener(this));
            //도움말
            ((ImageView)findViewById(R.id.img_BMenuHelpDesk)).setOnClickListener(new HomeMenuClickListener(this));
            ((ImageView)findViewById(R.id.img_BMenuAppExit)).setOnClickListener(new SiteMapExitClickListener(this));            
            ((ImageView)findViewById(R.id.img_MyMenuSetting)).setOnClickListener(new MyMenuClickListener(this));
            ((ImageView)findViewById(R.id.img_MyMenuInit)).setOnClickListener(new ResetMenuClickListener(this));
            
            //시작 화면 선택
            ImageView menuImage = (ImageView)findViewById(R.id.img_MyMenuSelect);
            menuImage.setOnClickListener(new ThemeSelectClickListener(this));
            ImageView loginImage = (ImageView)findViewById(R.id.img_ThemeSelect);
            loginImage.setOnClickListener(new ThemeSelectListener(this));
            
            // StartView defaults to 1 when the key has never been written, so a fresh install
            // shows option 1 as selected.
            SharedPreferences userSettings = getSharedPreferences("KEBMbank",MODE_PRIVATE);
            AppConfigView.startView = userSettings.getInt("StartView", 1);
            
            // Only the values 1 and 2 change an image; any other stored number leaves both options
            // unhighlighted.
            if(AppConfigView.startView == 1)
                menuImage.setImageResource(R.drawable.depth2_list_option_list1_1_over);
            if(AppConfigView.startView == 2)
                loginImage.setImageResource(R.drawable.depth2_list_option_list1_2_over);
            
            ((ImageView)findViewById(R.id.img_MainViewSave)).setOnClickListener(new SaveStartViewListener(this));
        }
    }
}
