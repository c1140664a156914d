/*
 * Runs the banking app's start screen. On creation it may stop at a device check; otherwise it
 * launches the intro activity for a result and wires the bottom bar. When the intro returns with
 * ServiceCodes.codeLoan, it reads a cached notice, builds the static menu tree, resolves saved
 * favorites into menuData.values, and fills the grid, theme pages and event ticker. menuData,
 * loginId, publicKey, baseUrl, the proxy and several flags are public or package static, so they
 * outlive one activity instance and other code can read or set them. getProxyClient builds the
 * secure HTTP proxy lazily from serverHost and baseUrl, so setBaseUrl must run before the first
 * build for a host change to reach it.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telsarix.a3030.a3030;
import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.client.SHTTPClientProxyConfig;
import com.lordara.android.sfilter.core.SHTTPStatus;
import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.lordara.android.sfilter.plugin.pki.PKIPlugin;
import com.lordara.android.sfilter.plugin.sign.SignPlugin;
import com.jalbemex.android.mbank.common.AppNameAttachPlugin;
import com.jalbemex.android.mbank.common.ChildNode;
import com.lordara.android.sfilter.plugin.misc.DeviceInfoAttachPlugin;
import com.jalbemex.android.mbank.common.ItemData;
import com.jalbemex.android.mbank.common.ItemDetail;
import com.jalbemex.android.mbank.common.ListCursor;
import com.jalbemex.android.mbank.common.SelectionState;
import com.jalbemex.android.mbank.common.ServiceCodes;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;
import com.jalbemex.android.nshc.NFilterPlugin;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpHost;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Mobile bank startup activity
 */
public class KEBMBank extends Activity {

	/** Animation values */
	private int animationDuration = 300;

	/** Event View Animation */
	AnimationSet eventInAnimation = null;
	AnimationSet eventOutAnimation = null;

	/** Theme View Animation */
	AnimationSet menuInAnimation = null;
	AnimationSet menuOutAnimation = null;

	/** Retrieved menu structures */
	public static ListCursor menuData = null;

	/** Maximum display number of application menu data */
	public static int maxThemePages = 9;

	/** Current menu page type to display */
	public static int currentThemePage = 0;

	/** nFilter E2E public key file */
	static String publicKeyFileName = "npublickey.xml";
	static String publicKeyPath = "/" + publicKeyFileName;

	/** Current login id */
	public static String loginId = null;

	/** nFilter E2E public key read from the host's key file */
	public static String publicKey = null;

	/*** Certificate import paths */
	private static String certPaths[] = { "/CertMgmt/GetCertificate101.jsp",
			"/CertMgmt/GetCertificate201.jsp" };

	/** Menu data reubild flag */
	static boolean needRefreshMenu = false;

	/** Theme change flag */
	static boolean needRefreshTheme = false;

	/** Application termination flag */
	public static boolean exitRequested = false;

	/** Notice showing flag */
	public static boolean noticeShown = false;

	/** SHTTPProxy related objects */
	private static HttpHost serverHost = new HttpHost("spb.bank.example");
	/**
	 * Kept in step with serverHost, because setBaseUrl replaces both together. getProxyClient
	 * reads baseUrl only while it builds the proxy, so a change made after the proxy exists does
	 * not reach the plugin URL or the system properties.
	 */
	static String baseUrl = "http://spb.bank.example";
	/**
	 * Created lazily by getProxyClient and set back to null by shutdownProxyClient and onDestroy.
	 * While it is non-null, getProxyClient hands it back without rebuilding.
	 */
	public static SHTTPClientProxy proxyClient = null;

	/**
	 * Becomes true only after construction, startup, plugin setup and ping have all finished in
	 * getProxyClient; shutdownProxyClient sets it back to false.
	 */
	public static boolean proxyReady = false;

	/** Shuts the proxy down, if there is one, and forgets it; a failed shutdown is only logged. */
	private static void shutdownProxyClient() {
		// Construction can throw before proxyClient is assigned, and then only the fields are
		// reset. When startup itself threw, the half-started instance is still shut down here.
		if (proxyClient != null) {
			try {
				proxyClient.shutdown();
			} catch (Exception e) {
				android.util.Log.w("MainActivity",
						"SHTTPProxy shutdown error", e);
			}
		}
		// Both fields are cleared even when shutdown throws, so the next getProxyClient call
		// builds a fresh proxy from scratch.
		proxyReady = false;
		proxyClient = null;
	}

	/**
	 * Returns SHTTPClientProxy instance. If it's not constructed yet, then
	 * configure and intialize.
	 * 
	 * @param activity
	 *            Application activity instance
	 * @return SHTTPClientProxy instance
	 */
	public static SHTTPClientProxy getProxyClient(Context activity) {
		// Only the first call, or the first call after a shutdown, builds the proxy. Later calls
		// return the cached instance without looking at proxyReady.
		if (proxyClient == null) {
			if (proxyClient != null) {
				shutdownProxyClient();
			}

			// The config captures serverHost at this moment, which is why a setBaseUrl call must
			// come before the first build to take effect on the proxy.
			SHTTPClientProxyConfig config = new SHTTPClientProxyConfig(
					activity, serverHost);
			config.setMultiThreadNum(15);

			// Disable SHTTPProxy -> System Proxy Forwarding
			config.setAuthProxyEnabled(false);
			// Disable SHTTPProxy persistent proxy cookie management
			config.setCookieEnabled(false);

			// If construction or startup throws, the partial proxy is torn down and null is
			// returned. initialize ignores that result, and the next call tries again from the
			// start.
			try {
				proxyClient = new SHTTPClientProxy(config);
				proxyClient.startup();
			} catch (Exception e) {
				e.printStackTrace();
				shutdownProxyClient();
				return null;
			}

			// Add PKI plugin.
			proxyClient.getPluginManager().addPlugin(new PKIPlugin());
			// Plugins are registered only after startup succeeded. setParam then gives the plugin
			// manager PKIViewActivity.class under the key PKIActivityClass.
			proxyClient.getPluginManager().addPlugin(new SignPlugin());

			proxyClient.getPluginManager().setParam("PKIActivityClass",
					PKIViewActivity.class);
			// Add nFilter E2E plugin
			NFilterPlugin nplugin = new NFilterPlugin(activity);
			// The NFilterPlugin gets the key URL and the value publicKey holds at this moment. A
			// key stored into publicKey after the proxy is built is not passed on to it.
			nplugin.setXmlUrl(baseUrl + publicKeyPath);
			nplugin.setPubKey(publicKey);
			proxyClient.getPluginManager().addPlugin(nplugin);

			// Add mobile device information attacher
			proxyClient.getPluginManager().addPlugin(
					new DeviceInfoAttachPlugin());
			// Add application name attacher
			proxyClient.getPluginManager().addPlugin(
					new AppNameAttachPlugin("KEBMBank"));

			// CertURL configure
			String importUrl = "";
			for (int certUrl = 0; certUrl < certPaths.length - 1; certUrl++)
				importUrl += baseUrl + certPaths[certUrl] + "|";

			importUrl += baseUrl + certPaths[certPaths.length - 1];
			// The import URL list and, next, the local port are stored as global SHTTPSystemEnv
			// properties. The port comes from a nested getProxyClient call; proxyClient is already
			// assigned by then, so the call just returns it and the port is this same proxy's.
			SHTTPSystemEnv.setProperty("ImportCertURLs", importUrl);

			// Set local proxy parameters
			SHTTPSystemEnv.setProperty("SHTTPLocalProxyPort",
					String.valueOf(getProxyClient(activity).getPort()));

			// Replaces the proxy library's text for status codes 928 and 935 with the app's own
			// Korean messages.
			SHTTPStatus.setMessage(928, "제출하신 인증서와 본인정보(주민번호)가 일치하지 않습니다.");
			SHTTPStatus.setMessage(935,
					"인증서 상호 연동 정책(OID) 에 부합하지 않는 인증서입니다. 제출하신 인증서의 구분(용도)을 확인해 주시기 바랍니다.");
			SHTTPSystemEnv.setProperty("ExportCertGuideURL",
					"http://web.bank.example");
			SHTTPSystemEnv.setProperty("NFilterE2EKEYURL", baseUrl
					+ publicKeyPath);

			// Initiate SHTTP proxy client
			android.util.Log.d("KEBMBank",
					"DEBUG - initSHTTPProxy before ping");
			// ping runs outside the try block. If it throws, proxyClient stays assigned while
			// proxyReady stays false, and later calls return that instance as it is.
			proxyClient.ping();

			proxyReady = true;
			android.util.Log.d("KEBMBank", "DEBUG - initSHTTPProxy Complete");

			// connection timeout configuration.
			if (proxyClient != null)
				HttpConnectionParams.setConnectionTimeout(
						proxyClient.getParams(), 60000);
			// Together with the 60000 ms connect timeout just above, this 180000 ms (three-minute)
			// socket timeout limits how long a read may wait for data. Both values are in
			// milliseconds and are set on the client's HTTP params.
			if (proxyClient != null)
				HttpConnectionParams.setSoTimeout(proxyClient.getParams(),
						180000);

		}

		// Null only when construction or startup failed during this call; otherwise the cached or
		// newly built proxy.
		return proxyClient;
	}

	/**
	 * Loads published event structures from cached xml file.
	 */
	private void loadEventList() {
		// Titles and URLs sit in two parallel lists that are always appended together, so index i
		// in one matches index i in the other.
		ArrayList<String> eventTitles = new ArrayList<String>();
		ArrayList<String> eventUrls = new ArrayList<String>();

		try {
			// Reads the app-private cached file. If the file does not exist, the exception is
			// swallowed, the lists stay empty and the flipper is left untouched.
			FileInputStream fileIs = openFileInput("android_eventlist.xml");
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(fileIs, "UTF-8");

			int eventType = parser.getEventType();

			// XmlResourceParser inherits these event constants from XmlPullParser, so comparing
			// them with the pull parser's event types is valid.
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					tagName = parser.getName();
					// Each eventlist start tag, matched case-insensitively, is one event. It is
					// kept only when its title attribute is non-empty and its url attribute is
					// present, and an empty url still counts. For example, title="A" url="" is
					// kept, but title="" url="x" is dropped.
					if (tagName.equalsIgnoreCase("eventlist")) {
						String eventTitle = parser
								.getAttributeValue(null, "title");
						if (eventTitle != null && eventTitle.length() != 0) {
							String eventUrl = parser
									.getAttributeValue(null, "url");
							if (eventUrl != null) {
								eventTitles.add(eventTitle);
								eventUrls.add(eventUrl);
							}
						}
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (FileNotFoundException fileNfe) {
			// ignore file not found exception.
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}

		// Events read before an IO or parse error are still shown, because errors are swallowed
		// after the lists were partly filled. With zero events, or no vf_EventList in the layout,
		// no view is added and flipping never starts.
		ViewFlipper vf_EventList = (ViewFlipper) findViewById(R.id.vf_EventList);
		if (vf_EventList != null && eventTitles.size() != 0) {
			for (int eventIndex = 0; eventIndex < eventTitles.size(); eventIndex++) {
				TextView newEvent = new TextView(this);
				newEvent.setLayoutParams(new RadioGroup.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// Text size is read from an integer resource and applied in dip units, so it
				// scales with screen density.
				newEvent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
						.getInteger(R.integer.eventList_textsize));
				newEvent.setGravity(Gravity.CENTER);

				String eventTTitle = (String) eventTitles.get(eventIndex);
				// Titles are rendered as HTML, so markup in the title attribute becomes styled
				// text. The URL is stored as the view's tag, next to the NewsItemClickListener
				// attached below.
				newEvent.setText(Html.fromHtml(eventTTitle));
				newEvent.setTag(eventUrls.get(eventIndex));
				// Only the bottom padding comes from the eventList_paddingbottomsize resource;
				// left and right are fixed at 5 pixels and top is zero.
				newEvent.setPadding(
						5,
						0,
						5,
						getResources().getInteger(
								R.integer.eventList_paddingbottomsize));
				newEvent.setHorizontalFadingEdgeEnabled(true);
				// Single-line text with a horizontal fading edge, so a long title is cut off with
				// a fade instead of wrapping.
				newEvent.setSingleLine();
				newEvent.setOnClickListener(new NewsItemClickListener(this));
				vf_EventList.addView(newEvent);
			}

			vf_EventList.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			vf_EventList.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
			// Flipping starts only after every event view is added. It then cycles through them
			// with the push-up in and out animations.
			vf_EventList.startFlipping();
		}
	}

	/**
	 * Starts the finder application if it is installed, otherwise guides the
	 * user to install it.
	 * 
	 * @param bank
	 *            Activity that starts the application
	 */
	static void launchFinderApp(KEBMBank bank) {
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept. Such a
		// package counts as installed here, and the launch branch is taken for it.
		Iterator<ApplicationInfo> appIterator = bank.getPackageManager()
				.getInstalledApplications(
						PackageManager.GET_UNINSTALLED_PACKAGES).iterator();
		int installed;
		// The loop ends either when the iterator runs out, with installed = 0, or at the first
		// package named com.jalbemex.android.mfinder, with installed = 1.
		while (true) {
			if (!appIterator.hasNext()) {
				installed = 0;
				break;
			}
			if (appIterator.next().packageName
					.equals("com.jalbemex.android.mfinder")) {
				installed = 1;
				break;
			}
		}

		if (installed == 1) {
			// Starts an explicit component of that package through a MAIN/LAUNCHER intent, passing
			// StartMode 0 and FilterType 255 as extras.
			ComponentName finderComponent = new ComponentName(
					"com.jalbemex.android.mfinder",
					"com.jalbemex.android.mfinder.KEBMFinder");
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setComponent(finderComponent);
			intent.putExtra("StartMode", 0);
			intent.putExtra("FilterType", 255);
			bank.startActivity(intent);
		} else if ("XT720".equalsIgnoreCase(Build.MODEL)) {
			// On a device whose Build.MODEL equals XT720 in any case, no install dialog is shown;
			// the web address is opened through a VIEW intent instead.
			bank.startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse("http://m.bank.example")));
		} else {
			// On any other device a dialog asks the user to install the app. Its confirm button
			// hands the bank activity to HomepageLinkListener.
			AlertDialog.Builder installNotice = new AlertDialog.Builder(bank);
			installNotice.setTitle("알림");
			installNotice.setMessage("선택하신 서비스를 이용하기 위해 어플리케이션을 설치해야 합니다.\n\"확인\" 버튼을 누른 후 표시되는 샘플은행 어플리케이션 설치 화면에서 \"샘플 찾기\"를 누르신 후 어플리케이션을 설치하시기 바랍니다.");
			installNotice.setPositiveButton("확인",
					new HomepageLinkListener(bank));
			installNotice.show();
		}
	}

	/**
	 * Modifies base url string of this application.
	 * 
	 * @param serverUrl
	 *            New server URL string to replace.
	 */
	public static void setBaseUrl(String serverUrl) {
		// A null or empty argument falls back to the current baseUrl, which just derives
		// serverHost from it again.
		if (serverUrl == null || serverUrl.length() == 0) {
			serverUrl = baseUrl;
		}
		int httpProtoIndex = serverUrl.indexOf("http");
		if (httpProtoIndex == -1)
			serverUrl = "http://" + serverUrl;

		Uri baseUri = Uri.parse(serverUrl);
		String serverName = baseUri.getHost();
		int portNumber = baseUri.getPort();
		if (portNumber == -1)
			portNumber = 80;

		// Only the stored values change. An existing proxyClient keeps the host it was built with
		// until it is shut down and rebuilt.
		serverHost = new HttpHost(serverName, portNumber);
		baseUrl = serverUrl;
	}

	/**
	 * Builds the secure proxy for the current host.
	 * 
	 * @param context
	 *            Application context
	 */
	public static void initialize(Context context) {
		// The returned proxy is discarded, so a failed build shows only as proxyClient staying
		// null.
		getProxyClient(context);
	}

	/**
	 * Apply startup view mode from home configuration context.
	 */
	private void applyStartView() {
		// StartView defaults to 1 when unset. 1 shows the favorites grid, 2 shows the first theme
		// page, and any other value leaves the flipper and the mode icon unchanged.
		int startView = getSharedPreferences("KEBMbank", MODE_PRIVATE).getInt(
				"StartView", 1);
		// View Setting
		ViewFlipper vf_Main = (ViewFlipper) findViewById(R.id.vf_Main);
		ImageView img_MenuMode = (ImageView) findViewById(R.id.img_MenuMode);

		if (startView == 1) {
			img_MenuMode.setImageResource(R.drawable.click_mymenu);
			vf_Main.setDisplayedChild(0);
		} else if (startView == 2) {
			img_MenuMode.setImageResource(R.drawable.click_theme);
			// Draws page 0 into ll_Theme1 (viewIndex 0). This reads menuData.entries, so
			// initMenuData must have run first.
			setThemePage(0, 0);
			vf_Main.setDisplayedChild(1);
		}
	}

	/**
	 * Prepares Main menu gridview component.
	 */
	private void setupMainMenu() {
		// Gridview background image setting
		Drawable background = new ColorDrawable(Color.TRANSPARENT);
		background.setBounds(0, 0, 127, 142);

		GridView gv_MainMenu = (GridView) findViewById(R.id.grid_MainMenu);
		// The adapter gets this activity as both context and KEBMBank. Within this class
		// setupMainMenu is always called right after loadFavoriteMenu, so the grid is rebuilt once
		// the favorites list is fresh.
		gv_MainMenu.setAdapter(new BankImageAdapter(this, this));
		// A transparent selector means the grid draws no visible highlight behind a pressed or
		// focused item.
		gv_MainMenu.setSelector(background);
		gv_MainMenu.setOnItemClickListener(new MainMenuItemClickListener(this));
	}

	/**
	 * Configures and inititializes menu data of this application.
	 */
	private static void initMenuData() {
		// Each call replaces menuData with a new tree and drops the previous one along with its
		// favorites list. loadFavoriteMenu is what fills values again afterwards.
		menuData = new ListCursor();
		menuData.entries = new ArrayList<SelectionState>();
		// 조회
		SelectionState menu = new SelectionState();
		// Each top-level SelectionState holds the theme button image (selectedIndex) and theme
		// background (lastIndex) that setThemePage draws. Its ItemData entry carries the menu id
		// in title, matched against saved favorites, and the level/index icons that become a
		// favorite's count/size.
		menu.selectedIndex = R.drawable.th_btn_inquiry;
		menu.lastIndex = R.drawable.th_body_inquiry;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode010;
		menu.entry.code = "조회";
		menu.entry.count = R.drawable.depth1_inquiry;
		menu.entry.summary = "";
		menu.entry.order = R.drawable.depth1_inquiry;
		menu.entry.level = R.drawable.icon_main_inquiry_click;
		menu.entry.index = R.drawable.icon_main_inquiry;
		// selected true lets this node be chosen as a favorite in loadFavoriteMenu. A node with
		// selected false is skipped there even when its id is saved.
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		// Second level: each ChildNode wraps an ItemData whose summary is its target. That is a
		// server path starting with '/', an "APP:" marker, or empty for a node that only groups
		// third-level items.
		ChildNode item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "010001";
		item.item.code = "예금계좌조회";
		item.item.count = R.drawable.depth2_list_inquiry_list1;
		item.item.order = R.drawable.depth2_list_inquiry_list1;
		item.item.summary = "/SAI0100M.web";
		item.item.level = R.drawable.icon_main_inquiry2_click;
		item.item.index = R.drawable.icon_main_inquiry2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "010003";
		item.item.code = "펀드계좌조회";
		item.item.count = R.drawable.depth2_list_inquiry_list2;
		item.item.order = R.drawable.depth2_list_inquiry_list2;
		item.item.summary = "/SFD0001M.web";
		item.item.level = R.drawable.icon_main_inquiry3_click;
		item.item.index = R.drawable.icon_main_inquiry3;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "010002";
		item.item.code = "외화예금조회";
		item.item.count = R.drawable.depth2_list_inquiry_list3;
		item.item.order = R.drawable.depth2_list_inquiry_list3;
		item.item.summary = "/SFT3001M.web";
		// level -1 means no favorite icon. Together with selected false, this node never appears
		// in the favorites list.
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "010004";
		item.item.code = "거래내역조회";
		item.item.count = R.drawable.depth2_list_inquiry_list4;
		item.item.order = R.drawable.depth2_list_inquiry_list4;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		// A grouping node has an empty summary, and subItems holds the third-level ItemData
		// entries. A non-null subItems is what would make loadFavoriteMenu mark a matched child as
		// enabled.
		item.subItems = new ArrayList<ItemData>();
		ItemData detailItem = new ItemData();
		detailItem.title = "014001";
		detailItem.code = "예금거래내역조회";
		detailItem.count = R.drawable.depth3_list_inquiry_list4_1;
		detailItem.order = R.drawable.depth3_list_inquiry_list4_1;
		detailItem.summary = "/SAI1001M.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		detailItem = new ItemData();
		detailItem.title = "014002";
		detailItem.code = "외화거래내역조회";
		detailItem.count = R.drawable.depth3_list_inquiry_list4_2;
		detailItem.order = R.drawable.depth3_list_inquiry_list4_2;
		detailItem.summary = "/SFT3002M.web";
		detailItem.level = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "010005";
		item.item.code = "자기앞수표조회";
		item.item.count = R.drawable.depth2_list_inquiry_list5;
		item.item.order = R.drawable.depth2_list_inquiry_list5;
		item.item.summary = "/SMS3010C.web";
		item.item.level = R.drawable.icon_main_inquiry4_click;
		item.item.index = R.drawable.icon_main_inquiry4;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		menuData.entries.add(menu);

		// 이체
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_transfer;
		menu.lastIndex = R.drawable.th_body_transfer;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode020;
		menu.entry.code = "계좌이체";
		menu.entry.count = R.drawable.depth1_transfer;
		menu.entry.order = R.drawable.depth1_transfer;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_transfer_click;
		menu.entry.index = R.drawable.icon_main_transfer;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "020001";
		item.item.code = "즉시이체";
		item.item.count = R.drawable.depth2_list_transfer_list1;
		item.item.order = R.drawable.depth2_list_transfer_list1;
		item.item.summary = "/SAT0000M.web";
		item.item.level = R.drawable.icon_main_transfer2_click;
		item.item.index = R.drawable.icon_main_transfer2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "020004";
		item.item.code = "예약이체";
		item.item.count = R.drawable.depth2_list_transfer_list2;
		item.item.order = R.drawable.depth2_list_transfer_list2;
		item.item.summary = "";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "024001";
		detailItem.code = "예약이체등록";
		detailItem.count = R.drawable.depth3_transfer_list2_1;
		detailItem.order = R.drawable.depth3_transfer_list2_1;
		detailItem.summary = "/SAT1000M.web";
		detailItem.level = R.drawable.icon_main_transfer5_click;
		detailItem.index = R.drawable.icon_main_transfer5;
		detailItem.selected = true;
		item.subItems.add(detailItem);
		detailItem = new ItemData();
		detailItem.title = "024002";
		detailItem.code = "예약이체등록내역";
		detailItem.count = R.drawable.depth3_transfer_list2_2;
		detailItem.order = R.drawable.depth3_transfer_list2_2;
		detailItem.summary = "/SAT1100M.web";
		detailItem.level = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		detailItem = new ItemData();
		detailItem.title = "024003";
		detailItem.code = "이체처리결과조회";
		detailItem.count = R.drawable.depth3_transfer_list2_5;
		detailItem.order = R.drawable.depth3_transfer_list2_5;
		detailItem.summary = "/SAT1400M.web";
		detailItem.level = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "020002";
		item.item.code = "외화이체";
		item.item.count = R.drawable.depth2_list_transfer_list3;
		item.item.order = R.drawable.depth2_list_transfer_list3;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "022002";
		detailItem.code = "외화에서 외화이체";
		detailItem.count = R.drawable.depth3_transfer_list3_1;
		detailItem.order = R.drawable.depth3_transfer_list3_1;
		detailItem.summary = "/SFT3101M.web";
		detailItem.level = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		detailItem = new ItemData();
		detailItem.title = "022001";
		detailItem.code = "원화에서 외화이체";
		detailItem.count = R.drawable.depth3_transfer_list3_2;
		detailItem.order = R.drawable.depth3_transfer_list3_2;
		detailItem.summary = "/SFT3105M.web";
		detailItem.level = R.drawable.icon_main_transfer4_click;
		detailItem.index = R.drawable.icon_main_transfer4;
		detailItem.selected = true;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "020003";
		item.item.code = "이체결과조회";
		item.item.count = R.drawable.depth2_list_transfer_list4;
		item.item.order = R.drawable.depth2_list_transfer_list4;
		item.item.summary = "/SAI4000M.web";
		item.item.level = R.drawable.icon_main_transfer3_click;
		item.item.index = R.drawable.icon_main_transfer3;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "020005";
		item.item.code = "자주입금하는계좌";
		item.item.count = R.drawable.depth2_list_transfer_list5;
		item.item.order = R.drawable.depth2_list_transfer_list5;
		item.item.summary = "/SAT0007D.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		menuData.entries.add(menu);

		// 예금/펀드
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_fund;
		menu.lastIndex = R.drawable.th_body_fund;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode030;
		menu.entry.code = "예금/펀드";
		menu.entry.count = R.drawable.depth1_fund;
		menu.entry.order = R.drawable.depth1_fund;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_fund_click;
		menu.entry.index = R.drawable.icon_main_fund;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "030001";
		item.item.code = "예금신규";
		item.item.count = R.drawable.depth2_list_fund_list1;
		item.item.order = R.drawable.depth2_list_fund_list1;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "031001";
		detailItem.code = "원화예금";
		detailItem.count = R.drawable.depth3_fund_list1_1;
		detailItem.order = R.drawable.depth3_fund_list1_1;
		detailItem.summary = "/SDP0001M.web";
		detailItem.level = R.drawable.icon_main_fund2_click;
		detailItem.index = R.drawable.icon_main_fund2;
		detailItem.selected = true;
		item.subItems.add(detailItem);

		// Nodes inside ServiceCodes.isEnabled blocks exist only when the flag is true at build
		// time. When it is false, ids 031002, 032002, 030003, 030004, 040006 and their sub-items
		// are missing, and favorites saved with those ids find no match.
		if (ServiceCodes.isEnabled == true) {
			detailItem = new ItemData();
			detailItem.title = "031002";
			detailItem.code = "외화예금";
			detailItem.count = R.drawable.depth3_fund_list1_2;
			detailItem.order = R.drawable.depth3_fund_list1_2;
			detailItem.summary = "/SFT4001M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);
		}
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "030002";
		item.item.code = "예금해지";
		item.item.count = R.drawable.depth2_list_fund_list2;
		item.item.order = R.drawable.depth2_list_fund_list2;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "032001";
		detailItem.code = "원화예금";
		detailItem.count = R.drawable.depth3_fund_list2_1;
		detailItem.order = R.drawable.depth3_fund_list2_1;
		detailItem.summary = "/SDP0601M.web";
		detailItem.level = R.drawable.icon_main_fund3_click;
		detailItem.index = R.drawable.icon_main_fund3;
		detailItem.selected = true;
		item.subItems.add(detailItem);

		if (ServiceCodes.isEnabled == true) {
			detailItem = new ItemData();
			detailItem.title = "032002";
			detailItem.code = "외화예금";
			detailItem.count = R.drawable.depth3_fund_list2_2;
			detailItem.order = R.drawable.depth3_fund_list2_2;
			detailItem.summary = "/SFT4601M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);
		}
		menu.items.add(item);

		// With the flag false, the fund menu keeps only the two deposit nodes, 030001 and 030002.
		if (ServiceCodes.isEnabled == true) {
			item = new ChildNode();
			item.item = new ItemData();
			item.item.title = "030003";
			item.item.code = "펀드추가매입";
			item.item.count = R.drawable.depth2_list_fund_list3;
			item.item.order = R.drawable.depth2_list_fund_list3;
			item.item.summary = "";
			item.item.level = -1;
			item.item.selected = false;
			item.subItems = new ArrayList<ItemData>();

			detailItem = new ItemData();
			detailItem.title = "033001";
			detailItem.code = "국내펀드추가매입";
			detailItem.count = R.drawable.depth3_fund_list3_1;
			detailItem.order = R.drawable.depth3_fund_list3_1;
			detailItem.summary = "/SFD1016M.web";
			detailItem.level = R.drawable.icon_main_fund4_click;
			detailItem.index = R.drawable.icon_main_fund4;
			detailItem.selected = true;
			item.subItems.add(detailItem);
			detailItem = new ItemData();
			detailItem.title = "033002";
			detailItem.code = "해외펀드추가매입";
			detailItem.count = R.drawable.depth3_fund_list3_2;
			detailItem.order = R.drawable.depth3_fund_list3_2;
			detailItem.summary = "/SFD1020M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);
			menu.items.add(item);

			item = new ChildNode();
			item.item = new ItemData();
			item.item.title = "030004";
			item.item.code = "펀드환매";
			item.item.count = R.drawable.depth2_list_fund_list4;
			item.item.order = R.drawable.depth2_list_fund_list4;
			item.item.summary = "";
			item.item.level = -1;
			item.item.selected = false;
			item.subItems = new ArrayList<ItemData>();

			detailItem = new ItemData();
			detailItem.title = "034001";
			detailItem.code = "국내(원화)펀드환매";
			detailItem.count = R.drawable.depth3_fund_list4_1;
			detailItem.order = R.drawable.depth3_fund_list4_1;
			detailItem.summary = "/SFD2001M.web";
			detailItem.level = R.drawable.icon_main_fund5_click;
			detailItem.index = R.drawable.icon_main_fund5;
			detailItem.selected = true;
			item.subItems.add(detailItem);
			detailItem = new ItemData();
			detailItem.title = "034002";
			detailItem.code = "해외(외화)펀드환매";
			detailItem.count = R.drawable.depth3_fund_list4_2;
			detailItem.order = R.drawable.depth3_fund_list4_2;
			detailItem.summary = "/SFD2011M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);

			detailItem = new ItemData();
			detailItem.title = "034003";
			detailItem.code = "MMF펀드환매";
			detailItem.count = R.drawable.depth3_fund_list4_3;
			detailItem.order = R.drawable.depth3_fund_list4_3;
			detailItem.summary = "/SFD2004M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);
			menu.items.add(item);
		}

		menuData.entries.add(menu);

		// 대출
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_loan;
		menu.lastIndex = R.drawable.th_body_loan;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode040;
		menu.entry.code = "대출";
		menu.entry.count = R.drawable.depth1_loan;
		menu.entry.order = R.drawable.depth1_loan;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_loan_click;
		menu.entry.index = R.drawable.icon_main_loan;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "040001";
		item.item.code = "대출현황조회";
		item.item.count = R.drawable.depth2_list_loan_list1;
		item.item.order = R.drawable.depth2_list_loan_list1;
		item.item.summary = "/SLN2001M.web";
		item.item.level = R.drawable.icon_main_loan2_click;
		item.item.index = R.drawable.icon_main_loan2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "040002";
		item.item.code = "이자납부";
		item.item.count = R.drawable.depth2_list_loan_list2;
		item.item.order = R.drawable.depth2_list_loan_list2;
		item.item.summary = "/SLN1000M.web";
		item.item.level = R.drawable.icon_main_loan3_click;
		item.item.index = R.drawable.icon_main_loan3;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "040003";
		item.item.code = "원금상환";
		item.item.count = R.drawable.depth2_list_loan_list3;
		item.item.order = R.drawable.depth2_list_loan_list3;
		item.item.summary = "/SLN1000M.web";
		item.item.level = R.drawable.icon_main_loan4_click;
		item.item.index = R.drawable.icon_main_loan4;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "040004";
		item.item.code = "상환내역조회";
		item.item.count = R.drawable.depth2_list_loan_list4;
		item.item.order = R.drawable.depth2_list_loan_list4;
		item.item.summary = "/SLN2005M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "040005";
		item.item.code = "이자납부내역조회";
		item.item.count = R.drawable.depth2_list_loan_list5;
		item.item.order = R.drawable.depth2_list_loan_list5;
		item.item.summary = "/SLN2007M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		if (ServiceCodes.isEnabled == true) {
			item = new ChildNode();
			item.item = new ItemData();
			item.item.title = "040006";
			item.item.code = "대출신청";
			item.item.count = R.drawable.depth2_list_loan_list6;
			item.item.order = R.drawable.depth2_list_loan_list6;
			item.item.summary = "";
			item.item.level = -1;
			item.item.index = -1;
			item.item.selected = false;
			item.subItems = new ArrayList<ItemData>();

			detailItem = new ItemData();
			detailItem.title = "046001";
			detailItem.code = "예\u318d적금담보대출";
			detailItem.count = R.drawable.depth2_list_loan_list6_1;
			detailItem.order = R.drawable.depth2_list_loan_list6_1;
			detailItem.summary = "/SLN4000M.web";
			detailItem.level = -1;
			detailItem.index = -1;
			detailItem.selected = false;
			item.subItems.add(detailItem);
			menu.items.add(item);
		}
		menuData.entries.add(menu);

		// 신용카드
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_card;
		menu.lastIndex = R.drawable.th_body_card;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode050;
		menu.entry.code = "신용카드";
		menu.entry.count = R.drawable.depth1_card;
		menu.entry.order = R.drawable.depth1_card;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_card_click;
		menu.entry.index = R.drawable.icon_main_card;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050001";
		item.item.code = "명세서조회";
		item.item.count = R.drawable.depth2_list_card_list1;
		item.item.order = R.drawable.depth2_list_card_list1;
		item.item.summary = "/SPI2010C.web";
		item.item.level = R.drawable.icon_main_card3_click;
		item.item.index = R.drawable.icon_main_card3;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050002";
		item.item.code = "결제금액조회";
		item.item.count = R.drawable.depth2_list_card_list2;
		item.item.order = R.drawable.depth2_list_card_list2;
		item.item.summary = "/SPI3010M.web";
		item.item.level = R.drawable.icon_main_card4_click;
		item.item.index = R.drawable.icon_main_card4;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050003";
		item.item.code = "카드사용조회";
		item.item.count = R.drawable.depth2_list_card_list3;
		item.item.order = R.drawable.depth2_list_card_list3;
		item.item.summary = "/SPI4010M.web";
		item.item.level = R.drawable.icon_main_card2_click;
		item.item.index = R.drawable.icon_main_card2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050004";
		item.item.code = "카드사용한도조회";
		item.item.count = R.drawable.depth2_list_card_list4;
		item.item.order = R.drawable.depth2_list_card_list4;
		item.item.summary = "/SPI6110M.web";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050005";
		item.item.code = "보유카드조회";
		item.item.count = R.drawable.depth2_list_card_list5;
		item.item.order = R.drawable.depth2_list_card_list5;
		item.item.summary = "/SPM1010M.web";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050006";
		item.item.code = "현금서비스이체";
		item.item.count = R.drawable.depth2_list_card_list6;
		item.item.order = R.drawable.depth2_list_card_list6;
		item.item.summary = "/SPC2110M.web";
		item.item.level = R.drawable.icon_main_card5_click;
		item.item.index = R.drawable.icon_main_card5;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "050007";
		item.item.code = "카드대출신청";
		item.item.count = R.drawable.depth2_list_card_list7;
		item.item.order = R.drawable.depth2_list_card_list7;
		item.item.summary = "/SPC3110M.web";
		item.item.level = R.drawable.icon_main_card6_click;
		item.item.index = R.drawable.icon_main_card6;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);
		menuData.entries.add(menu);

		// 공과금
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_giro;
		menu.lastIndex = R.drawable.th_body_giro;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode060;
		menu.entry.code = "공과금";
		menu.entry.count = R.drawable.depth1_giro;
		menu.entry.order = R.drawable.depth1_giro;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_giro_click;
		menu.entry.index = R.drawable.icon_main_giro;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "060001";
		item.item.code = "지로";
		item.item.count = R.drawable.depth2_list_giro_list1;
		item.item.order = R.drawable.depth2_list_giro_list1;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "061001";
		detailItem.code = "지로입력납부";
		detailItem.count = R.drawable.depth3_giro_list1_1;
		detailItem.order = R.drawable.depth3_giro_list1_1;
		detailItem.summary = "/SPC2101N.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "061002";
		detailItem.code = "지로조회납부";
		detailItem.count = R.drawable.depth3_giro_list1_2;
		detailItem.order = R.drawable.depth3_giro_list1_2;
		detailItem.summary = "/SPC2201N.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "061003";
		detailItem.code = "지로납부내역조회";
		detailItem.count = R.drawable.depth3_giro_list1_3;
		detailItem.order = R.drawable.depth3_giro_list1_3;
		detailItem.summary = "/SPC8000M.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		menuData.entries.add(menu);

		// 환율
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_fxinquiry;
		menu.lastIndex = R.drawable.th_body_fxinquiry;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode070;
		menu.entry.code = "환율";
		menu.entry.count = R.drawable.depth1_fxinquiry;
		menu.entry.order = R.drawable.depth1_fxinquiry;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_fxinquiry_click;
		menu.entry.index = R.drawable.icon_main_fxinquiry;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "070001";
		item.item.code = "현재환율";
		item.item.count = R.drawable.depth2_list_fxinquiry_list1;
		item.item.order = R.drawable.depth2_list_fxinquiry_list1;
		// summary holds an "APP:" marker here instead of a '/' server path. loadFavoriteMenu
		// copies it unchanged into a favorite's text.
		item.item.summary = "APP:FX_INQUIRY";
		item.item.level = R.drawable.icon_main_fxinquiry2_click;
		item.item.index = R.drawable.icon_main_fxinquiry2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "070002";
		item.item.code = "환율변동";
		item.item.count = R.drawable.depth2_list_fxinquiry_list2;
		item.item.order = R.drawable.depth2_list_fxinquiry_list2;
		item.item.summary = "APP:FX_VARIATION";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "070003";
		item.item.code = "평균환율";
		item.item.count = R.drawable.depth2_list_fxinquiry_list3;
		item.item.order = R.drawable.depth2_list_fxinquiry_list3;
		item.item.summary = "APP:FX_AVERAGE";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "070004";
		item.item.code = "환율계산기";
		item.item.count = R.drawable.depth2_list_fxinquiry_list4;
		item.item.order = R.drawable.depth2_list_fxinquiry_list4;
		item.item.summary = "";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "074001";
		detailItem.code = "외화환전";
		detailItem.count = R.drawable.depth3_fxinquiry_list4_1;
		detailItem.order = R.drawable.depth3_fxinquiry_list4_1;
		detailItem.summary = "APP:FX_CALCULATOR";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "0741002";
		detailItem.code = "외화송금";
		detailItem.count = R.drawable.depth3_fxinquiry_list4_2;
		detailItem.order = R.drawable.depth3_fxinquiry_list4_2;
		detailItem.summary = "APP:FX_CALCUSEND";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		menuData.entries.add(menu);

		// 환전
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_exchange;
		menu.lastIndex = R.drawable.th_body_exchange;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode080;
		menu.entry.code = "공과금";
		menu.entry.count = R.drawable.depth1_exchange;
		menu.entry.order = R.drawable.depth1_exchange;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_exchange_click;
		menu.entry.index = R.drawable.icon_main_exchange;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "080001";
		item.item.code = "사이버환전";
		item.item.count = R.drawable.depth2_list_exchange_list1;
		item.item.order = R.drawable.depth2_list_exchange_list1;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "081001";
		detailItem.code = "사이버환전신청";
		detailItem.count = R.drawable.depth3_exchange_list1_1;
		detailItem.order = R.drawable.depth3_exchange_list1_1;
		detailItem.summary = "/SEM1101_1C.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "081002";
		detailItem.code = "신청내역조회";
		detailItem.count = R.drawable.depth3_exchange_list1_2;
		detailItem.order = R.drawable.depth3_exchange_list1_2;
		detailItem.summary = "/SEM1302_1C.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "081003";
		detailItem.code = "외화수령점조회";
		detailItem.count = R.drawable.depth3_exchange_list1_3;
		detailItem.order = R.drawable.depth3_exchange_list1_3;
		detailItem.summary = "/SEM1401D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "081004";
		detailItem.code = "서비스안내";
		detailItem.count = R.drawable.depth3_exchange_list1_4;
		detailItem.order = R.drawable.depth3_exchange_list1_4;
		detailItem.summary = "/SFT00504M.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "080002";
		item.item.code = "환전클럽";
		item.item.count = R.drawable.depth2_list_exchange_list2;
		item.item.order = R.drawable.depth2_list_exchange_list2;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "082001";
		detailItem.code = "환전클럽가입";
		detailItem.count = R.drawable.depth3_exchange_list2_1;
		detailItem.order = R.drawable.depth3_exchange_list2_1;
		detailItem.summary = "/SEM3101D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "082002";
		detailItem.code = "MY환전클럽";
		detailItem.count = R.drawable.depth3_exchange_list2_2;
		detailItem.order = R.drawable.depth3_exchange_list2_2;
		detailItem.summary = "/SEM4101D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "082003";
		detailItem.code = "클럽만들기";
		detailItem.count = R.drawable.depth3_exchange_list2_3;
		detailItem.order = R.drawable.depth3_exchange_list2_3;
		detailItem.summary = "/SEM4301_1D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "082004";
		detailItem.code = "클럽안내";
		detailItem.count = R.drawable.depth3_exchange_list2_4;
		detailItem.order = R.drawable.depth3_exchange_list2_4;
		detailItem.summary = "/SFT01901M.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "080003";
		item.item.code = "외환매입매도";
		item.item.count = R.drawable.depth2_list_exchange_list3;
		item.item.order = R.drawable.depth2_list_exchange_list3;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "083001";
		detailItem.code = "외환매입";
		detailItem.count = R.drawable.depth3_exchange_list3_1;
		detailItem.order = R.drawable.depth3_exchange_list3_1;
		detailItem.summary = "/SFT2001M.web";
		detailItem.level = R.drawable.icon_main_exchange2_click;
		detailItem.index = R.drawable.icon_main_exchange2;
		detailItem.selected = true;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "083002";
		detailItem.code = "외환매도";
		detailItem.count = R.drawable.depth3_exchange_list3_2;
		detailItem.order = R.drawable.depth3_exchange_list3_2;
		detailItem.summary = "/SFT2101M.web";
		detailItem.level = R.drawable.icon_main_exchange3_click;
		detailItem.index = R.drawable.icon_main_exchange3;
		detailItem.selected = true;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "080004";
		item.item.code = "외환매입매도내역";
		item.item.count = R.drawable.depth2_list_exchange_list4;
		item.item.order = R.drawable.depth2_list_exchange_list4;
		item.item.summary = "/SFT2201M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		menuData.entries.add(menu);

		// 외화송금
		menu = new SelectionState();
		menu.selectedIndex = R.drawable.th_btn_remittance;
		menu.lastIndex = R.drawable.th_body_remittance;
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode090;
		menu.entry.code = "외화송금";
		menu.entry.count = R.drawable.depth1_remittance;
		menu.entry.order = R.drawable.depth1_remittance;
		menu.entry.summary = "";
		menu.entry.level = R.drawable.icon_main_remittance_click;
		menu.entry.index = R.drawable.icon_main_remittance;
		menu.entry.selected = true;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "090001";
		item.item.code = "해외송금";
		item.item.count = R.drawable.depth2_list_remittance_list1;
		item.item.order = R.drawable.depth2_list_remittance_list1;
		item.item.summary = "/SFT1101M.web";
		item.item.level = R.drawable.icon_main_remittance2_click;
		item.item.index = R.drawable.icon_main_remittance2;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "090002";
		item.item.code = "국내송금";
		item.item.count = R.drawable.depth2_list_remittance_list2;
		item.item.order = R.drawable.depth2_list_remittance_list2;
		item.item.summary = "/SFT1201M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "090003";
		item.item.code = "송금내역조회";
		item.item.count = R.drawable.depth2_list_remittance_list3;
		item.item.order = R.drawable.depth2_list_remittance_list3;
		item.item.summary = "/SFT1701M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "090004";
		item.item.code = "송금정보조회";
		item.item.count = R.drawable.depth2_list_remittance_list4;
		item.item.order = R.drawable.depth2_list_remittance_list4;
		item.item.summary = "/SFT1B01M.web";
		item.item.level = -1;
		item.item.index = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "090005";
		item.item.code = "송금클럽";
		item.item.count = R.drawable.depth2_list_remittance_list5;
		item.item.order = R.drawable.depth2_list_remittance_list5;
		item.item.summary = "";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = new ArrayList<ItemData>();

		detailItem = new ItemData();
		detailItem.title = "095001";
		detailItem.code = "송금클럽가입";
		detailItem.count = R.drawable.depth3_remittance_list5_1;
		detailItem.order = R.drawable.depth3_remittance_list5_1;
		detailItem.summary = "/SCR2101D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "095002";
		detailItem.code = "MY송금클럽";
		detailItem.count = R.drawable.depth3_remittance_list5_2;
		detailItem.order = R.drawable.depth3_remittance_list5_2;
		detailItem.summary = "/SCR3101D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "095003";
		detailItem.code = "클럽만들기";
		detailItem.count = R.drawable.depth3_remittance_list5_3;
		detailItem.order = R.drawable.depth3_remittance_list5_3;
		detailItem.summary = "/SCR3201_1D.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);

		detailItem = new ItemData();
		detailItem.title = "095004";
		detailItem.code = "클럽안내";
		detailItem.count = R.drawable.depth3_remittance_list5_4;
		detailItem.order = R.drawable.depth3_remittance_list5_4;
		detailItem.summary = "/SFT01601M.web";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		menuData.entries.add(menu);

		// 고객센터
		menu = new SelectionState();
		// The last top-level entry gets no selectedIndex, lastIndex -1 and selected false. It sits
		// at index 9, past the theme pages 0 to 8, so setThemePage never shows it and its own id
		// never resolves as a favorite.
		menu.entry = new ItemData();
		menu.entry.title = ServiceCodes.menuCode100;
		menu.lastIndex = -1;
		menu.entry.code = "고객센터";
		menu.entry.count = R.drawable.depth1_helpdesk;
		menu.entry.order = R.drawable.depth1_helpdesk;
		menu.entry.summary = "";
		menu.entry.level = -1;
		menu.entry.selected = false;
		menu.items = new ArrayList<ChildNode>();

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100001";
		item.item.code = "새소식";
		item.item.count = R.drawable.depth2_list_helpdesk_list1;
		item.item.order = R.drawable.depth2_list_helpdesk_list1;
		item.item.summary = "/SUG6000D.web";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100002";
		item.item.code = "이용안내";
		item.item.count = R.drawable.depth2_list_helpdesk_list3;
		item.item.order = R.drawable.depth2_list_helpdesk_list3;
		item.item.summary = "/SAS1001M.web";
		item.item.level = R.drawable.icon_main_info_click;
		item.item.index = R.drawable.icon_main_info;
		item.item.selected = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100003";
		item.item.code = "FAQ";
		item.item.count = R.drawable.depth2_list_helpdesk_list4;
		item.item.order = R.drawable.depth2_list_helpdesk_list4;
		item.item.summary = "/SZC2011D.web";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100005";
		item.item.code = "고객상담전화";
		item.item.count = R.drawable.depth2_list_helpdesk_list5;
		item.item.order = R.drawable.depth2_list_helpdesk_list5;
		item.item.summary = "/html/spb/AS00501.html";
		item.item.level = -1;
		item.item.selected = false;
		item.item.active = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100006";
		item.item.code = "사고신고";
		item.item.count = R.drawable.depth2_list_helpdesk_list6;
		item.item.order = R.drawable.depth2_list_helpdesk_list6;
		item.item.summary = "/html/spb/AS00601.html";
		item.item.level = -1;
		item.item.selected = false;
		item.item.active = true;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100008";
		item.item.code = "영업점/ATM찾기";
		item.item.count = R.drawable.depth2_list_helpdesk_list8;
		item.item.order = R.drawable.depth2_list_helpdesk_list8;
		item.item.summary = "APP:SmartAR";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100004";
		item.item.code = "인증센터";
		item.item.count = R.drawable.depth2_list_helpdesk_list9;
		item.item.order = R.drawable.depth2_list_helpdesk_list9;
		item.item.summary = "";
		// Id 100004 carries favorite icons in level and index, but selected is false, so it still
		// cannot become a favorite.
		item.item.level = R.drawable.icon_main_authen_click;
		item.item.index = R.drawable.icon_main_authen;
		item.item.selected = false;

		item.subItems = new ArrayList<ItemData>();
		detailItem = new ItemData();
		detailItem.title = "104001";
		detailItem.code = "인증서가져오기";
		detailItem.count = R.drawable.depth3_helpdesk_list9_1;
		detailItem.order = R.drawable.depth3_helpdesk_list9_1;
		detailItem.summary = "APP:CERT_IMPORT";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		detailItem = new ItemData();
		detailItem.title = "104002";
		detailItem.code = "인증서관리";
		detailItem.count = R.drawable.depth3_helpdesk_list9_2;
		detailItem.order = R.drawable.depth3_helpdesk_list9_2;
		detailItem.summary = "APP:CERT_MANAGER";
		detailItem.level = -1;
		detailItem.index = -1;
		detailItem.selected = false;
		item.subItems.add(detailItem);
		menu.items.add(item);

		item = new ChildNode();
		item.item = new ItemData();
		item.item.title = "100007";
		item.item.code = "서비스해지";
		item.item.count = R.drawable.depth2_list_helpdesk_list7;
		item.item.order = R.drawable.depth2_list_helpdesk_list7;
		item.item.summary = "/SUMB004M.web";
		item.item.level = -1;
		item.item.selected = false;
		item.subItems = null;
		menu.items.add(item);

		// After this add, entries holds ten top-level menus in the order built above. setThemePage
		// indexes them directly, so reordering or removing a menu shifts every theme page after
		// it.
		menuData.entries.add(menu);
	}

	/**
	 * Builds the shortcut menu list from the favorite menu ids saved in the
	 * preferences.
	 */
	private void loadFavoriteMenu() {
		String fmnStringValue = "";
		String[] fmnValue = null;

		// Without a built tree this only logs and leaves values untouched, so it must run after
		// initMenuData.
		if (menuData == null || menuData.entries == null)
			android.util.Log.i("KEBMBank", "Info : SetMyMenuList - No MenuList");
		else {
			// values is reused and cleared, so each call rebuilds the favorites list from scratch
			// instead of appending to it.
			if (menuData.values == null) {
				menuData.values = new ArrayList<ItemDetail>();
			} else {
				menuData.values.clear();
			}

			SharedPreferences shp = getSharedPreferences("KEBMbank", MODE_PRIVATE);
			// The default lists nine ids. A saved value uses the same comma-separated form, with
			// "-1" marking an empty slot. An empty saved string splits into one empty id that
			// matches nothing.
			fmnStringValue = shp.getString("FavoriteMID",
					"010000,020000,030000,040000,050000,060000,070000,080000,090000");
			fmnValue = fmnStringValue.split(",");

			// At most nine ids are read, and any extras are ignored. This limit is a literal 9
			// here, separate from maxThemePages.
			for (int index = 0; index < fmnValue.length && index < 9; index++) {
				ItemDetail detailEntry = new ItemDetail();

				// An empty slot still adds a disabled placeholder with the blank icon, so it takes
				// a place in values.
				if (fmnValue[index].compareTo("-1") == 0) {
					detailEntry.name = "-1";
					detailEntry.code = "";
					detailEntry.count = R.drawable.icon_main_blank;
					detailEntry.size = R.drawable.icon_main_blank;
					detailEntry.text = "";
					detailEntry.enabled = false;
					menuData.values.add(detailEntry);
					continue;
				}

				// Searches each top-level menu depth-first: the menu itself, then each child, then
				// that child's sub-items, stopping at the first selected node whose title equals
				// the id. An id that matches nothing adds no entry, so the favorites after it move
				// up one place. For example, "010001" matches the first child of the first menu.
				boolean found = false;
				for (int position = 0; position < menuData.entries.size(); position++) {
					if (menuData.entries.get(position).entry.selected
							&& (fmnValue[index]
									.compareTo(menuData.entries.get(position).entry.title) == 0)) {
						detailEntry.name = menuData.entries.get(position).entry.title;
						detailEntry.code = menuData.entries.get(position).entry.code;
						// count gets the node's level drawable (the *_click icon in the tree) and
						// size gets its index drawable.
						detailEntry.count = menuData.entries.get(position).entry.level;
						detailEntry.size = menuData.entries.get(position).entry.index;
						detailEntry.text = "";
						// A top-level favorite is enabled when it has a children list. Every menu
						// initMenuData builds has one, so matched top-level favorites are always
						// enabled.
						if (menuData.entries.get(position).items == null)
							detailEntry.enabled = false;
						else
							detailEntry.enabled = true;

						found = true;
						menuData.values.add(detailEntry);
						break;
					}
					if (menuData.entries.get(position).items != null) {
						for (int subPosition = 0; subPosition < menuData.entries
								.get(position).items.size(); subPosition++) {
							if (menuData.entries.get(position).items
									.get(subPosition).item.selected
									&& (fmnValue[index]
											.compareTo(menuData.entries.get(
													position).items
													.get(subPosition).item.title) == 0)) {
								detailEntry.name = menuData.entries
										.get(position).items
										.get(subPosition).item.title;
								detailEntry.code = menuData.entries
										.get(position).items
										.get(subPosition).item.code;
								detailEntry.count = menuData.entries
										.get(position).items
										.get(subPosition).item.level;
								detailEntry.size = menuData.entries
										.get(position).items
										.get(subPosition).item.index;
								// Second-level favorites carry their summary in text; top-level
								// ones get an empty text.
								detailEntry.text = menuData.entries
										.get(position).items
										.get(subPosition).item.summary;
								// Enabled means the favorite has third-level items below it. In
								// the tree initMenuData builds, every selectable child has
								// subItems null, so 010001, for example, comes out disabled.
								if (menuData.entries.get(position).items
										.get(subPosition).subItems == null)
									detailEntry.enabled = false;
								else
									detailEntry.enabled = true;

								found = true;
								menuData.values.add(detailEntry);
								break;
							}
							// A child without sub-items has nothing deeper to search.
							if (menuData.entries.get(position).items
									.get(subPosition).subItems == null)
								continue;
							for (int lastPosition = 0; lastPosition < menuData.entries
									.get(position).items.get(subPosition).subItems
									.size(); lastPosition++) {
								if (menuData.entries.get(position).items
										.get(subPosition).subItems
										.get(lastPosition).selected
										&& (fmnValue[index]
												.compareTo(menuData.entries
														.get(position).items
														.get(subPosition).subItems
														.get(lastPosition).title) == 0)) {
									detailEntry.name = menuData.entries
											.get(position).items
											.get(subPosition).subItems
											.get(lastPosition).title;
									detailEntry.code = menuData.entries
											.get(position).items
											.get(subPosition).subItems
											.get(lastPosition).code;
									detailEntry.count = menuData.entries
											.get(position).items
											.get(subPosition).subItems
											.get(lastPosition).level;
									detailEntry.size = menuData.entries
											.get(position).items
											.get(subPosition).subItems
											.get(lastPosition).index;
									detailEntry.text = menuData.entries
											.get(position).items
											.get(subPosition).subItems
											.get(lastPosition).summary;
									// Third-level favorites are always disabled, because nothing
									// lies below them.
									detailEntry.enabled = false;

									found = true;
									menuData.values.add(detailEntry);
									break;
								}
							}
							// These found checks carry the inner break out through the child loop
							// and then the top-level loop, so the search stops at the first match.
							if (found)
								break;
						}
					}
					if (found)
						break;
				}
			}
		}
	}

	/**
	 * Adjust onscreen shortcut menu for selected page.
	 * 
	 * @param viewIndex
	 *            Index of ViewFlipper component.
	 * @param index
	 *            Page number to be diplayed.
	 */
	public final void setThemePage(final int viewIndex, int index) {
		// Only indexes 0 to maxThemePages-1 (0 to 8) are drawn. A larger index is ignored without
		// changing currentThemePage.
		if (index < maxThemePages) {
			ImageView img_PreMenu = null;
			ImageView img_MainMenu = null;
			ImageView img_NextMenu = null;

			currentThemePage = index;

			LinearLayout ll_menuLayout;

			// viewIndex 0 draws into ll_Theme1 and any other value into ll_Theme2. The same
			// viewIndex is handed to the page listeners below.
			if (viewIndex == 0) {
				ll_menuLayout = (LinearLayout) findViewById(R.id.ll_Theme1);
			} else {
				ll_menuLayout = (LinearLayout) findViewById(R.id.ll_Theme2);
			}

			img_PreMenu = (ImageView) ll_menuLayout
					.findViewById(R.id.img_PreMenu);
			img_MainMenu = (ImageView) ll_menuLayout
					.findViewById(R.id.img_MainMenu);
			img_NextMenu = (ImageView) ll_menuLayout
					.findViewById(R.id.img_NextMenu);

			// Neighbours wrap around. Page 0 shows entries[8] as previous and entries[1] as next;
			// page 8 shows entries[7] and entries[0]; page 4 shows entries[3] and entries[5].
			if (index == 0) {
				img_PreMenu
						.setImageResource(KEBMBank.menuData.entries.get(
								KEBMBank.maxThemePages - 1).selectedIndex);
				img_NextMenu
						.setImageResource(KEBMBank.menuData.entries.get(
								index + 1).selectedIndex);
			} else if (index == KEBMBank.maxThemePages - 1) {
				img_PreMenu
						.setImageResource(KEBMBank.menuData.entries.get(
								index - 1).selectedIndex);
				img_NextMenu
						.setImageResource(KEBMBank.menuData.entries.get(0).selectedIndex);
			} else {
				// Only middle pages force both arrows visible. The two edge branches leave their
				// visibility as it was.
				img_PreMenu.setVisibility(View.VISIBLE);
				img_NextMenu.setVisibility(View.VISIBLE);
				img_PreMenu
						.setImageResource(KEBMBank.menuData.entries.get(
								index - 1).selectedIndex);
				img_NextMenu
						.setImageResource(KEBMBank.menuData.entries.get(
								index + 1).selectedIndex);
			}

			img_MainMenu
					.setImageResource(KEBMBank.menuData.entries.get(index).selectedIndex);
			// The whole layout's background becomes the page's lastIndex drawable.
			ll_menuLayout
					.setBackgroundResource(KEBMBank.menuData.entries
							.get(index).lastIndex);

			// Every listener is rebuilt on each call with this page index, so each one acts on the
			// page currently drawn.
			img_MainMenu.setOnClickListener(new SubMenuClickListener(this,
					index));
			img_PreMenu.setOnClickListener(new PreviousPageClickListener(this,
					viewIndex, index));
			img_NextMenu.setOnClickListener(new NextPageClickListener(this,
					viewIndex, index));
			ll_menuLayout
					.setOnTouchListener(new PageSwipeListener(this, viewIndex, index));
		}
	}

	/**
	 * Handles AppIntro activity result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// exitRequested takes priority over any result: the activity finishes without touching the
		// menus.
		if (exitRequested)
			finish();
		else {
			// The request code is not checked. Only a result code equal to ServiceCodes.codeLoan
			// runs the full setup below, which onCreate leaves for the return of the intro it
			// launched.
			if (resultCode == ServiceCodes.codeLoan) {
				boolean isReleased = false;
				String releaseMessage = "";
				try {
					// The cached notice is parsed as XML. Text inside message becomes the message,
					// and the last text node wins. Text inside show that equals "true" in any case
					// sets isReleased. For example, show "TRUE" plus message "Hi" gives a dialog
					// saying Hi.
					FileInputStream fileIs = openFileInput("spbNotice.web");
					XmlPullParser parser = XmlPullParserFactory.newInstance()
							.newPullParser();
					parser.setInput(fileIs, "UTF-8");

					int eventType = parser.getEventType();
					boolean isMessage = false;
					boolean isReadable = false;

					while (eventType != XmlResourceParser.END_DOCUMENT) {
						String tagName = null;
						switch (eventType) {
						case XmlResourceParser.START_TAG:
							tagName = parser.getName();
							if (tagName.equalsIgnoreCase("message"))
								isMessage = true;
							else if (tagName.equalsIgnoreCase("show"))
								isReadable = true;
							break;

						case XmlResourceParser.END_TAG:
							tagName = parser.getName();
							if (tagName.equalsIgnoreCase("message"))
								isMessage = false;
							else if (tagName.equalsIgnoreCase("show"))
								isReadable = false;
							break;

						case XmlResourceParser.TEXT:
							String textValue = parser.getText();
							if (isMessage == true)
								releaseMessage = textValue;
							else {
								if (isReadable == true) {
									if (textValue
											.compareToIgnoreCase("true") == 0)
										isReleased = true;
								}
							}
							break;
						}

						eventType = parser.next();
					}

				} catch (FileNotFoundException fileNfe) {
				} catch (IOException e) {
					// An IO or parse error counts as released, so a message read before the error
					// is still shown. A missing file leaves isReleased false, so no dialog
					// appears.
					isReleased = true;
				} catch (XmlPullParserException e) {
					isReleased = true;
				}

				// The dialog needs both the release flag and a non-empty message.
				if (isReleased == true && releaseMessage.length() != 0) {
					// Show alert dialog
					AlertDialog.Builder notice = new AlertDialog.Builder(this);
					notice.setTitle("샘플은행");
					notice.setMessage(releaseMessage);
					notice.setPositiveButton("확인", new DismissMainDialogListener(this));
					notice.show();
				}

				// Order matters here. initMenuData builds the tree, loadFavoriteMenu reads it to
				// fill values, setupMainMenu rebuilds the grid, and applyStartView may draw theme
				// page 0 from entries.
				initMenuData();
				loadFavoriteMenu();
				setupMainMenu();
				applyStartView();

				loadEventList();

				// When the helper reports the module is not up to date, a dialog with
				// FinishAppDialogListener is shown and the method returns. That skips the refresh
				// flags below, which stay set.
				if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
					AlertDialog.Builder v3warning = new AlertDialog.Builder(this);
					v3warning.setTitle(R.string.notice);
					v3warning.setMessage(R.string.mudule_install_check_message);
					v3warning.setPositiveButton(R.string.done,
							new FinishAppDialogListener(this));
					v3warning.show();

					return;
				}

			}

			// needRefreshMenu and needRefreshTheme are static flags set outside this method. Each
			// is handled once and cleared on any result that does not finish or return early
			// above.
			if (needRefreshMenu) {
				loadFavoriteMenu();
				setupMainMenu();
				needRefreshMenu = false;
			}
			if (needRefreshTheme) {
				applyStartView();
				needRefreshTheme = false;
			}
		}
	}

	/**
	 * Shows application termination confirmation dialog(back key) when back key
	 * pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back never closes the activity directly. Confirm goes to ShutdownProxyFinishListener and
		// cancel to NoOpMainDialogListener.
		AlertDialog.Builder exitConfirm = new AlertDialog.Builder(this);
		exitConfirm.setTitle("샘플뱅킹 서비스를 종료합니다");
		exitConfirm.setPositiveButton("확인", new ShutdownProxyFinishListener(this));
		exitConfirm.setNegativeButton("취소", new NoOpMainDialogListener(this));
		exitConfirm.show();
	}

	/**
	 * Activity lifecycle method - onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Rooting check is skipped on the emulator
		if (!"google_sdk".equalsIgnoreCase(android.os.Build.MODEL)
				&& !"sdk".equalsIgnoreCase(android.os.Build.MODEL)) {
			// Not run when Build.MODEL is google_sdk or sdk. A non-zero result from
			// a3030.checkLibrary shows a dialog whose button goes to ExitConfirmListener, then
			// returns before the intro starts or any layout is set.
			if( 0 != a3030.checkLibrary(getResources().getString(R.string.a3030_check_certkey)) ) {
				AlertDialog.Builder a3030warning = new AlertDialog.Builder(this);
				a3030warning.setTitle("알림");
				a3030warning.setMessage("루팅된 단말입니다.\n개인정보 유출의 위험성이 있으므로, 샘플뱅킹 서비스를 종료합니다.");
				a3030warning.setPositiveButton("확인", new ExitConfirmListener(this));
				a3030warning.show();		
				
				return;
			}
		}

		// Static state outlives activity instances in the process, so a new start clears the exit
		// flag and any earlier login id.
		exitRequested = false;
		loginId = null;
		// The intro runs on top for a result. The main layout is set right after, so its views
		// exist when onActivityResult later fills them.
		startActivityForResult(new Intent(this, AppIntro.class),
				ServiceCodes.codeLogin);

		setContentView(R.layout.main);

		// Only the mode toggle and bottom bar are wired here; the grid, theme pages and events are
		// filled in onActivityResult.
		ImageView img_MenuMode = (ImageView) findViewById(R.id.img_MenuMode);
		img_MenuMode.setOnClickListener(new MenuModeToggleListener(this));
		ImageView img_BMenuSiteMap = (ImageView) findViewById(R.id.img_BMenuSiteMap);
		img_BMenuSiteMap.setOnClickListener(new SiteMapOpenListener(this));
		ImageView img_BMenuHelpDesk = (ImageView) findViewById(R.id.img_BMenuHelpDesk);
		img_BMenuHelpDesk.setOnClickListener(new OpenSubMenuListener(this));
		ImageView img_BMenuMyMenu = (ImageView) findViewById(R.id.img_BMenuMyMenu);
		img_BMenuMyMenu.setOnClickListener(new OpenAppConfigListener(this));
		ImageView img_BMenuAppExit = (ImageView) findViewById(R.id.img_BMenuAppExit);
		img_BMenuAppExit.setOnClickListener(new BankExitDialogClickListener(this));
	}

	/**
	 * Activity lifecycle method - Shuts down the proxy client and stops the
	 * TelsaRix service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Same teardown as shutdownProxyClient, except that proxyReady is left as it is. Setting
		// proxyClient to null lets the next getProxyClient build a new proxy.
		if (proxyClient != null) {
			try {
				proxyClient.shutdown();
			} catch (Exception e) {
				android.util.Log.w("MainActivity", "SHTTPProxy shutdown error",
						e);
			}

			proxyClient = null;
			android.util.Log.i("KEBMBank", "SHTTPProxy shutdown complete");
		}

		// Telsarix SDK stop
		Intent intent = new Intent();
		// A stop request goes to the service registered for this action through startService,
		// carrying the stop marker and a key in the extras.
		intent.setAction("com.android.ahnlabv3mobileplus.start");
		intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP"); // 종료 구분자 전달
		intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
		startService(intent);
	}

	/**
	 * Activity lifecycle method - Finish if exit requested.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A set exitRequested is consumed here. It is cleared before finish so that a later
		// instance does not finish right away.
		if (exitRequested) {
			exitRequested = false;

			finish();
		}
	}
}
