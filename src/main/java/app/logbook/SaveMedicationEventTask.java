/*
 * Builds a medication event from the editor's input and saves it to the local Room database,
 * updating the edited entry or inserting a new one. The amount is parsed from text, and the name
 * is read from the input field when the task runs. The numeric medication type is stored both as a
 * string and as a localized label chosen from four string resources. The event gets the latest
 * reading for the transmitter and session, the patient id and the time zones. Entries that were
 * already synced are flagged for another sync.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.widget.EditText;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.MedicationEventDao;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SaveMedicationEventTask implements Callable {

  public final EventEditDialog.EventEditorListener listener;

  public final String amountText;

  /**
   * The field itself is held, so its text is read when call runs, not when the task is built.
   */
  public final EditText medicationNameInput;

  public final String date;

  public final long timestamp;

  public final String transmitterId;

  /**
   * Session start in seconds, turned into milliseconds both for the reading lookup and for
   * startTime.
   */
  public final long startTimeSeconds;

  public final int medicationType;

  public final Context context;

  public final JournalEvent editedEvent;

  public SaveMedicationEventTask(
      EventEditDialog.EventEditorListener listener,
      String amountText,
      EditText medicationNameInput,
      String date,
      long timestamp,
      String transmitterId,
      long startTimeSeconds,
      int medicationType,
      Context context,
      JournalEvent editedEvent) {
    this.listener = listener;
    this.amountText = amountText;
    this.medicationNameInput = medicationNameInput;
    this.date = date;
    this.timestamp = timestamp;
    this.transmitterId = transmitterId;
    this.startTimeSeconds = startTimeSeconds;
    this.medicationType = medicationType;
    this.context = context;
    this.editedEvent = editedEvent;
  }

  @Override
  public Object call() {
    EventEditDialog editor = listener.editor;
    // Throws NumberFormatException for text that is not a number, before anything is written.
    double amount = Double.parseDouble(amountText);
    PatientMedicationEvent event = new PatientMedicationEvent();
    event.medicationName = medicationNameInput.getText().toString();
    event.amount = amount;
    event.date = date;
    event.timestamp = timestamp;
    BgReading reading =
        ((BgReadingDaoImpl) InfinovoDb.getInstance(editor.getContext()).getBgReadingDao())
            .getLatestReading(transmitterId, TimeUnit.SECONDS.toMillis(startTimeSeconds));
    // With no matching reading, the nearest value falls back to 0.0.
    event.nearestBgValue = reading == null ? 0.0 : reading.value;
    event.id = UUID.randomUUID().toString();
    event.pid = PreferenceUtils.getPreferences(editor.getContext()).getString("patient_uuid_key", "");
    event.type = "MEDICATION";
    // For example, type 2 is stored as "2" and later labeled with medic_item_three.
    event.medicationType = "" + medicationType;
    String medicationTypeName = "";
    switch (medicationType) {
      case 0:
        medicationTypeName = context.getResources().getString(R.string.medic_item_one);
        break;
      case 1:
        medicationTypeName = context.getResources().getString(R.string.medic_item_two);
        break;
      case 2:
        medicationTypeName = context.getResources().getString(R.string.medic_item_three);
        break;
      case 3:
        medicationTypeName = context.getResources().getString(R.string.medic_item_four);
        break;
      // Types outside 0 to 3 keep an empty label, while the numeric type is still stored.
      default:
        break;
    }
    event.medicationTypeName = medicationTypeName;
    event.transmitterId = transmitterId;
    event.startTime = TimeUnit.SECONDS.toMillis(startTimeSeconds);
    event.dataTimeZone = GlucoseFormatter.currentTimeZone();
    // A stored value that is not numeric makes parseDouble throw here, which ends the task.
    event.startTimeZone =
        Double.parseDouble(PreferenceUtils.getString(editor.getContext(), "timeZone2", "236"));
    if (editedEvent != null) {
      // Reusing the editor's row id and the previous id makes update target the existing row
      // instead of adding one.
      event.dbId = editor.eventDbId;
      PatientMedicationEvent previous = (PatientMedicationEvent) editedEvent;
      event.id = previous.id;
      // An entry that was not synced keeps its previous flag unchanged.
      event.addOrEditOrDelFlag = previous.addOrEditOrDelFlag;
      // an already synced entry has to be synced again
      if (previous.synced) {
        event.synced = false;
        event.addOrEditOrDelFlag = 1;
      }
      ((MedicationEventDao) InfinovoDb.getInstance(editor.getContext()).getMedicationEventDao()).update(event);
    } else {
      MedicationEventDao dao =
          (MedicationEventDao) InfinovoDb.getInstance(editor.getContext()).getMedicationEventDao();
      // insert inside a transaction
      dao.database.assertNotSuspendingTransaction();
      // If the insert throws, endTransaction runs without setTransactionSuccessful and rolls the
      // insert back.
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
