/*
 * Shows the preference screen from its XML and listens to the default shared preferences while it
 * is open. A change to any key in CORE_SETTINGS sets a flag. On a back press, that flag decides
 * whether MainActivity is started again before this screen closes.
 */
package com.bravebex.lite.myactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bravebex.lite.R;

import java.util.Arrays;
import java.util.List;

// The preferences MainActivity reads. Leaving after a change that MainActivity applies only when
// it is created restarts it.
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys whose change makes the back press restart MainActivity; a change to any other key never
     * does.
     */
    private static final List<String> CORE_SETTINGS = Arrays.asList(
            "touch_mode", "basic_mode", "no_images", "notifications_activated", "message_notifications");

    /**
     * This flag is only ever set and never reset, so switching a setting and then back still
     * counts as a change.
     */
    private boolean coreSettingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate, so no callback reaches a
        // destroyed screen.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (CORE_SETTINGS.contains(key)) coreSettingsChanged = true;
    }

    @Override
    public void onBackPressed() {
        if (coreSettingsChanged) {
            startActivity(new Intent(this, MainActivity.class).putExtra("core_settings_changed", true));
        }
        super.onBackPressed();
    }
}
