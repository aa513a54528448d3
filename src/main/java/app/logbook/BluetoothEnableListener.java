/*
 * Handles a dialog button press by checking the device's Bluetooth adapter. When Bluetooth is off,
 * it pushes false into the service's bluetoothEnabledSubject. When it is on, it reads session info
 * from the BLE manager on the io scheduler and passes the result to SessionExportAction, with
 * errors going to ErrorLogConsumer. The service is reached through fragment.cgmService, which
 * CgmServiceMapper sets, so that field must be filled before a click.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import app.cgm.ble.task.CgmBleManager;
import app.cgm.ble.task.ErrorLogConsumer;
import app.cgm.ble.task.SessionExportAction;
import app.cgm.ble.task.SessionInfoCallable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class BluetoothEnableListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public BluetoothEnableListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // The binder is read before the Bluetooth check, so both branches use the same service
        // instance.
        CGMService.CgmBinder control = fragment.cgmService.binder;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            control.service.bluetoothEnabledSubject.onNext(Boolean.FALSE);
        } else {
            CgmBleManager bleManager = control.service.cgmManager;
            SessionInfoCallable callable = new SessionInfoCallable(bleManager);
            // subscribeOn(io) moves the callable off the calling thread; with no observeOn, both
            // consumers also run on that io thread.
            Observable.fromCallable(callable).subscribeOn(Schedulers.io()).subscribe(new SessionExportAction(control), new ErrorLogConsumer(control));
        }
    }
}
