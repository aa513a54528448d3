/*
 * Inflates the main screen's layout and finds its drawer, toolbar, navigation and progress views
 * once by id, keeping them in final fields. The constructor is private, so inflate is the only way
 * to build one.
 */
package app.ui.actions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.infinovo.android.R;

/**
 * Views of layout main_activity, the layout of SingleActivity.
 */
public final class MainActivityBinding implements ViewBinding {
    public final DrawerLayout drawerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final Toolbar toolbar;
    public final ImageView toolbarAddEvent;
    public final ImageView toolbarHelp;
    public final LinearLayout progressContainer;
    public final BottomNavigationView bottomNavigation;
    public final NavigationView navigationView;

    /**
     * The root must itself be the DrawerLayout, or the cast throws ClassCastException. Any id
     * missing from the layout leaves its field null.
     */
    private MainActivityBinding(View root) {
        drawerLayout = (DrawerLayout) root;
        coordinatorLayout = root.findViewById(R.id.coordinator_layout);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarAddEvent = root.findViewById(R.id.toolbar_add_event);
        toolbarHelp = root.findViewById(R.id.toolbar_help);
        // The progress container is looked up under the id snack_bar.
        progressContainer = root.findViewById(R.id.snack_bar);
        bottomNavigation = root.findViewById(R.id.bottom_navigation);
        navigationView = root.findViewById(R.id.navigation_view);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must add
        // getRoot to the window itself, as with setContentView.
        return new MainActivityBinding(inflater.inflate(R.layout.main_activity, null, false));
    }

    @Override
    public DrawerLayout getRoot() {
        return drawerLayout;
    }
}
