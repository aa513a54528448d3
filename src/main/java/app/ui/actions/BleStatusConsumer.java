/*
 * Shows or hides the home screen's Bluetooth-off notice from a stream of Boolean states: false
 * shows an indefinite snackbar and true dismisses it. The snackbar is built once, anchored above
 * the bottom navigation and tinted. It is then kept on activity.snackbar, so later values reuse it
 * instead of stacking new ones.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public final class BleStatusConsumer implements Consumer {
    public final HomeScreenActivity activity;

    public BleStatusConsumer(final HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final HomeScreenActivity activity = this.activity;
        // The value is unboxed as a Boolean, so the stream must emit only Boolean values; a null
        // would throw here.
        if (!(boolean)o) {
            final Snackbar snackbar = activity.snackbar;
            if (snackbar != null) {
                // When it is shown or queued nothing more happens, so it is not shown twice.
                if (snackbar.isShownOrQueued()) {
                    return;
                }
            }
            else {
                // -2 = LENGTH_INDEFINITE
                final Snackbar newSnackbar = Snackbar.make(activity.findViewById(R.id.coordinator_layout), R.string.snackbar_ble_off, -2);
                // It is stored on the activity before anchoring and styling, so the next false
                // value finds it and takes the reuse path above.
                activity.snackbar = newSnackbar;
                // anchor the snackbar to the bottom navigation view
                if (newSnackbar.setAnchorView(R.id.bottom_navogation_view).getAnchorView() == null) {
                    throw new IllegalArgumentException("Unable to find anchor view with id: 2131296369");
                }
                activity.snackbar.setBackgroundTint(activity.getResources().getColor(R.color.snackbar_background));
                activity.snackbar.setTextColor(activity.getResources().getColor(R.color.snackbar_text));
            }
            activity.snackbar.show();
        }
        else {
            // Only an existing snackbar is dismissed; a true value that arrives before any false
            // one does nothing.
            final BaseTransientBottomBar snackbar = (BaseTransientBottomBar)activity.snackbar;
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }
}
