/*
 * Shows the terms and conditions on a StartupStyle page and stores whether the user accepted them.
 * onCreateView inflates the layout and builds a TermsBinding, throwing if any required view is
 * missing. onViewCreated restores the checkbox from the "terms_accepted" preference, writes every
 * change back to it and fills both text views from HTML string resources.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cgm.mobile.core.databinding.TermsBinding;
import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class TAndCFragment extends Fragment {

    public TermsBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        FragmentActivity activity = getActivity();
        Context termsContext = new ContextThemeWrapper(activity, R.style.StartupStyle);
        View root = inflater.cloneInContext(termsContext).inflate(R.layout.terms_fragment_layout, null, false);
        // id always holds the lookup in progress, so the exception message names the first missing
        // view.
        int id = R.id.logo_image;
        ImageView logoImage = root.findViewById(R.id.logo_image);
        if (logoImage != null) {
            id = R.id.terms_checkbox;
            CheckBox checkBox = root.findViewById(R.id.terms_checkbox);
            if (checkBox != null) {
                id = R.id.terms_container;
                TextView terms1 = root.findViewById(R.id.terms_container);
                if (terms1 != null) {
                    id = R.id.terms_container2;
                    TextView terms2 = root.findViewById(R.id.terms_container2);
                    if (terms2 != null) {
                        // The layout root must be a LinearLayout; any other root type throws
                        // ClassCastException.
                        LinearLayout root1 = (LinearLayout) root;
                        binding = new TermsBinding(root1, logoImage, checkBox, terms1, terms2);
                        return root1;
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The checkbox is restored before the listener is attached, so restoring the state does
        // not write the preference again.
        binding.termsCheckbox
                .setChecked(PreferenceUtils.getBoolean(getContext(), "terms_accepted", false));

        binding.termsCheckbox
                .setOnCheckedChangeListener((button, isChecked) -> {
                    // Each check or uncheck is saved at once, so leaving the page keeps the latest
                    // choice.
                    PreferenceUtils.putBoolean(getContext(), "terms_accepted", isChecked);
                });

        // Html.fromHtml turns the markup in the string resources into styled text for display.
        binding.termsContainer
                .setText(Html.fromHtml(getString(R.string.terms_and_conditions)));
        binding.termsContainer2
                .setText(Html.fromHtml(getString(R.string.terms_and_conditions2)));
    }

}
