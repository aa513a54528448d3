/*
 * Shows the signed-in patient's stored details and lets each one be edited from its row.
 * onCreateView inflates the layout and wraps its views in a binding object, then onViewCreated
 * loads the stored login response twice: once into patientData as the saved snapshot and once as
 * the copy that is shown and handed to the edit listeners. populateDetails fills the text fields,
 * derives BMI and a healthy weight range, and shows the save button only when the shown details no
 * longer serialise to the same JSON as the snapshot. The binding field is only set by
 * onCreateView, so onViewCreated and populateDetails must run after it.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.ui.actions.databinding.MyDetailsFragmentLayoutBinding;
import app.logbook.GenderPickerListener;
import app.logbook.MyDetailsWeightClickListener;
import app.logbook.MyDetailsHeightClickListener;
import app.logbook.CgmServiceViewModel;
import app.logbook.EmergencyNumberClickListener;
import app.logbook.DiabetesTypeDialogListener;
import app.logbook.LoginRequestSubmitListener;

import com.google.gson.Gson;
import com.infinovo.android.R;

import androidx.lifecycle.ViewModelProvider;

public class MyDetailsFragment extends Fragment {

    /**
     * Taken from the activity's ViewModelProvider, so every fragment in the same activity that
     * asks for this class gets the same instance.
     */
    public CgmServiceViewModel viewModel;
    public MyDetailsFragmentLayoutBinding binding;
    /**
     * Snapshot of the stored details taken in onViewCreated; populateDetails compares the shown
     * details against it to decide whether the save button appears.
     */
    public LoginRequestResponse patientData;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater thisInflater = getLayoutInflater();
        // The container argument is not passed here, so the view is inflated with no parent and is
        // attached later by the fragment manager.
        View inflatedView = thisInflater.inflate(R.layout.my_details_fragment_layout, null, false);
        // Find the view by its id
        int i = R.id.bmi_value;
        // Each required view is looked up in turn, and each lookup runs only if the one before it
        // was found. The variable i always holds the id most recently tried, so if any lookup
        // returns null, the exception thrown after the nested blocks names the view that was
        // missing.
        TextView bmiValue = inflatedView.findViewById(i);
        if (bmiValue != null) {
            i = R.id.diabetes_type;
            LinearLayout diabetesType = inflatedView.findViewById(i);
            if (diabetesType != null) {
                i = R.id.diabetes_type_value;
                TextView diabetesTypeValue = inflatedView.findViewById(i);
                if (diabetesTypeValue != null) {
                    i = R.id.edit_details;
                    LinearLayout editDetails = inflatedView.findViewById(i);
                    if (editDetails != null) {
                        i = R.id.emergency_number;
                        LinearLayout emergencyNumber = inflatedView.findViewById(i);
                        if (emergencyNumber != null) {
                            i = R.id.emergency_number_value;
                            TextView emergencyNumberValue = inflatedView.findViewById(i);
                            if (emergencyNumberValue != null) {
                                i = R.id.gender;
                                LinearLayout gender = inflatedView.findViewById(i);
                                if (gender != null) {
                                    i = R.id.gender_value;
                                    TextView genderValue = inflatedView.findViewById(i);
                                    if (genderValue != null) {
                                        i = R.id.healthy_weight;
                                        TextView healthyWeight = inflatedView.findViewById(i);
                                        if (healthyWeight != null) {
                                            i = R.id.heart;
                                            ImageView heart = inflatedView.findViewById(i);
                                            if (heart != null) {
                                                i = R.id.height;
                                                LinearLayout height = inflatedView.findViewById(i);
                                                if (height != null) {
                                                    i = R.id.height_value;
                                                    TextView heightValue = inflatedView.findViewById(i);
                                                    if (heightValue != null) {
                                                        i = R.id.not_logged_in;
                                                        TextView notLoggedIn = inflatedView.findViewById(i);
                                                        if (notLoggedIn != null) {
                                                            i = R.id.save_patient_data;
                                                            Button savePatientData = inflatedView.findViewById(i);
                                                            if (savePatientData != null) {
                                                                i = R.id.settings;
                                                                LinearLayout settings = inflatedView.findViewById(i);
                                                                if (settings != null) {
                                                                    i = R.id.title;
                                                                    TextView title = inflatedView.findViewById(i);
                                                                    if (title != null) {
                                                                        i = R.id.weight;
                                                                        LinearLayout weight = inflatedView.findViewById(i);
                                                                        if (weight != null) {
                                                                            i = R.id.weight_value;
                                                                            TextView weightValue = inflatedView.findViewById(i);
                                                                            if (weightValue != null) {
                                                                                // The cast assumes the layout's root element is a
                                                                                // LinearLayout; any other root type would throw
                                                                                // ClassCastException here.
                                                                                LinearLayout root = (LinearLayout) inflatedView;
                                                                                binding = new MyDetailsFragmentLayoutBinding(
                                                                                        root,
                                                                                        bmiValue,
                                                                                        diabetesType,
                                                                                        diabetesTypeValue,
                                                                                        editDetails,
                                                                                        emergencyNumber,
                                                                                        emergencyNumberValue,
                                                                                        gender,
                                                                                        genderValue,
                                                                                        healthyWeight,
                                                                                        heart,
                                                                                        height,
                                                                                        heightValue,
                                                                                        notLoggedIn,
                                                                                        savePatientData,
                                                                                        settings,
                                                                                        title,
                                                                                        weight,
                                                                                        weightValue
                                                                                );
                                                                                return root;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Throw an exception if necessary
        throw new NullPointerException("Missing required view with ID: "
                + inflatedView.getResources().getResourceName(i));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(getActivity()).get(CgmServiceViewModel.class);
        // The first load keeps the saved state for later comparison. The second load below
        // supplies the object that is displayed and passed to the listeners.
        patientData = PreferenceUtils.loadLoginRequest(getContext());

        LoginRequestResponse loginRequestResponse = PreferenceUtils.loadLoginRequest(getContext());
        // With no stored login, only the not-logged-in message is shown. The click listeners below
        // are still attached, but they receive null.
        if (loginRequestResponse != null) {
            populateDetails(loginRequestResponse);
        } else {
            binding.notLoggedIn.setVisibility(View.VISIBLE);
        }

        // Every edit listener gets this fragment and the same response object, so all rows share
        // one set of shown details.
        binding.weight.setOnClickListener(new MyDetailsWeightClickListener(this, loginRequestResponse));

        binding.height.setOnClickListener(new MyDetailsHeightClickListener(this, loginRequestResponse));

        binding.emergencyNumber.setOnClickListener(new EmergencyNumberClickListener(this, loginRequestResponse));

        binding.gender.setOnClickListener(new GenderPickerListener(this, loginRequestResponse));

        binding.diabetesType.setOnClickListener(new DiabetesTypeDialogListener(this, loginRequestResponse));

        binding.savePatientData.setOnClickListener(new LoginRequestSubmitListener(this, loginRequestResponse));
    }

    public final void populateDetails(LoginRequestResponse loginRequestResponse) {
        binding.title.setText(loginRequestResponse.email);

        // Weight is shown only when it is present and non-zero. Height is shown whenever it is
        // present, even if it is 0.
        binding.weightValue.setText((loginRequestResponse.weight != null && loginRequestResponse.weight != 0) ? loginRequestResponse.weight + "kg" : "");
        binding.heightValue.setText((loginRequestResponse.height != null) ? loginRequestResponse.height + "cm" : "");
        binding.genderValue.setText(loginRequestResponse.gender);

        String[] diabetesText = getResources().getStringArray(R.array.diabetes_type);
        if (loginRequestResponse.diabetesType != null) {
            // The stored type is 1-based and the string array is 0-based, so type 1 selects
            // element 0. A value below 1 or past the array's length throws
            // ArrayIndexOutOfBoundsException.
            binding.diabetesTypeValue.setText(diabetesText[loginRequestResponse.diabetesType - 1]);
        }
        binding.emergencyNumberValue.setText(loginRequestResponse.emergencyNumber);

        // A zero weight or height fails this check and shows the insufficient-data text.
        if (loginRequestResponse.weight != null
                && loginRequestResponse.height != null
                && loginRequestResponse.weight > 0
                && loginRequestResponse.height.intValue() > 0) {
            // update bmi value from weight and height
            double bmi = ((loginRequestResponse.weight)
                    / (Math.pow((loginRequestResponse.height.intValue() / 100.0), 2)));

            // BMI is weight in kg divided by the square of height in metres, with height cut to
            // whole centimetres first. For example, 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.857,
            // shown as "BMI\n22.9". The decimal separator follows the device's default locale.
            binding.bmiValue.setText("BMI\n" + String.format("%.1f", bmi));

            //healthy weight, between BMI 18.5 & 25
            double bmi1 = 18.5;
            // The healthy range is the weight that gives BMI 18.5 to 25 at the same height. At 175
            // cm, that is 18.5 × 3.0625 ≈ 56.66 kg up to 25 × 3.0625 ≈ 76.56 kg, and both values
            // are passed to the label's format string.
            double weightMin = bmi1 * Math.pow((loginRequestResponse.height.intValue() / 100.0), 2);
            double bmi2 = 25;
            double weightMax = bmi2 * Math.pow((loginRequestResponse.height.intValue() / 100.0), 2);
            binding.healthyWeight.setText(
                    String.format(getString(R.string.helty_weight_label), weightMin, weightMax)
            );
        } else {
            binding.bmiValue.setText(R.string.insufficient_data);
            // The healthy-weight text is cleared so that a range from an earlier call does not
            // stay on screen.
            binding.healthyWeight.setText("");
        }

        // Comparing the Gson JSON of both objects compares every serialised field without needing
        // an equals method. If patientData is null, Gson writes "null", which never matches the
        // non-null object being shown, so the save button appears.
        Gson gson = new Gson();
        String loginRequestResponseJson = gson.toJson(loginRequestResponse);
        String loginRequestResponseJson2 = gson.toJson(patientData);
        if (loginRequestResponseJson.equals(loginRequestResponseJson2)) {
            binding.savePatientData.setVisibility(View.GONE);
        } else {
            binding.savePatientData.setVisibility(View.VISIBLE);
        }
    }
}
