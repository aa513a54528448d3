/*
 * Shares the export file behind a clicked list row. It finds the row's item through the view
 * holder's adapter position and turns the item's file path into a content URI with FileProvider.
 * It then starts a share intent from the fragment held by the adapter's listener.
 */
package app.logbook;

import android.net.Uri;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.TimedEntry;

import java.io.File;

public final class ExportShareListener implements View.OnClickListener {
    public final ExportDetailsAdapter.ExportDetailsViewHolder holder;

    public ExportShareListener(ExportDetailsAdapter.ExportDetailsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ExportDetailsAdapter adapter = holder.adapter;
        ExportDetailsAdapter.ExportItemListener listener = adapter.listener;
        TimedEntry item = adapter.items.get(holder.getAdapterPosition());
        // The cast requires the adapter's listener to be an ExportDetailsHolder; any other
        // listener type throws ClassCastException.
        Fragment fragment = ((ExportDetailsHolder) listener).fragment;
        File file = new File(item.path);
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(fragment.getContext(), "com.example.cgmapp.provider", file);
        FragmentActivity activity = fragment.getActivity();
        ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(activity);
        if (uri != null) {
            shareBuilder.addStream(uri);
        }
        // This type is set on the builder, but setDataAndType on the built intent then replaces it
        // with the spreadsheet MIME type.
        shareBuilder.setType("text/*");
        fragment.startActivity(shareBuilder.getIntent().setDataAndType(uri, "application/vnd.ms-excel").addFlags(1));
    }
}
