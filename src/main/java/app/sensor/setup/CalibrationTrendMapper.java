package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import g.a.r.j_2;

public final class CalibrationTrendMapper implements j_2 {
    public final CalibrationFragment fragment;

    public CalibrationTrendMapper(CalibrationFragment calibrationFragment) {
        this.fragment = calibrationFragment;
    }

    @Override
    public final Object apply(Object o) {
        // The incoming value is cast to Boolean and becomes the enabled flag of a
        // CalibrationStatusMapper.
        return fragment.mainViewModel.getTrend()
                .m(new CalibrationStatusMapper(fragment, (Boolean) o));
    }
}
