package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.widget.Toast;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

/**
 * The write or the session lookup failed: the controls are unlocked and the user is told that
 * the calibration failed.
 */
public final class CalibrationErrorHandler implements Consumer {
    public final CalibrationFragment fragment;

    public CalibrationErrorHandler(CalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        fragment.resetCalibrationState();
        Toast.makeText(fragment.getContext(), R.string.calibration_failed, Toast.LENGTH_SHORT).show();
    }
}
