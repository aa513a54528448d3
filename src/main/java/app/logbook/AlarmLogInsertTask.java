/*
 * Writes one alarm-operation log record to the local Room database when called. The database
 * instance is resolved from the fragment's context at call time, and the insert is wrapped as a
 * Callable so whatever runs it can schedule it.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.AlarmsAndAlertSettingFragment;
import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.AlarmOperateLogDaoImpl;

import java.util.concurrent.Callable;

public final class AlarmLogInsertTask implements Callable<Object> {
    public final AlarmsAndAlertSettingFragment fragment;
    public final AlarmOpterateLogModel log;

    public AlarmLogInsertTask(AlarmsAndAlertSettingFragment fragment, AlarmOpterateLogModel log) {
        this.fragment = fragment;
        this.log = log;
    }

    @Override
    public final Object call() {
        ((AlarmOperateLogDaoImpl) InfinovoDb.getInstance(fragment.getContext())
                .getAlarmOperateLogDao())
                .insert(log);
        // The returned object carries no data; it only gives the Callable a non-null result to
        // hand back.
        return new Object();
    }
}
