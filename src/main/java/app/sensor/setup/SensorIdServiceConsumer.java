/*
 * Stores the emitted CGM service in SensorIdFragment.cgmService, which SensorIdSubmitListener
 * checks before connecting the sensor. A value of another type fails the cast.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;

import io.reactivex.functions.Consumer;

public final class SensorIdServiceConsumer implements Consumer {
    public final SensorIdFragment fragment;

    public SensorIdServiceConsumer(SensorIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        fragment.cgmService = (CGMService) o;
    }
}
