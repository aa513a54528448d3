package app.sensor.setup;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import app.cgm.ble.task.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Verifies that the latest CGM reading is allowed.
 *
 * <p>Conditions</p>
 * <ul>
 *     <li>An invalid reading is allowed unless it is out of range or the last 11 readings have an unstable trend</li>
 *     <li>Any other reading is allowed unless it is a calibration candidate and the sensor is in fault,
 *     warming up, or the trend is rising and not stable</li>
 *     <li>No readings at all is allowed</li>
 * </ul>
 */
public final class CalibrationValidityCheck implements Callable {

    public final List readings;

    public CalibrationValidityCheck(List bgReadings) {
        readings = bgReadings;
    }

    @Override
    public Object call() {
        if (readings.size() >= 1) {
            // Only the last element is judged, so the list must hold the latest reading last.
            BgReading bgReading = (BgReading) readings.get(readings.size() - 1);
            if (PreferenceUtils.isInvalidReading(bgReading)) {
                if (PreferenceUtils.isOutOfRange(bgReading))
                    return false;
                ArrayList recentReadings = new ArrayList<>();
                // Keeps the last 11 readings, or all of them when there are fewer. For example, 15
                // readings give indices 4 to 14. They are copied into a new list rather than
                // passed as a view.
                recentReadings.addAll(readings.size() >= 11
                        ? readings.subList(readings.size() - 11, readings.size()) : readings);
                return !PreferenceUtils.hasUnstableTrend(recentReadings);
            }
            else {
                boolean isCandidate = PreferenceUtils.isCalibrationCandidate(bgReading);
                boolean isSensorFault = PreferenceUtils.isSensorFault(bgReading);
                boolean isWarmingUp = PreferenceUtils.isWarmingUp(bgReading);
                // A non-candidate always passes. A candidate passes only without fault or warm-up,
                // and only when its trend is stable or not rising.
                boolean isAllowed = !isCandidate || (!isSensorFault && !isWarmingUp && (PreferenceUtils
                        .isTrendStable(bgReading) || !PreferenceUtils.isTrendRising(bgReading)));
                return isAllowed;
            }
        } else
            return true;
    }

}
