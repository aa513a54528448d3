package melsatro.co.uk.infinivocgm;

import android.os.Bundle;
import android.view.MenuItem;

import d.b.g.u0;
import d.s.o;

/**
 * A click always counts as handled.
 */
public class NavItemClickListener implements u0.a {
    public final HomeScreenActivity activity;

    public NavItemClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Navigation only happens when the item id differs from navController.d().q.
        if (item.getItemId() != activity.navController.d().q) {
            activity.navController.g(item.getItemId(),
                    new Bundle(),
                    new o(false,
                            item.getItemId(),
                            true,
                            -1,
                            -1,
                            -1,
                            -1));
        }
        return true;
    }
}
