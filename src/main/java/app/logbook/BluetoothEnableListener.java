package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import app.cgm.ble.task.CgmBleManager;
import app.cgm.ble.task.ErrorLogConsumer;
import app.cgm.ble.task.SessionExportAction;
import app.cgm.ble.task.SessionInfoCallable;

import g.a.s.b.a;

/**
 * Dialog button handler. With Bluetooth off, it reports false to the service's Bluetooth subject.
 * Otherwise it reads session info from the transmitter in the background.
 */
public final class BluetoothEnableListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public BluetoothEnableListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        CGMService.TransmitterControl control = fragment.cgmService.transmitterControl;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            control.service.bluetoothStateSubject.onNext(Boolean.FALSE);
        } else {
            CgmBleManager bleManager = control.service.bleManager;
            SessionInfoCallable callable = new SessionInfoCallable(bleManager);
            // Results go to SessionExportAction and errors to ErrorLogConsumer.
            new g.a.s.e.c.p<>(callable).s(g.a.v.a.c).q(new SessionExportAction(control), new ErrorLogConsumer(control), a.c, a.d);
        }
    }
}
