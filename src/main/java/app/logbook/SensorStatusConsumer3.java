/*
 * Reacts to a pair of battery level and status from an Rx stream. A level of 1 or below sets alert
 * flag 6, any higher level clears it, and the status is shown unless it is 1 or -100. Any level of
 * 10 or below is also recorded in the background.
 */
package app.logbook;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public final class SensorStatusConsumer3 implements io.reactivex.functions.Consumer {
    public final HomeFragment fragment;

    @Override
    public final void accept(Object obj) {
        HomeFragment fragment = this.fragment;
        Pair pair = (Pair) obj;
        Objects.requireNonNull(fragment);
        // Example: (1, 0) sets flag 6, calls showStatusForFlags(0) and is recorded; (5, 0) clears
        // flag 6 but is still recorded.
        if (((Integer) pair.first).intValue() <= 1) {
            fragment.alertFlags[6] = 1;
            if (((Integer) pair.second).intValue() != 1 && ((Integer) pair.second).intValue() != -100) {
                fragment.showStatusForFlags(0);
            }
        } else {
            fragment.alertFlags[6] = 0;
        }
        //电量不高于10时在后台记录
        if (((Integer) pair.first).intValue() > 10) return;
        int intValue = ((Integer) pair.first).intValue();
        PowerLowRecordTask powerLowRecordTask = new PowerLowRecordTask(fragment, intValue);
        // The insert runs on an IO thread, and its result is not used.
        Observable.fromCallable(powerLowRecordTask).subscribeOn(Schedulers.io()).subscribe();
    }

    public SensorStatusConsumer3(final HomeFragment fragment) {
        this.fragment = fragment;
    }
}
