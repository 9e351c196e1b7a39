/*
 * Robolectric tests of the settings screen reached from MainActivity's slide menu. Each test opens
 * Settings through the drawer, clicks preference rows and presses back. It then checks whether
 * MainActivity is finished and rebuilt, and which address the rebuilt WebView loads. Rows 0 and 1
 * lead to a restart on the m or mbasic site. Changing the font size leaves nothing restarted.
 */
package com.bravebex.lite.myactivities;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravebex.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Drawer row 5 is clicked with a null view, using 5 as both position and id. The started
     * intent must target Settings, and Settings is then built from that same intent.
     */
    private Settings openSettingsFromTheDrawer(MainActivity main) {
        ListView rows = main.findViewById(R.id.listSlideMenu);
        rows.performItemClick(null, 5, 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    // Clicks a row of the settings list, as a user does.
    private static void click(Settings settings, int row) {
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, row, row);
    }

    /**
     * Back from Settings must queue an intent, which is handed to main via onNewIntent. Main must
     * then finish and queue a new MainActivity, whose WebView's last loaded URL is returned.
     */
    private static String restartedAddress(MainActivity main, Settings settings) {
        settings.onBackPressed();
        main.onNewIntent(shadowOf(settings).getNextStartedActivity());
        assertTrue(main.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return shadowOf((WebView) restarted.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void modeChangesRestartMainActivityOnTheirSite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings settings = openSettingsFromTheDrawer(main);
        click(settings, 0);
        // The default is true, so this passes only if clicking row 0 stored false for touch_mode.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("touch_mode", true));
        assertEquals("https://m.facebook.com", restartedAddress(main, settings));

        // The first MainActivity has finished, so the second case needs a fresh one and a fresh
        // Settings.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = openSettingsFromTheDrawer(main);
        click(settings, 1);
        assertEquals("https://mbasic.facebook.com", restartedAddress(main, settings));
    }

    @Test
    public void otherChangesRestartNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings settings = openSettingsFromTheDrawer(main);
        ((EditTextPreference) settings.findPreference("font_size")).setText("150");
        click(settings, 4);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Null means back started no activity, so MainActivity is not restarted.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
