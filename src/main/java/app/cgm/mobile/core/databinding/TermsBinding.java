/*
 * Keeps the terms screen's logo, checkbox and two text views together with the LinearLayout that
 * contains them. The constructor stores them, and getRoot returns the container.
 */
package app.cgm.mobile.core.databinding;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of layout terms_fragment_layout, looked up by TAndCFragment.
 */
public final class TermsBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView logoImage;
    public final CheckBox termsCheckbox;
    public final TextView termsContainer;
    public final TextView termsContainer2;

    /**
     * termsContainer and termsContainer2 are both TextView, so their argument order must match or
     * each field will point at the other's view.
     */
    public TermsBinding(LinearLayout root, ImageView logoImage, CheckBox termsCheckbox,
                        TextView termsContainer, TextView termsContainer2) {
        this.root = root;
        this.logoImage = logoImage;
        this.termsCheckbox = termsCheckbox;
        this.termsContainer = termsContainer;
        this.termsContainer2 = termsContainer2;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
