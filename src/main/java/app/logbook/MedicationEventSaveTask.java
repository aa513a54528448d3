/*
 * Removes a medication journal event from the local Room database, choosing how from its synced
 * flag. An event that was already synced keeps its row: synced is reset to false,
 * addOrEditOrDelFlag is set to 2, and the row is updated. An event that was never synced is
 * deleted by its dbId through the DAO's shared delete statement inside a transaction. The event
 * must be a PatientMedicationEvent, and the call returns a bare Object.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.fragment.app.Fragment;

import app.alarm.dao.MedicationDaoBase;
import app.alarm.dao.MedicationEventDao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class MedicationEventSaveTask implements Callable {
    public final LogBookFragment fragment;
    public final JournalEvent event;

    @Override
    public final Object call() {
        Fragment fragment = this.fragment;
        JournalEvent event = this.event;
        Objects.requireNonNull(fragment);
        // The cast throws ClassCastException if the JournalEvent is some other kind of event.
        PatientMedicationEvent medicationEvent = (PatientMedicationEvent) event;
        if (medicationEvent.synced) {
            //为同步数据只更新标志
            ((PatientMedicationEvent) event).synced = false;
            ((PatientMedicationEvent) event).addOrEditOrDelFlag = 2;
            ((MedicationEventDao) InfinovoDb.getInstance(fragment.getContext()).getMedicationEventDao()).update(medicationEvent);
        } else {
            //本地数据直接删除
            MedicationDaoBase medicationDao = InfinovoDb.getInstance(fragment.getContext()).getMedicationEventDao();
            // Only dbId identifies the row to delete; no other field of the event is used in this
            // branch.
            int dbId = ((PatientMedicationEvent) event).dbId;
            MedicationEventDao medicationEventDao = (MedicationEventDao) medicationDao;
            // The statement is taken and bound with dbId, its only argument, before beginTransaction().
            medicationEventDao.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement acquire = medicationEventDao.deleteStatement.acquire();
            acquire.bindLong(1, (long) dbId);
            medicationEventDao.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                medicationEventDao.database.setTransactionSuccessful();
            } finally {
                // endTransaction() sits in finally so it follows beginTransaction() even if the
                // delete throws; the statement is then released.
                medicationEventDao.database.endTransaction();
                SharedSQLiteStatement sharedStatement = medicationEventDao.deleteStatement;
                sharedStatement.release(acquire);
            }
        }
        // A new Object is returned from both branches; no row count or other result is passed back
        // to the caller.
        return new Object();
    }

    public MedicationEventSaveTask(final LogBookFragment fragment,final JournalEvent event) {
        this.fragment = fragment;
        this.event = event;
    }
}
