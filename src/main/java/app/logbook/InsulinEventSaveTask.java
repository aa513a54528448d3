/*
 * Builds an insulin journal entry from the editor dialog's input and writes it to the local Room
 * database, as a new row or as an update of the entry being edited. call() parses the dose, adds
 * the latest glucose value of the given sensor session, and adds the patient id and time zone
 * settings from preferences. It stores the insulin type both as its index in text form and as a
 * localized name. Whether an existing event was passed in decides between update and a
 * transactional insert. The session start arrives in seconds and is stored in milliseconds.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class InsulinEventSaveTask implements Callable {
    public final EventEditDialog.EventEditorListener listener;
    public final String value;
    public final String date;
    public final long timestamp;
    public final String transmitterId;
    public final long startTime;
    /**
     * An index from 0 to 6 selects a localized name; any other value is stored with an empty type
     * name.
     */
    public final int insulinType;
    public final Context context;
    /**
     * Null for a new entry; otherwise the PatientInsulinEvent being edited, whose id and sync
     * state are read below.
     */
    public final JournalEvent event;

    public InsulinEventSaveTask(EventEditDialog.EventEditorListener listener, String value, String date, long timestamp, String transmitterId, long startTime, int insulinType, Context context, JournalEvent event) {
        this.listener = listener;
        this.value = value;
        this.date = date;
        this.timestamp = timestamp;
        this.transmitterId = transmitterId;
        this.startTime = startTime;
        this.insulinType = insulinType;
        this.context = context;
        this.event = event;
    }

    @Override
    public final Object call() {
        // A value that is not a number throws NumberFormatException out of call() before any
        // write; "4" gives 4.0.
        double insulinValue = Double.parseDouble(value);
        PatientInsulinEvent insulinEvent = new PatientInsulinEvent();
        insulinEvent.value = insulinValue;
        insulinEvent.date = date;
        insulinEvent.timestamp = timestamp;
        // Fetches the latest reading of this transmitter's session, keyed by the session start in
        // milliseconds; with no reading the nearest glucose value is stored as 0.0.
        BgReading reading = ((BgReadingDaoImpl) InfinovoDb.getInstance(listener.editor.getContext()).getBgReadingDao())
                .getLatestReading(transmitterId, TimeUnit.SECONDS.toMillis(startTime));
        insulinEvent.nearestBgValue = reading == null ? 0.0 : reading.value;
        // A fresh random id for a new entry; the edit branch replaces it with the existing entry's
        // id.
        insulinEvent.id = UUID.randomUUID().toString();
        insulinEvent.pid = PreferenceUtils.getPreferences(listener.editor.getContext()).getString("patient_uuid_key", "");
        insulinEvent.type = "INSULIN";
        // The index is stored as text, so 3 becomes "3"; the readable name follows.
        insulinEvent.insulinType = "" + insulinType;
        // display name of the chosen insulin type
        String typeName = "";
        switch (insulinType) {
            case 0:
                typeName = context.getResources().getString(R.string.yid_item_one);
                break;
            case 1:
                typeName = context.getResources().getString(R.string.yid_item_two);
                break;
            case 2:
                typeName = context.getResources().getString(R.string.yid_item_three);
                break;
            case 3:
                typeName = context.getResources().getString(R.string.yid_item_four);
                break;
            case 4:
                typeName = context.getResources().getString(R.string.yid_item_five);
                break;
            case 5:
                typeName = context.getResources().getString(R.string.yid_item_six);
                break;
            case 6:
                typeName = context.getResources().getString(R.string.yid_item_seven);
                break;
            default:
                break;
        }
        insulinEvent.insulinTypeName = typeName;
        insulinEvent.transmitterId = transmitterId;
        insulinEvent.startTime = TimeUnit.SECONDS.toMillis(startTime);
        insulinEvent.dataTimeZone = GlucoseFormatter.getTimeZoneOffset();
        // The preference is read as text and parsed, so a stored value that is not numeric throws
        // here.
        insulinEvent.startTimeZone = Double.parseDouble(PreferenceUtils.getString(listener.editor.getContext(), "timeZone2", "236"));
        EventEditDialog editor = listener.editor;
        if (event != null) {
            // editing an existing entry: an already synced one is marked as edited
            insulinEvent.dbId = editor.eventDbId;
            insulinEvent.id = ((PatientInsulinEvent) event).id;
            // Only a synced entry changes state here: it becomes unsynced with flag 1. An unsynced
            // entry keeps the flag value the new object starts with.
            if (((PatientInsulinEvent) event).synced) {
                insulinEvent.synced = false;
                insulinEvent.addOrEditOrDelFlag = 1;
            }
            ((InsulinEventDao) InfinovoDb.getInstance(editor.getContext()).getInsulinEventDao()).update(insulinEvent);
        } else {
            InsulinEventDao insulinDao = (InsulinEventDao) InfinovoDb.getInstance(editor.getContext()).getInsulinEventDao();
            // The insert sits between beginTransaction() and endTransaction(). The finally block makes
            // endTransaction() run even when the insert throws.
            insulinDao.database.assertNotSuspendingTransaction();
            insulinDao.database.beginTransaction();
            try {
                insulinDao.insertionAdapter.insert(insulinEvent);
                insulinDao.database.setTransactionSuccessful();
            } finally {
                insulinDao.database.endTransaction();
            }
        }
        // The returned Object carries no data; a caller only learns whether the write finished or
        // threw.
        return new Object();
    }
}
