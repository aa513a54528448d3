package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.view.View;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

/**
 * Follows the Bluetooth state: while it is off nothing can be sent, so the send button is
 * disabled and the hint says why; switching it on restores the controls.
 */
public final class CalibrationBluetoothHandler implements Consumer {
    public final CalibrationFragment fragment;

    public CalibrationBluetoothHandler(CalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        if ((Boolean) o) {
            CalibrationFragment.updateControls(fragment, 0);
        } else {
            fragment.binding.sendCalibrationButton.setEnabled(false);
            fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
            fragment.binding.calibrationHint.setText(R.string.snackbar_ble_off);
        }
    }
}
