/*
 * Turns each enabled flag into the view model's getTrend() stream, mapped through a
 * CalibrationStatusMapper built with that flag.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import io.reactivex.functions.Function;

public final class CalibrationTrendMapper implements Function {
    public final CalibrationFragment fragment;

    public CalibrationTrendMapper(CalibrationFragment calibrationFragment) {
        this.fragment = calibrationFragment;
    }

    @Override
    public final Object apply(Object o) {
        return fragment.mainViewModel.getTrend()
                .map(new CalibrationStatusMapper(fragment, (Boolean) o));
    }
}
