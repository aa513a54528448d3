/*
 * On the success dialog's OK, dismisses it and sends the exported file to other apps through a
 * FileProvider content URI, started from the app's current activity.
 */
package app.wear.history;

import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public final class ShareExportListener implements DialogInterface.OnClickListener {
    public final HistoryAdapter adapter;
    public final String filePath;

    public ShareExportListener(HistoryAdapter adapter, String filePath) {
        this.adapter = adapter;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        File file = new File(filePath);

        // The authority must match a provider declared for this app, and the file must lie in a
        // path that provider exposes, or this call throws.
        Uri path = FileProvider.getUriForFile(adapter.context, "org.example.infinivocgm.provider", file);

        Activity activity = MyApplication.instance.currentActivity;
        ShareCompat.IntentBuilder intentBuilder = new ShareCompat.IntentBuilder(activity);
        if (path != null) {
            intentBuilder.addStream(path);
        }
        intentBuilder.setType("text/*");

        Intent intent = intentBuilder.getIntent().setDataAndType(path,"application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        MyApplication.instance.currentActivity.startActivity(intent);
    }
}
