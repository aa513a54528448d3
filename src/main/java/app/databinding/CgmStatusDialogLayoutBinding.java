/*
 * Holds the status dialog's text rows and close button within a LinearLayout root. The constructor
 * stores the ten references, and getRoot returns the root.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout cgm_status_dialog_layout, looked up by CgmStatusDialog. statusText is the view
 * cgm_status_connection.
 */
public final class CgmStatusDialogLayoutBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView cgmStatusAppVersion;
    public final TextView statusText;
    public final TextView cgmStatusDaysRemaining;
    public final TextView cgmStatusLastCalibration;
    public final TextView cgmStatusSensorCurrent;
    public final TextView cgmStatusSensorId;
    public final TextView cgmStatusSensorStarted;
    public final TextView cgmStatusTransmitterId;
    /**
     * Apart from root, this is the only field that is not a TextView.
     */
    public final AppCompatButton closeDialogButton;

    /**
     * Eight of the ten arguments are TextView and are told apart only by position. statusText is
     * the third, between cgmStatusAppVersion and cgmStatusDaysRemaining.
     */
    public CgmStatusDialogLayoutBinding(LinearLayout root, TextView cgmStatusAppVersion, TextView statusText,
                                        TextView cgmStatusDaysRemaining, TextView cgmStatusLastCalibration,
                                        TextView cgmStatusSensorCurrent, TextView cgmStatusSensorId,
                                        TextView cgmStatusSensorStarted, TextView cgmStatusTransmitterId,
                                        AppCompatButton closeDialogButton) {
        // Stores each argument as given, with no null check.
        this.root = root;
        this.cgmStatusAppVersion = cgmStatusAppVersion;
        this.statusText = statusText;
        this.cgmStatusDaysRemaining = cgmStatusDaysRemaining;
        this.cgmStatusLastCalibration = cgmStatusLastCalibration;
        this.cgmStatusSensorCurrent = cgmStatusSensorCurrent;
        this.cgmStatusSensorId = cgmStatusSensorId;
        this.cgmStatusSensorStarted = cgmStatusSensorStarted;
        this.cgmStatusTransmitterId = cgmStatusTransmitterId;
        this.closeDialogButton = closeDialogButton;
    }

    /**
     * Returns the LinearLayout root passed in.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
