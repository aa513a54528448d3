/*
 * Removes one insulin journal event when called. A synced event keeps its row but is updated with
 * synced false and addOrEditOrDelFlag 2. An unsynced event is deleted by dbId through the DAO's
 * prepared delete statement inside a transaction.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteInsulinEventTask implements Callable {
    public final LogBookFragment fragment;
    public final JournalEvent event;

    public DeleteInsulinEventTask(LogBookFragment fragment, JournalEvent event) {
        super();
        this.fragment = fragment;
        this.event = event;
    }

    // Synced events are flagged for deletion; unsynced ones are removed from the database
    @Override
    public final Object call() {
        // The cast requires a PatientInsulinEvent. Any other JournalEvent throws
        // ClassCastException.
        PatientInsulinEvent insulinEvent = (PatientInsulinEvent) event;
        if (insulinEvent.synced) {
            insulinEvent.synced = false;
            insulinEvent.addOrEditOrDelFlag = 2;
            ((InsulinEventDao) InfinovoDb.getInstance(fragment.getContext()).getInsulinEventDao()).update(insulinEvent);
        } else {
            InsulinDaoBase insulinDao = InfinovoDb.getInstance(fragment.getContext()).getInsulinEventDao();
            int dbId = insulinEvent.dbId;
            InsulinEventDao dao = (InsulinEventDao) insulinDao;
            dao.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = dao.deleteStatement.acquire();
            statement.bindLong(1, dbId);
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
            } finally {
                // endTransaction and release run in finally, so the shared statement goes back to
                // the DAO even if the delete throws. Without setTransactionSuccessful the delete
                // is rolled back.
                dao.database.endTransaction();
                SharedSQLiteStatement deleteStatement = dao.deleteStatement;
                deleteStatement.release(statement);
            }
        }
        // A new placeholder object is returned instead of null.
        return new Object();
    }
}
