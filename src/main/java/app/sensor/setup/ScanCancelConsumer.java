/*
 * Reacts to a scanning flag for AddSensorFragment, and only a false value has any effect. The
 * pairing button and the id and pin fields are always re-enabled. When fragment.cgmService is set,
 * it also stops the scan broadcasting melsatro.scanning_canceled, swaps the cancel button for the
 * start button and clears the connection status. It then disposes the connection subscription and
 * posts a system ready notification.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.view.View;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public class ScanCancelConsumer implements Consumer {
    public final AddSensorFragment fragment;

    public ScanCancelConsumer(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        if (!(Boolean)o) {
            fragment.binding.startPairingButton.setEnabled(true);
            fragment.binding.cgmPinEdit.setEnabled(true);
            fragment.binding.cgmIdLabel.setEnabled(true);
            // Without a service the fields are re-enabled, but the cancel button stays visible and
            // the status text is kept.
            if(fragment.cgmService != null) {
                fragment.cgmService.stopScanAndBroadcast("melsatro.scanning_canceled");
                fragment.binding.cancelPairingButton.setVisibility(View.GONE);
                fragment.binding.startPairingButton.setVisibility(View.VISIBLE);
                fragment.binding.connectionStatus.setText("");
                if (fragment.connectionSubscription != null) {
                    fragment.connectionSubscription.dispose();
                }
                fragment.notifier.showReadingNotification(fragment.getString(R.string.system_ready), "");
            }
        }
    }
}
