/*
 * Holds a reference to each view of the export details screen. Every view is handed in through the
 * constructor and kept in a public final field, so nothing is looked up here; getRoot hands back
 * the top ConstraintLayout that the other views sit in.
 */
package cgm.app.core.common.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of layout export_details_fragment, looked up by ExportDetailsFragment.
 */
public final class ExportDetailsBinding implements ViewBinding {
    /**
     * The same object that getRoot returns.
     */
    public final ConstraintLayout root;
    public final Barrier barrier;
    public final FloatingActionButton exportButton;
    public final TextView exportDetailsNoSession;
    public final RecyclerView exportDetailsRecycler;
    public final TextView exportDetailsRemainingLabel;
    public final TextView exportDetailsRemainingValue;
    public final TextView exportDetailsStartedOnLabel;
    public final TextView exportDetailsStartedOnValue;
    public final TextView exportFragmentTitle;
    public final TextView exportedSessionsTv;
    public final Group sessionInfoGroup;
    public final ConstraintLayout topCard;

    /**
     * Arguments are positional and eight of them are TextViews, so passing two in swapped order
     * still compiles but binds each field to the wrong view; the order must follow the parameter
     * list.
     */
    public ExportDetailsBinding(ConstraintLayout root, Barrier barrier, FloatingActionButton exportButton,
                                TextView exportDetailsNoSession, RecyclerView exportDetailsRecycler,
                                TextView exportDetailsRemainingLabel, TextView exportDetailsRemainingValue,
                                TextView exportDetailsStartedOnLabel, TextView exportDetailsStartedOnValue,
                                TextView exportFragmentTitle, TextView exportedSessionsTv, Group sessionInfoGroup,
                                ConstraintLayout topCard) {
        this.root = root;
        this.barrier = barrier;
        this.exportButton = exportButton;
        this.exportDetailsNoSession = exportDetailsNoSession;
        this.exportDetailsRecycler = exportDetailsRecycler;
        this.exportDetailsRemainingLabel = exportDetailsRemainingLabel;
        this.exportDetailsRemainingValue = exportDetailsRemainingValue;
        this.exportDetailsStartedOnLabel = exportDetailsStartedOnLabel;
        this.exportDetailsStartedOnValue = exportDetailsStartedOnValue;
        this.exportFragmentTitle = exportFragmentTitle;
        this.exportedSessionsTv = exportedSessionsTv;
        this.sessionInfoGroup = sessionInfoGroup;
        this.topCard = topCard;
    }

    /**
     * The declared return type is View; a caller that needs the ConstraintLayout itself can read
     * the root field instead of casting.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
