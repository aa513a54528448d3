/*
 * Counts readings during the last-ten sync, emitting a (0, -200) pair on the signal subject for
 * each one, and runs the completion steps once the count reaches recentWindowSize.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Pair;

public class ReadingCounterConsumer implements io.reactivex.functions.Consumer {
    public final CGMService service;

    public ReadingCounterConsumer(CGMService service) {
        this.service = service;
    }

    @Override
    public void accept(Object bgReading) {
        service.signalSubject.onNext(new Pair<>(0, -200));
        // With recentWindowSize 10, the tenth call completes the sync and resets the count to 0.
        if (++service.syncCount >= service.recentWindowSize) {
            CGMService.updateWaitUploadReadings(service);
            service.checkLatestReading();
            service.syncCount = 0;
            PreferenceUtils.putBoolean(service, "hasGetLast10", true);
            CGMService.runConnectSequence(service, true);
        }
    }
}
