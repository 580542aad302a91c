/*
 * Robolectric tests for SettingConfWallpaperActivity's buttons and for the store-opening helpers
 * that it and WallpaperSettingActivity both offer. The static helpers fake installed packages and
 * resolvable actions in the shadow package manager, build an activity and click one view, and read
 * the next started intent back as "<package> <data>"; WallpaperSettingActivityTest imports them
 * too. The store tests pass a context whose uid string is swapped, then check which store gets the
 * intent and which hint toast shows when a store or the network is missing.
 */
package com.evrotia.livewallpaper.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiveWallpaperEntryService;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingConfWallpaperActivityTest {
	/**
	 * Package names of the Google Play Store and Amazon Appstore apps; install() makes either one
	 * look present.
	 */
	static final String PLAY = "com.android.vending", AMAZON = "com.amazon.venezia";
	/**
	 * WallpaperManager's actions for previewing one given live wallpaper and for the general
	 * live-wallpaper chooser; neither resolves until resolvable() registers it.
	 */
	static final String PICK = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	static final String CHOOSE = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(app().getPackageManager()).installPackage(p);
	}

	// "<package> <data>" of the next started activity, or null
	static String next() {
		// The shadow hands each started intent out once, so a second call returns the following
		// one or null; a missing package prints as "null", as the browser cases expect.
		Intent i = shadowOf(app()).getNextStartedActivity();
		return i == null ? null : i.getPackage() + " " + i.getDataString();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible before the click; an id
	 * of 0 skips the click so a test can use a fresh activity.
	 */
	static SettingConfWallpaperActivity click(int id) {
		SettingConfWallpaperActivity a = Robolectric.buildActivity(SettingConfWallpaperActivity.class).setup().get();
		if (id != 0)
			a.findViewById(id).performClick();
		return a;
	}

	/**
	 * Gives a bare intent with this action a default handler in the "android" package, so the
	 * package manager resolves it for the rest of the test.
	 */
	static void resolvable(String action) {
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = "android";
		r.activityInfo.name = action;
		r.isDefault = true;
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), r);
	}

	@Test
	public void openStartsPickerElseChooserAndClosesOnReturn() {
		// With activity checks on, the shadow refuses intents that nothing resolves, so the first
		// click, with neither action registered, must start nothing and only finish.
		shadowOf(app()).checkActivities(true);
		SettingConfWallpaperActivity a = click(R.id.sett_conf_open_btn_id);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(a.isFinishing());
		resolvable(CHOOSE);
		a = click(R.id.sett_conf_open_btn_id);
		assertEquals(CHOOSE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		// Once the picker resolves as well it wins over the chooser, and its extra names the app's
		// LiveWallpaperEntryService as the wallpaper to preview.
		resolvable(PICK);
		a = click(R.id.sett_conf_open_btn_id);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PICK, r.intent.getAction());
		assertEquals(new ComponentName(a.getPackageName(), LiveWallpaperEntryService.class.getName()),
				r.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		// A fresh activity checks result handling: a foreign request code leaves it open, while
		// the picker's own code finishes it even when the result is a cancel.
		a = click(0);
		a.onActivityResult(r.requestCode + 1, Activity.RESULT_OK, null);
		assertFalse(a.isFinishing());
		a.onActivityResult(r.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsOpensSettingsScreen() {
		SettingConfWallpaperActivity a = click(R.id.sett_conf_setting_id);
		assertEquals(WallpaperSettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getMoreOpensStoreSearch() {
		install(PLAY);
		click(R.id.sett_conf_get_more_id);
		assertEquals(PLAY + " https://play.google.com/store/search?q=com.elrilia.nextlauncher.liverpaper", next());
	}

	@Test
	public void downloadOpensLauncherStorePage() {
		install(PLAY);
		click(R.id.sett_conf_download_id);
		assertEquals(PLAY + " market://details?id=com.elrilia.nextlauncher", next());
	}

	@Test
	public void recommendedAppOpensItsStorePage() {
		install(PLAY);
		// The more-apps area holds three entries; the second entry's click layout opens the trial
		// package's store page.
		ViewGroup more = click(0).findViewById(R.id.sett_conf_more_ly_id);
		assertEquals(3, more.getChildCount());
		more.getChildAt(1).findViewById(R.id.clickLayout).performClick();
		assertEquals(PLAY + " market://details?id=com.elrilia.nextlauncher.trial", next());
	}

	// a context whose "uid" string reads as given
	static Context uid(String uid) {
		Resources b = app().getResources();
		// Subclass over the app's own assets that answers only R.string.uid differently; the
		// wrapper returns it from getResources(), so code reading the uid through the context sees
		// the given text.
		Resources r = new Resources(b.getAssets(), b.getDisplayMetrics(), b.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.uid ? uid : super.getString(id);
			}
		};
		return new ContextWrapper(app()) {
			@Override
			public Resources getResources() {
				return r;
			}
		};
	}

	/**
	 * Both classes' openMarketOrFallback with the last two arguments null, so every store case
	 * below is checked against each copy.
	 */
	@SuppressWarnings("unchecked")
	static final BiConsumer<Context, String>[] OPENS = new BiConsumer[] {
			(BiConsumer<Context, String>) (c, p) -> SettingConfWallpaperActivity.openMarketOrFallback(c, p, null, null),
			(BiConsumer<Context, String>) (c, p) -> WallpaperSettingActivity.openMarketOrFallback(c, p, null, null) };

	@Test
	public void storeTypeComesFromUidWithFallbacks() {
		// The app's own uid resource gives 200, "201" gives 201 and an unparsable "x" falls back
		// to 200.
		assertEquals(200, WallpaperSettingActivity.getStoreType(app()));
		assertEquals(201, SettingConfWallpaperActivity.getStoreType(uid("201")));
		assertEquals(200, WallpaperSettingActivity.getStoreType(uid("x")));
		install(PLAY);
		install(AMAZON);
		// Type 201 opens the Amazon Appstore link, 200 opens the Play app's market URI, and an
		// unknown type such as 300 opens the Play web page with no package set.
		for (BiConsumer<Context, String> open : OPENS) {
			open.accept(uid("201"), "p.q");
			assertEquals(AMAZON + " http://www.amazon.com/gp/mas/dl/android?p=p.q", next());
			open.accept(uid("x"), "p.q");
			assertEquals(PLAY + " market://details?id=p.q", next());
			open.accept(uid("300"), "p.q");
			assertEquals("null https://play.google.com/store/apps/details?id=p.q", next());
		}
		// openMarketPage builds the Amazon link with the s= parameter instead of p=.
		SettingConfWallpaperActivity.openMarketPage(uid("201"), "p.q");
		assertEquals(AMAZON + " http://www.amazon.com/gp/mas/dl/android?s=p.q", next());
		WallpaperSettingActivity.openMarketPage(uid("201"), "p.q");
		assertEquals(AMAZON + " http://www.amazon.com/gp/mas/dl/android?s=p.q", next());
	}

	@Test
	public void noNetworkOrNoStoreShowsHintAndStartsNothing() {
		// Nothing is installed yet, so type 201 shows the Amazon install hint.
		for (BiConsumer<Context, String> open : OPENS) {
			open.accept(uid("201"), "p.q");
			assertEquals(app().getString(R.string.install_amasonmarket_tips), ShadowToast.getTextOfLatestToast());
		}
		// With only Amazon present, the default type 200 still needs Play and shows the Play hint;
		// openMarketPage uses a hint of its own.
		install(AMAZON);
		for (BiConsumer<Context, String> open : OPENS) {
			open.accept(app(), "p.q");
			assertEquals(app().getString(R.string.install_playmarket_tips), ShadowToast.getTextOfLatestToast());
		}
		SettingConfWallpaperActivity.openMarketPage(app(), "p.q");
		assertEquals(app().getString(R.string.install_google_play), ShadowToast.getTextOfLatestToast());
		WallpaperSettingActivity.openMarketPage(app(), "p.q");
		assertEquals(app().getString(R.string.install_google_play), ShadowToast.getTextOfLatestToast());
		install(PLAY);
		// Play is present now but there is no active network, so each opener shows the network
		// hint.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (BiConsumer<Context, String> open : OPENS) {
			open.accept(app(), "p.q");
			assertEquals(app().getString(R.string.networkunavailible), ShadowToast.getTextOfLatestToast());
		}
		// None of the cases above started an activity.
		assertNull(next());
	}
}
