/*
 * Opens the toolbar's drop-down menu. Each click builds a new popup anchored to the toolbar's down
 * arrow, fills it from the toolbar_menu resource and hands item clicks to NavItemClickListener.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm.NavItemClickListener;

import android.view.View;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

public final class ToolbarMenuClickListener implements View.OnClickListener {
    public final HomeScreenActivity activity;

    public ToolbarMenuClickListener(final HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final HomeScreenActivity activity = this.activity;
        // Wrapping the activity in a theme wrapper styles only this popup with FragmentPickerPopup
        // and leaves the activity's own theme untouched.
        final ContextThemeWrapper themeContextWrapper = new ContextThemeWrapper(activity, R.style.FragmentPickerPopup);
        final PopupMenu popupMenu = new PopupMenu(themeContextWrapper, activity.toolbarDownArrow);
        popupMenu.getMenuInflater().inflate(R.menu.toolbar_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new NavItemClickListener(activity));
        // show() throws an IllegalStateException when the popup has no anchor, so the click fails
        // loudly.
        popupMenu.show();
    }
}
