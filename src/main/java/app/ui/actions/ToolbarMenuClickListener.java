package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;

import android.view.View;

import com.infinovo.android.R;

import d.b.f.c_2;
import d.b.f.f_2;

import d.b.g.u0;

public final class ToolbarMenuClickListener implements View.OnClickListener {
    public final HomeScreenActivity activity;

    public ToolbarMenuClickListener(final HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final HomeScreenActivity activity = this.activity;
        // The popup is themed with FragmentPickerPopup and anchored to the toolbar down arrow.
        final c_2 themeContextWrapper = new c_2(activity, R.style.FragmentPickerPopup);
        final u0 popupMenu = new u0(themeContextWrapper, activity.toolbarDownArrow);
        new f_2(popupMenu.a).inflate(R.menu.toolbar_menu, popupMenu.b);
        popupMenu.d = new HomeScreenActivity.NavItemClickListener(activity);
        // A false result from popupMenu.c.f() ends in an IllegalStateException, so the click fails
        // loudly.
        if (popupMenu.c.f()) {
            return;
        }
        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
    }
}
