package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.NoCalibrationBgDaoImpl;

import app.db.migration.m_2;
import d.w.a.f.e_2;

import java.util.concurrent.Callable;

/**
 * Deletes one no-calibration reading, or marks it for deletion. The entry must be a
 * PatientNoCalibrationBg or the casts throw.
 */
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
    JournalEvent journalEvent = this.journalEvent;
    // Synced readings are flagged for deletion, unsynced ones are removed locally
    if (((PatientNoCalibrationBg) journalEvent).synced) {
      ((PatientNoCalibrationBg) journalEvent).synced = false;
      ((PatientNoCalibrationBg) journalEvent).addOrEditOrDelFlag = 2;
      ((NoCalibrationBgDaoImpl) InfinovoDb.getInstance(logBookFragment.g()).getBgReadingDao()).update((PatientNoCalibrationBg) journalEvent);
    } else {
      // For an unsynced reading, the row with the same dbId is deleted outright. Synced ones get
      // flag 2, which NoCalibrationBgQuery hides.
      NoCalibrationBgDao bgReadingDao = InfinovoDb.getInstance(logBookFragment.g()).getBgReadingDao();
      int i = ((PatientNoCalibrationBg) journalEvent).dbId;
      NoCalibrationBgDaoImpl noCalibrationBgDaoImpl = (NoCalibrationBgDaoImpl) bgReadingDao;
      noCalibrationBgDaoImpl.database.b();
      e_2 statement = noCalibrationBgDaoImpl.deleteStatement.a();
      statement.c.bindLong(1, (long) i);
      noCalibrationBgDaoImpl.database.c();
      // The finally part runs even if the delete throws. g() and the a.set(false) on the cached
      // deleteStatement then always follow c().
      try {
        statement.a();
        noCalibrationBgDaoImpl.database.k();
      } finally {
        noCalibrationBgDaoImpl.database.g();
        m_2 deleteStatement = noCalibrationBgDaoImpl.deleteStatement;
        if (statement == deleteStatement.c) {
          deleteStatement.a.set(false);
        }
      }
    }
    // Returns a fresh non-null placeholder; the caller gets no data back.
    return new Object();
  }
}
