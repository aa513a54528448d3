/*
 * Holds the warm-up screen's views. Ten come from constructor arguments, and warmupEndTime is
 * looked up under root while the object is built. getRoot returns that ConstraintLayout.
 */
package app.cgm.mobile.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.infinovo.android.R;

/**
 * Views of layout sensor_warmup_fragment_layout, looked up by SensorWarmupFragment.
 */
public final class SensorWarmupBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView caliAlertText;
    public final TextView connectionStatus;
    public final Button goToHomescreen;
    public final View homeCgmStatus;
    public final ImageView logoImage;
    public final TextView minutesLeftBig;
    public final TextView transmitterIdLabel;
    public final TextView transmitterIdTitle;
    public final CircularProgressBar warmupProgress;
    /**
     * Not among the constructor parameters; it is set by a search rather than by the caller.
     */
    public final TextView warmupEndTime;

    /**
     * root must be non-null, since the constructor calls findViewById on it. The two
     * transmitter-id TextViews share a type, so swapping them compiles without error.
     */
    public SensorWarmupBinding(ConstraintLayout root, TextView caliAlertText,
                               TextView connectionStatus, Button goToHomescreen, View homeCgmStatus,
                               ImageView logoImage, TextView minutesLeftBig,
                               TextView transmitterIdLabel, TextView transmitterIdTitle,
                               CircularProgressBar warmupProgress) {
        this.root = root;
        this.caliAlertText = caliAlertText;
        this.connectionStatus = connectionStatus;
        this.goToHomescreen = goToHomescreen;
        this.homeCgmStatus = homeCgmStatus;
        this.logoImage = logoImage;
        this.minutesLeftBig = minutesLeftBig;
        this.transmitterIdLabel = transmitterIdLabel;
        this.transmitterIdTitle = transmitterIdTitle;
        this.warmupProgress = warmupProgress;
        // Yields null when no descendant of root has R.id.warmup_end_time, so code reading
        // warmupEndTime must handle null.
        this.warmupEndTime = root.findViewById(R.id.warmup_end_time);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
