/*
 * Wraps one sensor reply packet and returns the same object each time call is invoked, doing no
 * BLE work itself.
 */
package app.cgm.ble.task;

import app.cgm.packet.ShortBytesPacket;

import java.util.concurrent.Callable;

/**
 * Supplies the given packet.
 */
public final class SensorResultCallable implements Callable {
    public final ShortBytesPacket value;

    public SensorResultCallable(ShortBytesPacket value) {
        this.value = value;
    }

    @Override
    public final Object call() {
        return value;
    }
}
