package app.glucose.monitor.core.ble.tasks;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Pair;

import app.cgm.ble.task.PreferenceUtils;
import app.util.ServiceHelpers;

import io.reactivex.functions.Consumer;

/**
 * Counts each downloaded record against the total announced by RecordsDownloadFunction and
 * publishes the progress; the last one ends the history download.
 */
public final class ConnectSequenceConsumer implements Consumer<Object> {
    public final CGMService service;
    public final boolean queryLatestIndex;

    public ConnectSequenceConsumer(CGMService service, boolean queryLatestIndex) {
        this.service = service;
        this.queryLatestIndex = queryLatestIndex;
    }

    @Override
    public void accept(Object reading) {
        service.pendingCount++;
        service.signalSubject.onNext(new Pair<>(service.pendingCount, service.errorCount));
        if (service.pendingCount >= service.errorCount) {
            PreferenceUtils.putBoolean(service, "get_history_data_ing", false);
            ServiceHelpers.getBgReadingDao(service).resetWaitShow();
            CGMService.updateWaitUploadReadings(service);
            // (0, 0) tells the screens that retrieval has ended
            service.signalSubject.onNext(new Pair<>(0, 0));
        }
    }
}
