/*
 * Builds a sports event from the editor's input and saves it to the local Room database, updating
 * the edited entry or inserting a new one. The step count is parsed from text and cut to an
 * integer. The numeric sport type is stored both as a string and as a localized label picked from
 * four string resources. The event is tied to the latest reading for the transmitter and session,
 * the patient id and the time zones. Entries that were already synced are flagged so they are sent
 * again.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SportsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SaveSportsEventTask implements Callable {

  public final EventEditDialog.EventEditorListener listener;

  public final String stepsText;

  public final String date;

  public final long timestamp;

  public final String transmitterId;

  /**
   * Session start in seconds, turned into milliseconds both for the reading lookup and for
   * startTime.
   */
  public final long startTimeSeconds;

  public final int sportType;

  public final Context context;

  public final JournalEvent editedEvent;

  public SaveSportsEventTask(
      EventEditDialog.EventEditorListener listener,
      String stepsText,
      String date,
      long timestamp,
      String transmitterId,
      long startTimeSeconds,
      int sportType,
      Context context,
      JournalEvent editedEvent) {
    this.listener = listener;
    this.stepsText = stepsText;
    this.date = date;
    this.timestamp = timestamp;
    this.transmitterId = transmitterId;
    this.startTimeSeconds = startTimeSeconds;
    this.sportType = sportType;
    this.context = context;
    this.editedEvent = editedEvent;
  }

  @Override
  public Object call() {
    EventEditDialog editor = listener.editor;
    // Throws NumberFormatException for text that is not a number, so nothing is saved.
    double steps = Double.parseDouble(stepsText);
    PatientSportsEvent event = new PatientSportsEvent();
    // The cast truncates toward zero, so "1234.9" becomes 1234 steps.
    event.steps = (int) steps;
    event.date = date;
    event.timestamp = timestamp;
    BgReading reading =
        ((BgReadingDaoImpl) InfinovoDb.getInstance(editor.getContext()).getBgReadingDao())
            .getLatestReading(transmitterId, TimeUnit.SECONDS.toMillis(startTimeSeconds));
    // With no matching reading, the nearest value falls back to 0.0.
    event.nearestBgValue = reading == null ? 0.0 : reading.value;
    event.id = UUID.randomUUID().toString();
    event.pid = PreferenceUtils.getPreferences(editor.getContext()).getString("patient_uuid_key", "");
    event.type = "SPORTS";
    // For example, type 1 is stored as "1" and labeled with sport_item_two.
    event.sportType = "" + sportType;
    String sportTypeName = "";
    switch (sportType) {
      case 0:
        sportTypeName = context.getResources().getString(R.string.sport_item_one);
        break;
      case 1:
        sportTypeName = context.getResources().getString(R.string.sport_item_two);
        break;
      case 2:
        sportTypeName = context.getResources().getString(R.string.sport_item_three);
        break;
      case 3:
        sportTypeName = context.getResources().getString(R.string.sport_item_four);
        break;
      // Types outside 0 to 3 leave the label empty, while the numeric type is still stored.
      default:
        break;
    }
    event.sportTypeName = sportTypeName;
    event.transmitterId = transmitterId;
    event.startTime = TimeUnit.SECONDS.toMillis(startTimeSeconds);
    event.dataTimeZone = GlucoseFormatter.currentTimeZone();
    // parseDouble throws if the stored preference is not numeric, which aborts the save.
    event.startTimeZone =
        Double.parseDouble(PreferenceUtils.getString(editor.getContext(), "timeZone2", "236"));
    if (editedEvent != null) {
      // Reusing the editor's row id and the previous id makes update replace the existing row.
      event.dbId = editor.eventDbId;
      PatientSportsEvent previous = (PatientSportsEvent) editedEvent;
      event.id = previous.id;
      // An entry that was not synced keeps its previous flag.
      event.addOrEditOrDelFlag = previous.addOrEditOrDelFlag;
      // an already synced entry has to be synced again
      if (previous.synced) {
        event.synced = false;
        event.addOrEditOrDelFlag = 1;
      }
      ((SportsEventDaoImpl) InfinovoDb.getInstance(editor.getContext()).getSportsEventDao()).update(event);
    } else {
      SportsEventDaoImpl dao =
          (SportsEventDaoImpl) InfinovoDb.getInstance(editor.getContext()).getSportsEventDao();
      // insert inside a transaction
      dao.database.assertNotSuspendingTransaction();
      // If the insert throws, the finally block ends the transaction without marking it
      // successful, so it is rolled back.
      dao.database.beginTransaction();
      try {
        dao.insertionAdapter.insert(event);
        dao.database.setTransactionSuccessful();
      } finally {
        dao.database.endTransaction();
      }
    }
    return new Object();
  }
}
