/*
 * Copies the high, low and high-alarm thresholds and the unit from PatientSettings into a new
 * BgreadingHiLoUnitModel with synced 0. It updates the stored row when loadAll returns one and
 * inserts otherwise. The fragment passed to the constructor is not kept.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.AlarmsAndAlertSettingFragment;
import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;

import app.alarm.dao.HiLoUnitDaoImpl;

public class SaveAlarmSettingsTask implements Runnable {

    public final Context context;
    public final PatientSettings settings;

    public SaveAlarmSettingsTask(AlarmsAndAlertSettingFragment alarmsAndAlertSettingFragment, Context context,
                          PatientSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * The database calls run on whatever thread calls run().
     */
    @Override
    public void run() {
        // loadAll returns a single model or null, so at most one existing row is updated.
        BgreadingHiLoUnitModel model = ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).loadAll();
        BgreadingHiLoUnitModel newModel = new BgreadingHiLoUnitModel();
        newModel.highThreshold = settings.highThreshold;
        newModel.lowThreshold = settings.lowThreshold;
        newModel.unitsOfMeasure = settings.unitsOfMeasure;
        // Each save, whether insert or update, resets synced to 0.
        newModel.synced = 0;
        newModel.highAlarmValue = settings.highThresholdAlarm;

        // Reuse the stored row id so the existing record is updated
        if (model != null) {
            newModel.dbId = model.dbId;
            ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).update(newModel);
        } else {
            ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).insert(newModel);
        }
    }
}
