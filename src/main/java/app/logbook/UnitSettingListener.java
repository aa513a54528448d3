/*
 * Reacts to a change in the units radio group. It sets unitsOfMeasure on the fragment's patient
 * settings, flags unit_setting_statue as true, and saves the settings to preferences. It then
 * queues SaveAlarmSettingsTask on AsyncTask's background executor and rebinds the fragment's
 * views.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.AlarmsAndAlertSettingFragment;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.RadioGroup;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

public final class UnitSettingListener implements RadioGroup.OnCheckedChangeListener {
    public final AlarmsAndAlertSettingFragment fragment;

    public UnitSettingListener(AlarmsAndAlertSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than radio_mmol selects 1, including -1, which RadioGroup passes when the
        // check is cleared.
        if (checkedId == R.id.radio_mmol) {
            fragment.patientSettings.unitsOfMeasure = 0;
        } else {
            fragment.patientSettings.unitsOfMeasure = 1;
        }
        // The preference write happens before the background tasks are queued, so the local copy
        // is already saved when they start.
        PreferenceUtils.putBoolean(fragment.getContext(), "unit_setting_statue", true);
        PreferenceUtils.savePatientSettings(fragment.getContext(), fragment.patientSettings);
        Context context = fragment.getContext();
        PatientSettings settings = fragment.patientSettings;
        // AsyncTask.execute returns at once; the task runs on a background thread.
        AsyncTask.execute(new SaveAlarmSettingsTask(fragment, context, settings));
        Context context2 = fragment.getContext();
        PatientSettings settings2 = fragment.patientSettings;
        AsyncTask.execute(new SaveAlarmSettingsTask(fragment, context2, settings2));
        // bindViews runs on this thread without waiting for the background saves to finish.
        fragment.bindViews();
    }
}
