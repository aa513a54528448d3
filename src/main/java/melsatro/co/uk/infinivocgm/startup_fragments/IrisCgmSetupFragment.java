/*
 * Collects an identifier and PIN for an Iris CGM transmitter and saves them in preferences.
 * onCreateView inflates the layout under the StartupStyle theme, looks up each required child view
 * and builds the binding from them, throwing a NullPointerException that names the first missing
 * one. onViewCreated then wires the binding: a text watcher on each field keeps the save button
 * enabled only at the exact lengths, and the save click stores the id, the PIN and a setup-done
 * flag before finishing the host activity. onViewCreated reads binding, so it depends on
 * onCreateView having built it.
 */
package melsatro.co.uk.infinivocgm.startup_fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.client.core.databinding.IrisCgmSetupFragmentLayoutBinding;
import app.startup.ui.SetupFieldFocusListener;

import com.google.android.material.button.MaterialButton;
import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

public class IrisCgmSetupFragment extends Fragment {

	/**
	 * Built only in onCreateView, then read by onViewCreated and by the listeners it installs.
	 */
	public IrisCgmSetupFragmentLayoutBinding binding;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		// Cloning the inflater with a ContextThemeWrapper makes the views in this layout take the
		// StartupStyle theme.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(context, R.style.StartupStyle));
		// The layout is inflated with no parent and not attached; its root is cast to ScrollView
		// on return, so the root must be one.
		View view = inflater.inflate(R.layout.iris_cgm_setup_fragment_layout, null, false);
		int id;
		// Leaves the block with the id of the first missing view
		getResources_missing_id: {
			// id is set before each lookup, so a break leaves it on the view that was not found;
			// for example, if cgm_pin_edit is absent, id holds R.id.cgm_pin_edit when control
			// reaches the throw.
			id = R.id.cgm_id_group;
			ConstraintLayout cgmIdGroup = (ConstraintLayout) view.findViewById(R.id.cgm_id_group);
			if (cgmIdGroup == null) {
				break getResources_missing_id;
			}
			id = R.id.cgm_id_label;
			EditText cgmIdLabel = (EditText) view.findViewById(R.id.cgm_id_label);
			if (cgmIdLabel == null) {
				break getResources_missing_id;
			}
			id = R.id.cgm_id_prefix;
			TextView cgmIdPrefix = (TextView) view.findViewById(R.id.cgm_id_prefix);
			if (cgmIdPrefix == null) {
				break getResources_missing_id;
			}
			id = R.id.cgm_pin_edit;
			EditText cgmPinEdit = (EditText) view.findViewById(R.id.cgm_pin_edit);
			if (cgmPinEdit == null) {
				break getResources_missing_id;
			}
			id = R.id.cgm_pin_label;
			TextView cgmPinLabel = (TextView) view.findViewById(R.id.cgm_pin_label);
			if (cgmPinLabel == null) {
				break getResources_missing_id;
			}
			id = R.id.logo_image;
			ImageView logoImage = (ImageView) view.findViewById(R.id.logo_image);
			if (logoImage == null) {
				break getResources_missing_id;
			}
			id = R.id.save_button;
			MaterialButton saveButton = (MaterialButton) view.findViewById(R.id.save_button);
			if (saveButton == null) {
				break getResources_missing_id;
			}
			id = R.id.transmitter_id_label;
			TextView transmitterIdLabel = (TextView) view.findViewById(R.id.transmitter_id_label);
			if (transmitterIdLabel == null) {
				break getResources_missing_id;
			}
			id = R.id.transmitter_id_title;
			TextView transmitterIdTitle = (TextView) view.findViewById(R.id.transmitter_id_title);
			if (transmitterIdTitle == null) {
				break getResources_missing_id;
			}
			id = R.id.transmitter_pin_help;
			TextView transmitterPinHelp = (TextView) view.findViewById(R.id.transmitter_pin_help);
			// The last lookup inverts the test, so the binding is built and the root returned only
			// when all ten views were found.
			if (transmitterPinHelp != null) {
				binding = new IrisCgmSetupFragmentLayoutBinding((ScrollView) view, cgmIdGroup, cgmIdLabel, cgmIdPrefix, cgmPinEdit, cgmPinLabel, logoImage, saveButton, transmitterIdLabel, transmitterIdTitle, transmitterPinHelp);
				return (ScrollView) view;
			}
		}
		// Reached only through a break; getResourceName turns the numeric id into its resource
		// name for the message.
		String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
		throw new NullPointerException(s);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// A click on the id group hands focus handling to SetupFieldFocusListener, which is given
		// this fragment.
		binding.cgmIdGroup.setOnClickListener(new SetupFieldFocusListener(this));
		binding.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// The id and PIN are stored as typed, under the keys "iris_cgm_id" and
				// "iris_cgm_pin", before the flag is set.
				PreferenceUtils.putString(
					getContext(),
					"iris_cgm_id",
					binding.cgmIdEdit.getText().toString()
				);

				PreferenceUtils.putString(
					getContext(),
					"iris_cgm_pin",
					binding.cgmPinEdit.getText().toString()
				);

				// The setup-done flag is written only after both values have been stored.
				PreferenceUtils.putBoolean(
					getContext(),
					"iris_setup_done",
					true
				);

				// Finishing the host activity closes the setup screen.
				getActivity().finish();
			}
		});

		// Saving is allowed only with a 7-character id and a 4-character PIN
		binding.cgmIdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged (Editable editable) {
				// Each watcher tests both fields because either may be edited last: with PIN
				// "1234" already typed, the button stays disabled until the id reaches 7
				// characters.
				binding.saveButton.setEnabled(binding.cgmPinEdit.getText().length() == 4 && editable.length() == 7);
			}
		});

		// The filters turn each typed letter to upper case and cap the id at 7 characters, so the
		// id's length test is true only when the field is full.
		binding.cgmIdEdit.setFilters(new InputFilter[]{
				new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(7)
			});

		binding.cgmPinEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged (Editable editable) {
				// Mirrors the id watcher, with the roles of the two fields swapped.
				binding.saveButton.setEnabled(editable.length() == 4 && binding.cgmIdEdit.getText().length() == 7);
			}
		});
	}
}
