/*
 * Settings screen of the wallpaper, plus static helpers for opening app store pages. onCreate
 * inflates the layout, sends clicks on the download, rate, follow and get-more items to one
 * SettingClickListener, fills a grid of recommended apps and registers a receiver for the
 * finishSetting action. onDestroy unregisters that receiver before asking the settings view to
 * save its changes. The static helpers read a numeric store type from the uid string resource: 201
 * selects com.amazon.venezia and any other value com.android.vending. openMarketPage and
 * openStoreDetail check that the chosen store is installed before sending a view intent.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

public class WallpaperSettingActivity extends Activity {
    private RelativeLayout rateLayout;
    private RelativeLayout followUsLayout;
    private RelativeLayout downloadLayout;
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    private static final String downloadDirectory = Environment
            .getExternalStorageDirectory() + "/NextLauncher_Data/download/";
    /**
     * One listener shared by every recommended-app cell; each cell carries its package name as its
     * tag.
     */
    private View.OnClickListener itemClickListener = new TagClickListener(
            this);
    private TextView getMoreText;
    private TableLayout recommendAppLayout;
    private FinishReceiver receiver;
    private IntentFilter receiverFilter;
    private SettingParamsView settingParamsView;
    private static int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.setting);

        this.downloadLayout = (RelativeLayout) this
                .findViewById(R.id.setting_download);
        this.rateLayout = (RelativeLayout) this
                .findViewById(R.id.setting_rate);
        followUsLayout = (RelativeLayout) this
                .findViewById(R.id.setting_follow_us);
        this.getMoreText = (TextView) this
                .findViewById(R.id.sett_conf_get_more_id);
        this.recommendAppLayout = (TableLayout) this
                .findViewById(R.id.recommendAppLayout);
        this.settingParamsView = (SettingParamsView) this
                .findViewById(R.id.customSettingView);

        SettingClickListener listener = new SettingClickListener(this);
        this.downloadLayout.setOnClickListener(listener);
        this.rateLayout.setOnClickListener(listener);
        this.followUsLayout.setOnClickListener(listener);
        this.getMoreText.setOnClickListener(listener);
        receiver = new FinishReceiver(this);
        // The receiver stays registered until onDestroy, so the register and unregister calls must
        // stay paired.
        receiverFilter = new IntentFilter("finishSetting");
        this.registerReceiver(receiver, receiverFilter);
        populateRecommendApps();
    }

    /**
     * Opens the store search for one fixed package through openMarketPage.
     */
    final void openNextLauncherMarket() {
        openMarketPage(this, "com.elrilia.nextlauncher.liverpaper");
    }

    /**
     * Reads two parallel string arrays: entry i names both the icon drawable and the package of
     * the same app. The package array must therefore be at least as long as the icon array.
     */
    private void populateRecommendApps() {
        String[] appIconIds = this.getResources().getStringArray(
                R.array.app_icon_id);
        String[] appPkgNames = this.getResources().getStringArray(
                R.array.app_pkg_name);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Stretching and shrinking all columns lets the cells of a row share its width.
        recommendAppLayout.setStretchAllColumns(true);
        recommendAppLayout.setShrinkAllColumns(true);
        TableRow row = null;
        String packageName = this.getPackageName();
        for (int i = 0; i < appIconIds.length; i++) {
            // Looks up the drawable by name in this package; getIdentifier yields 0 when no
            // drawable has that name.
            int appIconId = this.getResources().getIdentifier(appIconIds[i],
                    "drawable", packageName);

            // five apps per row
            if (i % 5 == 0) {
                // Rows start at i = 0, 5, 10 and so on, so 12 apps give rows of 5, 5 and 2. Index
                // 0 always creates the first row, so row is never null below.
                row = new TableRow(this);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                // Leaves 10 px below each row.
                params.bottomMargin = 10;
                this.recommendAppLayout.addView(row, params);
            }

            String appPkg = appPkgNames[i];
            FrameLayout grid = (FrameLayout) inflater.inflate(
                    R.layout.recommend_app_grid_item, null);
            ImageView appImageView = (ImageView) grid
                    .findViewById(R.id.appImageView);
            appImageView.setImageResource(appIconId);
            ImageView fakeImageView = (ImageView) grid
                    .findViewById(R.id.fakeImageView);
            // Both image views in a cell show the same icon.
            fakeImageView.setImageResource(appIconId);
            FrameLayout clickLayout = (FrameLayout) grid
                    .findViewById(R.id.clickLayout);
            // The package name travels as the view tag so the single shared listener can tell the
            // cells apart.
            clickLayout.setTag(appPkg);
            clickLayout.setOnClickListener(itemClickListener);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            row.addView(grid, params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        this.unregisterReceiver(receiver);
        if (settingParamsView != null) {
            // Gives the settings view the chance to store its edits as the screen closes.
            settingParamsView.saveChanges();
        }
    }

    /**
     * Needs a network. Store types 200 and 201 both open the store detail page. Any other value
     * falls back to the Play web page, but only when apkName is null.
     */
    public static void openMarketOrFallback(Context context,
            String packageName, String apkName, String url) {
        // Without an active, connected network, only a toast is shown.
        if (isNetworkAvailable(context)) {
            // getStoreType reparses the uid resource on each call. A value of 300, for example,
            // goes to the final branch here, even though isStoreInstalled treats it like 200.
            if (getStoreType(context) == 200) {
                openStoreDetail(context, packageName);
            } else if (getStoreType(context) == 201) {
                openStoreDetail(context, packageName);
            } else {
                if (apkName != null) {
                    if (!isSdCardMounted()) {
                        Toast.makeText(context, R.string.sdcard_cannot_use, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Opens the store's web details page for the package through openUrl, in
                    // whatever app handles that URL.
                    openUrl(context, "https://play.google.com/store/apps/details?id="
                            + packageName);
                }
            }
        } else {
            Toast.makeText(context, R.string.networkunavailible, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store's search results for the package, not its details page. It needs the store
     * app; otherwise a toast asks the user to install it.
     */
    public static void openMarketPage(Context context, String packageName) {
        if (isStoreInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (getStoreType(context) == 201) {
                intent.setPackage("com.amazon.venezia");
                intent.setData(Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?s="
                                + packageName));
            } else {
                intent.setPackage("com.android.vending");
                intent.setData(Uri
                        .parse("https://play.google.com/store/search?q="
                                + packageName));
            }
            // NEW_TASK is needed because context may be any Context, not only an Activity;
            // starting an activity from a non-activity context without it fails.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getStoreType(context) == 201) {
            Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, R.string.install_google_play, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for a null context, a missing connectivity service, no active network, or a
     * network that is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    // 200: Google Play build, 201: Amazon build
    public static int getStoreType(Context context) {
        // The uid resource is parsed as an int. A non-numeric value falls back to 200, while any
        // other number, such as 300, is returned unchanged.
        int storeType = 200;
        try {
            storeType = Integer.parseInt(getStoreUid(context));
        } catch (NumberFormatException e) {
            storeType = 200;
            e.printStackTrace();
        }
        return storeType;
    }

    public static String getStoreUid(Context context) {
        return context.getString(R.string.uid);
    }

    /**
     * Like openMarketPage, but it targets the details page and returns true only when
     * startActivity returned without throwing.
     */
    public static boolean openStoreDetail(Context context, String packageName) {
        boolean openStoreSuccess = false;
        if (isStoreInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (getStoreType(context) == 201) {
                intent.setPackage("com.amazon.venezia");
                intent.setData(Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p="
                                + packageName));
            } else {
                intent.setPackage("com.android.vending");
                intent.setData(Uri
                        .parse("market://details?id=" + packageName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                openStoreSuccess = true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getStoreType(context) == 201) {
            Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, R.string.install_playmarket_tips, Toast.LENGTH_SHORT).show();
        }
        return openStoreSuccess;
    }

    /**
     * Maps store type 201 to com.amazon.venezia and every other value to com.android.vending, then
     * checks whether that package is installed.
     */
    public static boolean isStoreInstalled(Context context) {
        String storePkg = "com.android.vending";
        switch (getStoreType(context)) {
        case 201:
            storePkg = "com.amazon.venezia";
            break;
        case 200:
        default:
            storePkg = "com.android.vending";
            break;
        }
        return isPackageInstalled(context, storePkg);
    }

    /**
     * createPackageContext succeeds only for an installed package. NameNotFoundException, or any
     * other failure, is logged and yields false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean exist = false;
        try {
            context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            exist = true;
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
            e.printStackTrace();
        } catch (Exception e) {
            exist = false;
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or absent storage gives false, as does
     * any thrown exception.
     */
    public static boolean isSdCardMounted() {
        boolean b = false;
        try {
            b = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Does nothing for a null context, a null URL, or a URL that is blank after trimming. When no
     * app can handle the URI, the failure is only logged.
     */
    public static void openUrl(Context context, String url) {
        if (context != null && url != null && !"".equals(url.trim())) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK allows this to start from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openFacebookPage() {
        // Opens a fixed web page; startActivitySafely keeps a missing browser from crashing the
        // screen.
        Uri uri = Uri.parse("http://www.facebook.com/ExamplePage");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(intent);
    }

    /**
     * Any exception from startActivity is logged and swallowed. No NEW_TASK flag is needed, since
     * this is an Activity.
     */
    public void startActivitySafely(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
