/*
 * Groups the details screen's value texts, the LinearLayout rows that hold them, a heart image, a
 * save button and a not-logged-in message under one root. The constructor assigns each argument to
 * the field of the same name, and getRoot returns the outer LinearLayout.
 */
package app.cgm.ui.actions.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of layout my_details_fragment_layout, looked up by MyDetailsFragment.
 */
public final class MyDetailsFragmentLayoutBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView bmiValue;
    /**
     * Several rows come as pairs: a LinearLayout field such as diabetesType and a TextView field
     * such as diabetesTypeValue, kept as separate references.
     */
    public final LinearLayout diabetesType;
    public final TextView diabetesTypeValue;
    public final LinearLayout editDetails;
    public final LinearLayout emergencyNumber;
    public final TextView emergencyNumberValue;
    public final LinearLayout gender;
    public final TextView genderValue;
    public final TextView healthyWeight;
    public final ImageView heart;
    public final LinearLayout height;
    public final TextView heightValue;
    public final TextView notLoggedIn;
    public final Button savePatientData;
    public final LinearLayout settings;
    public final TextView title;
    public final LinearLayout weight;
    public final TextView weightValue;

    /**
     * Nineteen arguments, many of them TextView or LinearLayout. The compiler checks only types,
     * so two same-typed arguments in the wrong order would compile and swap their fields.
     */
    public MyDetailsFragmentLayoutBinding(LinearLayout root, TextView bmiValue,
                                          LinearLayout diabetesType, TextView diabetesTypeValue,
                                          LinearLayout editDetails, LinearLayout emergencyNumber,
                                          TextView emergencyNumberValue, LinearLayout gender,
                                          TextView genderValue, TextView healthyWeight,
                                          ImageView heart, LinearLayout height,
                                          TextView heightValue, TextView notLoggedIn,
                                          Button savePatientData, LinearLayout settings,
                                          TextView title, LinearLayout weight,
                                          TextView weightValue) {
        // No lookups or checks happen here; the fields hold exactly the references passed in.
        this.root = root;
        this.bmiValue = bmiValue;
        this.diabetesType = diabetesType;
        this.diabetesTypeValue = diabetesTypeValue;
        this.editDetails = editDetails;
        this.emergencyNumber = emergencyNumber;
        this.emergencyNumberValue = emergencyNumberValue;
        this.gender = gender;
        this.genderValue = genderValue;
        this.healthyWeight = healthyWeight;
        this.heart = heart;
        this.height = height;
        this.heightValue = heightValue;
        this.notLoggedIn = notLoggedIn;
        this.savePatientData = savePatientData;
        this.settings = settings;
        this.title = title;
        this.weight = weight;
        this.weightValue = weightValue;
    }

    /**
     * Returns the LinearLayout given as root, typed more narrowly than ViewBinding's View.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
