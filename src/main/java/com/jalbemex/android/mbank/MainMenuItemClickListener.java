/*
 * Turns a tap on a main menu row into a screen launch, reading the row by position from the shared
 * KEBMBank.menuData list. A row named "-1" does nothing. An enabled row opens its sub menu, a row
 * whose text lacks "APP:" opens a web page, and known "APP:" commands open certificate or currency
 * screens, all started for a result. SmartAR and unknown commands return without that launch.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.jalbemex.android.mbank.common.ServiceCodes;
import com.jalbemex.android.mbank.fx.activity.AverageActivity;
import com.jalbemex.android.mbank.fx.activity.ExchangeCalculatorActivity;
import com.jalbemex.android.mbank.fx.activity.FlucuateActivity;
import com.jalbemex.android.mbank.fx.activity.TodayCurrencyActivity;
import com.jalbemex.android.mbank.fx.activity.TranslationCalculatorActivity;

final class MainMenuItemClickListener
implements AdapterView.OnItemClickListener {

	final KEBMBank mainBank;

	MainMenuItemClickListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// compareTo is zero only on an exact match, so a name such as "-10" still proceeds.
		if(KEBMBank.menuData.values.get(position).name.compareTo("-1") != 0) {
			Intent intent;

			// The enabled flag chooses between a sub menu keyed by the row name (true) and a
			// service held in text (false).
			if(KEBMBank.menuData.values.get(position).enabled) {
				intent = new Intent(mainBank, SubMenuListView.class);
				intent.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.values.get(position).name);
			} else{
				// indexOf finds "APP:" anywhere in text, not only at the start; web rows pass code
				// as the page title and visible as CallSend.
				if(KEBMBank.menuData.values.get(position).text.indexOf("APP:") == -1)
				{
					intent = new Intent(mainBank, WebPageView.class);
					intent.putExtra("com.jalbemex.android.mbank.HostUrl", KEBMBank.baseUrl);
					intent.putExtra("com.jalbemex.android.mbank.ServiceUrl", KEBMBank.menuData.values.get(position).text);
					intent.putExtra("com.jalbemex.android.mbank.Title", KEBMBank.menuData.values.get(position).code);
					intent.putExtra("com.jalbemex.android.mbank.CallSend", KEBMBank.menuData.values.get(position).visible);
				}
				else
				{
					// Commands must equal the whole text; every matching branch sets intent, which
					// the launch below relies on.
					if(KEBMBank.menuData.values.get(position).text.compareTo("APP:CERT_IMPORT") == 0)
					{
						intent = new Intent(mainBank, PKIViewActivity.class);
						intent.putExtra("SHTTPLSPService", "CertManager-ImportCert");

					}
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:CERT_MANAGER") == 0)
					{
						intent = new Intent(mainBank, PKIViewActivity.class);
						intent.putExtra("SHTTPLSPService", "CertManager");
					}
					//환전조회
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:FX_INQUIRY") == 0) 
					{
						intent = new Intent(mainBank, TodayCurrencyActivity.class);
						intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
					}
					//환율변동
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:FX_VARIATION") == 0) 
					{
						intent = new Intent(mainBank, FlucuateActivity.class);
						intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
					}    
					//외화-일자별평균환율
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:FX_AVERAGE") == 0) 
					{
						intent = new Intent(mainBank, AverageActivity.class);
						intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
					}
					//외화-환전계산기
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:FX_CALCULATOR") == 0) 
					{
						intent = new Intent(mainBank, ExchangeCalculatorActivity.class);
						intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
					}
					//외화-송금계산기
					else if(KEBMBank.menuData.values.get(position).text.compareTo("APP:FX_CALCUSEND") == 0) 
					{
						intent = new Intent(mainBank, TranslationCalculatorActivity.class);
						intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
					}
					else
					{
						// An unrecognised command, or SmartAR once the finder app is launched,
						// reaches the return below and opens nothing here.
						if(KEBMBank.menuData.values.get(position).text.compareTo("APP:SmartAR") == 0) 
						{
							// For model XT720, compared ignoring case, a dialog asks to close this
							// app for the branch and ATM finder; yes goes to ExitConfirmListener3,
							// cancel to DismissDialogListener2.
							if("XT720".equalsIgnoreCase(Build.MODEL))
							{
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainBank);
								alertDialog.setTitle("알림");
								alertDialog.setMessage("영업점/ATM찾기를 위해서는 '" + ServiceCodes.bankSearchLabel +  "' 설치 및 구동을 해야 합니다.\n이를 위해서 현재 실행중인 " 
										+mainBank.getResources().getString(R.string.app_name) +  "를 종료하시겠습니까?");
								alertDialog.setPositiveButton("예", new ExitConfirmListener3(this));
								alertDialog.setNegativeButton("취소", new DismissDialogListener2(this));
								alertDialog.show();
								return;
							}
							else
							{
								KEBMBank.launchFinderApp(mainBank);
							}
						}
						return;
					}
				}
			}

			// Every screen launched here uses the same login request code.
			mainBank.startActivityForResult(intent, ServiceCodes.codeLogin);
		}
	}
}
