package app.glucose.monitor.core.ble.tasks;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;

import app.cgm.ble.task.PreferenceUtils;

import io.reactivex.functions.Consumer;

/**
 * Ends a failed history download: the flag is cleared and the newest stored reading checked.
 */
public final class ConnectSequenceErrorConsumer implements Consumer<Throwable> {
    public final CGMService service;

    public ConnectSequenceErrorConsumer(CGMService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable error) {
        Log.e("CgmService", "connect sequence failed", error);
        PreferenceUtils.putBoolean(service, "get_history_data_ing", false);
        service.checkLatestReading();
    }
}
