/*
 * Subscribing writes a request for the sequence-number range startIndex to endIndex to the record
 * access control point. It then blocks until notifications on the CGM measurement characteristic
 * finish or the wait times out. Each notification goes to DataReceivedCallback and merging goes to
 * ReadingMergeCallback; both hold the emitter, so readings reach subscribers through them.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.data.MutableData;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Requests the stored records within a sequence number range and waits for their notifications.
 */
public final class RecordRequest implements io.reactivex.ObservableOnSubscribe {
    public final CgmBleManager bleManager;
    public final int startIndex;
    public final int endIndex;

    public RecordRequest(CgmBleManager bleManager, int startIndex, int endIndex) {
        this.bleManager = bleManager;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter emitter) throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
        CgmBleManager cgmManager = this.bleManager;

        int startIndex = this.startIndex;
        int endIndex = this.endIndex;

        BluetoothGattCharacteristic characteristic = cgmManager.recordAccessControlPoint;
        RecordAccessControlPointData.FilterType type = RecordAccessControlPointData.FilterType.SEQUENCE_NUMBER;
        int[] data = new int[]{startIndex, endIndex};

        // op code, operator and filter type, followed by the range as two UINT16 (format 18) values
        MutableData filterBuilder = new MutableData(new byte[7]);
        // setByte takes the value first and the offset second, so these three calls fill bytes 0,
        // 1 and 2 in turn.
        filterBuilder.setByte(1, 0);
        filterBuilder.setByte(4, 1);
        filterBuilder.setByte(1, 2);
        // Format 18 writes each index as two little-endian bytes, the start at offsets 3-4 and the
        // end at 5-6, which fills the 7-byte buffer exactly.
        filterBuilder.setValue(data[0], 18, 3);
        filterBuilder.setValue(data[1], 18, 5);

        no.nordicsemi.android.ble.WriteRequest request0 = cgmManager.writeCharacteristic(characteristic, filterBuilder);

        BluetoothGattCharacteristic notifyCharacteristic = cgmManager.cgmMeasurementCharacteristic;
        no.nordicsemi.android.ble.WaitForValueChangedRequest request = cgmManager.waitForNotification(notifyCharacteristic);

        // Triggering sends the write when the wait begins, so the reply cannot arrive before
        // anything is listening for it.
        request.trigger(request0);

        request.with(new DataReceivedCallback(cgmManager, emitter));
        request.merge(new ReadingMergeCallback(cgmManager, emitter, this.endIndex));

        // The timeout grows by 500 ms per record: the range 10 to 19 gives 5000 + 9 * 500 = 9500
        // ms, and a single record gives 5000 ms.
        long aVoid = 5000 + (this.endIndex - this.startIndex) * 500;
        request.timeout(aVoid);

        // Blocks the subscribing thread. Anything await throws leaves subscribe, and
        // Observable.create passes it to the emitter as an error.
        request.await();
    }
}
