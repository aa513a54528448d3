/*
 * Marks one alarm event as alarmed and writes it back through the patient alarm event DAO;
 * AlarmNotifier.saveAlarm runs it on an I/O thread.
 */
package app.alarm;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.PatientAlarmEventDaoImpl;

import java.util.concurrent.Callable;

public final class AlarmSaveTask implements Callable<Object> {
    public final AlarmNotifier owner;
    public final PatientAlarmEvent event;

    public AlarmSaveTask(AlarmNotifier owner, PatientAlarmEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final Object call(){
        AlarmNotifier alarmNotifier = owner;
        PatientAlarmEvent alarmEvent = event;
        // Sets the flag on the same object the notifier handled and then saves it.
        alarmEvent.isAlarmed = true;
        ((PatientAlarmEventDaoImpl) InfinovoDb
                .getInstance(alarmNotifier.context)
                .getPatientAlarmEventDao()).updateEvent(alarmEvent);
        // Returns a value that is not null, because RxJava 2's fromCallable treats a null result
        // as an error.
        return new Object();
    }
}
