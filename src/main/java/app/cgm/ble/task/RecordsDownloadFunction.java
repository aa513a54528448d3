package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;
import android.util.Pair;

import app.alarm.dao.BgReadingDaoImpl;

import app.util.ServiceHelpers;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the list of missing record ranges into download requests.
 */
public class RecordsDownloadFunction implements Function {
    public final CGMService service;

    public RecordsDownloadFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public Object apply(Object o) {
        List<Integer> list = (List<Integer>) o;
        Log.d("SyncDebug", "list of records to be downloaded: " + list);

        // the list holds pairs of start and end indexes
        List observables = new ArrayList<>();
        // An odd trailing entry has no end index and is dropped, e.g. [1, 5, 9] requests only 1 to
        // 5.
        int evenSize = list.size() % 2 == 0 ? list.size() : list.size() - 1;
        for (int i = 0; i < evenSize; i += 2) {
            // one request per range
            observables.add(service.cgmManager.requestRecords(list.get(i), list.get(i + 1)));
            // count the records of the range
            service.errorCount += (list.get(i + 1) - list.get(i) + 1);
        }
        service.pendingCount = 0;
        // no records to download
        if (service.errorCount == 0) {
            ((BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(service)).resetWaitShow();
            CGMService.updateWaitUploadReadings(service);
        }
        // Reports progress as zero done out of the summed range count.
        service.signalSubject.onNext(new Pair<>(0, service.errorCount));
        return io.reactivex.Observable.concat(observables);
    }
}
