/*
 * Consumer that stores each received CGM sensor status in the transmitter info fragment's
 * sensorStatus field, replacing the previous value. It changes no views itself.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.TransmitterInfoFragment;

import io.reactivex.functions.Consumer;

public final class SensorStatusUpdater implements Consumer {
  public final TransmitterInfoFragment transmitterInfoFragment;

  public SensorStatusUpdater(TransmitterInfoFragment transmitterInfoFragment) {
    this.transmitterInfoFragment = transmitterInfoFragment;
  }

  @Override
  public final void accept(Object obj) {
    this.transmitterInfoFragment.sensorStatus = ((CGMService.SensorStatus) obj);
  }
}
