/*
 * Shows a list of timed entries as export rows, each with a title and a formatted creation time.
 * onCreateViewHolder inflates the row layout and checks the required child views one by one. It
 * builds a binding from them, or throws with the name of the first view that is missing. Each
 * holder wires its copy icon to an ExportShareListener. onBindViewHolder fills the title from the
 * entry name and the created text from its timestamp.
 */
package app.logbook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ExportDetailsItemBinding;
import app.model.TimedEntry;

import com.infinovo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and read on every bind, so changes to the list appear only after the
     * adapter is notified.
     */
    public final List<TimedEntry> items;

    public final ExportItemListener listener;

    public ExportDetailsAdapter(List<TimedEntry> items, ExportItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row's layout params are not taken from the
        // RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.export_details_item, null, false);
        // id of the view checked last, reported when it is missing
        int checkedId = R.id.exportDetailsCreated;
        TextView created = (TextView) itemView.findViewById(R.id.exportDetailsCreated);
        // Each nested check moves checkedId forward before its lookup, so a null result names
        // exactly that view; a missing title, for example, leaves checkedId at exportDetailsTitle.
        if (created != null) {
            checkedId = R.id.exportDetailsCreatedLabel;
            TextView createdLabel = (TextView) itemView.findViewById(R.id.exportDetailsCreatedLabel);
            if (createdLabel != null) {
                checkedId = R.id.exportDetailsTitle;
                TextView title = (TextView) itemView.findViewById(R.id.exportDetailsTitle);
                if (title != null) {
                    checkedId = R.id.exportInfoCopy;
                    ImageView copy = (ImageView) itemView.findViewById(R.id.exportInfoCopy);
                    if (copy != null) {
                        // Requires the layout's top-level view to be a ConstraintLayout, or the
                        // cast throws ClassCastException.
                        ConstraintLayout root = (ConstraintLayout) itemView;
                        return new ExportDetailsViewHolder(
                                new ExportDetailsItemBinding(root, created, createdLabel, title, copy));
                    }
                }
            }
        }
        // Reached only when one of the four lookups returns null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(itemView.getResources().getResourceName(checkedId)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExportDetailsViewHolder itemView = (ExportDetailsViewHolder) holder;
        // Created on each bind and using the device locale: two-digit day, short month name,
        // four-digit year, then 24-hour time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault());
        itemView.binding.title.setText(items.get(position).name);
        // The timestamp is taken as epoch milliseconds by Date.
        itemView.binding.created.setText(dateFormat.format(new Date(items.get(position).timestamp)));
    }

    public interface ExportItemListener {

    }

    public class ExportDetailsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives listeners that hold the holder a way to reach the outer adapter.
         */
        public final ExportDetailsAdapter adapter = ExportDetailsAdapter.this;

        public final ExportDetailsItemBinding binding;

        public ExportDetailsViewHolder(ExportDetailsItemBinding binding) {
            super(binding.root);
            this.binding = binding;
            // The share listener gets the holder itself, and through it the binding and the
            // adapter.
            binding.copy.setOnClickListener(new ExportShareListener(this));
        }
    }
}
