package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.content.SharedPreferences;

/**
 * Listens for any shared-preference change and publishes NO_SENSOR on the service's
 * sensorStatusSubject when transmitter_id_key is empty or missing. Otherwise it emits nothing,
 * whichever key changed.
 */
public final class SensorPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final CGMService service;

    public SensorPreferenceListener(CGMService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        CGMService service = this.service;
        if (sharedPreferences.getString("transmitter_id_key", "").isEmpty()) {
            service.sensorStatusSubject.onNext(CGMService.SensorStatus.NO_SENSOR);
            return;
        }

    }
}
