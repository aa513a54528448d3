/*
 * Holds one list item's views: created, its label, the title and a copy image under a
 * ConstraintLayout root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout export_details_item, looked up by ExportDetailsAdapter.
 */
public final class ExportDetailsItemBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView created;
    public final TextView createdLabel;
    public final TextView title;
    public final ImageView copy;

    public ExportDetailsItemBinding(ConstraintLayout root, TextView created, TextView createdLabel, TextView title, ImageView copy) {
        this.root = root;
        this.created = created;
        this.createdLabel = createdLabel;
        this.title = title;
        this.copy = copy;
    }

    /**
     * Declared to return View even though root is a ConstraintLayout, so callers that want the
     * layout type read the root field instead.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
