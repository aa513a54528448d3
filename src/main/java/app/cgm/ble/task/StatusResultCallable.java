/*
 * Holds one status reply packet and returns that same instance from every call, so a ready result
 * fits wherever a Callable is expected.
 */
package app.cgm.ble.task;

import app.cgm.packet.ShortBytesPacket;

import java.util.concurrent.Callable;

/**
 * Supplies the given packet.
 */
public final class StatusResultCallable implements Callable {
    public final ShortBytesPacket value;

    public StatusResultCallable(ShortBytesPacket value) {
        this.value = value;
    }

    @Override
    public final Object call() {
        return value;
    }
}
