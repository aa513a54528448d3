/*
 * Gathers the log book screen's date controls, list, empty-state text and divider into one object
 * built from views handed to its constructor. getRoot exposes the outer ConstraintLayout.
 */
package app.cgm.mobile.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Views of layout logbook_fragment_layout, looked up by LogBookFragment.
 */
public final class LogBookBinding implements ViewBinding {
    /**
     * Named rootView here, unlike the root field in the other bindings; getRoot returns it.
     */
    public final ConstraintLayout rootView;
    public final LinearLayout logCalendarLayout;
    public final MaterialButton logDateText;
    public final AppCompatImageView logLastDayBtn;
    public final AppCompatImageView logNextDayBtn;
    public final View logbookLine;
    public final TextView logbookNoData;
    public final SwipeMenuRecyclerView logbookRecycler;
    public final LinearLayout logbookTopLayout;

    /**
     * Assigns the nine arguments without checks, so a null argument leaves the matching field
     * null.
     */
    public LogBookBinding(ConstraintLayout rootView, LinearLayout logCalendarLayout, MaterialButton logDateText, AppCompatImageView logLastDayBtn, AppCompatImageView logNextDayBtn, View logbookLine, TextView logbookNoData, SwipeMenuRecyclerView logbookRecycler, LinearLayout logbookTopLayout) {
        this.rootView = rootView;
        this.logCalendarLayout = logCalendarLayout;
        this.logDateText = logDateText;
        this.logLastDayBtn = logLastDayBtn;
        this.logNextDayBtn = logNextDayBtn;
        this.logbookLine = logbookLine;
        this.logbookNoData = logbookNoData;
        this.logbookRecycler = logbookRecycler;
        this.logbookTopLayout = logbookTopLayout;
    }

    /**
     * Declared to return View rather than ConstraintLayout, so callers that need the layout type
     * must cast the result or read rootView directly.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
