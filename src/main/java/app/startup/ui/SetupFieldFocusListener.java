/*
 * Click handler on the CGM setup screen that moves focus to the CGM ID field. Only when the focus
 * request succeeds does it ask the input method service to show the soft keyboard for that field,
 * using the SHOW_IMPLICIT flag (1).
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.IrisCgmSetupFragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SetupFieldFocusListener implements View.OnClickListener {
    public final IrisCgmSetupFragment fragment;

    @Override
    public final void onClick(View it) {
        IrisCgmSetupFragment this$0 = this.fragment;
        if (this$0.binding.cgmIdEdit.requestFocus()) {
            ((InputMethodManager) this$0.getContext().getSystemService("input_method")).showSoftInput(this$0.binding.cgmIdEdit, 1);
        }
    }

    public SetupFieldFocusListener(IrisCgmSetupFragment fragment) {
        this.fragment = fragment;
    }
}
