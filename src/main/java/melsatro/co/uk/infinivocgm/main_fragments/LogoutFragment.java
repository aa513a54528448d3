/*
 * Shows the stored patient's name, and on logout removes the saved token, patient details, email
 * and password from preferences, then finishes the activity and starts MainActivity again.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

public class LogoutFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.logout_fragment_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Patient details are read from preferences twice; a null first or last name is printed as
        // "null" by the concatenation.
        String firstName = PreferenceUtils.getPatientDetails(getContext()).firstName;
        String secondName = PreferenceUtils.getPatientDetails(getContext()).lastName;
        TextView patientName = view.findViewById(R.id.patient_name);
        patientName.setText(firstName+" "+secondName);
        Button logoutBtn = view.findViewById(R.id.logout_button);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four keys are removed before the restart, so none of them is left for the
                // new MainActivity to read.
                PreferenceUtils.remove(getContext(), "http_token_key");
                PreferenceUtils.remove(getContext(), "patient_details_key");
                PreferenceUtils.remove(getContext(), "user_email_key");
                PreferenceUtils.remove(getContext(), "user_password_key");

                // The current activity is finished and a new MainActivity is started in its place.
                getActivity().finish();
                startActivity(new Intent(getContext(),MainActivity.class));
            }
        });
    }
}
