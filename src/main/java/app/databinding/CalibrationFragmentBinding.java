/*
 * Holds the calibration screen's entry field, unit label, hints, progress bar, send button and
 * transmitter-id texts inside a ScrollView root. Every field is final and taken straight from a
 * constructor argument; getRoot returns that ScrollView.
 */
package app.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout calibration_fragment_layout, looked up by CalibrationFragment.
 */
public final class CalibrationFragmentBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView calibrationHint;
    /**
     * calibrationLabel is an EditText, so it accepts input even though its name reads like a
     * label. calibrationLabelGroup is a separate ConstraintLayout reference.
     */
    public final EditText calibrationLabel;
    public final ConstraintLayout calibrationLabelGroup;
    public final TextView calibrationLabelUnits;
    public final TextView calibrationProcessAlert;
    public final TextView calibrationTimeHint;
    public final ImageView logoImage;
    public final ProgressBar progressBar;
    public final Button sendCalibrationButton;
    public final TextView transmitterIdLabel;
    public final TextView transmitterIdTitle;

    /**
     * Twelve arguments, six of them TextView. Assignment is purely by position, so reordering
     * same-typed arguments compiles and swaps fields. No null checks are made.
     */
    public CalibrationFragmentBinding(ScrollView root, TextView calibrationHint,
                                      EditText calibrationLabel,
                                      ConstraintLayout calibrationLabelGroup,
                                      TextView calibrationLabelUnits,
                                      TextView calibrationProcessAlert,
                                      TextView calibrationTimeHint, ImageView logoImage,
                                      ProgressBar progressBar, Button sendCalibrationButton,
                                      TextView transmitterIdLabel, TextView transmitterIdTitle) {
        this.root = root;
        this.calibrationHint = calibrationHint;
        this.calibrationLabel = calibrationLabel;
        this.calibrationLabelGroup = calibrationLabelGroup;
        this.calibrationLabelUnits = calibrationLabelUnits;
        this.calibrationProcessAlert = calibrationProcessAlert;
        this.calibrationTimeHint = calibrationTimeHint;
        this.logoImage = logoImage;
        this.progressBar = progressBar;
        this.sendCalibrationButton = sendCalibrationButton;
        this.transmitterIdLabel = transmitterIdLabel;
        this.transmitterIdTitle = transmitterIdTitle;
    }

    /**
     * Returns the ScrollView root, the same object on every call.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
