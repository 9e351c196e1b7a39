/*
 * Holds app-wide helpers: a static Context that is handed out once initialize has run, the start
 * of NotificationsService, and checks on or clearing of this app's posted notifications.
 */
package com.bravebex.lite.myapplication;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravebex.lite.myservice.NotificationsService;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        // Null until initialize has been called on the instance.
        return appContext;
    }

    public void initialize() {
        appContext = getApplicationContext();
    }

    public void startServices() {
        startService(new Intent(this, NotificationsService.class));
    }

    // Whether a notification of the app is showing (always assumed before Android 6).
    public boolean isNotificationsActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // getActiveNotifications exists only from Android 6 on, hence the version guard; it lists
        // only this app's notifications.
        return ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications().length > 0;
    }

    public void stopNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }
}
