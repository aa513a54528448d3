package app.logbook;

import android.view.View;

import java.util.Objects;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(View view) {
        HomeFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // Each click creates a new CgmStatusDialog and stores it in cgmStatusDialog, replacing the
        // earlier reference.
        fragment.cgmStatusDialog = new CgmStatusDialog(fragment.getActivity());
        fragment.cgmStatusDialog.show();
    }

    public ShowDialogClickListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
}
