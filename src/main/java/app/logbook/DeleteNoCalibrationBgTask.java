/*
 * Callable that removes one no-calibration blood glucose entry from the log book. A synced entry
 * is kept, marked unsynced with addOrEditOrDelFlag 2 and updated. An unsynced entry has its row
 * deleted by dbId inside a transaction. The returned Object only signals that the work is done.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.NoCalibrationBgDaoImpl;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteNoCalibrationBgTask implements Callable {
  public final LogBookFragment logBookFragment;
  public final JournalEvent journalEvent;

  public DeleteNoCalibrationBgTask(LogBookFragment logBookFragment, JournalEvent journalEvent) {
    this.logBookFragment = logBookFragment;
    this.journalEvent = journalEvent;
  }

  @Override
  public final Object call() {
    LogBookFragment logBookFragment = this.logBookFragment;
    // The event must be a PatientNoCalibrationBg; any other JournalEvent makes the casts below
    // throw ClassCastException.
    JournalEvent journalEvent = this.journalEvent;
    // Synced readings are flagged for deletion, unsynced ones are removed locally
    if (((PatientNoCalibrationBg) journalEvent).synced) {
      ((PatientNoCalibrationBg) journalEvent).synced = false;
      ((PatientNoCalibrationBg) journalEvent).addOrEditOrDelFlag = 2;
      ((NoCalibrationBgDaoImpl) InfinovoDb.getInstance(logBookFragment.getContext()).getNoCalibrationBgDao()).update((PatientNoCalibrationBg) journalEvent);
    } else {
      NoCalibrationBgDao bgReadingDao = InfinovoDb.getInstance(logBookFragment.getContext()).getNoCalibrationBgDao();
      int i = ((PatientNoCalibrationBg) journalEvent).dbId;
      NoCalibrationBgDaoImpl noCalibrationBgDaoImpl = (NoCalibrationBgDaoImpl) bgReadingDao;
      // This check fails before the shared statement is acquired, so on that path there is nothing
      // to release.
      noCalibrationBgDaoImpl.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = noCalibrationBgDaoImpl.deleteStatement.acquire();
      // A dbId that matches no row deletes nothing, and the transaction still commits.
      statement.bindLong(1, (long) i);
      noCalibrationBgDaoImpl.database.beginTransaction();
      // The finally part runs even if the delete throws. endTransaction() and the release of
      // the cached deleteStatement then always follow beginTransaction().
      try {
        statement.executeUpdateDelete();
        noCalibrationBgDaoImpl.database.setTransactionSuccessful();
      } finally {
        noCalibrationBgDaoImpl.database.endTransaction();
        SharedSQLiteStatement deleteStatement = noCalibrationBgDaoImpl.deleteStatement;
        deleteStatement.release(statement);
      }
    }
    return new Object();
  }
}
