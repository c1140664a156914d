/*
 * Manages a separate security package named by a fixed package string. startV3MobilePlus sends a
 * start-service intent when no running process has that name. isV3MobilePlusUpToDate finds the
 * package among non-system apps and compares its versionCode with a build number read from a
 * bundled asset. installV3MobilePlus repeats that check and, when the package is missing or older,
 * copies a bundled APK from assets into app storage. It then opens the package installer on that
 * copy.
 */
package com.jalbemex.android.mbank.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class V3MobilePlusHelper {

	// --------------------------------------------------------------------------
	/**
	 * V3 Mobile Plus가 실행 중이 아니면 서비스를 시작한다.
	 *
	 * @param context
	 */
	// --------------------------------------------------------------------------
	public static void startV3MobilePlus(Context context) {
		String aS = "com.android.ahnlabv3mobileplus";
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean bool = false;
		// Matches the process name exactly against the package name; the first match stops the
		// scan.
		List<ActivityManager.RunningAppProcessInfo> proc = activityManager.getRunningAppProcesses();
		for (int i = 0; i < proc.size(); i++) {
			if (proc.get(i).processName.equals(aS)) {
				bool = true;
				break;
			}
		}

		// The intent carries an action and two string extras; it is sent only when no matching
		// process was found.
		if (!bool) {
			Intent intent = new Intent();
			intent.setAction("com.android.ahnlabv3mobileplus.start");
			intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_START");
			intent.putExtra("AHN_SKEY", "YOUR_AHN_SKEY");
			context.startService(intent);
			Log.d("BFunc", "INFO - RunV3MobilePlus");
		}
	}

	/**
	 * Returns true only when the package is installed as a non-system app and the asset build
	 * number is not greater than its versionCode; if reading or parsing the asset fails, an
	 * installed package counts as up to date.
	 */
	public static boolean isV3MobilePlusUpToDate(Context context) {
		boolean isInstalled = false;
		boolean canUpdate = false;
		int serialId = 0;
		final String v3MobilePlusPackageNamename = "com.android.ahnlabv3mobileplus";
		final String assetsFileHandler = "BuildNumber.ini";
		String assetFileText = "";
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo appinfo : packages) {
			// System apps are skipped, so a copy installed as a system app counts as not
			// installed.
			if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String packName = appinfo.packageName;
				if (packName.equals(v3MobilePlusPackageNamename)) {
					isInstalled = true;
					break;
				}
			}
		}

		if (isInstalled == true) {
			try {
				InputStream is = context.getAssets().open(assetsFileHandler);
				InputStreamReader streamReader = new InputStreamReader(is);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer, 0, buffer.length);

				// 버퍼에 읽은 스트림 문자열로 변환
				assetFileText = new String(buffer, 0, buffer.length);

				int serialPosition = assetFileText.indexOf("=");
				// Takes the text after the first '=' up to one character before the next newline,
				// which drops a trailing '\r': for "BuildNumber=123\r\n", '=' is at 11 and '\n' at
				// 16, so substring(12, 15) gives "123"; with no newline, the end index is -2 and
				// an exception ends the check.
				String serial = assetFileText.substring(serialPosition + 1, assetFileText.indexOf('\n', serialPosition) - 1);
				serialId = Integer.parseInt(serial);

				int installedSerialId = context.getPackageManager().getPackageInfo(v3MobilePlusPackageNamename, PackageManager.GET_META_DATA).versionCode;

				if (serialId > installedSerialId) {
					canUpdate = true;
				}
				streamReader.close();
				is.close();
			} catch (PackageManager.NameNotFoundException e) {
			} catch (Exception e) {
			}
		}

		// An installed but older package is reported as not up to date.
		if (canUpdate == true) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Runs the same installed-and-current check as isV3MobilePlusUpToDate, then installs only when
	 * that check fails.
	 */
	public static void installV3MobilePlus(Context context) {
		boolean isInstalled = false;
		boolean canUpdate = false;
		int serialId = 0;
		final String v3MobilePlusPackageNamename = "com.android.ahnlabv3mobileplus";
		final String assetsFileHandler = "BuildNumber.ini";
		String assetFileText = "";
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo appinfo : packages) {
			if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String packName = appinfo.packageName;
				if (packName.equals(v3MobilePlusPackageNamename)) {
					isInstalled = true;
					break;
				}
			}
		}

		if (isInstalled == true) {
			try {
				InputStream is = context.getAssets().open(assetsFileHandler);
				InputStreamReader streamReader = new InputStreamReader(is);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer, 0, buffer.length);

				// 버퍼에 읽은 스트림 문자열로 변환
				assetFileText = new String(buffer, 0, buffer.length);

				int serialPosition = assetFileText.indexOf("=");
				String serial = assetFileText.substring(serialPosition + 1, assetFileText.indexOf('\n', serialPosition) - 1);
				serialId = Integer.parseInt(serial);

				int installedSerialId = context.getPackageManager().getPackageInfo(v3MobilePlusPackageNamename, PackageManager.GET_META_DATA).versionCode;

				if (serialId > installedSerialId) {
					canUpdate = true;
				}
				streamReader.close();
				is.close();
			} catch (PackageManager.NameNotFoundException e) {
			} catch (Exception e) {
			}
		}

		if (canUpdate == true) {
			isInstalled = false;
		}

		if (isInstalled == false) {

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			DataInputStream dis = null;

			try {

				InputStream is = context.getAssets().open("TelsaRixV3MobilePlus.apk");
				bis = new BufferedInputStream(is);
				dis = new DataInputStream(bis);

				// World-readable so that the installer, which runs as another app, can open the
				// file through the file URI built below.
				FileOutputStream out = context.openFileOutput("TelsaRixV3MobilePlus.apk", Context.MODE_WORLD_READABLE);
				bos = new BufferedOutputStream(out);

				// The buffer is sized by available(), and each read writes only the bytes it
				// returned.
				int size = dis.available();
				byte[] buffer = new byte[size];
				int offset = 0;
				while ((offset = dis.read(buffer)) != -1) {
					bos.write(buffer, 0, offset);
				}

				bos.close();
				dis.close();
				bis.close();
				is.close();
			}
			catch (IOException e) {e.printStackTrace(); return;}
			catch (IllegalArgumentException e) {e.printStackTrace(); return;}
			catch (Exception e) {e.printStackTrace(); return;}

			// Runs only after the copy finished, so the installer is opened on the whole
			// file.
			File f = context.getFilesDir();
			Uri uri = Uri.fromFile(new File(f, "TelsaRixV3MobilePlus.apk"));
			// ### install APK
			String type = "application/vnd.android.package-archive";
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, type);
			context.startActivity(intent);
		}
	}
}
