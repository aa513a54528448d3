/*
 * Sends a session-start-time command with the given date, time and zone offset through the
 * specific-ops control point. It then reads back the session start characteristic as a
 * SessionStartTimePacket. Both requests block the calling thread, so call() must run off the main
 * thread, for example through Observable.fromCallable on a background scheduler.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.concurrent.Callable;

import app.cgm.packet.SessionStartTimePacket;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Handles sending specific command.
 */
public final class CgmCommandCallable implements Callable {
    public final CgmBleManager manager;
    public final int year;
    public final int month;
    public final int day;
    public final int hours;
    public final int minutes;
    public final int seconds;
    public final int zoneOffset;

    public CgmCommandCallable(CgmBleManager cgmBleManager, int year, int month,
                       int day, int hours, int minutes, int seconds,
                       int zoneOffset) {
        this.manager = (cgmBleManager);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.zoneOffset = zoneOffset;
    }

    @Override
    public Object call() throws BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException,
            RequestFailedException {

        BluetoothGattCharacteristic characteristic = manager.specificOpsControlPoint;
        // Layout of the 13 bytes: opcode at 0–1, year at 2–3, then one byte each at offsets 4 to 9
        // for month, day, hours, minutes, seconds and zone offset, and 10 zeroed; applyCrc then
        // fills 11–12.
        byte length = 13;

        int opcode = 64097;

        no.nordicsemi.android.ble.data.MutableData buffer = new no.nordicsemi.android.ble.data.MutableData(new byte[length]);

        // OpCode as UINT16
        buffer.setValue(opcode, 18, 0);

        //年
        buffer.setValue(year, 18, 2);

        //月
        buffer.setValue(month, 17, 4);

        //日
        buffer.setValue(day, 17, 5);
        //时
        buffer.setValue(hours, 17, 6);
        //分
        buffer.setValue(minutes, 17, 7);
        //秒
        buffer.setValue(seconds, 17, 8);
        //时区
        buffer.setValue(zoneOffset, 17, 9);
        // byte 10 is cleared; the CRC takes the last two bytes
        buffer.setValue(0, 17, 10);



        // Must run after every field is set, because the CRC covers bytes 0 to 10 as they are at
        // this moment.
        manager.applyCrc(buffer, true);

        no.nordicsemi.android.ble.WriteRequest sessionStartTimeRequest = manager.writeCharacteristic(characteristic, buffer);
        // Blocks until the write completes and throws the declared exceptions on disconnection,
        // disabled Bluetooth or a failed request.
        sessionStartTimeRequest.await();

        // The read is issued only after the write has finished, so the returned packet reflects
        // the device state after the command.
        return (SessionStartTimePacket) manager.readCharacteristic(manager.sessionStartCharacteristic).await(SessionStartTimePacket.class);


    }


}
