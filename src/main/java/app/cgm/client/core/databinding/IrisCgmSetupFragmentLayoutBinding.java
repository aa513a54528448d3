/*
 * Holds the views of the setup layout as public final fields, so setup code reads and writes them
 * directly rather than searching the view tree. A caller finds every view once and passes them all
 * to the constructor. The binding is then a fixed record of those references, and getRoot()
 * supplies the top ScrollView to whatever attaches the screen.
 */
package app.cgm.client.core.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Views of layout iris_cgm_setup_fragment_layout, looked up by IrisCgmSetupFragment.
 */
public final class IrisCgmSetupFragmentLayoutBinding implements ViewBinding {
    public final ScrollView root;
    public final ConstraintLayout cgmIdGroup;
    public final EditText cgmIdEdit;
    public final TextView cgmIdPrefix;
    public final EditText cgmPinEdit;
    public final TextView cgmPinLabel;
    public final ImageView logoImage;
    public final MaterialButton saveButton;
    public final TextView transmitterIdLabel;
    public final TextView transmitterIdTitle;
    public final TextView transmitterPinHelp;

    /**
     * Arguments bind by position only. cgmIdEdit and cgmPinEdit are both EditText, and the five
     * TextViews share one type, so a misordered call compiles but points fields at the wrong
     * views. Nothing is checked here, so a null stays null.
     */
    public IrisCgmSetupFragmentLayoutBinding(ScrollView root, ConstraintLayout cgmIdGroup, EditText cgmIdEdit,
                                             TextView cgmIdPrefix, EditText cgmPinEdit, TextView cgmPinLabel,
                                             ImageView logoImage, MaterialButton saveButton,
                                             TextView transmitterIdLabel, TextView transmitterIdTitle,
                                             TextView transmitterPinHelp) {
        this.root = root;
        this.cgmIdGroup = cgmIdGroup;
        this.cgmIdEdit = cgmIdEdit;
        this.cgmIdPrefix = cgmIdPrefix;
        this.cgmPinEdit = cgmPinEdit;
        this.cgmPinLabel = cgmPinLabel;
        this.logoImage = logoImage;
        this.saveButton = saveButton;
        this.transmitterIdLabel = transmitterIdLabel;
        this.transmitterIdTitle = transmitterIdTitle;
        this.transmitterPinHelp = transmitterPinHelp;
    }

    /**
     * The return type is narrowed from View to ScrollView, so no cast is needed.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
