/*
 * Keeps the views of the first-time-use layout, a ViewPager, a button, a frame and many plain View
 * fields, as public final references. A caller finds them once and hands them all to the
 * constructor, and after that the fields never change. getRoot() returns the top LinearLayout.
 */
package app.cgm.core.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

/**
 * Views of layout first_time_use_fragments, looked up by FirstTimeUseFragments.
 */
public final class FirstTimeUseBinding implements ViewBinding {
    public final LinearLayout root;
    public final FrameLayout frame;
    public final TextView selectCheckAlertTxt;
    public final Button startSessionButton;
    public final ViewPager viewpager;
    public final View y1;
    public final View y10;
    public final View y11;
    public final View y12;
    public final View y2;
    public final View y3;
    public final View y4;
    public final View y5;
    public final View y6;
    public final View y7;
    public final View y8;
    public final View y9;

    /**
     * The View parameters come in textual sort order, so y10, y11 and y12 follow y1 before y2. All
     * share type View, so a call written in numeric order compiles but binds the wrong fields. No
     * argument is checked.
     */
    public FirstTimeUseBinding(LinearLayout root, FrameLayout frame, TextView selectCheckAlertTxt,
                               Button startSessionButton, ViewPager viewpager, View y1, View y10,
                               View y11, View y12, View y2, View y3, View y4, View y5, View y6,
                               View y7, View y8, View y9) {
        this.root = root;
        this.frame = frame;
        this.selectCheckAlertTxt = selectCheckAlertTxt;
        this.startSessionButton = startSessionButton;
        this.viewpager = viewpager;
        this.y1 = y1;
        this.y10 = y10;
        this.y11 = y11;
        this.y12 = y12;
        this.y2 = y2;
        this.y3 = y3;
        this.y4 = y4;
        this.y5 = y5;
        this.y6 = y6;
        this.y7 = y7;
        this.y8 = y8;
        this.y9 = y9;
    }

    /**
     * Returns LinearLayout, so callers need no cast.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
