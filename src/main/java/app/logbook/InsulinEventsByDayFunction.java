package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.fragment.app.Fragment;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;
import app.alarm.dao.InsulinEventsCallable;
import app.cgm.ble.task.PreferenceUtils;

import java.util.Objects;

import org.joda.time.DateTime;

public final class InsulinEventsByDayFunction implements g.a.r.j_2 {
    public final LogBookFragment fragment;

    @Override
    public final Object apply(Object obj) {
        Fragment fragment = this.fragment;
        DateTime dateTime = (DateTime) obj;
        InsulinDaoBase insulinDao = InfinovoDb.getInstance(fragment.g()).getInsulinDao();
        // Both bounds are exclusive, so timestamps at exactly midnight or from 23:59:59.000 on are
        // left out.
        long startOfDay = dateTime.withTimeAtStartOfDay().getMillis();
        long endOfDay = dateTime.withTime(23, 59, 59, 0).getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.g());
        long startTime = PreferenceUtils.getStartTime(fragment.g());
        InsulinEventDao insulinEventDao = (InsulinEventDao) insulinDao;
        Objects.requireNonNull(insulinEventDao);
        // Rows with addOrEditOrDelFlag 2 are excluded; 4 is the count of placeholders, bound at
        // indexes 1 to 4.
        d.u.i_2 acquire = d.u.i_2.e("SELECT * FROM patient_insulin_events WHERE timestamp > ? AND timestamp < ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC", 4);
        acquire.l(1, startOfDay);
        acquire.l(2, endOfDay);
        // A null transmitterId is bound as NULL, and "transmitterId = NULL" matches no row in SQL,
        // so the list is empty.
        if (transmitterId == null) {
            acquire.m(3);
        } else {
            acquire.o(3, transmitterId);
        }
        acquire.l(4, startTime);
        return d.u.l_2.a(insulinEventDao.database, false, new String[]{"patient_insulin_events"}, new InsulinEventsCallable(insulinEventDao, acquire));
    }

    public InsulinEventsByDayFunction(final LogBookFragment fragment) {
        this.fragment = fragment;
    }
}
