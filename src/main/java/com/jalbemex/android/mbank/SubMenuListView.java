/*
 * Lists the submenus of one top-level menu as an expandable list. onCreate checks the V3 Mobile
 * Plus module, reads the MID extra and calls selectMenu. selectMenu finds the matching entry in
 * the shared KEBMBank.menuData, stores it in currentMenu, and may expand one group. The bottom bar
 * buttons are wired after that. launchMFinder opens the finder app when it is installed, and
 * otherwise leads the user toward installing it.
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
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jalbemex.android.mbank.common.SelectionState;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;

/**
 *	서브메뉴 리스트 표시 화면
 *	선택한 대뉴메뉴에 해당하는 업무별 서브메뉴를 ExpandableListView 로 표시한다 
 */
public class SubMenuListView extends Activity {

	/**
	 * Entry whose submenu is shown; it stays null until selectMenu finds a match.
	 */
	SelectionState currentMenu = null;

	//찾기 앱이 설치되어 있으면 실행하고, 아니면 설치 안내를 표시한다
	static void launchMFinder(SubMenuListView view) {
		boolean installed = false;
		for (ApplicationInfo info : view.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
			if (info.packageName.equals("com.jalbemex.android.mfinder")) {
				installed = true;
				break;
			}
		}
		
		if (installed) {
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
			// Same flow as in SiteMapView, except that the dialog's OK runs OpenHomepageListener.
			alert.setPositiveButton("확인", new OpenHomepageListener(view));
			alert.show();
		}
	}

	final void selectMenu(String mid)
	{
		// Without loaded menu data there is nothing to show, so the screen closes.
		if (KEBMBank.menuData == null) {
			Log.d("SubMenuList", "ERROR!! MainMenu not Setting");
			this.finish();
			return;
		}

		int index = -1;
		for (int i=0; i<KEBMBank.menuData.entries.size(); i++) {
			// A match on an entry title selects the whole entry and stops the search; index keeps
			// any value set on earlier entries.
			if (mid.compareTo(KEBMBank.menuData.entries.get(i).entry.title) == 0) {
				currentMenu = KEBMBank.menuData.entries.get(i);
				break;
			}

			// A match on an item title selects its entry and records the item's position, but the
			// search goes on, so a later match replaces an earlier one. Example: a mid equal to
			// item 2 of entry 0 only gives currentMenu = entry 0 and index = 2.
			for (int j=0;j < KEBMBank.menuData.entries.get(i).items.size();j++) {
				if (mid.compareTo(KEBMBank.menuData.entries.get(i).items.get(j).item.title) == 0) {
					index = j;
					currentMenu = KEBMBank.menuData.entries.get(i);
				}
			}
		}

		if (currentMenu == null) {
			Log.d("SubMenuList", "ERROR!! No Matching MID ["+ mid +"]");
			this.finish();
			return;
		}
		
		ImageView iv = (ImageView)findViewById(R.id.img_MainTitle);
		// The entry's count field is used as the drawable resource id of the title image.
		iv.setImageResource(currentMenu.entry.count);

		//배경이미지 셋팅
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		d.setBounds(0,0,1,1);
		
		ExpandableListView elv_siteMap = (ExpandableListView)findViewById(R.id.elv_MenuList);
		elv_siteMap.setAdapter(new SubMenuExpandableAdapter(this));

		//group indicator setting
		elv_siteMap.setGroupIndicator(d);

		//divider setting
		elv_siteMap.setDivider(d);
		elv_siteMap.setDividerHeight(0);

		//위아래 페이드 엣지 표시 여부 설정
		elv_siteMap.setVerticalFadingEdgeEnabled(true);
		
		//주어진 메뉴인덱스로 메뉴리스트를 오픈함
		if (index != -1) {
			// index is the item's position inside the entry, used here as the group to open. That
			// group is then scrolled to 10 pixels below the top.
			elv_siteMap.expandGroup(index);
			elv_siteMap.setSelectionFromTop(index, 10);
		}
		
		//그룹 클릭 이벤트
		elv_siteMap.setOnGroupClickListener(new SubMenuGroupClickListener(this));
		
		//하위 항목 클릭 이벤트
		elv_siteMap.setOnChildClickListener(new SubMenuChildClickListener(this));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //V3모바일플러스 상태 검사
		if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.notice);
			alert.setMessage(R.string.mudule_install_check_message);
			alert.setPositiveButton(R.string.done, new ExitAppListener(this));
			alert.show();
			// Returns before the layout is set; the dialog's OK runs ExitAppListener.
			return;
		}
        
        setContentView(R.layout.submenulistview);
        
        //보안모듈을 구동하기 위하여 필요함
        V3MobilePlusHelper.installV3MobilePlus(this);
        V3MobilePlusHelper.startV3MobilePlus(this);
        
        Intent i = getIntent();

        if (i == null)
        	this.finish();

        //메뉴번호를 추출함
        String mid = i.getStringExtra("com.jalbemex.android.mbank.MID");
        
        Log.i("SubMenuList", "INFO - Selected MID[" + mid + "]");

    	//선택된 메뉴리스트 표시
        selectMenu(mid);

		//하단 버튼 이벤트 설정
		ImageView bott_gomain = (ImageView)findViewById(R.id.img_HomeMenu);
		bott_gomain.setOnClickListener(new CloseViewListener(this));
		
		ImageView bott_sitemap = (ImageView)findViewById(R.id.img_BMenuSiteMap);
		bott_sitemap.setOnClickListener(new OpenSiteMapListener2(this));
		
		ImageView bott_help = (ImageView)findViewById(R.id.img_BMenuHelpDesk);
		bott_help.setOnClickListener(new ShowLastPageListener(this));
		
		ImageView bott_setting = (ImageView)findViewById(R.id.img_BMenuMyMenu);
		bott_setting.setOnClickListener(new OpenConfigListener2(this));

		ImageView bott_exit = (ImageView)findViewById(R.id.img_BMenuAppExit);
		bott_exit.setOnClickListener(new ServiceExitDialogListener(this));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
