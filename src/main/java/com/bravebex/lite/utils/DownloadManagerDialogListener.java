/*
 * Dialog click handler that sends the user to the system app-details screen of the downloads
 * provider package, whichever button it is attached to.
 */
package com.bravebex.lite.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

// The OK of the "download manager disabled" dialog: opens the system's page of the download
// manager app, where the user can enable it.
public class DownloadManagerDialogListener implements DialogInterface.OnClickListener {
    private final Context context;

    public DownloadManagerDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: scheme in the data chooses which app's details the settings screen shows.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.android.providers.downloads")));
    }
}
