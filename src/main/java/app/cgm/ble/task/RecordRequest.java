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
public final class RecordRequest implements g.a.i_2 {
    /**
     * Read once by the request method; the same start and end are used for the timeout and the
     * merge callback.
     */
    public final CgmBleManager bleManager;
    public final int startIndex;
    public final int endIndex;

    public RecordRequest(CgmBleManager bleManager, int startIndex, int endIndex) {
        this.bleManager = bleManager;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Writes a sequence-number range filter to the record access point, then waits for
     * notifications until the request ends or times out.
     */
    @Override
    public final void a(g.a.h_2 emitter) throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
        CgmBleManager cgmManager = this.bleManager;

        int startIndex = this.startIndex;
        int endIndex = this.endIndex;

        BluetoothGattCharacteristic characteristic = cgmManager.recordAccessControlPoint;
        RecordAccessControlPointData.FilterType type = RecordAccessControlPointData.FilterType.SEQUENCE_NUMBER;
        // Start first, then end, as the filter bytes expect.
        int[] data = new int[]{startIndex, endIndex};

        // op code, operator and filter type, followed by the range as two UINT16 (format 18) values
        MutableData filterBuilder = new MutableData(new byte[7]);
        // Seven bytes: three header bytes, then two 2-byte values at offsets 3 and 5.
        filterBuilder.setByte(1, 0);
        filterBuilder.setByte(4, 1);
        filterBuilder.setByte(type.type, 2);
        filterBuilder.setValue(data[0], 18, 3);
        filterBuilder.setValue(data[1], 18, 5);

        j.a.a.a.s0 request0 = cgmManager.x(characteristic, filterBuilder);

        BluetoothGattCharacteristic notifyCharacteristic = cgmManager.notifyCharacteristic;
        j.a.a.a.i0.b_2 valueReceivedPostAction = j.a.a.a.i0.b_2.WAIT_FOR_NOTIFICATION;
        j.a.a.a.r0 request = new j.a.a.a.r0(valueReceivedPostAction, notifyCharacteristic);
        request.a_4 = cgmManager;
        request.o = cgmManager.c;
        request.m = cgmManager;

        // The filter write is attached to the wait request, so only the wait request is started
        // here.
        request.o(request0);

        request.q = cgmManager.new DataReceivedCallback(emitter);
        // The merge callback gets the end index, not the start.
        request.r = cgmManager.new ReadingMergeCallback(emitter, this.endIndex);

        // Timeout in ms grows with the range: 5000 plus 500 per record, e.g. 10 to 20 gives 10000.
        long aVoid = 5000 + (this.endIndex - this.startIndex) * 500;
        // The timeout can only be set before the request starts.
        if (request.n != null) {
            throw new IllegalStateException("Request already started");
        }
        request.p = aVoid;

        request.l();
    }
}
