/*
 * Holds the views of the sensor id layout in public final fields set once by the constructor. Code
 * reads the entered id from sensorIdLabel, which is typed EditText. It also toggles the progress
 * bar and error text through these fields. getRoot() gives the top ScrollView.
 */
package app.cgm.core.main.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of layout sensor_id_layout, looked up by SensorIdFragment.
 */
public final class SensorIdBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView errorMessage;
    public final ImageView logoImage;
    public final TextView needHelp;
    public final ProgressBar progressBar;
    public final EditText sensorIdLabel;
    public final ImageView sensorImage;
    public final Button startCgmButton;
    public final TextView transmitterIdLabel;
    public final TextView transmitterIdTitle;

    /**
     * Stored by position with no check. The four TextViews share a type, as do the two ImageViews,
     * so their order must match the declaration or views end up in the wrong fields.
     */
    public SensorIdBinding(ScrollView root, TextView errorMessage, ImageView logoImage,
                           TextView needHelp, ProgressBar progressBar, EditText sensorIdLabel,
                           ImageView sensorImage, Button startCgmButton,
                           TextView transmitterIdLabel, TextView transmitterIdTitle) {
        this.root = root;
        this.errorMessage = errorMessage;
        this.logoImage = logoImage;
        this.needHelp = needHelp;
        this.progressBar = progressBar;
        this.sensorIdLabel = sensorIdLabel;
        this.sensorImage = sensorImage;
        this.startCgmButton = startCgmButton;
        this.transmitterIdLabel = transmitterIdLabel;
        this.transmitterIdTitle = transmitterIdTitle;
    }

    /**
     * Narrowed to ScrollView.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
