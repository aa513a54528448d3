package app.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.CgmBleManager;

import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * The DAO look-ups and the write-then-wait call the service and its tasks share.
 */
public final class ServiceHelpers {
    private ServiceHelpers() {
    }

    public static BgReadingDaoImpl getBgReadingDao(Context context) {
        return (BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao();
    }

    public static SensorSessionDaoImpl getSessionDao(Context context) {
        return (SensorSessionDaoImpl) InfinovoDb.getInstance(context).getSensorSessionDao();
    }

    /**
     * Sends the write and waits for the transmitter's indication on the same characteristic,
     * parsed into the given response class.
     */
    public static <T extends DataReceivedCallback> T awaitResponse(CgmBleManager manager, BluetoothGattCharacteristic characteristic,
            WriteRequest request, Class<T> responseClass) throws InterruptedException, BluetoothDisabledException,
            DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
        return manager.waitForIndication(characteristic).trigger(request).await(responseClass);
    }
}
