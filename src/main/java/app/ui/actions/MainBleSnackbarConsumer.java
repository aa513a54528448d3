/*
 * Shows or hides the main screen's Bluetooth-off snackbar from Boolean states. False shows it,
 * building and tinting it once on first use and keeping it on activity.snackbar; true dismisses it
 * if it exists. Unlike the home screen version, it sets no anchor view.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.MainActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public final class MainBleSnackbarConsumer implements Consumer {
    public final MainActivity activity;

    public MainBleSnackbarConsumer(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final MainActivity activity = this.activity;
        if (!(boolean)o) {
            final Snackbar snackbar = activity.snackbar;
            if (snackbar != null) {
                // When it is shown or queued it is not shown again.
                if (snackbar.isShownOrQueued()) {
                    return;
                }
            }
            else {
                // -2 = LENGTH_INDEFINITE
                (activity.snackbar = Snackbar.make(activity.findViewById(R.id.coordinator_layout), R.string.snackbar_ble_off, -2)).setBackgroundTint(activity.getResources().getColor(R.color.snackbar_background));
                activity.snackbar.setTextColor(activity.getResources().getColor(R.color.snackbar_text));
            }
            activity.snackbar.show();
        }
        else {
            // A true value that arrives before any snackbar exists does nothing.
            final BaseTransientBottomBar snackbar = (BaseTransientBottomBar)activity.snackbar;
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }
}
