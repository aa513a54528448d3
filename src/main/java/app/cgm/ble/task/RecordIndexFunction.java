package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the record ranges still to download as start/end pairs, given the readings already
 * stored and the transmitter's last record index: every gap from record 0 on, as the transmitter
 * numbers its records from 0.
 */
public final class RecordIndexFunction implements Function<List<BgReading>, Observable<List<Integer>>> {
    public final int lastIndex;

    public RecordIndexFunction(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    @Override
    public Observable<List<Integer>> apply(List<BgReading> readings) {
        Set<Integer> stored = new HashSet<>();
        for (BgReading reading : readings) {
            stored.add(reading.idWithinSession);
        }
        List<Integer> ranges = new ArrayList<>();
        int start = -1;
        for (int id = 0; id <= lastIndex; id++) {
            if (!stored.contains(id)) {
                if (start < 0) {
                    start = id;
                }
            } else if (start >= 0) {
                ranges.add(start);
                ranges.add(id - 1);
                start = -1;
            }
        }
        if (start >= 0) {
            ranges.add(start);
            ranges.add(lastIndex);
        }
        return Observable.just(ranges);
    }
}
