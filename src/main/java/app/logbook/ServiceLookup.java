/*
 * Rx function that maps a CGM service instance to the sensor status it reports at the moment of
 * the call. This is the same value type that SensorStatusUpdater stores.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.TransmitterInfoFragment;

import io.reactivex.functions.Function;

public final class ServiceLookup implements Function {
  public final TransmitterInfoFragment transmitterInfoFragment;

  public ServiceLookup(TransmitterInfoFragment transmitterInfoFragment) {
    this.transmitterInfoFragment = transmitterInfoFragment;
  }

  @Override
  public final Object apply(Object obj) {
    return ((CGMService) obj).getSensorStatus();
  }
}
