/*
 * Collects the views of the transmitter info layout into one object of public final fields. The
 * constructor stores them once, and the fields are never reassigned. Info-screen code can then set
 * label and value texts and attach button listeners straight through these fields. getRoot()
 * exposes the top ScrollView for attaching the screen.
 */
package app.cgm.core.main.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout transmitter_info_fragment_layout, looked up by TransmitterInfoFragment.
 */
public final class TransmitterInfoBinding implements ViewBinding {
    public final ScrollView root;
    public final Button addNewDeviceButton;
    public final TextView appVersionLable;
    /**
     * Barrier is a ConstraintLayout helper whose position follows the views it references. It is
     * held here like the other views, but it draws nothing itself.
     */
    public final Barrier barrier1;
    public final TextView changeSensor;
    public final TextView firmwareLabel;
    public final TextView firmwareValue;
    public final TextView pairTransmitter;
    public final TextView remainingUsage;
    public final TextView sensorIdLabel;
    public final TextView sensorIdValue;
    public final TextView sensorStartedLabel;
    public final TextView sensorStartedValue;
    public final TextView sensorTitle;
    public final TextView serialNumberLabel;
    public final TextView serialNumberValue;
    public final TextView startDate;
    public final TextView testAppVersionLable;
    public final TextView transmitterTitle;

    /**
     * Nineteen positional arguments, sixteen of them TextView, in the same order as the field
     * declarations. Any two TextViews can be swapped with no compile error, leaving a value
     * written into a label's view. Nothing is checked, so nulls pass straight into the fields.
     */
    public TransmitterInfoBinding(ScrollView root, Button addNewDeviceButton,
                                  TextView appVersionLable, Barrier barrier1, TextView changeSensor,
                                  TextView firmwareLabel, TextView firmwareValue,
                                  TextView pairTransmitter, TextView remainingUsage,
                                  TextView sensorIdLabel, TextView sensorIdValue,
                                  TextView sensorStartedLabel, TextView sensorStartedValue,
                                  TextView sensorTitle, TextView serialNumberLabel,
                                  TextView serialNumberValue, TextView startDate,
                                  TextView testAppVersionLable, TextView transmitterTitle) {
        this.root = root;
        this.addNewDeviceButton = addNewDeviceButton;
        this.appVersionLable = appVersionLable;
        this.barrier1 = barrier1;
        this.changeSensor = changeSensor;
        this.firmwareLabel = firmwareLabel;
        this.firmwareValue = firmwareValue;
        this.pairTransmitter = pairTransmitter;
        this.remainingUsage = remainingUsage;
        this.sensorIdLabel = sensorIdLabel;
        this.sensorIdValue = sensorIdValue;
        this.sensorStartedLabel = sensorStartedLabel;
        this.sensorStartedValue = sensorStartedValue;
        this.sensorTitle = sensorTitle;
        this.serialNumberLabel = serialNumberLabel;
        this.serialNumberValue = serialNumberValue;
        this.startDate = startDate;
        this.testAppVersionLable = testAppVersionLable;
        this.transmitterTitle = transmitterTitle;
    }

    /**
     * Narrowed to ScrollView, so callers need no cast.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
