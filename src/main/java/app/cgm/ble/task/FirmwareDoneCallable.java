package app.cgm.ble.task;

import app.cgm.packet.MonthPacket;

import java.util.concurrent.Callable;

/**
 * Ends the connect sequence once the firmware version is stored. Its callers take the sequence's
 * result as a MonthPacket, the started sensor, so that is what it hands on.
 */
public final class FirmwareDoneCallable implements Callable {
    public static final FirmwareDoneCallable INSTANCE = new FirmwareDoneCallable();

    @Override
    public MonthPacket call() {
        return new MonthPacket(1);
    }
}
