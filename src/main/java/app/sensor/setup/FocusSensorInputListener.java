/*
 * Click handler that moves focus to the fragment's cgmIdLabel field. Only if that focus request
 * succeeds does it ask the input method manager to show the soft keyboard for it.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusSensorInputListener implements View.OnClickListener {
    public final AddSensorFragment fragment;

    public FocusSensorInputListener(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // SHOW_IMPLICIT marks the request as not started by the user, so the system may decline to
        // show the keyboard.
        if(fragment.binding.cgmIdLabel.requestFocus()) {
            ((InputMethodManager)fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(fragment.binding.cgmIdLabel, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
