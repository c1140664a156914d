/*
 * Runs the app's startup flow. onCreate shows the version and checks for a user-installed copy of
 * the security module package whose versionCode is at least the build number bundled in assets. It
 * then either copies the bundled package out and opens the installer, or starts the module's
 * service, and in both cases opens SelectConnectURL for a result. The chosen host comes back
 * through onActivityResult into checkUpdate, which downloads and parses the server's version file
 * and then either asks about the update page or hands the host to IntroFinishTask.
 * downloadHostResources fetches the event list, notice and key files, stores the parsed key and
 * base URL in KEBMBank, and dismisses the progressDialog built in onCreate.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import com.jalbemex.android.mbank.common.ServiceCodes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <pre>
 * 보안 모듈 설치 확인, 버전 확인 등 어플리케이션 시작 기능 수행
 * </pre>
 */
public class AppIntro extends Activity {
    boolean introShown = false;
    /**
     * back버튼 누른 횟수
     */
    private int backPressCount = 0;
    /**
     * 설치된 어플리케이션 버전 스트링
     */
    private String currentVersion = "1.0";
    /**
     * 앱 업데이트 다운로드 주소
     */
    String downloadUrl = "http://m.samplebank.example/";
    /**
     * Host for this run; checkUpdate resets it and makes sure it carries a scheme before it is
     * used for downloads and passed on.
     */
    String hostUrl = "";
    /**
     * 로딩 ProgressDialog
     */
    ProgressDialog progressDialog=null;

    /**
     * 파일 다운로드 
     * 
     * @param urlStr
     * @param filename
     * @return 받은 바이트 수, 실패시 음수
     */
    final int downloadFile(String urlStr, String filename) {
        // Result convention: bytes written on success, the negated HTTP status on a non-200 reply
        // (404 gives -404), -1 for a malformed URL, and -2 for any I/O failure; a 200 reply with
        // an empty body returns 0.
        int returnValue = 0;
        try {
            URL url = new URL(urlStr);
            
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // Connect and read waits are both capped at 10 seconds, so an unreachable host ends in
            // the IOException branch and returns -2.
            httpConn.setConnectTimeout(10000);            
            httpConn.setReadTimeout(10000);
            
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Opening without append replaces any existing file of that name, but a non-200
                // reply never reaches this line and leaves the old file in place.
                FileOutputStream os = openFileOutput(filename, MODE_PRIVATE);
                if (os != null) {
                    InputStream is = httpConn.getInputStream();
                    
                    byte[] data = new byte[2048];
                    int len;
                    // Copies in 2048-byte chunks and adds each chunk's length to the count until
                    // read returns -1.
                    while ((len = is.read(data)) != -1) {
                        os.write(data, 0, len);
                        returnValue += len;
                    }
                    
                    os.flush();
                    os.close();
                }
            } else {
                returnValue = responseCode * -1;
            }
        } catch (MalformedURLException e) {
            Log.d("AppIntro", "URL Format fault[" + urlStr + "][" + e.toString() + "]");
            returnValue = -1;
        } catch (IOException e) {
            Log.d("AppIntro", "HttpURLConnection Fail[" + e.toString() + "]");
            returnValue = -2;
        }
        return returnValue;
    }
    /**
     * 호스트에서 이벤트 목록, 공지, 공개키 파일을 받아 공개키를 읽고 호스트 정보를 설정
     * 
     * @param intro
     * @param host
     */
    static void downloadHostResources(AppIntro intro, String host) {
        String url;
        if (host.indexOf("http") == -1) {
            url = "http://" + host;
        } else {
            url = host;
        }
        // The three downloads run one after another on the calling thread, and their return codes
        // are not checked; the parsing below works on whatever file is on disk.
        intro.downloadFile(url + "/xml/android_eventlist.xml", "android_eventlist.xml");
        Log.d("AppIntro", "INFO - Notice Download");
        // Deleting first means a failed download leaves no notice file at all, rather than one
        // from an earlier run.
        intro.deleteFile("spbNotice.web");
        intro.downloadFile(url + "/spbNotice.web", "spbNotice.web");
        Log.d("AppIntro", "INFO - NHSC Public Key Download");
        intro.downloadFile(url + KEBMBank.publicKeyPath, KEBMBank.publicKeyFileName);
        Log.d("AppIntro", "INFO - NHSC Public Key Parsing");
        try {
            FileInputStream keyFile = intro.openFileInput(KEBMBank.publicKeyFileName);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(keyFile, "euc-kr");
            
            // Each pub start tag overwrites KEBMBank.publicKey with its text, so with several tags
            // the last one wins; a missing or malformed file is swallowed, and the key keeps its
            // previous value.
            for (int parserEvent = parser.getEventType(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next()) {
                if (parserEvent == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("pub")) {
                    KEBMBank.publicKey = parser.nextText();
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException | XmlPullParserException e) {
        }
        // The base URL is set and KEBMBank initialised even when downloads or parsing failed; only
        // after that is the loading dialog dismissed.
        KEBMBank.setBaseUrl(url);
        Log.d("AppIntro", "Host URL[" + url + "]");
        KEBMBank.initialize(intro.getBaseContext());
        intro.progressDialog.dismiss();
    }
    /**
     * 어플리케이션 업데이트 버전 정보 체크 받아오기
     * 
     * @param HostURl
     */
    private void checkUpdate(String HostURl){
        
        hostUrl=null;
        if(HostURl != null){
            hostUrl = HostURl;
        }
        
        if(hostUrl == null || hostUrl.length()==0){
            hostUrl = KEBMBank.baseUrl;
        }
        
        if(hostUrl.indexOf("http")==-1){
            hostUrl  = "http://" + hostUrl;
        }
        
        // With the old copy removed, a failed download makes openFileInput throw
        // FileNotFoundException, so the default latestVersion below is used instead of a stale
        // server answer.
        deleteFile("mbank_info.xml");
        downloadFile(hostUrl.toString() + "/xml/mbank_info.xml", "mbank_info.xml");
        
        String latestVersion = "1.3";
        
        try {
            FileInputStream infoFile = openFileInput("mbank_info.xml");
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(infoFile, "euc-kr");
            
            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    // nextText leaves the parser on the matching end tag, and the loop's next()
                    // continues from there.
                    if (parser.getName().equalsIgnoreCase("app_version")) {
                        // app_version태그의 텍스트 내용을 읽어옴
                        latestVersion = parser.nextText();
                    }
                    if (parser.getName().equalsIgnoreCase("downloadurl")) {
                        // downloadurl태그의 텍스트 내용을 읽어옴
                        downloadUrl = parser.nextText();
                    }
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException | XmlPullParserException e) {
        }
        
        //앱이 최신버전이 아니면 업데이트 페이지 이동 여부를 묻는다
        if (Float.parseFloat(currentVersion) < Float.parseFloat(latestVersion)) {
            // Versions are compared as floats: an installed 1.2 against a server 1.3 shows this
            // prompt, while an equal or newer installed version skips it. The positive button goes
            // to OpenUrlListener and the negative one to AppIntroConfirmListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("알림");
            builder.setMessage("SampleBank가 업데이트 되었습니다.\n지금 업데이트 페이지로 이동하시겠습니까?");
            builder.setPositiveButton("예", new OpenUrlListener(this));
            builder.setNegativeButton("아니오", new AppIntroConfirmListener(this));
            builder.show();

        } else {
            // An up-to-date install continues straight to IntroFinishTask, with the normalised
            // host as its only argument.
            new IntroFinishTask(this).execute(new String[]{hostUrl});
        }
    }
    /**
     * 전달받은 호스트 URL로 버전 확인을 다시 수행
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // With no returned Intent, or no host extra in it, subURL stays null and checkUpdate falls
        // back to the stored base URL.
        String subURL = null;
        
        if(data != null){
            subURL = data.getStringExtra("com.jalbemex.android.mbank.hosturl");
        }
        
        checkUpdate(subURL);
    }

    /**
     * 백버튼 처리 : 네 번까지는 구성중 안내만 표시하고, 그 뒤에 누르면 종료
     * 
     */
    @Override
    public void onBackPressed() {
        // The count starts at zero: the first four presses only increment it and show the wait
        // toast, and the fifth press, with the count at 4, lets the activity close.
        if (backPressCount > 3) {
            super.onBackPressed();
        } else {
            backPressCount++;
            Toast.makeText(getApplicationContext(), "메뉴화면 및 보안 통신모듈 구성중입니다. 잠시만 기다려 주십시오", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 인트로 화면 생성
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appintro);
        
        /**
         * 로딩도움말
         */
        progressDialog = new ProgressDialog(this);
        // The dialog is prepared but not shown here, and downloadHostResources later dismisses it;
        // setCancelable(false) stops back presses from closing it.
        progressDialog.setMessage("메뉴화면 및 보안 통신모듈 구성중입니다.\n잠시만 기다려주십시오.");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        
        ImageView imageView = (ImageView) findViewById(R.id.img_IntroText);
        imageView.startAnimation(anim);
        
        /* 앱 버전 정보 표시 */
        try {
            // On success, currentVersion takes the installed versionName, which checkUpdate later
            // compares numerically; if the lookup fails, it stays at 1.0.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionText;

            if (packInfo != null) {
                currentVersion = packInfo.versionName;
                versionText = "ver " + currentVersion;
            } else {
                versionText = "ver 1.0";
            }
            TextView textView = (TextView) findViewById(R.id.txt_Version);
            textView.setText(Html.fromHtml("<b>" + versionText + "</b>"));
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }
        
        
        PackageManager pm = getPackageManager();
        int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
        // The loop skips system-flagged packages, so only a user-installed copy of the module
        // package sets moduleInstalled.
        List<ApplicationInfo> packages = pm.getInstalledApplications(flags);
        boolean moduleInstalled = false;
        /**
         * 시스템 pre-load된것 필터링
         */
        for (ApplicationInfo packageInfo : packages) { 
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                if(packageInfo.packageName.equals("com.android.ahnlabv3mobileplus")){
                    moduleInstalled = true;
                    break;
               }
        }
        
        if(moduleInstalled==true){
            boolean updateRequired = false;
            PackageInfo modulePackageInfo = null;
            try {
                // The number is the text between the first = and the character before the next
                // line feed, so a line ending in =120 followed by CR LF yields 120. Any failure
                // here, such as a missing asset or a parse error, leaves updateRequired false.
                InputStream rd = getAssets().open("BuildNumber.ini");
                InputStreamReader rdr = new InputStreamReader(rd);
                int size = rd.available();
                    
                byte[] buffer = new byte[size];
                rd.read(buffer, 0, buffer.length);

                String buildVer = new String(buffer, 0, buffer.length);
                    
                int startIdx = buildVer.indexOf("=");
                int endIdx = buildVer.indexOf((char) 10, startIdx) - 1;
                int bldVersionCode = Integer.parseInt(buildVer.substring(startIdx + 1, endIdx));
                    
                modulePackageInfo = getPackageManager().getPackageInfo("com.android.ahnlabv3mobileplus", PackageManager.GET_META_DATA);
                    
                    // A bundled number above the installed versionCode marks the module outdated,
                    // which is then handled exactly like a missing module.
                    if (bldVersionCode > modulePackageInfo.versionCode)
                        updateRequired = true;

                rdr.close();
                rd.close();
                } catch (PackageManager.NameNotFoundException e) {
                } catch (Exception e) {
                }
            
            if (updateRequired)
                moduleInstalled = false;
        }
        
        if (moduleInstalled == false) {
            try {
                // The bundled package is copied into the files directory as world-readable so that
                // the installer opened below can read it; copy errors are swallowed, and the
                // installer is launched anyway.
                InputStream rd = getAssets().open("TelsaRixV3MobilePlus.apk");
                BufferedInputStream brd = new BufferedInputStream(rd);
                DataInputStream drd = new DataInputStream(brd);
                
                FileOutputStream fos = openFileOutput("TelsaRixV3MobilePlus.apk", MODE_WORLD_READABLE);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                byte[] data = new byte[drd.available()];
                int len;
                while ((len = drd.read(data)) != -1) {
                    bos.write(data, 0, len);
                }

                bos.close();
                drd.close();
                brd.close();
                rd.close();

            } catch (IOException e) {
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }

            File file = getFilesDir();
            Uri uri = Uri.fromFile(new File(file, "TelsaRixV3MobilePlus.apk"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with the package-archive MIME type asks the system to open its install
            // screen for the copied file.
            intent.setDataAndType(uri, "application/" + "vnd.android.package-archive");
            startActivity(intent);

        } else if (moduleInstalled == true) {
            // When the module is present and current, its service is started by action name with
            // two extras instead of reinstalling it.
            Intent intent = new Intent();
            intent.setAction("com.android.ahnlabv3mobileplus.start");
            intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_START");
            intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
            startService(intent);
        }
        
        // Runs on both paths; SelectConnectURL's result comes back to onActivityResult, which
        // drives the version check and the rest of startup.
        startActivityForResult(new Intent(this, SelectConnectURL.class), ServiceCodes.codeLogin);
        
    }
}
