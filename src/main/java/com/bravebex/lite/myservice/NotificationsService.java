/*
 * Polls the site's start page in the background with the WebView's cookies, on one scheduled
 * thread, every five minutes. Each check fetches the page with jsoup, reads the counters in the
 * notifications and messages elements, and compares each with the count stored by the previous
 * check. A notification is posted only when a count rose, its setting is on and activity_visible
 * is false. Tapping it opens MainActivity on the matching page.
 */
package com.bravebex.lite.myservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.CookieManager;

import com.bravebex.lite.R;
import com.bravebex.lite.myactivities.MainActivity;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Checks the site at a fixed interval and posts a notification for new notifications and messages.
public class NotificationsService extends Service {

    private static final String TAG = NotificationsService.class.getSimpleName();
    /**
     * This is the gap between the end of one check and the start of the next, because the schedule
     * uses a fixed delay.
     */
    private static final long INTERVAL_MINUTES = 5;
    private static final String CHANNEL_ID = "notifications";
    /**
     * Takes the first run of digits in an element's text, so "3 new" gives 3.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Created on the first start command and shut down in onDestroy; null means no checks are
     * scheduled.
     */
    private ScheduledExecutorService checker;
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both settings default to true, so the service stops only when both have been switched
        // off.
        if (!prefs.getBoolean("notifications_activated", true) && !prefs.getBoolean("message_notifications", true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every start command reaches this point, and the null check keeps a single schedule
        // instead of adding a new one each time.
        if (checker == null) {
            checker = Executors.newSingleThreadScheduledExecutor();
            checker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }, 0, INTERVAL_MINUTES, TimeUnit.MINUTES);
        }
        // Sticky, so the system recreates a killed service and its checks resume.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (checker != null) checker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The site's start page, by the same settings as MainActivity's.
    private String checkUrl() {
        // touch_mode takes priority over basic_mode; with both off, the plain mobile site is used.
        String startPage = prefs.getBoolean("touch_mode", true) ? "https://touch.facebook.com"
                : prefs.getBoolean("basic_mode", false) ? "https://mbasic.facebook.com" : "https://m.facebook.com";
        // A stored notifications_check_url replaces the address derived from the modes.
        return prefs.getString("notifications_check_url", startPage);
    }

    /**
     * Called from the checker thread, where the blocking network fetch below is allowed.
     */
    void check() {
        String url = checkUrl();
        Document page;
        try {
            Connection connection = Jsoup.connect(url);
            // Sends the cookies the WebView holds for this address, so the page is fetched with
            // the app's login.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) connection.header("Cookie", cookies);
            String userAgent = prefs.getString("webview_user_agent", null);
            if (userAgent != null) connection.userAgent(userAgent);
            page = connection.get();
        } catch (IOException e) {
            // A failed fetch skips this round and leaves the stored counts as they were; the next
            // scheduled run tries again.
            Log.w(TAG, "Cannot check " + url, e);
            return;
        }
        // Ids 1 and 2 keep the two kinds as separate notifications, each of which replaces only
        // itself.
        notifyIfNew(page, "notifications_jewel", "notifications_activated", 1,
                R.string.new_notifications, "https://m.facebook.com/notifications/");
        notifyIfNew(page, "messages_jewel", "message_notifications", 2,
                R.string.new_messages, "https://m.facebook.com/messages/");
    }

    /**
     * Compares the count in one element with the value stored under last_<elementId>, and posts
     * notification id when the count rose.
     */
    private void notifyIfNew(Document page, String elementId, String setting, int id, int textId, String startUrl) {
        Element element = page.getElementById(elementId);
        // A missing element, or one whose text has no digits, counts as 0.
        Matcher number = NUMBER.matcher(element == null ? "" : element.text());
        int count = number.find() ? Integer.parseInt(number.group()) : 0;
        String lastKey = "last_" + elementId;
        int last = prefs.getInt(lastKey, 0);
        // The new count is stored before any test, even when notifying is off, so a drop is
        // remembered: with last 5 and now 2, a later 4 notifies because 4 > 2.
        prefs.edit().putInt(lastKey, count).apply();
        // Example: last is 3, the page shows 5, the setting is on and the activity is not visible,
        // so a notification with 5 is posted; the next check also reads 5 and posts nothing.
        if (!prefs.getBoolean(setting, true) || count <= last || prefs.getBoolean("activity_visible", false)) return;

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on, a notification needs a channel; creating the same channel id
            // again does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because the activity is started from a service context; start_url
        // names the page for MainActivity to load.
        Intent open = new Intent(this, MainActivity.class).putExtra("start_url", startUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so the two pending intents, which
        // differ only in their extras, stay distinct and FLAG_UPDATE_CURRENT refreshes only its
        // own.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(textId, count))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
