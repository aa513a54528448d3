/*
 * Callable that removes one carbs journal entry for the log book. An entry that is already synced
 * is kept, marked unsynced with addOrEditOrDelFlag 2 and updated. An unsynced entry has its row
 * deleted by dbId. The returned Object carries no data and only signals that the work is done.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteJournalCarbsTask implements Callable {
  public final LogBookFragment logBookFragment;
  public final JournalEvent journalEvent;

  public DeleteJournalCarbsTask(LogBookFragment logBookFragment, JournalEvent journalEvent) {
    this.logBookFragment = logBookFragment;
    this.journalEvent = journalEvent;
  }

  @Override
  public final Object call() {
    LogBookFragment logBookFragment = this.logBookFragment;
    // The event must be a PatientCarbsEvent; any other JournalEvent makes the casts below throw
    // ClassCastException.
    JournalEvent journalEvent = this.journalEvent;
    // Synced events are flagged for deletion, unsynced ones are removed locally
    if (((PatientCarbsEvent) journalEvent).synced) {
      ((PatientCarbsEvent) journalEvent).synced = false;
      ((PatientCarbsEvent) journalEvent).addOrEditOrDelFlag = 2;
      ((CarbsEventDaoImpl) InfinovoDb.getInstance(logBookFragment.getContext()).getCarbsEventDao()).updateEvent((PatientCarbsEvent) journalEvent);
    } else {
      CarbsEventDao sessionDao = InfinovoDb.getInstance(logBookFragment.getContext()).getCarbsEventDao();
      int i = ((PatientCarbsEvent) journalEvent).dbId;
      CarbsEventDaoImpl carbsEventDaoImpl = (CarbsEventDaoImpl) sessionDao;
      // This check fails before the shared statement is acquired, so on that path there is nothing
      // to release.
      carbsEventDaoImpl.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = carbsEventDaoImpl.deleteStatement.acquire();
      // Binds dbId to the statement's single parameter. A dbId that matches no row deletes
      // nothing, and the transaction still commits.
      statement.bindLong(1, (long) i);
      carbsEventDaoImpl.database.beginTransaction();
      // The finally part runs even if the delete throws. endTransaction() and the release of
      // the cached deleteStatement then always follow beginTransaction().
      try {
        statement.executeUpdateDelete();
        carbsEventDaoImpl.database.setTransactionSuccessful();
      } finally {
        carbsEventDaoImpl.database.endTransaction();
        SharedSQLiteStatement deleteStatement = carbsEventDaoImpl.deleteStatement;
        deleteStatement.release(statement);
      }
    }
    return new Object();
  }
}
