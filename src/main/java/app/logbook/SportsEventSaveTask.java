package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.fragment.app.Fragment;

import app.alarm.dao.SportsEventDao;
import app.alarm.dao.SportsEventDaoImpl;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Deletes a sports journal entry: a synced row is kept and re-flagged, an unsynced row is removed
 * by its dbId.
 */
public final class SportsEventSaveTask implements Callable {
    public final LogBookFragment fragment;
    public final JournalEvent event;

    @Override
    public final Object call() {
        Fragment fragment = this.fragment;
        JournalEvent event = this.event;
        Objects.requireNonNull(fragment);
        PatientSportsEvent sportsEvent = (PatientSportsEvent) event;
        // A synced row is written back through insert() with synced false and addOrEditOrDelFlag
        // 2; dbId is unchanged.
        if (sportsEvent.synced) {
            //为同步数据只更新标志
            ((PatientSportsEvent) event).synced = false;
            ((PatientSportsEvent) event).addOrEditOrDelFlag = 2;
            ((SportsEventDaoImpl) InfinovoDb.getInstance(fragment.g()).getSportsDao()).insert(sportsEvent);
        } else {
            //本地数据直接删除
            SportsEventDao sportsEventDao = InfinovoDb.getInstance(fragment.g()).getSportsDao();
            int dbId = ((PatientSportsEvent) event).dbId;
            SportsEventDaoImpl sportsEventDaoImpl = (SportsEventDaoImpl) sportsEventDao;
            // The statement is taken and bound with dbId, its only argument, before c() is called.
            sportsEventDaoImpl.database.b();
            d.w.a.f.e_2 acquire = sportsEventDaoImpl.deleteStatement.a();
            acquire.c.bindLong(1, (long) dbId);
            sportsEventDaoImpl.database.c();
            try {
                acquire.a();
                sportsEventDaoImpl.database.k();
            } finally {
                // g() sits in finally so it follows c() even if the delete throws; the flag is
                // reset only when acquire is the cached statement.
                sportsEventDaoImpl.database.g();
                d.u.m_2 sharedStatement = sportsEventDaoImpl.deleteStatement;
                if (acquire == sharedStatement.c) {
                    sharedStatement.a.set(false);
                }
            }
        }
        return new Object();
    }

    public SportsEventSaveTask(final LogBookFragment fragment, final JournalEvent event) {
        this.fragment = fragment;
        this.event = event;
    }
}
