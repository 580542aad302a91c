/*
 * Drives the live-wallpaper entry screen: buttons start this package's wallpaper service through
 * the system picker, open WallpaperSettingActivity, search the app store or hand off to
 * DownloadHelper, and a row of recommended apps is built from two parallel string arrays. The
 * static helpers form a store-routing chain: getStoreType reads the uid string resource,
 * isStoreInstalled maps that type to a store package, and openStoreDetail or openMarketPage build
 * a store-specific view intent. openMarketOrFallback adds network and web fallbacks in front of
 * that chain. Missing stores or activities are reported by toast or a printed stack trace.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;
import com.evrotia.livewallpaper.down.DownloadHelper;

public class SettingConfWallpaperActivity extends Activity implements View.OnClickListener {
	
	private Button openButton, settingButton;
	
	private LinearLayout moreLayout, downloadLayout;
	
	private TextView getMoreText;
	
	/**
	 * Request code 0 is used both to launch the wallpaper picker and to recognise its result in
	 * onActivityResult.
	 */
	private int wallpaperRequestCode = 0;
	
	/**
	 * One listener instance serves every recommended-app item; each clicked view carries its
	 * package-name string as its tag.
	 */
	private View.OnClickListener recommendAppClickListener = new RecommendAppClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_conf);
		initViews();
	}

	private void initViews() {
		openButton = (Button) findViewById(R.id.sett_conf_open_btn_id);
		settingButton = (Button) findViewById(R.id.sett_conf_setting_id);
		moreLayout = (LinearLayout) findViewById(R.id.sett_conf_more_ly_id);
		getMoreText = (TextView) findViewById(R.id.sett_conf_get_more_id);
		downloadLayout = (LinearLayout) findViewById(R.id.sett_conf_download_id); 
		openButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		getMoreText.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		populateRecommendApps();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sett_conf_open_btn_id :
				startLiveWallpaper("com.elrilia.nextlauncher.liverpaper.superliverpaper.technology",
						"com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiveWallpaperEntryService");
				// The screen is finished right after the picker is requested; onActivityResult
				// also calls finish when the request code matches.
				finish();
				break;
			case R.id.sett_conf_setting_id :
				openSettings();
				break;
			case R.id.sett_conf_get_more_id :
				openMoreApps();
				break;
			case R.id.sett_conf_download_id :
				startDownload();
				break;
			default :
				break;
		}
	}
	
	private void startDownload() {
		DownloadHelper.download(getApplicationContext());
	}
	
	private void openMoreApps() {
		// Opens a store search for this package-name prefix rather than a single detail page.
		openMarketPage(this, "com.elrilia.nextlauncher.liverpaper");
	}
	
	/**
	 * Tries the direct live-wallpaper preview intent with the target service passed as a component
	 * extra. If no activity handles it, it falls back to the generic live-wallpaper chooser. If
	 * that is missing too, nothing is launched.
	 */
	private void startLiveWallpaper(String packageName, String serviceClassName) {
		try {
			ComponentName component = new ComponentName(packageName, serviceClassName);
			Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);
			startActivityForResult(intent, wallpaperRequestCode);
		} catch (ActivityNotFoundException e1) {
			try {
				startActivityForResult(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"),
						wallpaperRequestCode);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancel, finishes the screen.
		if (requestCode == wallpaperRequestCode) {
			finish();
		}
	}

	private void openSettings() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WallpaperSettingActivity.class);
		startActivity(intent);
	}
	
	private void populateRecommendApps() {
		// appIcons holds drawable resource names and appNames holds package names at matching
		// indices. app_pkg_name needs at least as many entries as app_icon_id, or the loop throws
		// ArrayIndexOutOfBoundsException.
		String[] appIcons = getResources().getStringArray(R.array.app_icon_id);
		String[] appNames = getResources().getStringArray(R.array.app_pkg_name);
		
		LayoutInflater mInflater = LayoutInflater.from(SettingConfWallpaperActivity.this);
		String pkgName = getPackageName();
		for (int i = 0; i < appIcons.length; i++) {
			// Resolves the icon name to a drawable id in this package at runtime; getIdentifier
			// returns 0 when no such drawable exists.
			int drawable = getResources()
					.getIdentifier(appIcons[i], "drawable", pkgName);
			String appName = appNames[i];
			// Inflated without a parent, so the LayoutParams built below are the ones applied in
			// addView.
			FrameLayout layout = (FrameLayout) mInflater.inflate(
					R.layout.recommend_app_grid_item, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.appImageView);
			imageView.setImageResource(drawable);
			imageView = (ImageView) layout.findViewById(R.id.fakeImageView);
			imageView.setImageResource(drawable);

			FrameLayout clickLayout = (FrameLayout) layout.findViewById(R.id.clickLayout);
			clickLayout.setTag(appName);
			clickLayout.setOnClickListener(recommendAppClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// leftMargin is in raw pixels, not dp; weight 1 gives each item an equal share of
			// moreLayout's spare space.
			params.leftMargin = 12;
			params.weight = 1;
			moreLayout.addView(layout, params);
		}
	}
	
	private static final String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory()
			+ "/NextLauncher_Data/download/";
	
	/**
	 * The network is checked first, and when offline the chain ends with a toast. Store types 200
	 * and 201 both go to openStoreDetail. For any other type, a non-null apkname leads only to the
	 * SD-card check and its toast, while a null apkname opens the web details URL for packagename.
	 */
	public static void openMarketOrFallback(Context context, String packagename, String apkname,
			String url) {
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.networkunavailible, Toast.LENGTH_SHORT).show();
		} else if (getStoreType(context) == 200) {
			openStoreDetail(context, packagename);
		} else if (getStoreType(context) == 201) {
			openStoreDetail(context, packagename);
		} else if (apkname != null) {
			if (!isSdCardMounted()) {
				Toast.makeText(context, R.string.sdcard_cannot_use, Toast.LENGTH_SHORT).show();
			}
		} else {
			String market = "https://play.google.com/store/apps/details?id=" + packagename;
			openUrl(context, market);
		}
	}
	
	/**
	 * Returns true only when a non-null context yields a ConnectivityManager whose active network
	 * is present and connected; every other case returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Parses the uid string resource as an int. A value such as "201" yields 201, while a
	 * non-numeric value prints the exception and keeps the default 200.
	 */
	public static int getStoreType(Context context) {
		int type = 200;
		String uid = getStoreUid(context);
		try {
			type = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return type;
	}
	
	public static String getStoreUid(Context context) {

		return context.getString(R.string.uid);
	}
	
	public static boolean openStoreDetail(Context context, String packagename) {
		boolean result = false;
		if (isStoreInstalled(context)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getStoreType(context) == 201) {
				intent.setPackage("com.amazon.venezia");
				intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
						+ packagename));
			} else {
				intent.setPackage("com.android.vending");
				intent.setData(Uri.parse("market://details?id=" + packagename));
			}
			// NEW_TASK lets startActivity work when callers pass a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getStoreType(context) == 201) {
				Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, R.string.install_playmarket_tips, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}
	
	/**
	 * createPackageContext succeeds only for an installed package; NameNotFoundException or any
	 * other exception yields false after printing the stack trace.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean app = false;
		try {
			context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			app = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app;
	}
	
	/**
	 * Type 201 checks com.amazon.venezia; type 200 and any unlisted type check com.android.vending
	 * through the initial value.
	 */
	public static boolean isStoreInstalled(Context context) {
		String packageName = "com.android.vending";
		switch(getStoreType(context)) {
		case 200:
			packageName = "com.android.vending";
			break;
		case 201:
			packageName = "com.amazon.venezia";
			break;
		}
		return isPackageInstalled(context, packageName);
	}
	
	public static boolean isSdCardMounted() {
		boolean hasStorage = false;
		try {
			hasStorage = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasStorage;
	}
	
	public static void openUrl(Context context, String url) {
		// A null context, a null URL or a URL that is blank after trimming returns without
		// launching anything.
		if (context == null || url == null || "".equals(url.trim())) {
			return;
		}
		Uri uri = Uri.parse(url);
		if (uri != null) {
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same store routing as openStoreDetail but builds a search link instead: s= for type
	 * 201, a web search URL for other types. A package-name prefix can therefore list several
	 * apps. Unlike openStoreDetail, it returns nothing and uses install_google_play as its
	 * missing-store hint.
	 */
	public static void openMarketPage(Context context, String packageName) {
		if (isStoreInstalled(context)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getStoreType(context) == 201) {
				intent.setPackage("com.amazon.venezia");
				intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?s="
						+ packageName));
			} else {
				intent.setPackage("com.android.vending");
				intent.setData(Uri.parse("https://play.google.com/store/search?q=" + packageName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getStoreType(context) == 201) {
				Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, R.string.install_google_play, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    private static int clickCount = 0;
	
}
