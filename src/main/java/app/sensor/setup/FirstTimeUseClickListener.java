/*
 * Finishes the first-time-use step on click. It persists the patient's Hi/Lo threshold settings in
 * the background, sets the ftu_completed preference and then navigates to the ftu_to_add_fragment
 * destination.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.viewpager_fragments.FirstTimeUseFragments;

import android.os.AsyncTask;
import android.view.View;

import androidx.navigation.Navigation;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

public class FirstTimeUseClickListener implements View.OnClickListener {

    public final FirstTimeUseFragments fragment;

    public FirstTimeUseClickListener(FirstTimeUseFragments hs) {
        fragment = hs;
    }

    @Override
    public void onClick(View v) {

        // saves users Hi and Lo thresholds to the database
        PatientSettings patientSettings = PreferenceUtils.getPatientSettings(fragment.getContext());
        // AsyncTask.execute runs the save off the main thread. Navigation below therefore doesn't
        // wait for it, and the write may finish after the screen has changed.
        AsyncTask.execute(new SaveHiLoThresholdsTask(fragment, patientSettings));

        // Set FTU completed flag
        PreferenceUtils.putBoolean(fragment.getContext(), "ftu_completed", true);

        // Go to next fragment
        Navigation.findNavController(fragment.binding.root).navigate(R.id.ftu_to_add_fragment,null,null);
    }
}
