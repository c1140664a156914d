/*
 * Shows the site map as an expandable list. onCreate first checks the V3 Mobile Plus module and,
 * if it is out of date, only shows a restart dialog. Otherwise it starts the module, reads the
 * menu index, and flattens KEBMBank.menuData into its own TreeFlattener. It then gives the list an
 * adapter and click listeners, each built with this activity. launchMFinder opens the
 * com.jalbemex.android.mfinder app, or points the user to installing it.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jalbemex.android.mbank.common.TreeFlattener;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;

/**
 * 사이트맵 보기 액티비티
 * 공용서비스 및 업무별 메뉴트리를 Expandable List로 표시한다
*/
public class SiteMapView extends Activity {

	/**
	 * Flattened copy of the shared menu tree, rebuilt on each onCreate.
	 */
	TreeFlattener menuData = null;

	/**
	 * Menu position from the "view" extra; it stays -1 when the extra is missing.
	 */
	int menuIndex = -1;
	
	//찾기 앱이 설치되어 있으면 실행하고, 아니면 설치 안내를 표시한다
	static void launchMFinder(SiteMapView view) {
		boolean installed = false;
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such a
		// package still counts as installed.
		for (ApplicationInfo info : view.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
			if (info.packageName.equals("com.jalbemex.android.mfinder")) {
				installed = true;
				break;
			}
		}
		
		if (installed) {
			// Uses an explicit component so the finder's launcher activity opens directly.
			// StartMode 0 and FilterType 255 are passed through as is.
			ComponentName name = new ComponentName("com.jalbemex.android.mfinder", "com.jalbemex.android.mfinder.KEBMFinder");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(name);
			intent.putExtra("StartMode", 0);
			intent.putExtra("FilterType", 255);
			view.startActivity(intent);
		} else if ("XT720".equalsIgnoreCase(Build.MODEL)) {
			view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bank.example")));
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(view);
			alert.setTitle("알림");
			alert.setMessage("선택하신 서비스를 이용하기 위해 어플리케이션을 설치해야 합니다.\n\"확인\" 버튼을 누른 후 표시되는 예시은행 어플리케이션 설치 화면에서 \"예시 지점안내\"를 누르신 후 어플리케이션을 설치하시기 바랍니다.");
			alert.setPositiveButton("확인", new OpenWebsiteListener(view));
			alert.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//V3모바일플러스 상태 검사
		if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.notice);
			alert.setMessage(R.string.mudule_install_check_message);
			alert.setPositiveButton(R.string.done, new RestartAppListener(this));
			alert.show();
			// Returning here leaves the layout unset and the module not started; the dialog's OK
			// runs RestartAppListener.
			return;
		}
		
		setContentView(R.layout.sitemapview);
		
		//보안모듈을 구동하기 위하여 필요함
		V3MobilePlusHelper.installV3MobilePlus(this);
		V3MobilePlusHelper.startV3MobilePlus(this);

		Intent i = getIntent();
		menuIndex = i.getIntExtra("com.jalbemex.android.mbank.view", -1);
		
		//상단메뉴 Home버튼 설정
		((ImageView)findViewById(R.id.img_HomeMenu)).setOnClickListener(new SiteMapCloseListener(this));

		//하단메뉴 닫기버튼 설정
		((ImageView)findViewById(R.id.img_Bottom_Close)).setOnClickListener(new SiteMapCloseListener2(this));
		
		menuData = new TreeFlattener(); 
		menuData.buildFlatList(KEBMBank.menuData);
		
		//배경이미지 셋팅
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		// One fully transparent 1x1 drawable is reused to hide both the group indicator and the
		// divider.
		d.setBounds(0,0,1,1);
		
		ExpandableListView elv_siteMap = (ExpandableListView)findViewById(R.id.elv_MenuList);
		elv_siteMap.setAdapter(new SiteMapExpandableAdapter(this));
		
		//group indicator setting
		elv_siteMap.setGroupIndicator(d);
		
		//divider setting
		elv_siteMap.setDivider(d);
		elv_siteMap.setDividerHeight(0);

		//그룹 클릭 이벤트
		elv_siteMap.setOnGroupClickListener(new SiteMapGroupClickListener(this));
		
		//하위 항목 클릭 이벤트
		elv_siteMap.setOnChildClickListener(new SiteMapChildClickListener(this));
	}
}
