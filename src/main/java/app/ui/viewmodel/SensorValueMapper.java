package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import g.a.r.j_2;

public final class SensorValueMapper implements j_2 {
    public static final SensorValueMapper instance = new SensorValueMapper();

    @Override
    public final Object apply(final Object o) {
        final CGMService service = (CGMService)o;
        int state = SingleActivity.initState;
        return service.signalSensor;
    }
}
