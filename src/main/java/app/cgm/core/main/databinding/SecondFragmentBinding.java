/*
 * Stores the views of one small layout, a label, a logo and a start button, as public final fields
 * under a ConstraintLayout root.
 */
package app.cgm.core.main.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout second_fragment_layout, looked up by SecondFragment.
 */
public final class SecondFragmentBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView label;
    public final ImageView logoImage;
    public final Button startSessionButton;

    /**
     * Positional and unchecked. The four types differ, so a misordered call fails to compile.
     */
    public SecondFragmentBinding(ConstraintLayout root, TextView label, ImageView logoImage,
                                 Button startSessionButton) {
        this.root = root;
        this.label = label;
        this.logoImage = logoImage;
        this.startSessionButton = startSessionButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
