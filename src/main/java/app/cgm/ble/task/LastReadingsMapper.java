package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SessionReadingsCallable;
import app.util.ServiceHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Maps fetched readings to the full list stored for the current session, ordered by
 * idWithinSession ascending.
 */
public final class LastReadingsMapper implements g.a.r.j_2<List<BgReading>, g.a.g_2<List<BgReading>>> {
    public final CGMService service;

    public LastReadingsMapper(final CGMService service) {
        this.service = service;
    }

    @Override
    public final g.a.g_2<List<BgReading>> apply(final List<BgReading> readings) {
        g.a.g_2 result;
        // An empty input skips the database query entirely.
        if (readings.size() > 0) {
            String txId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
            // session_start_time is in seconds and startTime is in milliseconds, so 5 becomes
            // 5000.
            long sessionStartMs = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
            BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(service);
            d.u.i_2 query = d.u.i_2.e("SELECT * FROM bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY idWithinSession ASC",
                    2);
            if (txId == null) {
                query.m(1);
            } else {
                query.o(1, txId);
            }
            query.l(2, sessionStartMs);
            result = d.u.l_2.a(dao.database, false, new String[]{"bg_readings_table"}, new SessionReadingsCallable(dao, query)).u(1L);
        } else {
            // An empty input still yields a value: one empty list, wrapped in a one-element array.
            result = g.a.g_2.j(new List[]{new ArrayList<>()});
        }
        return result;
    }
}
