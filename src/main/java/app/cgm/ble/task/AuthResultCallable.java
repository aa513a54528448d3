/*
 * Wraps one authentication reply packet and returns the same object from call, so it can feed any
 * Callable-based source.
 */
package app.cgm.ble.task;

import app.cgm.packet.ShortBytesPacket;

import java.util.concurrent.Callable;

/**
 * Supplies the given packet.
 */
public final class AuthResultCallable implements Callable {
    public final ShortBytesPacket value;

    public AuthResultCallable(ShortBytesPacket value) {
        this.value = value;
    }

    @Override
    public final Object call() {
        return value;
    }
}
