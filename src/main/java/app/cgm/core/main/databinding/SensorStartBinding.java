/*
 * Holds typed references to the views of one inflated screen so callers reach them without
 * repeated lookups. The constructor only stores what it is given, and getRoot hands back the
 * outermost view.
 */
package app.cgm.core.main.databinding;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of layout sensor_start_fragment_layout, looked up by SensorStartFragment.
 */
public final class SensorStartBinding implements ViewBinding {
    public final ScrollView root;
    public final CheckBox enableSimulationMode;
    public final TextView errorMessage;
    public final ImageView logoImage;
    public final ProgressBar progressBar;
    public final ImageView secondImage;
    public final Button startCgmButton;
    public final TextView transmitterIdTitle;

    /**
     * Stores each argument unchanged and performs no lookup or null check, so the caller must pass
     * views taken from the same inflated hierarchy as root.
     */
    public SensorStartBinding(ScrollView root, CheckBox enableSimulationMode, TextView errorMessage,
                              ImageView logoImage, ProgressBar progressBar, ImageView secondImage,
                              Button startCgmButton, TextView transmitterIdTitle) {
        this.root = root;
        this.enableSimulationMode = enableSimulationMode;
        this.errorMessage = errorMessage;
        this.logoImage = logoImage;
        this.progressBar = progressBar;
        this.secondImage = secondImage;
        this.startCgmButton = startCgmButton;
        this.transmitterIdTitle = transmitterIdTitle;
    }

    /**
     * Narrows ViewBinding's View return type to ScrollView, so callers get the concrete container
     * without a cast.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
