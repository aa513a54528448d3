package app.sensor.setup;

import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.viewpager_fragments.FirstTimeUseFragments;

/**
 * Persists the locally saved Hi Lo thresholds to the data base,
 * updating the stored entry if there is one.
 * */
public class SaveHiLoThresholdsTask implements Runnable{

    public final FirstTimeUseFragments fragments;
    public final PatientSettings settings;

    public SaveHiLoThresholdsTask(FirstTimeUseFragments fragments, PatientSettings settings) {
        this.fragments = fragments;
        this.settings = settings;
    }

    @Override
    public void run() {
        // Runs on a background thread. The stored entry, if any, supplies only its dbId, so all
        // values come from settings.
        BgreadingHiLoUnitModel hiLoUnitModel = InfinovoDb.getInstance(fragments.getContext())
                .getHiLoUnitDao().loadAll();

        BgreadingHiLoUnitModel model = new BgreadingHiLoUnitModel();
        model.highThreshold = settings.highThreshold;
        model.lowThreshold = settings.lowThreshold;
        model.unitsOfMeasure = settings.unitsOfMeasure;
        // synced is reset to 0 on every save, both on insert and on update.
        model.synced = 0;
        model.highAlarmValue = settings.highThresholdAlarm;

        // A null from loadAll means no entry is stored yet, so a new row is inserted instead of
        // updated.
        if ( hiLoUnitModel != null ) {
            model.dbId = hiLoUnitModel.dbId;
            // update existing High Low settings with this
            InfinovoDb.getInstance(fragments.getContext()).getHiLoUnitDao().update(model);
        } else // else insert new object
            InfinovoDb.getInstance(fragments.getContext()).getHiLoUnitDao().insert(model);
    }
}
