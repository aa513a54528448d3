/*
 * Applies a sensor status from the CGM service to the settings screen. It stores the status on the
 * fragment, pushes false into connectionStatusSubject and hides the progress bar. It then sets the
 * transmitter button's text, enabled state and spinner visibility by the status's ordinal.
 * Ordinals not listed fall to the default, which pushes true again and shows the button disabled
 * as awaiting status.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.util.Log;
import android.view.View;

import com.infinovo.android.R;

public final class SensorStatusConsumer implements io.reactivex.functions.Consumer {

    public final SettingsFragment fragment;

    public SensorStatusConsumer(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        CGMService.SensorStatus transStatus = (CGMService.SensorStatus) o;
        fragment.sensorStatus = transStatus;
        // false is sent for every status first; only the default branch follows it with true, so
        // subscribers see false then true for unlisted ordinals.
        fragment.connectionStatusSubject.onNext(false);
        fragment.viewBinding.progressBar.setVisibility(View.GONE);
        Log.d("devuser", "TransInfo: " + transStatus);
        // Cases are ordinals of CGMService.SensorStatus
        switch (transStatus.ordinal()) {
            // Ordinals 3 through 7 share one branch: the button is enabled as a stop action and
            // the spinner is shown.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fragment.viewBinding.transmitterButton.setEnabled(true);
                fragment.viewBinding.transmitterButton.setText(R.string.info_stop_transmitter);
                fragment.viewBinding.transmitterSpinner.setVisibility(View.VISIBLE);
                break;
            // Ordinals 2 and 15 enable the button as a start action and hide the spinner.
            case 2:
            case 15:
                fragment.viewBinding.transmitterButton.setEnabled(true);
                fragment.viewBinding.transmitterButton.setText(R.string.info_start_transmitter);
                fragment.viewBinding.transmitterSpinner.setVisibility(View.GONE);
                break;
            // Ordinal 1 disables the button with the no-transmitter text and leaves the spinner's
            // visibility as it was.
            case 1:
                fragment.viewBinding.transmitterButton.setText(R.string.info_no_transmitter);
                fragment.viewBinding.transmitterButton.setEnabled(false);
                break;
            // Covers ordinal 0, 8 through 14, and 16 upwards.
            default:
                fragment.connectionStatusSubject.onNext(true);
                fragment.viewBinding.transmitterButton.setEnabled(false);
                fragment.viewBinding.transmitterButton.setText(R.string.info_awaiting_status);
                fragment.viewBinding.transmitterSpinner.setVisibility(View.GONE);
                break;
        }
    }
}
