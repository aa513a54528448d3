/*
 * RxJava mapping step that copies the version string of a VersionStringPacket into the given
 * SyncSession's label and passes on that same session.
 */
package app.cgm.ble.task;

import app.cgm.packet.VersionStringPacket;

public final class FeatureResponseMapper implements io.reactivex.functions.Function {
    public final SyncSession target;

    public FeatureResponseMapper(final SyncSession session) {
        target = session;
    }

    @Override
    public final Object apply(final Object o) {
        target.label = ((VersionStringPacket) o).version;
        return target;
    }
}
