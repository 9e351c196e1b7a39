/*
 * Drives MainActivity under Robolectric and checks its behavior through shadows. The areas covered
 * are the start address, WebView settings and menus taken from preferences, toolbar and drawer
 * navigation, refresh, back handling, long presses on links and images, downloads, uploads,
 * location, progress and incoming intents. Every test begins with cleared default preferences and
 * starts a fresh activity. The shadowed WebView, package manager, download manager and
 * notification manager let the tests read back what the activity asked for rather than any real
 * page.
 */
package com.bravebex.lite.myactivities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.bravebex.lite.R;
import com.bravebex.lite.webview.FacebookWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android classes and shadows inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences that MainActivity reads, so edits made here steer the
     * activity.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private MainActivity activity;
    private WebView webView;

    @Before
    public void clearPrefs() {
        // commit, not apply, so the clear is written before the test starts the activity; values
        // left by earlier tests would change start addresses and settings.
        prefs.edit().clear().commit();
    }

    private void start(Intent intent) {
        // Each call builds a new activity, so webView is looked up again and older references go
        // stale.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    private void start() {
        start(new Intent(context, MainActivity.class));
    }

    private String loaded() {
        // The last address passed to loadUrl, not a page that finished loading.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String iconOf(int index) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu();
        // Returns the drawable's resource entry name, such as ic_frs or ic_frs_unselect, which
        // tells which icon variant an item holds.
        return context.getResources().getResourceEntryName(shadowOf(menu.getItem(index).getIcon()).getCreatedFromResId());
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the given class, so type must be the class that declares
        // the private field, not a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void settle(DrawerLayout drawer) {
        // Drawer movement advances through computeScroll once per frame; 100 frames of 16 ms move
        // time on by about 1.6 s, enough for an open or close to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void startOpensTheSiteWithTheSettings() {
        // font_size is a string preference that is parsed into the text zoom; no_images turns off
        // automatic image loading.
        prefs.edit().putString("custom_user_agent", "Agent/1").putBoolean("no_images", true)
                .putString("font_size", "130").commit();
        start();
        // touch_mode defaults to on, so the touch site loads; the toolbar then has 6 items and the
        // drawer 8 rows.
        assertEquals("https://touch.facebook.com", loaded());
        assertEquals(130, webView.getSettings().getTextZoom());
        assertEquals("Agent/1", webView.getSettings().getUserAgentString());
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertEquals(6, ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu().size());
        assertEquals(8, ((ListView) activity.findViewById(R.id.listSlideMenu)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.ad_view));
    }

    @Test
    public void startAddressAndAgentFollowTheModes() {
        // basic_mode only counts once touch_mode is off; preferences persist across the two starts
        // in this test.
        prefs.edit().putBoolean("touch_mode", false).commit();
        start();
        assertEquals("https://m.facebook.com", loaded());
        // With no font_size, this mode starts at zoom 110, while the touch mode in
        // badTextSizesAreDropped ends at 100.
        assertEquals(110, webView.getSettings().getTextZoom());
        prefs.edit().putBoolean("basic_mode", true).commit();
        start();
        assertEquals("https://mbasic.facebook.com", loaded());
        // The basic site is given a user agent that names an old Android release.
        assertTrue(webView.getSettings().getUserAgentString().contains("Android 2.3.3"));
    }

    @Test
    public void badTextSizesAreDropped() {
        // Both a value that is not a number and a value that is too large are removed from the
        // preferences at start.
        prefs.edit().putString("font_size", "big").commit();
        start();
        assertFalse(prefs.contains("font_size"));
        prefs.edit().putString("font_size", "5000").commit();
        start();
        assertFalse(prefs.contains("font_size"));
        // Once font_size is dropped, the zoom falls back to 100.
        assertEquals(100, webView.getSettings().getTextZoom());
    }

    @Test
    public void toolbarIconsSelectAndLoadTheirPage() {
        start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu();
        // Choosing an item marks its icon as selected and turns the previous one, index 0 at
        // first, into its unselect variant.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_frs));
        assertEquals("ic_frs", iconOf(1));
        assertEquals("ic_nav_most_recent_unselect", iconOf(0));
        // Toolbar pages are addresses with a jewel fragment, and currentUrl is kept in step with
        // what was loaded.
        assertTrue(loaded().contains("#requests_jewel"));
        assertEquals(loaded(), FacebookWebViewClient.currentUrl);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_notification));
        assertEquals("ic_notif", iconOf(3));
        assertEquals("ic_frs_unselect", iconOf(1));
        assertTrue(loaded().contains("#notifications_jewel"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // RoboMenu only serves to make a MenuItem with the home id, which is the id the toolbar's
        // navigation button sends.
        activity.onOptionsItemSelected(new RoboMenu(context).add(0, android.R.id.home, 0, "home"));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer_slider)));
    }

    @Test
    public void drawerRowsLoadCloseAndClearNotifications() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View slider = activity.findViewById(R.id.drawer_slider);
        ListView rows = activity.findViewById(R.id.listSlideMenu);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expected address parts for drawer rows 0 to 4, in row order; row 4 scrolls the page to
        // the top by script.
        String[] pages = {"#feed_jewel", "https://touch.facebook.com/buddylist.php",
                "https://touch.facebook.com/groups/?category=membership", "https://touch.facebook.com/events",
                "javascript:scroll(0,0)"};
        for (int i = 0; i < pages.length; i++) {
            // A notification is posted before each click, so each row's effect on notifications
            // can be seen.
            notifications.notify(9, new NotificationCompat.Builder(context, "c").setSmallIcon(R.drawable.ic_notif).build());
            // Opened without animation, so only the close needs settling.
            drawer.openDrawer(slider, false);
            rows.performItemClick(rows.getChildAt(i), i, i);
            settle(drawer);
            assertTrue(loaded().contains(pages[i]));
            assertFalse(drawer.isDrawerOpen(slider));
            // Rows 0 to 3 clear all notifications, while the scroll row leaves the one just
            // posted.
            assertEquals(i < 4 ? 0 : 1, notifications.getActiveNotifications().length);
        }
        // Rows 5 to 7 are clicked with no view, by position alone. Row 5 opens settings and also
        // clears the notification left by row 4, row 6 starts an outside view intent, and row 7
        // finishes the activity.
        rows.performItemClick(null, 5, 5);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, notifications.getActiveNotifications().length);
        rows.performItemClick(null, 6, 6);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        rows.performItemClick(null, 7, 7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateRowOpensTheStorePage() {
        start();
        // topIconMenu opens this app's own store page through a view intent.
        activity.findViewById(R.id.topIconMenu).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.bravebex.lite"));
    }

    @Test
    public void pullToRefreshReloadsTheCurrentPage() throws Exception {
        start();
        // Calling the activity's own client records the address in currentUrl, as a real load
        // would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://touch.facebook.com/groups/");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The refresh listener has no getter, so it is read from SwipeRefreshLayout's private
        // mListener.
        SwipeRefreshLayout.OnRefreshListener listener =
                (SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener");
        swipe.setRefreshing(true);
        listener.onRefresh();
        // With a network, refresh reloads currentUrl; the spinner stops later, within one second
        // of main-looper time.
        assertEquals("https://touch.facebook.com/groups/", loaded());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(swipe.isRefreshing());

        // With no active network, refresh stops the spinner at once and loads nothing, so
        // about:blank stays the last load.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        webView.loadUrl("about:blank");
        swipe.setRefreshing(true);
        listener.onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals("about:blank", loaded());
    }

    @Test
    public void backLeavesVideoThenGoesBackThenLeaves() {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        boolean[] hidden = {false};
        View video = new View(activity);
        // Entering a custom view, as a fullscreen video does, replaces the WebView with
        // customViewContainer.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customViewContainer).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // Back presses are handled in order: first the custom view is left through its callback,
        // then the WebView history is used, then the activity finishes.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.customViewContainer).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnALinkSharesItsTarget() throws Exception {
        start();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // True means the long press on a link is consumed; the address arrives later by message.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        // The WebView answers requestFocusNodeHref with the link.
        Message message = ((Handler) field(activity, MainActivity.class, "handler")).obtainMessage();
        // This is a redirect address, and the shared text is its decoded u target, as
        // UrlUtils.normalizeUrl gives it.
        message.getData().putString("url", "https://m.facebook.com/l.php?u=https%3A%2F%2Fexample.org%2Fa%3Fb%3D1&h=x");
        message.sendToTarget();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/a?b=1", share.getStringExtra(Intent.EXTRA_TEXT));

        // With long_clicks off, the listener returns false, so the WebView's default long-press
        // handling goes on.
        prefs.edit().putBoolean("long_clicks", false).commit();
        assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    }

    private ContextMenuBuilder longPressImage(String url) {
        // Makes the next hit test report an image at url, then has the activity fill a context
        // menu for it.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, webView, null);
        return menu;
    }

    private void installDownloads(int state) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // Registers the downloads provider package and sets its enabled state, which the activity
        // reads before queueing a download.
        shadowOf(context.getPackageManager()).installPackage(downloads);
        context.getPackageManager().setApplicationEnabledSetting(downloads.packageName, state, 0);
    }

    @Test
    public void savingAnImageAsksForStorageThenQueuesADownload() {
        start();
        // Item 2562617 is the save entry; without storage permission, the activity first asks for
        // that permission.
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.png").findItem(2562617));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installDownloads(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.png").findItem(2562617));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://cdn.example/p.png"), shadowOf(request).getUri());
        // The file goes under Pictures/LiteSocial and is named by the request title, whose
        // extension comes from the image address.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Pictures/LiteSocial/" + shadowOf(request).getTitle()));
        assertTrue(shadowOf(request).getTitle().toString().endsWith(".png"));
        assertEquals(context.getString(R.string.downloading_img), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingWithTheDownloadManagerDisabledOffersItsSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The package is disabled by the user, so saving queues nothing and shows an AlertDialog
        // instead.
        installDownloads(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        start();
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.jpg").findItem(2562617));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A click on the dialog's button reaches its listener through a main-looper message, so
        // the looper is run first.
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // This is DownloadManagerDialogListener's intent: the app details of the downloads
        // provider.
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }

    @Test
    public void sharingAnImageSharesItsAddress() {
        start();
        // Item 2562618 shares the image address as plain text inside a chooser.
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.jpg").findItem(2562618));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://cdn.example/p.jpg", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uploadChoosesAFileAndHandsItToThePage() {
        start();
        Uri[][] chosen = {null};
        // The callback receives the chosen Uri array, which is kept in chosen for the assertion.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // An OK result with a data Uri is handed to the page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, chosen[0]);
    }

    @Test
    public void locationAsksForThePermissionAndToastsARefusal() {
        start();
        boolean[] allowed = {false};
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
        // Without the permission, the activity asks for it and leaves the callback uncalled until
        // the result arrives.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(allowed[0]);
        // Request code 2 is the code the activity uses for location; a refusal shows the
        // no_location_permission toast.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.no_location_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, a new prompt is answered right away with allow set to
        // true.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
        assertTrue(allowed[0]);
    }

    @Test
    public void progressBarFollowsThePageLoad() {
        start();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onProgressChanged(webView, 40);
        // Progress below 100 shows the bar with that value, and 100 hides it.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        // With progress_bar off, the bar stays hidden for any value.
        prefs.edit().putBoolean("progress_bar", false).commit();
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void sharedTextOpensTheSharer() {
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look https://example.org/x?a=1&b=2"));
        // Only the address in the shared text is kept; it is percent-encoded into u, and t stays
        // empty when there is no subject.
        assertEquals("https://touch.facebook.com/sharer.php?u=https%3A%2F%2Fexample.org%2Fx%3Fa%3D1%26b%3D2&t=", loaded());
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://example.org/y").putExtra(Intent.EXTRA_SUBJECT, "A & B"));
        // A share made while the app is running arrives through onNewIntent; the subject becomes
        // t, with a space as %20 and & as %26.
        assertEquals("https://touch.facebook.com/sharer.php?u=http%3A%2F%2Fexample.org%2Fy&t=A%20%26%20B", loaded());
    }

    @Test
    public void openedLinksAndStartUrlsLoadInTheApp() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1234")));
        // A profile deep link is rewritten to the site's profile address with the same id.
        assertEquals("https://facebook.com/1234", loaded());
        start(new Intent(context, MainActivity.class).putExtra("start_url", "https://m.facebook.com/messages/"));
        // At creation, start_url is loaded exactly as given.
        assertEquals("https://m.facebook.com/messages/", loaded());
        // A notification tapped while the app runs.
        activity.onNewIntent(new Intent(context, MainActivity.class).putExtra("start_url", "https://m.facebook.com/notifications/"));
        assertEquals("https://m.facebook.com/notifications/", loaded());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(context.getPackageManager()).installPackage(messenger);
        // With the messenger package installed, a messages start_url is not loaded, and the
        // default start page loads instead.
        start(new Intent(context, MainActivity.class).putExtra("start_url", "https://m.facebook.com/messages/"));
        assertEquals("https://touch.facebook.com", loaded());
    }
}
