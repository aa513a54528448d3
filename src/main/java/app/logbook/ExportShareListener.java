package app.logbook;

import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.model.TimedEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares the clicked row's exported file through a file provider, with an Excel MIME type.
 */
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
        Fragment fragment = ((ExportDetailsHolder) listener).fragment;
        File file = new File(item.path);
        Uri uri = FileProvider.a(fragment.g(), "com.example.cgmapp.provider", 0).b(file);
        d.m.b.o activity = fragment.d();
        d.h.b.z shareBuilder = new d.h.b.z(activity);
        shareBuilder.b = null;
        if (uri != null) {
            shareBuilder.b = new ArrayList<>();
            shareBuilder.b.add(uri);
        }
        shareBuilder.a.setType("text/*");
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the
        // provider URI.
        fragment.startActivity(shareBuilder.a().setDataAndType(uri, "application/vnd.ms-excel").addFlags(1));
    }
}
