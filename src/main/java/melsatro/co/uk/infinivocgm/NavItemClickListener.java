/*
 * Handles popup menu picks by navigating to the destination whose id equals the item id, unless it
 * is already shown. The same destination is popped from the back stack before being added again,
 * so it never stacks twice.
 */
package melsatro.co.uk.infinivocgm;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.NavOptions;

public class NavItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final HomeScreenActivity activity;

    public NavItemClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Navigation only happens when the item id differs from the current destination's id.
        if (item.getItemId() != activity.navController.getCurrentDestination().getId()) {
            // popUpTo the same id, inclusive, drops any earlier copy of that destination; -1
            // leaves each animation unset.
            activity.navController.navigate(item.getItemId(),
                    new Bundle(),
                    new NavOptions.Builder().setLaunchSingleTop(false).setPopUpTo(
                            item.getItemId(),
                            true).setEnterAnim(
                            -1).setExitAnim(
                            -1).setPopEnterAnim(
                            -1).setPopExitAnim(
                            -1).build());
        }
        // The click always counts as handled, even when no navigation happened.
        return true;
    }
}
