/*
 * Hosts a single WebView on the Facebook mobile site and wraps it with a toolbar of shortcut
 * icons, a side drawer, pull-to-refresh, a banner ad, file upload, fullscreen video, image saving
 * and link sharing. onCreate builds all of this once, then picks a start URL and loads it. The URL
 * comes from the mode preferences, then shared text, then an incoming link, then a start_url
 * extra, with each later source overriding the earlier ones. onNewIntent repeats the URL and
 * settings choice when the running activity is reused. Toolbar items, drawer rows and refresh all
 * drive the same WebView, and several of them write the static FacebookWebViewClient.currentUrl
 * that refresh reloads. The nested chrome client stores upload callbacks and the fullscreen view
 * in activity fields, which onActivityResult, onBackPressed and onStop read back.
 */
package com.bravebex.lite.myactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.bravebex.lite.R;
import com.bravebex.lite.menu.MenuAdapter;
import com.bravebex.lite.menu.MenuItem2;
import com.bravebex.lite.webview.FacebookWebViewClient;
import com.bravebex.lite.utils.DownloadManagerDialogListener;
import com.bravebex.lite.utils.NetworkUtils;
import com.bravebex.lite.utils.UrlUtils;
import com.bravebex.lite.myapplication.MyApplication;
import com.bravebex.lite.myservice.NotificationsService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Assigned in onCreate to the latest instance and never cleared in this class; exposed through
     * getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity instance;

    /**
     * Captured from the WebView in onCreate before any override, so updateUserAgent can fall back
     * to the stock agent when neither a custom agent nor basic mode applies.
     */
    private static String defaultUserAgent;
    /**
     * App name with its spaces removed, set in onCreate; names the Pictures subfolder that
     * receives saved images and camera captures.
     */
    private static String appFolderName;

    /**
     * Receives the href message that requestFocusNodeHref fills after a long click on a link, and
     * opens a share chooser for it.
     */
    private final ShareHandler handler = new ShareHandler(this);
    MenuAdapter menuAdapter;
    /**
     * Built in onCreate from the parallel title and icon arrays; index i here is the position that
     * DrawerItemClickListener switches on.
     */
    ArrayList<MenuItem2> menuItems;
    AdView adView;
    RelativeLayout drawerSlider, topIconMenu;
    public SwipeRefreshLayout swipeRefresh;
    private DrawerLayout drawerLayout;
    private ListView slideMenu;
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout fullscreenContainer;
    private LinearLayout contentMain;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending upload callback from onShowFileChooser. It is always answered, with null if needed,
     * before being replaced or cleared, so the page's file input is never left waiting.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a fullscreen view is shown; isCustomViewShowing, onBackPressed and
     * onStop all decide on this field.
     */
    private View customView;
    /**
     * System UI flags saved on entering fullscreen and restored in onHideCustomView.
     */
    private int savedSystemUiVisibility;
    private final String facebookUrl = "https://m.facebook.com/";
    /**
     * Rebuilt by updateBaseUrl before drawer and toolbar navigation; it always ends in a slash, so
     * relative paths such as events can be appended directly.
     */
    String baseUrl = "";
    private String homeUrl = "http://app-home.example";
    /**
     * Read only on the pre-Lollipop result path, where a null data intent means the picked file is
     * at this URI.
     */
    private Uri cameraUri;
    /**
     * file: URI of the photo target prepared in onShowFileChooser; onActivityResult returns it
     * when the camera app sends back no data.
     */
    private String cameraPhotoPath;
    private String videoPath;
    private FacebookChromeClient chromeClient;
    /**
     * Kept from onCreateOptionsMenu so icons can be swapped later; it is null until the menu
     * exists, which resetMenuIcons checks.
     */
    private Menu optionsMenu;
    /**
     * Image URL from the last context menu; the save and share items read it, and a save attempt
     * clears it.
     */
    private String longClickUrl;
    private MyApplication application;
    private SharedPreferences prefs;

    public static Activity getInstance() {
        return instance;
    }

    /**
     * Sets all six toolbar items back to their unselected icons by index, so callers can then mark
     * one as selected; this relies on menu_toolbar holding at least six items in this order.
     */
    private void resetMenuIcons() {
        if (optionsMenu != null) {
            optionsMenu.getItem(0).setIcon(R.drawable.ic_nav_most_recent_unselect);
            optionsMenu.getItem(1).setIcon(R.drawable.ic_frs_unselect);
            optionsMenu.getItem(2).setIcon(R.drawable.ic_nav_msg_unselect);
            optionsMenu.getItem(3).setIcon(R.drawable.ic_notif_unselect);
            optionsMenu.getItem(4).setIcon(R.drawable.ic_search_unselect);
            optionsMenu.getItem(5).setIcon(R.drawable.ic_main_menu_unselect);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * touch_mode is checked first and defaults to true, so with no saved preferences the touch
     * host wins. Basic mode applies only when touch is off, and the plain mobile host only when
     * both are off.
     */
    private void updateBaseUrl() {
        if (prefs.getBoolean("touch_mode", true)) {
            baseUrl = "https://touch.facebook.com/";
        } else if (prefs.getBoolean("basic_mode", false)) {
            baseUrl = "https://mbasic.facebook.com/";
        } else {
            baseUrl = facebookUrl;
        }
    }

    private boolean isCustomViewShowing() {
        return customView != null;
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Priority order: a non-empty custom_user_agent (its default is the my_user_agent string),
     * then a fixed legacy Android agent in basic mode, then the stock agent captured in onCreate.
     */
    private void updateUserAgent() {
        if (!(prefs.getString("custom_user_agent", getString(R.string.my_user_agent)).isEmpty())) {
            webView.getSettings().setUserAgentString(prefs.getString("custom_user_agent", getString(R.string.my_user_agent)));
        } else if (prefs.getBoolean("basic_mode", false)) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.3; en-gb; Nexus S Build/GRI20) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        } else {
            webView.getSettings().setUserAgentString(defaultUserAgent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pre-Lollipop path; request code 1 is the code onShowFileChooser uses when starting the
        // chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && requestCode == 1) {
            if (filePathCallback == null) return;
            Uri result = null;
            // A null data intent is taken to mean the picker wrote to cameraUri; a cancelled
            // result leaves null, which still releases the callback below.
            try {
                if (resultCode == RESULT_OK) result = (data == null) ? cameraUri : data.getData();
            } catch (Exception e) {
            }
            // The callback is answered and then cleared, so a later chooser request starts fresh.
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1 && filePathCallbackLollipop != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    // Camera apps that write to EXTRA_OUTPUT may return no data, so the stored
                    // capture path is returned instead, photo first and then video.
                    if (data == null || data.getData() == null) {
                        if (cameraPhotoPath != null) results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        else if (videoPath != null) results = new Uri[]{Uri.parse(videoPath)};
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                // Called even with null on cancel, so the WebView's pending file input is
                // released.
                filePathCallbackLollipop.onReceiveValue(results);
                filePathCallbackLollipop = null;
            } else super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Offline, back leaves the activity at once. Online, an open fullscreen view is closed first;
     * then WebView history is walked, and only when no history is left does the activity itself go
     * back.
     */
    @Override
    public void onBackPressed() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            super.onBackPressed();
            return;
        }
        if (isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        } else {
            if (customView == null && webView.canGoBack()) {
                // Stops the current load and reapplies the preference agent before going back, so
                // a desktop agent set for one page does not carry over to the previous one.
                webView.stopLoading();
                updateUserAgent();
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Also called directly from onHideCustomView after fullscreen ends; it only forwards to the
     * base class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the two items added in onCreateContextMenu by their fixed ids: 2562617 saves the
     * image at longClickUrl and 2562618 shares it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 2562617:

                final String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                boolean hasWriteExternalStoragePermission =
                        ContextCompat.checkSelfPermission(this, writeExternalStorage) == PackageManager.PERMISSION_GRANTED;
                // Without write permission it only requests it with code 1 and stops there;
                // onRequestPermissionsResult acts on code 2 alone, so the user has to choose Save
                // again after granting.
                if (!hasWriteExternalStoragePermission) {
                    ActivityCompat.requestPermissions(this, new String[]{writeExternalStorage}, 1);
                } else {
                    if (longClickUrl != null) {
                        // A local copy, so the field can be cleared in finally while the download
                        // still uses the value.
                        final String longClickUrl = this.longClickUrl;
                        int state;
                        boolean isDownloadEnabled = true;
                        // Reads the enabled state of the system downloads provider; from KitKat
                        // on, DISABLED_UNTIL_USED also counts as disabled.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                            isDownloadEnabled = !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
                        } else {
                            state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                            isDownloadEnabled = !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
                        }
                        if (!isDownloadEnabled) {
                            AppCompatTextView input = new AppCompatTextView(this);
                            input.setTextSize(16);
                            input.setText(getString(R.string.download_manager_disabled));
                            input.setPadding(50, 50, 50, 0);
                            input.setTextColor(ContextCompat.getColor(this, R.color.black));
                            // The dialog cannot be cancelled and its OK button goes to
                            // DownloadManagerDialogListener; the button is looked up and
                            // recoloured only after show(), because it does not exist before.
                            AlertDialog alertDialog = new AlertDialog.Builder(this)
                                    .setView(input)
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DownloadManagerDialogListener(this))
                                    .create();
                            alertDialog.show();
                            TextView positiveButton = (TextView) alertDialog.findViewById(android.R.id.button1);
                            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        }
                        // When downloads are disabled the URL is dropped, so a later save does not
                        // reuse it.
                        if (!isDownloadEnabled) this.longClickUrl = null;
                        else {
                            try {
                                File myAppDir = new File(
                                        Environment
                                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                        MainActivity.appFolderName);
                                if (!myAppDir.exists()) {
                                    myAppDir.mkdirs();
                                }
                                // The extension is picked by substring in the order gif, png, 3gp,
                                // with jpg as the fallback. For example, a URL containing .png?x
                                // gives .png, and one containing none of them gives .jpg.
                                String extension = (longClickUrl.contains(".gif")) ? ".gif" : (longClickUrl.contains(".png")) ? ".png" : (longClickUrl.contains(".3gp")) ? ".3gp" : ".jpg";
                                // Built from a timestamp in the locale's date-time format, with
                                // spaces, colons and dots stripped out so they do not end up in
                                // the file name.
                                String generatedFileName = "lite_facebook_image_saved_" + DateFormat
                                        .getDateTimeInstance()
                                        .format(new Date())
                                        .replace(" ", "")
                                        .replace(":", "")
                                        .replace(".", "")
                                        .concat(extension);
                                DownloadManager manager;
                                manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                                Uri downloadUri = Uri.parse(longClickUrl);
                                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                                // Queued to the system DownloadManager for Wi-Fi or mobile data
                                // and saved under Pictures/appFolderName; a notification stays
                                // after completion.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, appFolderName + File.separator + generatedFileName)
                                        .setTitle(generatedFileName)
                                        .setDescription(getString(R.string.save_img))
                                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                manager.enqueue(request);
                                Toast.makeText(this, getString(R.string.downloading_img), Toast.LENGTH_LONG).show();
                            } catch (IllegalStateException e) {
                                Toast.makeText(this, getString(R.string.cannot_access_storage), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(this, getString(R.string.file_cannot_be_saved), Toast.LENGTH_LONG).show();
                            } finally {
                                // Cleared whether the enqueue succeeded or not.
                                this.longClickUrl = null;
                            }
                        }
                    }
                }
                break;


            case 2562618:
                // Shares the raw longClickUrl as plain text; unlike ShareHandler it is not passed
                // through UrlUtils.normalizeUrl, and the field is left set.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.longClickUrl);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)));
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Steps run in a set order: preferences and appFolderName are ready before any view work, the
     * stock user agent is captured before any override, and the start URL is chosen last, just
     * before loadUrl.
     */
    @Override
    @SuppressLint("setJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is set up and its services started before anything else reads
        // from it.
        application = (MyApplication) getApplication();
        application.initialize();
        application.startServices();

        MainActivity.instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // For example, an app name of "My App" gives the folder MyApp.
        MainActivity.appFolderName = getString(R.string.app_name).replace(" ", "");

        setContentView(R.layout.activity_main);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
            getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //Content Main
        contentMain = (LinearLayout) findViewById(R.id.content_main);

        drawerSlider = (RelativeLayout) findViewById(R.id.drawer_slider);
        topIconMenu = (RelativeLayout) findViewById(R.id.topIconMenu);
        // Opens this package's app store page. If no app handles the flagged intent, it retries
        // with a plain VIEW intent without the extra flags.
        topIconMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                    overridePendingTransition(0, 0);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    overridePendingTransition(0, 0);
                }
            }
        });

        //Ads
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        final AdRequest adRequest = new AdRequest.Builder().build();
        adView = (AdView) findViewById(R.id.ad_view);
        // The banner stays hidden until an ad loads. On every failure the same request is loaded
        // again.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
                adView.loadAd(adRequest);
            }
        });
        adView.loadAd(adRequest);

        //Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slideMenu = (ListView) findViewById(R.id.listSlideMenu);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Both notification preferences default to true, so the notification service starts on a
        // fresh install unless the user has turned both off.
        if (prefs.getBoolean("notifications_activated", true) || prefs.getBoolean("message_notifications", true)) {
            MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), NotificationsService.class));
        }

        // On KitKat only, content is pushed down by the status bar height, looked up by resource
        // name; if that dimension is not found the padding stays 0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            int result = 0;
            int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
            contentMain.setPadding(0, result, 0, 0);
        }

        // Set values
        String[] TITLES = this.getResources().getStringArray(R.array.item_array);
        // TITLES and ICONS are parallel arrays; a title whose index has no icon gets resource id
        // 0. The TypedArray is recycled once read.
        TypedArray ICONS = this.getResources().obtainTypedArray(R.array.icons);

        menuItems = new ArrayList<>();
        menuItems.clear();

        for (int i = 0; i < TITLES.length; i++) {
            MenuItem2 item = new MenuItem2();
            item.title = TITLES[i];
            item.iconResId = ICONS.getResourceId(i, 0);
            menuItems.add(item);
        }
        ICONS.recycle();

        menuAdapter = new MenuAdapter(this, menuItems);

        //ListView
        slideMenu.setAdapter(menuAdapter);
        // Set ListView on click listener.
        slideMenu.setOnItemClickListener(new DrawerItemClickListener());

        //Create URL
        String url = (prefs.getBoolean("touch_mode", true)) ? "https://touch.facebook.com" : (prefs.getBoolean("basic_mode", false)) ? "https://mbasic.facebook.com" : "https://m.facebook.com";
        fullscreenContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //SwipeRefresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setVisibility(View.VISIBLE);
        // refreshListener is a field initializer, so it is already non-null when this runs.
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);

        //WebView
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Pinch to zoom
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        try {
            // font_size is stored as a string. Values from 1 to 999 become the text zoom percent,
            // so "110" gives 110%. Anything else, including a non-number, deletes the preference.
            int i = Integer.valueOf(prefs.getString("font_size", "110"));
            if (i > 0 && i < 1000) webView.getSettings().setTextZoom(i);
            else prefs.edit().remove("font_size").apply();
        } catch (NumberFormatException e) {
            prefs.edit().remove("font_size").apply();
        }

        if (prefs.getBoolean("location", false)) {
            webView.getSettings().setGeolocationEnabled(true);
            // Below N the geolocation database path must be set explicitly; the app's files
            // directory is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
            }
        }

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The stock agent is also saved under webview_user_agent in the preferences.
        defaultUserAgent = webView.getSettings().getUserAgentString();
        prefs.edit().putString("webview_user_agent", defaultUserAgent).apply();

        // Same choice as updateUserAgent, except the stock-agent branch is skipped because that
        // agent is still current here.
        if (!(prefs.getString("custom_user_agent", getString(R.string.my_user_agent)).isEmpty())) {
            webView.getSettings().setUserAgentString(prefs.getString("custom_user_agent", getString(R.string.my_user_agent)));
        } else if (prefs.getBoolean("basic_mode", false)) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.3; en-gb; Nexus S Build/GRI20) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        }

        if (prefs.getBoolean("no_images", false)) webView.getSettings().setLoadsImagesAutomatically(false);

        // When the messenger app is detected, incoming links and start_url extras are ignored
        // below.
        boolean appInstalled = NetworkUtils.isMessengerInstalled(getApplicationContext());

        // Handle incoming share requests.
        Intent intent = getIntent();
        String shareSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (shareText != null && !shareText.equals("")) {
            if (!shareText.startsWith("http://") && !shareText.startsWith("https://")) {
                Matcher link = Pattern.compile("https?://").matcher(shareText);
                if (link.find()) shareText = shareText.substring(link.start());
            }
            shareText = Uri.encode(shareText);
            shareSubject = shareSubject == null ? "" : Uri.encode(shareSubject);
            String sharerUrl = String.format("https://m.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            if (prefs.getBoolean("touch_mode", true)) {
                sharerUrl = String.format("https://touch.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            } else if (prefs.getBoolean("basic_mode", false)) {
                sharerUrl = String.format("https://mbasic.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            }
            url = Uri.parse(sharerUrl).toString();
        }

        // Open an incoming link
        if (getIntent() != null && getIntent().getDataString() != null && !appInstalled) {
            String dataString = getIntent().getDataString();
            String link = (!TextUtils.isEmpty(dataString)) ? dataString.replace("fb://profile/", "https://facebook.com/") : dataString;
            if (isWebUrl(link)) {
                url = link;
                Toast.makeText(getApplicationContext(), getString(R.string.loading_link), Toast.LENGTH_SHORT).show();
            }
        }

        // Any failure while reading the extras is swallowed, and the URL chosen so far is kept.
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("start_url") != null && !appInstalled
                        && isWebUrl(getIntent().getExtras().getString("start_url"))) {
                    url = getIntent().getExtras().getString("start_url");
                    // Desktop user agent for the Messenger login page
                    if (url != null && url.equals("https://www.messenger.com/login")) {
                        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                    }
                }
            }
        } catch (Exception e) {}
        chromeClient = new FacebookChromeClient();
        // A new FacebookWebViewClient is installed, then FacebookWebViewClient.configure is run on
        // the WebView before the first load.
        webView.setWebViewClient(new FacebookWebViewClient());
        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        FacebookWebViewClient.configure(webView);
        // currentUrl is the static URL that pull-to-refresh reloads; it is seeded with the start
        // URL before loading.
        FacebookWebViewClient.currentUrl = url;
        // Open supplied url in webview
        webView.loadUrl(url);

        //OnLongClick
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prefs.getBoolean("long_clicks", true)) {
                    WebView.HitTestResult result = webView.getHitTestResult();

                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Message msg = handler.obtainMessage();
                        webView.requestFocusNodeHref(msg);

                        return true;
                    }
                }
                return false;
            }
        });
    }         //OnCreate End

    /**
     * Runs for long presses the listener above did not consume, such as plain images, or image
     * links when long_clicks is off. It stores the image source and adds the save and share items
     * with fixed ids and order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {

        WebView.HitTestResult result = webView.getHitTestResult();

        if (result != null) {
            int hitType = result.getType();

            if (hitType == WebView.HitTestResult.IMAGE_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                longClickUrl = result.getExtra();
                menu.add(0, 2562617, 0, getString(R.string.save_img));//groupId, itemId, order, title
                menu.add(0, 2562618, 1, getString(R.string.share_link));

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return true;
    }

    /**
     * The WebView is emptied, destroyed and nulled, so the null checks in onPause and onResume
     * skip it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (chromeClient != null) {
            chromeClient = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent for the rest of the method.
        setIntent(intent);

        // A settings change restarts the activity: this instance finishes and a fresh one is
        // started, though the rest of this method still runs on the finishing instance.
        if (getIntent().getBooleanExtra("core_settings_changed", false)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }

        // Starts from the intent's data URI; a result that is not http or https becomes null,
        // which means no load.
        String url = getIntent().getDataString();

        if (!TextUtils.isEmpty(url)) {
            url = url.replace("fb://profile/", "https://facebook.com/");
        }
        if (!isWebUrl(url)) {
            url = null;
        }

        NetworkUtils.isMessengerInstalled(getApplicationContext());

        updateUserAgent();

        // Handle incoming share requests.
        String shareSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (shareText != null && !shareText.equals("")) {
            if (!shareText.startsWith("http://") && !shareText.startsWith("https://")) {
                Matcher link = Pattern.compile("https?://").matcher(shareText);
                if (link.find()) shareText = shareText.substring(link.start());
            }
            shareText = Uri.encode(shareText);
            shareSubject = shareSubject == null ? "" : Uri.encode(shareSubject);
            String sharerUrl = String.format("https://m.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            if (prefs.getBoolean("touch_mode", true)) {
                sharerUrl = String.format("https://touch.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            } else if (prefs.getBoolean("basic_mode", false)) {
                sharerUrl = String.format("https://mbasic.facebook.com/sharer.php?u=%s&t=%s", shareText, shareSubject);
            }
            url = Uri.parse(sharerUrl).toString();

        }

        // Unlike onCreate, start_url is honoured here whether or not the messenger app is
        // installed.
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("start_url") != null
                        && isWebUrl(getIntent().getExtras().getString("start_url"))) {
                    url = getIntent().getExtras().getString("start_url");
                }
            }
        } catch (Exception e) {}

        // Desktop user agent for the Messenger login page
        if (url != null && url.equals("https://www.messenger.com/login")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        } else {
            updateUserAgent();
        }
        // With no usable URL, loading is still stopped but the current page stays on screen.
        webView.stopLoading();
        if (url != null) webView.loadUrl(url);

        // Re-applied on every new intent, and unlike onCreate it also turns geolocation off when
        // the preference is off.
        if (prefs.getBoolean("location", false)) {
            webView.getSettings().setGeolocationEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
            }
        } else {
            webView.getSettings().setGeolocationEnabled(false);
        }

        try {
            // Same rule as onCreate, but the default is 100, and invalid values reset the zoom to
            // 100 immediately.
            int i = Integer.valueOf(prefs.getString("font_size", "100"));
            if (i > 0 && i < 1000) webView.getSettings().setTextZoom(i);
            else {
                prefs.edit().remove("font_size").apply();
                webView.getSettings().setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            prefs.edit().remove("font_size").apply();
            webView.getSettings().setTextZoom(100);
        }
    }

    /**
     * Home opens the drawer. Each toolbar item resets the icons, marks itself as selected, and
     * loads a javascript: URL that clicks the matching header element; if that throws, for example
     * because the element is missing, it navigates to a fixed mobile path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (drawerLayout != null && drawerSlider != null)
                drawerLayout.openDrawer(drawerSlider);
        } else {
            resetMenuIcons();
            updateBaseUrl();
            if (id == R.id.action_most_recent) {
                item.setIcon(R.drawable.ic_nav_most_recent);
                String mostRecent = "javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php';}";
                // The script itself becomes currentUrl, so a pull-to-refresh reruns the click
                // rather than reloading a page.
                FacebookWebViewClient.currentUrl = mostRecent;
                webView.loadUrl(mostRecent);
            } else if (id == R.id.action_frs) {
                item.setIcon(R.drawable.ic_frs);
                String frs = "javascript:try{document.querySelector('#requests_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/friends/center/friends/';}";
                FacebookWebViewClient.currentUrl = frs;
                webView.loadUrl(frs);
            } else if (id == R.id.action_message) {
                item.setIcon(R.drawable.ic_nav_msg);
                String message = "javascript:try{document.querySelector('#messages_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/messages/';}";
                FacebookWebViewClient.currentUrl = message;
                webView.loadUrl(message);
            } else if (id == R.id.action_notification) {
                item.setIcon(R.drawable.ic_notif);
                String notification = "javascript:try{document.querySelector('#notifications_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/notifications/';}";
                FacebookWebViewClient.currentUrl = notification;
                webView.loadUrl(notification);
            } else if (id == R.id.action_search) {
                item.setIcon(R.drawable.ic_search);
                String search = "javascript:try{document.querySelector('#search_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/search/';}";
                FacebookWebViewClient.currentUrl = search;
                webView.loadUrl(search);
            } else if (id == R.id.action_main_menu) {
                item.setIcon(R.drawable.ic_main_menu);
                // The script path runs in touch mode or the default mobile mode; only basic mode
                // with touch off loads the bookmarks page URL directly.
                if (prefs.getBoolean("touch_mode", true) || !prefs.getBoolean("basic_mode", false)) {
                    String menu = "javascript:try{document.querySelector('#bookmarks_jewel > a').click();}catch(e){window.location.href='https://mobile.facebook.com/bookmarks';}";
                    FacebookWebViewClient.currentUrl = menu;
                    webView.loadUrl(menu);
                } else if (prefs.getBoolean("basic_mode", false)) {
                    String menu = "https://mbasic.facebook.com/menu/bookmarks/?ref_component=mbasic_home_header&ref_page=%2Fwap%2Fhome.php&refid=8";
                    FacebookWebViewClient.currentUrl = menu;
                    webView.loadUrl(menu);
                }
            } else return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The context menu is registered only while the activity is resumed, and activity_visible
        // in the preferences records that state.
        if (webView != null) unregisterForContextMenu(webView);
        prefs.edit().putBoolean("activity_visible", false).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Only code 2, the location request from the chrome client, is handled here: a grant
        // reloads the page so the site asks for location again. Code 1, the storage request, goes
        // to super only.
        switch (requestCode) {
            case 2: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    webView.reload();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_location_permission), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) registerForContextMenu(webView);
        prefs.edit().putBoolean("activity_visible", true).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving fullscreen on stop restores the normal layout before the activity is hidden.
        if (isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        }
    }

    //Drawer
    private final class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, final View view, final int position, long id) {
            // Every click first refreshes baseUrl and the user agent and stops any load, so the
            // new page uses the current mode.
            updateBaseUrl();
            webView.stopLoading();
            updateUserAgent();
            switch (position) {
                case 0:
                    resetMenuIcons();
                    if (optionsMenu != null)
                        optionsMenu.getItem(0).setIcon(R.drawable.ic_nav_most_recent);
                    // Running notifications are stopped before the app navigates to a main
                    // section.
                    if (application.isNotificationsActive()) application.stopNotifications();
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        String url = "javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php';}";
                        FacebookWebViewClient.currentUrl = url;
                        webView.loadUrl(url);
                    }
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 1:
                    resetMenuIcons();
                    if (application.isNotificationsActive()) application.stopNotifications();
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        // Appends a relative path to baseUrl; in default touch mode this loads
                        // buddylist.php on the touch host.
                        webView.loadUrl(baseUrl + "buddylist.php");
                    }
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 2:
                    resetMenuIcons();
                    if (application.isNotificationsActive()) application.stopNotifications();
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        webView.loadUrl(baseUrl + "groups/?category=membership");
                    }
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 3:
                    resetMenuIcons();
                    if (application.isNotificationsActive()) application.stopNotifications();
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        webView.loadUrl(baseUrl + "events");
                    }
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 4:
                    webView.loadUrl("javascript:scroll(0,0)");
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 5:
                    if (application.isNotificationsActive()) application.stopNotifications();
                    startActivity(new Intent(MainActivity.this, Settings.class));
                    overridePendingTransition(0, 0);
                    // Closed without animation, because another activity is starting on top.
                    drawerLayout.closeDrawer(drawerSlider, false);
                    break;
                case 6:
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(homeUrl));
                    startActivity(i);
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
                case 7:
                    // Visibility is written as false before finishing, since onPause may not yet
                    // have run.
                    prefs.edit().putBoolean("activity_visible", false).apply();
                    finish();
                    overridePendingTransition(0, 0);
                    drawerLayout.closeDrawer(drawerSlider, true);
                    break;
            }
            // Marks the tapped row as checked in the list.
            slideMenu.setItemChecked(position, true);
        }
    }

    /**
     * Bridges page requests to the activity: location prompts, file pickers, load progress and
     * fullscreen video.
     */
    private final class FacebookChromeClient extends WebChromeClient {


        /**
         * Requests the runtime permission with code 2 when it is missing. The check right after
         * the request still sees it missing, so the page is not answered then;
         * onRequestPermissionsResult reloads the page on a grant so the site asks again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            final String fineLocation = Manifest.permission.ACCESS_FINE_LOCATION;

            if (!hasLocationPermission()) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{fineLocation}, 2);
            }

            if (hasLocationPermission()) {
                callback.invoke(origin, true, false);
            }
        }

        /**
         * Builds a chooser around a GET_CONTENT picker, adds camera and video-capture apps as
         * extra choices, and starts it with request code 1 for onActivityResult.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Any earlier pending callback is answered with null before it is replaced.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
            }

            filePathCallbackLollipop = filePathCallback;

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));

            Intent fileSelect = new Intent(Intent.ACTION_GET_CONTENT);
            fileSelect.addCategory(Intent.CATEGORY_OPENABLE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                fileSelect.setType("image/*, video/*");
            } else {
                fileSelect.setType("*/*");
            }
            fileSelect.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelect);

            // The photo target is Pictures/appFolderName/IMG_<millis>.jpg; its file: path is kept
            // in cameraPhotoPath for onActivityResult.
            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intentPhoto.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                File storageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES),
                        MainActivity.appFolderName
                );
                if (!storageDir.exists()) storageDir.mkdirs();
                photoFile = new File(
                        storageDir + File.separator + "IMG_"
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg");

                if (photoFile != null) {
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    intentPhoto.putExtra("PhotoPath", cameraPhotoPath);
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    intentPhoto = null;
                }
            }

            Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intentVideo.resolveActivity(getPackageManager()) != null) {
                File videoFile = null;
                File storageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES),
                        MainActivity.appFolderName
                );
                if (!storageDir.exists()) storageDir.mkdirs();
                // The video target is VID_<millis>.mp4 in the same folder; its file: path is kept
                // in videoPath.
                videoFile = new File(
                        storageDir + File.separator + "VID_"
                                + String.valueOf(System.currentTimeMillis())
                                + ".mp4");
                intentVideo.putExtra("VideoPath", videoPath);

                if (videoFile != null) {
                    videoPath = "file:" + videoFile.getAbsolutePath();
                    intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                } else {
                    intentVideo = null;
                }
            }

            Intent[] intentArray;
            // Video capture is offered only together with photo capture; with only a video app
            // available the extra list is empty.
            if (intentPhoto != null && intentVideo != null) {
                intentArray = new Intent[]{intentPhoto, intentVideo};
            } else if (intentPhoto != null) {
                intentArray = new Intent[]{intentPhoto};
            } else {
                intentArray = new Intent[0];
            }

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, 1);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        /**
         * With progress_bar on (the default), the bar appears on the first update below 100 and
         * hides at 100; with it off the bar is kept hidden.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (prefs.getBoolean("progress_bar", true)) {
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            } else if (!prefs.getBoolean("progress_bar", true)) {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }

        /**
         * The requested orientation is ignored and the call is handled like the two-argument form.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        // Shows a fullscreen view (e.g. a video) in place of the WebView
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while one view is showing is refused by telling its callback the
            // view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            webView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
            // From KitKat on, the current UI flags are saved, the status-bar padding is cleared
            // and the system bars are hidden in sticky immersive mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                savedSystemUiVisibility = contentMain.getSystemUiVisibility();
                contentMain.setPadding(0, 0, 0, 0);
                contentMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        /**
         * Undoes onShowCustomView: it removes the view, tells the page through its callback, shows
         * the WebView and refresh layout again, clears customView, and restores the saved UI
         * flags.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;
            customView.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            swipeRefresh.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            customView = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentMain.setSystemUiVisibility(savedSystemUiVisibility);
                MainActivity.this.onConfigurationChanged(getResources().getConfiguration());
            }
        }
    }

    // Shares the link of a long-clicked element
    private static final class ShareHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public ShareHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                // requestFocusNodeHref fills the message data with the link under the key url;
                // null means no link was found.
                String url = (String) msg.getData().get("url");
                if (url != null) {
                    // The URL is passed through UrlUtils.normalizeUrl before sharing.
                    String correctedUrl = UrlUtils.normalizeUrl(url);
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, correctedUrl);
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_link)));
                }
            }
        }
    }

    // OnRefreshListener
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                swipeRefresh.setRefreshing(false);
            } else {
                webView.loadUrl(FacebookWebViewClient.currentUrl);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
            }
        }
    };
}
