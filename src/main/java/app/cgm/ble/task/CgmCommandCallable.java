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
        byte length = 13;

        int opcode = 64097;

        j.a.a.a.v0.d_2 buffer = new j.a.a.a.v0.d_2(new byte[length]);

        // OpCode as UINT16
        buffer.j(opcode, 18, 0);

        //年
        buffer.j(year, 18, 2);

        //月
        buffer.j(month, 17, 4);

        //日
        buffer.j(day, 17, 5);
        //时
        buffer.j(hours, 17, 6);
        //分
        buffer.j(minutes, 17, 7);
        //秒
        buffer.j(seconds, 17, 8);
        //时区
        buffer.j(zoneOffset, 17, 9);
        // byte 10 is cleared; the CRC takes the last two bytes
        buffer.j(0, 17, 10);



        manager.applyCrc(buffer, true);

        j.a.a.a.s0 sessionStartTimeRequest = manager.x(characteristic, buffer);
        sessionStartTimeRequest.l();

        return (SessionStartTimePacket) manager.u(manager.sessionStartCharacteristic).m(SessionStartTimePacket.class);


    }


}
