/*
 * Holds the views of a dialog layout in final fields, which the constructor sets once. getRoot
 * returns the outer LinearLayout, typed as such so callers need no cast.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout infinovo_sensor_buckled_fault_dialog_layout, looked up by SensorBuckledFaultDialog.
 */
public final class SensorBuckledDialogBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView titleText;
    public final ImageView closeView;
    public final ImageView warningImage;
    public final LinearLayout contentLayout;
    public final AppCompatButton notifyNeverButton;

    /**
     * Arguments are stored as given. root and contentLayout are both LinearLayout, and closeView
     * and warningImage are both ImageView, so passing either pair in swapped order still compiles.
     */
    public SensorBuckledDialogBinding(LinearLayout root, TextView titleText, ImageView closeView,
                                      ImageView warningImage, LinearLayout contentLayout,
                                      AppCompatButton notifyNeverButton) {
        this.root = root;
        this.titleText = titleText;
        this.closeView = closeView;
        this.warningImage = warningImage;
        this.contentLayout = contentLayout;
        this.notifyNeverButton = notifyNeverButton;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
