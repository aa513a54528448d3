/*
 * Opens the system's details settings page for this app so the user can grant a permission by
 * hand; the export flow uses it as the rationale dialog's positive button.
 */
package app.wear.history;

import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsListener implements DialogInterface.OnClickListener {
    public final HistoryAdapter adapter;

    public AppSettingsListener(HistoryAdapter adapterInstance) {
        adapter = adapterInstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The package URI picks which app's page opens, and it is launched from the activity the
        // application currently tracks.
        Uri uri = Uri.fromParts("package", adapter.context.getPackageName(), null);
        intent.setData(uri);
        MyApplication.instance.currentActivity.startActivity(intent);
    }
}
