/*
 * Tests NotificationsService against a local HTTP server that serves a page with a notification
 * count of 3 and a message count of 2. Setup points the notifications_check_url preference at the
 * server and sets a session cookie for it. The handler records the Cookie header of each request.
 * Notification id 1 carries the notifications count and id 2 the messages count. The tests also
 * check where a tap leads, what stays quiet while the activity is visible or counts are unchanged,
 * and that the service stops itself when both kinds are disabled.
 */
package com.bravebex.lite.myservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bravebex.lite.R;
import com.bravebex.lite.myactivities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private HttpServer server;
    /**
     * The handler reads this field on every request, so editing it between checks changes what the
     * next check sees.
     */
    private String page = "<div id=notifications_jewel><a><span>3</span> new</a></div><div id=messages_jewel><span>2</span></div>";
    private List<String> cookies;

    @Before
    public void serveThePage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // An empty list stands for no Cookie header, so a missing cookie fails the assertion
            // with an empty list, not null.
            cookies = exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList());
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The length is that of the UTF-8 bytes, which is what Content-Length needs.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // commit writes synchronously, so the service sees the URL as soon as it starts.
        prefs.edit().putString("notifications_check_url", url).commit();
        CookieManager.getInstance().setCookie(url, "session=42");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private NotificationsService service() {
        return Robolectric.buildService(NotificationsService.class).create().get();
    }

    @Test
    public void newCountsPostNotificationsThatOpenTheirPage() throws Exception {
        ServiceController<NotificationsService> controller = Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        // startCommand returns before the page is fetched, so this polls up to 100 times at 100 ms
        // (about 10 s) until both notifications appear.
        for (int i = 0; i < 100 && shadowOf(manager).size() < 2; i++) Thread.sleep(100);
        controller.destroy();
        assertEquals(Collections.singletonList("session=42"), cookies);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(context.getString(R.string.new_notifications, 3), shadowOf(notification).getContentText());
        assertEquals(context.getString(R.string.new_messages, 2), shadowOf(shadowOf(manager).getNotification(2)).getContentText());

        // The tap intent is launched directly to prove it opens MainActivity on the notifications
        // page.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("https://m.facebook.com/notifications/",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void nothingWhileTheAppIsVisibleOrForCountsAlreadySeen() {
        prefs.edit().putBoolean("activity_visible", true).commit();
        NotificationsService service = service();
        // check() is called directly and the count is asserted right after, without waiting.
        service.check();
        assertEquals(0, shadowOf(manager).size());
        prefs.edit().putBoolean("activity_visible", false).commit();
        // Same counts as the visible check, so nothing is posted: counts read while visible are
        // treated as already seen.
        service.check();
        assertEquals(0, shadowOf(manager).size());
        // Only the notifications count changes from 3 to 4 while messages stay at 2, so exactly
        // one notification is posted.
        page = page.replace("3", "4");
        service.check();
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void onlyTheEnabledKinds() {
        prefs.edit().putBoolean("notifications_activated", false).commit();
        service().check();
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(2));

        prefs.edit().putBoolean("message_notifications", false).commit();
        // With both kinds off, starting the service makes it stop itself.
        ServiceController<NotificationsService> controller = Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
