/*
 * Wraps one characteristic read as a Callable: nothing happens until call(), which awaits the read
 * typed as VersionStringPacket and lets any exception propagate.
 */
package app.cgm.ble.task;

import app.cgm.packet.VersionStringPacket;

import java.util.concurrent.Callable;

/**
 * Reads the transmitter's sensor information string.
 */
public final class SessionInfoReadCallable implements Callable<VersionStringPacket> {
    public final CgmBleManager manager;

    public SessionInfoReadCallable(CgmBleManager manager) {
        this.manager = manager;
    }

    @Override
    public VersionStringPacket call() throws Exception {
        return manager.readCharacteristic(manager.sensorInfoCharacteristic).await(VersionStringPacket.class);
    }
}
