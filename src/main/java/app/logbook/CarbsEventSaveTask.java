/*
 * Builds a carbs journal entry from the editor dialog's input and writes it to the local Room
 * database, as a new row or as an update of the entry being edited. call() parses the amount and
 * adds the latest glucose value of the given sensor session. It also adds the patient id and time
 * zone settings from preferences and a localized meal name. It then inserts or updates depending
 * on whether an existing event was passed in. The session start arrives in seconds and is stored
 * in milliseconds.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class CarbsEventSaveTask implements Callable {
    public final EventEditDialog.EventEditorListener listener;
    public final String value;
    public final String date;
    public final long timestamp;
    public final String transmitterId;
    public final long startTime;
    /**
     * A meal index from 0 to 3 selects a localized name; any other value is stored with an empty
     * meal name.
     */
    public final int mealType;
    public final Context context;
    /**
     * Null for a new entry; otherwise the PatientCarbsEvent being edited, whose id and sync state
     * carry over into the saved row.
     */
    public final JournalEvent event;

    public CarbsEventSaveTask(EventEditDialog.EventEditorListener listener, String value, String date, long timestamp, String transmitterId, long startTime, int mealType, Context context, JournalEvent event) {
        this.listener = listener;
        this.value = value;
        this.date = date;
        this.timestamp = timestamp;
        this.transmitterId = transmitterId;
        this.startTime = startTime;
        this.mealType = mealType;
        this.context = context;
        this.event = event;
    }

    @Override
    public final Object call() {
        // A value that is not a number throws NumberFormatException out of call() before anything
        // is written; for example "12.5" gives 12.5, while "abc" fails.
        double carbs = Double.parseDouble(this.value);
        PatientCarbsEvent carbsEvent = new PatientCarbsEvent();
        carbsEvent.carbs = carbs;
        carbsEvent.date = this.date;
        carbsEvent.timestamp = this.timestamp;
        // Fetches the latest reading of this transmitter's session, keyed by the session start
        // converted to milliseconds (1700000000 s becomes 1700000000000 ms); with no reading the
        // nearest glucose value is stored as 0.0.
        BgReading reading = ((BgReadingDaoImpl) InfinovoDb.getInstance(this.listener.editor.getContext()).getBgReadingDao())
                .getLatestReading(this.transmitterId, TimeUnit.SECONDS.toMillis(this.startTime));
        carbsEvent.nearestBgValue = reading == null ? 0.0 : reading.value;
        // A fresh random id for a new entry; the edit branch below replaces it with the existing
        // entry's id, so an edited row keeps its identity.
        carbsEvent.id = UUID.randomUUID().toString();
        carbsEvent.pid = PreferenceUtils.getPreferences(this.listener.editor.getContext()).getString("patient_uuid_key", "");
        carbsEvent.type = "CARBS";
        carbsEvent.mealType = this.mealType;
        // display name of the chosen meal type
        String mealName = "";
        if (this.mealType == 0) {
            mealName = this.context.getResources().getString(R.string.food_item_one);
        } else if (this.mealType == 1) {
            mealName = this.context.getResources().getString(R.string.food_item_two);
        } else if (this.mealType == 2) {
            mealName = this.context.getResources().getString(R.string.food_item_three);
        } else if (this.mealType == 3) {
            mealName = this.context.getResources().getString(R.string.food_item_four);
        }
        carbsEvent.mealTypeName = mealName;
        carbsEvent.transmitterId = this.transmitterId;
        carbsEvent.startTime = TimeUnit.SECONDS.toMillis(this.startTime);
        carbsEvent.dataTimeZone = GlucoseFormatter.getTimeZoneOffset();
        // The preference is read as text and parsed, so a stored value that is not numeric throws
        // here.
        carbsEvent.startTimeZone = Double.parseDouble(PreferenceUtils.getString(this.listener.editor.getContext(), "timeZone2", "236"));
        EventEditDialog editor = this.listener.editor;
        if (this.event != null) {
            // editing an existing entry: an already synced one is marked as edited
            carbsEvent.dbId = editor.eventDbId;
            PatientCarbsEvent previous = (PatientCarbsEvent) this.event;
            carbsEvent.id = previous.id;
            // An unsynced entry keeps its previous flag; a synced one is switched to unsynced with
            // flag 1.
            carbsEvent.addOrEditOrDelFlag = previous.addOrEditOrDelFlag;
            if (previous.synced) {
                carbsEvent.synced = false;
                carbsEvent.addOrEditOrDelFlag = 1;
            }
            ((CarbsEventDaoImpl) InfinovoDb.getInstance(editor.getContext()).getCarbsEventDao()).updateEvent(carbsEvent);
        } else {
            CarbsEventDaoImpl carbsDao = (CarbsEventDaoImpl) InfinovoDb.getInstance(editor.getContext()).getCarbsEventDao();
            // The insert sits between beginTransaction() and endTransaction(). The finally block makes
            // endTransaction() run even when the insert throws.
            carbsDao.database.assertNotSuspendingTransaction();
            carbsDao.database.beginTransaction();
            try {
                carbsDao.insertionAdapter.insert(carbsEvent);
                carbsDao.database.setTransactionSuccessful();
            } finally {
                carbsDao.database.endTransaction();
            }
        }
        // The returned Object carries no data; a caller only learns whether the write finished or
        // threw.
        return new Object();
    }
}
