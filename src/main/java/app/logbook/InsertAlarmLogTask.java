/*
 * Callable that writes one alarm operation log to the app's Room database, using the dialog only
 * to get a context.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.AlarmOperateLogDaoImpl;

import java.util.concurrent.Callable;

public final class InsertAlarmLogTask implements Callable {

  public final BgLimitPickerDialog dialog;

  public final AlarmOpterateLogModel log;

  public InsertAlarmLogTask(BgLimitPickerDialog dialog, AlarmOpterateLogModel log) {
    this.dialog = dialog;
    this.log = log;
  }

  @Override
  public Object call() {
    ((AlarmOperateLogDaoImpl) InfinovoDb.getInstance(dialog.getContext()).getAlarmOperateLogDao()).insert(log);
    // Returns a new non-null Object; the insert is the only effect.
    return new Object();
  }
}
