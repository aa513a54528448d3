/*
 * RxJava mapping step that stores the incoming SensorRangePacket as the given SyncSession's range
 * and passes on that same session.
 */
package app.cgm.ble.task;

import app.cgm.packet.SensorRangePacket;

public final class SensorInfoMapper implements io.reactivex.functions.Function {
    public final SyncSession target;

    public SensorInfoMapper(final SyncSession session) {
        target = session;
    }

    @Override
    public final Object apply(final Object o) {
        target.range = (SensorRangePacket) o;
        return target;
    }
}
