/*
 * Drives the settings screen's progress bar from a Long counter. When the counter reaches 10 it
 * hides the bar and re-enables the transmitter button as a force-disconnect action.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.view.View;

import com.infinovo.android.R;

public final class ConnectionProgressConsumer implements io.reactivex.functions.Consumer {

    public final SettingsFragment fragment;

    public ConnectionProgressConsumer(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        Long count = (Long) o;
        fragment.viewBinding.progressBar.setProgress(count.intValue());
        fragment.viewBinding.progressBar.setVisibility(View.VISIBLE);
        // count is a boxed Long, so == 10 unboxes it and compares by value. At 10 the bar, just
        // made visible above, is hidden again and pendingTransmitterReset is set on the fragment.
        if (count == 10) {
            fragment.viewBinding.transmitterButton.setEnabled(true);
            fragment.viewBinding.transmitterButton.setText(R.string.info_force_disconnect);
            fragment.pendingTransmitterReset = true;
            fragment.viewBinding.progressBar.setVisibility(View.GONE);
        }
    }
}
