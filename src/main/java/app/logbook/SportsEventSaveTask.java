/*
 * Removes a sports journal event from the local Room database, depending on whether it has been
 * synced. A synced event is not deleted: its synced flag is cleared, addOrEditOrDelFlag becomes 2,
 * and the row is updated through the DAO. An unsynced event is deleted by dbId inside a
 * transaction, using the DAO's shared delete statement, which is released afterward. The event
 * must be a PatientSportsEvent, and the call always returns a new plain Object.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.fragment.app.Fragment;

import app.alarm.dao.SportsEventDao;
import app.alarm.dao.SportsEventDaoImpl;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SportsEventSaveTask implements Callable {
    public final LogBookFragment fragment;
    public final JournalEvent event;

    @Override
    public final Object call() {
        Fragment fragment = this.fragment;
        JournalEvent event = this.event;
        Objects.requireNonNull(fragment);
        // The downcast fails with ClassCastException for any JournalEvent that is not a sports
        // event.
        PatientSportsEvent sportsEvent = (PatientSportsEvent) event;
        if (sportsEvent.synced) {
            //为同步数据只更新标志
            ((PatientSportsEvent) event).synced = false;
            ((PatientSportsEvent) event).addOrEditOrDelFlag = 2;
            ((SportsEventDaoImpl) InfinovoDb.getInstance(fragment.getContext()).getSportsEventDao()).update(sportsEvent);
        } else {
            //本地数据直接删除
            SportsEventDao sportsEventDao = InfinovoDb.getInstance(fragment.getContext()).getSportsEventDao();
            // The row is found by dbId alone in this branch.
            int dbId = ((PatientSportsEvent) event).dbId;
            SportsEventDaoImpl sportsEventDaoImpl = (SportsEventDaoImpl) sportsEventDao;
            // The statement is taken and bound with dbId, its only argument, before beginTransaction().
            sportsEventDaoImpl.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement acquire = sportsEventDaoImpl.deleteStatement.acquire();
            acquire.bindLong(1, (long) dbId);
            sportsEventDaoImpl.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                sportsEventDaoImpl.database.setTransactionSuccessful();
            } finally {
                // endTransaction() sits in finally so it follows beginTransaction() even if the
                // delete throws; the statement is then released.
                sportsEventDaoImpl.database.endTransaction();
                SharedSQLiteStatement sharedStatement = sportsEventDaoImpl.deleteStatement;
                sharedStatement.release(acquire);
            }
        }
        // Both branches return a fresh Object that carries no data, such as how many rows were
        // affected.
        return new Object();
    }

    public SportsEventSaveTask(final LogBookFragment fragment, final JournalEvent event) {
        this.fragment = fragment;
        this.event = event;
    }
}
