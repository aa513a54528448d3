/*
 * Holds fourteen views of the add-sensor screen, all passed in through the constructor and exposed
 * as final fields, with the scrolling root returned by getRoot. It contains no logic of its own.
 */
package app.cgm.client.core.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout add_sensor_fragment_layout, looked up by AddSensorFragment.
 */
public final class AddSensorFragmentBinding implements ViewBinding {
    /**
     * The top of the view tree; getRoot returns it as the content to attach.
     */
    public final ScrollView rootView;
    public final Button cancelPairingButton;
    public final ConstraintLayout cgmIdGroup;
    /**
     * cgmIdLabel is an EditText, not a TextView, so it takes input just as cgmPinEdit does.
     */
    public final EditText cgmIdLabel;
    public final TextView cgmIdPrefix;
    public final EditText cgmPinEdit;
    public final TextView cgmPinLabel;
    public final TextView connectionStatus;
    public final ImageView logoImage;
    public final TextView needHelp;
    public final Button startPairingButton;
    public final TextView transmitterIdLabel;
    public final TextView transmitterIdTitle;
    public final TextView transmitterPinHelp;

    /**
     * Arguments are positional and several share a type, so swapping two TextViews or two Buttons
     * still compiles but wires the wrong view; no argument is checked for null.
     */
    public AddSensorFragmentBinding(ScrollView rootView, Button cancelPairingButton,
                                    ConstraintLayout cgmIdGroup, EditText cgmIdLabel,
                                    TextView cgmIdPrefix, EditText cgmPinEdit, TextView cgmPinLabel,
                                    TextView connectionStatus, ImageView logoImage,
                                    TextView needHelp, Button startPairingButton,
                                    TextView transmitterIdLabel, TextView transmitterIdTitle,
                                    TextView transmitterPinHelp) {
        this.rootView = rootView;
        this.cancelPairingButton = cancelPairingButton;
        this.cgmIdGroup = cgmIdGroup;
        this.cgmIdLabel = cgmIdLabel;
        this.cgmIdPrefix = cgmIdPrefix;
        this.cgmPinEdit = cgmPinEdit;
        this.cgmPinLabel = cgmPinLabel;
        this.connectionStatus = connectionStatus;
        this.logoImage = logoImage;
        this.needHelp = needHelp;
        this.startPairingButton = startPairingButton;
        this.transmitterIdLabel = transmitterIdLabel;
        this.transmitterIdTitle = transmitterIdTitle;
        this.transmitterPinHelp = transmitterPinHelp;
    }

    /**
     * The covariant ScrollView return lets callers use scroll methods without a cast.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
