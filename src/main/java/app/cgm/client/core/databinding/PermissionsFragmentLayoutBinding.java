/*
 * Keeps the icon and three text views of the permissions layout in public final fields, all set by
 * the constructor. getRoot() returns the top ConstraintLayout.
 */
package app.cgm.client.core.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout permissions_fragment_layout, looked up by PermissionsFragment.
 */
public final class PermissionsFragmentLayoutBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView onboardingLocationIcon;
    public final TextView onboardingLocationT1;
    public final TextView onboardingLocationT2;
    public final TextView onboardingLocationT3;

    /**
     * The three TextViews go in as T1, T2, T3 by position. The compiler cannot catch a reordering,
     * and a null is stored unchecked.
     */
    public PermissionsFragmentLayoutBinding(ConstraintLayout root, ImageView onboardingLocationIcon,
                                            TextView onboardingLocationT1, TextView onboardingLocationT2,
                                            TextView onboardingLocationT3) {
        this.root = root;
        this.onboardingLocationIcon = onboardingLocationIcon;
        this.onboardingLocationT1 = onboardingLocationT1;
        this.onboardingLocationT2 = onboardingLocationT2;
        this.onboardingLocationT3 = onboardingLocationT3;
    }

    /**
     * Returns ConstraintLayout rather than View, so layout-specific calls need no cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
