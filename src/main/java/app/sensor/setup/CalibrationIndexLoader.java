/*
 * RxJava mapping step that turns a list of session records into the within-session index of the
 * latest stored calibration reading. It queries the BgReading DAO with the first record's id, the
 * transmitter id and the start time converted from seconds to milliseconds. It yields that
 * reading's idWithinSession, or 0 when the query finds none.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import app.model.SessionRecord;

import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class CalibrationIndexLoader implements Function {
    public final CalibrationFragment fragment;
    public final String transmitterId;
    /**
     * Start time in seconds; apply multiplies it to milliseconds for the query, so 1700 becomes
     * 1700000.
     */
    public final long startTime;

    public CalibrationIndexLoader(CalibrationFragment fragment, String transmitterId, long startTime) {
        this.fragment = fragment;
        this.transmitterId = transmitterId;
        this.startTime = startTime;
    }

    /**
     * The input must be a non-empty list whose first element is a SessionRecord; an empty list
     * makes get(0) throw.
     */
    @Override
    public Object apply(Object o) {
        final Integer result;
        // latest calibration reading of this session, transmitter and start time
        BgReading dbReading = InfinovoDb.getInstance(fragment.getContext())
                .getBgReadingDao()
                .getLatestInCurrentSession(
                        ((SessionRecord) ((java.util.List) o).get(0)).id,
                        transmitterId,
                        TimeUnit.SECONDS.toMillis(startTime));
        if (dbReading != null) {
            result = dbReading.idWithinSession;
        } else {
            result = 0;
        }
        return result;
    }
}
