package app.cgm.ble.task;

import app.cgm.packet.MonthPacket;

import java.util.concurrent.Callable;

/**
 * Callable that returns a new MonthPacket(1) on every call, shared through the INSTANCE singleton.
 */
public final class DefaultSensorStatusCallable implements Callable {
    public static final DefaultSensorStatusCallable INSTANCE = new DefaultSensorStatusCallable();

    @Override
    public final Object call() {
        return new MonthPacket(1);
    }
}
