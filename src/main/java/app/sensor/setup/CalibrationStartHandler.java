package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.widget.Toast;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

/**
 * Fires when the calibration handshake has not finished two minutes after sending: the controls
 * are unlocked again and the user is told that the calibration failed.
 */
public final class CalibrationStartHandler implements Consumer {
    public final CalibrationFragment fragment;

    public CalibrationStartHandler(CalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        fragment.resetCalibrationState();
        Toast.makeText(fragment.getContext(), R.string.calibration_failed, Toast.LENGTH_SHORT).show();
    }
}
