/*
 * Maps a (trend, flag) pair to whether a quick calibration change is allowed, and records the
 * outcome on the fragment.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.util.Pair;

import io.reactivex.functions.Function;

public final class CalibrationStatusMapper implements Function {
    public final CalibrationFragment fragment;
    public final Boolean enabled;

    public CalibrationStatusMapper(CalibrationFragment fragment, Boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public Object apply(Object o) {
        Boolean result = enabled;
        Pair pair = (Pair) o;
        // updateCheckPending follows the enabled flag on every call, whatever the trend.
        fragment.updateCheckPending = enabled;
        // When enabled, a true second value with a first of ±2 or ±3 gives false: (-3, true) is
        // false, while (1, true) or (3, false) are true. When disabled the result is false and
        // quickChangeAllowed is left as it was.
        if (enabled) {
            if ((Boolean) pair.second && (Math.abs((Integer) pair.first) == 2
                    || Math.abs((Integer) pair.first) == 3)) {
                result = false;
            } else {
                result = true;
            }
            fragment.quickChangeAllowed = result;
        }
        return result;
    }
}
