/*
 * Launches MainActivity under Robolectric with an intent built from optional system properties,
 * the way a launcher or a share would. It then prints the toolbar items with their icon resource
 * names, the drawer row titles and the URL the WebView was last told to load. It asserts nothing
 * and is run by hand to inspect the starting screen.
 */
package com.bravebex.lite;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravebex.lite.menu.MenuItem2;
import com.bravebex.lite.myactivities.MainActivity;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// Starts the app in its host, as the launcher does, and prints what the screen holds.
// Not part of the test run: mvn -B test -Dtest=StartApp [-Dstart_url=...] [-Dshared_text=...]
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // start_url is passed on as given; shared_text turns the intent into a plain-text
        // ACTION_SEND.
        if (System.getProperty("start_url") != null) intent.putExtra("start_url", System.getProperty("start_url"));
        if (System.getProperty("shared_text") != null) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, System.getProperty("shared_text"));
        }
        // setup drives the activity through create, start and resume, so the menus, the drawer and
        // the first load all exist by this point.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Menu menu = ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu();
        System.out.println("Toolbar:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The icon's resource entry name shows which variant, selected or unselect, the item
            // currently holds.
            System.out.println("  " + item.getTitle() + " ("
                    + activity.getResources().getResourceEntryName(shadowOf(item.getIcon()).getCreatedFromResId()) + ")");
        }
        ListView drawer = activity.findViewById(R.id.listSlideMenu);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + ((MenuItem2) drawer.getAdapter().getItem(i)).title);
        }
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
    }
}
