/*
 * Takes the last used calibration index and builds the Observable that writes the next one to the
 * sensor. With Bluetooth enabled it wraps a WriteSettingsCall on the fragment's CGM manager using
 * rangeStart and the incremented index. It then runs a CalibrationConsumer with the service
 * binder, rangeEnd and that index on the emitted value. With Bluetooth off it returns an empty
 * Observable, which completes without writing.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.bluetooth.BluetoothAdapter;

import app.cgm.ble.task.CalibrationConsumer;
import app.cgm.ble.task.WriteSettingsCall;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

public final class CalibrationSensorStarter implements Function {
    public final CalibrationFragment fragment;
    public final int rangeStart;
    public final int rangeEnd;

    public CalibrationSensorStarter(CalibrationFragment fragment, int rangeStart, int rangeEnd) {
        this.fragment = fragment;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public Object apply(Object o) {
        final Observable result;
        CGMService.CgmBinder binder = fragment.cgmService.binder;
        // Example: an input of 3 sends index 4, and the consumer receives the same 4.
        int nextIndex = ((Integer) o) + 1;
        // nothing to send while bluetooth is off
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            result = Observable.empty();
        } else {
            result = Observable.fromCallable(new WriteSettingsCall(fragment.cgmService.cgmManager, rangeStart, nextIndex))
                    .doOnNext(new CalibrationConsumer(binder,
                            rangeEnd, nextIndex));
        }
        return result;
    }
}
