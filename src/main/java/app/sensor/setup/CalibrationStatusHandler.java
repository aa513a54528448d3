package app.sensor.setup;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import io.reactivex.functions.Consumer;

/**
 * Turns each sensor status into the update code of CalibrationFragment.updateControls: 1 while
 * the sensor warms up, 3 when a calibration is needed or recommended, 0 otherwise. A history
 * download blocks the input until another status arrives.
 */
public final class CalibrationStatusHandler implements Consumer {
    public final CalibrationFragment fragment;

    public CalibrationStatusHandler(CalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        CGMService.SensorStatus status = (CGMService.SensorStatus) o;
        fragment.historyAllowed = status != CGMService.SensorStatus.SENSOR_GET_HISTORY;
        int updateCode;
        switch (status) {
            case WARMING_UP:
                updateCode = 1;
                break;
            case CALIBRATION_NEEDED:
            case CALIBRATION_RECOMMENDED:
                updateCode = 3;
                break;
            default:
                updateCode = 0;
        }
        CalibrationFragment.updateControls(fragment, updateCode);
    }
}
