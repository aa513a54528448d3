/*
 * Builds a blood-glucose record and writes it to the local Room database, updating the edited
 * event or inserting a new one. It takes the context and the edited row id from the listener's
 * editor. It links the record to the latest reading for the transmitter and session start, and
 * reads the patient id and the start time zone from preferences. Edits of entries that were
 * already synced are marked unsynced with an edit flag, so they are sent again.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SaveBgRecordTask implements Callable {

  public final EventEditDialog.EventEditorListener listener;

  /**
   * For example, a bgValue of 725 is stored as amount 7.25; dividing by 100.0 keeps the fraction,
   * where integer division would give 7.
   */
  public final int bgValue;

  public final String date;

  public final long timestamp;

  public final String transmitterId;

  /**
   * Sensor session start in seconds, turned into milliseconds both for the reading lookup and for
   * startTime.
   */
  public final long startTimeSeconds;

  public final JournalEvent editedEvent;

  public SaveBgRecordTask(
      EventEditDialog.EventEditorListener listener,
      int bgValue,
      String date,
      long timestamp,
      String transmitterId,
      long startTimeSeconds,
      JournalEvent editedEvent) {
    this.listener = listener;
    this.bgValue = bgValue;
    this.date = date;
    this.timestamp = timestamp;
    this.transmitterId = transmitterId;
    this.startTimeSeconds = startTimeSeconds;
    this.editedEvent = editedEvent;
  }

  @Override
  public Object call() {
    EventEditDialog editor = listener.editor;
    PatientNoCalibrationBg bg = new PatientNoCalibrationBg();
    bg.noCalibrationBgName = "bgrecord";
    // the value arrives in hundredths
    bg.amount = bgValue / 100.0;
    bg.date = date;
    bg.timestamp = timestamp;
    BgReading reading =
        ((BgReadingDaoImpl) InfinovoDb.getInstance(editor.getContext()).getBgReadingDao())
            .getLatestReading(transmitterId, TimeUnit.SECONDS.toMillis(startTimeSeconds));
    // With no matching reading, the nearest value and the session id both fall back to 0.
    bg.nearestBgValue = reading == null ? 0.0 : reading.value;
    // Kept only for new entries; an edit replaces it with the previous id.
    bg.id = UUID.randomUUID().toString();
    bg.pid = PreferenceUtils.getPreferences(editor.getContext()).getString("patient_uuid_key", "");
    bg.type = "BGRECORDS";
    bg.sessionId = reading == null ? 0 : reading.sessionId;
    bg.transmitterId = transmitterId;
    bg.startTime = TimeUnit.SECONDS.toMillis(startTimeSeconds);
    bg.dataTimeZone = GlucoseFormatter.currentTimeZone();
    // parseDouble throws NumberFormatException if the stored string is not numeric, which stops
    // the save before anything is written.
    bg.startTimeZone =
        Double.parseDouble(PreferenceUtils.getString(editor.getContext(), "timeZone2", "236"));
    if (editedEvent != null) {
      bg.dbId = editor.eventDbId;
      PatientNoCalibrationBg previous = (PatientNoCalibrationBg) editedEvent;
      bg.id = previous.id;
      // An entry that was not synced keeps its previous flag unchanged.
      bg.addOrEditOrDelFlag = previous.addOrEditOrDelFlag;
      // an already synced entry has to be synced again
      if (previous.synced) {
        bg.synced = false;
        bg.addOrEditOrDelFlag = 1;
      }
      ((NoCalibrationBgDaoImpl) InfinovoDb.getInstance(editor.getContext()).getNoCalibrationBgDao()).update(bg);
    } else {
      NoCalibrationBgDaoImpl dao =
          (NoCalibrationBgDaoImpl) InfinovoDb.getInstance(editor.getContext()).getNoCalibrationBgDao();
      // insert inside a transaction
      dao.database.assertNotSuspendingTransaction();
      dao.database.beginTransaction();
      try {
        dao.insertionAdapter.insert(bg);
        dao.database.setTransactionSuccessful();
      } finally {
        dao.database.endTransaction();
      }
    }
    return new Object();
  }
}
