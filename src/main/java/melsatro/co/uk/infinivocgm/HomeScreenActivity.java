/*
 * Main screen that hosts the navigation graph and links a side drawer, a bottom bar and the
 * toolbar to one NavController. It fills the drawer header from the stored login, asks for coarse
 * location and turns Bluetooth on once that is granted. onResume subscribes to the CGM service
 * from the view model and, for each non-null service, to its signal, sensor-status and Bluetooth
 * streams; onPause drops all of them. The toolbar down arrow shows only on report destinations.
 */
package melsatro.co.uk.infinivocgm;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.logbook.CgmServiceViewModel;
import app.ui.actions.BleStatusConsumer;
import app.ui.actions.HistoryErrorConsumer;
import app.ui.actions.HistoryProgressConsumer;
import app.ui.actions.SensorStatusConsumer;
import app.ui.actions.ToolbarMenuClickListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeScreenActivity extends AppCompatActivity implements NavController.OnDestinationChangedListener {
    /**
     * These four buttons are hidden at start and again when the drawer logo is tapped.
     */
    public android.widget.Button topLeftButton;
    public android.widget.Button topRightButton;

    public android.widget.Button bottomLeftButton;
    public Button bottomRightButton;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public BottomNavigationView bottomNavigationView;
    public ImageView toolbarDownArrow;
    public NavController navController;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Latest service from the view model; it may be null when the subject emits null.
     */
    public CGMService cgmService;
    public Snackbar snackbar;
    public CgmServiceViewModel viewModel;
    /**
     * Holds the service subscription and the stream subscriptions nested in it. Clearing it in
     * onPause lets onResume subscribe again without duplicates.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is shut.
        if (drawerLayout.isDrawerOpen((View) findViewById(R.id.nv))) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_layout);
        // Scoped to this activity, so the same view model comes back after a configuration change.
        viewModel = new ViewModelProvider(HomeScreenActivity.this).get(CgmServiceViewModel.class);

        toolbar = findViewById(R.id.infinovo_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Tints the toolbar navigation icon white.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        toolbarDownArrow = findViewById(R.id.toolbar_down_arrow);
        toolbarDownArrow.setOnClickListener(new ToolbarMenuClickListener(this));

        topLeftButton = findViewById(R.id.top_left);
        topRightButton = findViewById(R.id.top_right);
        bottomLeftButton = findViewById(R.id.bottom_left);
        bottomRightButton = findViewById(R.id.bottom_right);

        topLeftButton.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
        bottomLeftButton.setVisibility(View.GONE);
        bottomRightButton.setVisibility(View.GONE);

        // The request code 23546 must match the case in onRequestPermissionsResult. When a
        // rationale is due, it is shown first and its action makes the request.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before, so the explanation is shown first.
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);

            // Request the location permission, after the rationale when one should be shown
            if (!shouldProvideRationale)
                ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 23546);
            else
                Snackbar.make(findViewById(android.R.id.content), R.string.location_permission_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 23546);
                            }
                        }).show();
        }

        drawerLayout = findViewById(R.id.activity_main);
        bottomNavigationView = findViewById(R.id.bottom_navogation_view);
        navigationView = findViewById(R.id.nv);
        // A null tint list keeps the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        View inflatedView = navigationView.getHeaderView(0);
        View logoView = inflatedView.findViewById(R.id.nav_infinovo_logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeScreenActivity.this.topLeftButton.getVisibility();

                HomeScreenActivity.this.topLeftButton.setVisibility(View.GONE);

                HomeScreenActivity.this.topRightButton.setVisibility(View.GONE);
                HomeScreenActivity.this.bottomLeftButton.setVisibility(View.GONE);
                HomeScreenActivity.this.bottomRightButton.setVisibility(View.GONE);
            }
        });

        // Reselecting the current bottom tab goes to this empty listener, so the screen is left as
        // it is.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);

        // Enable the drawer indicator
        drawerToggle.setDrawerIndicatorEnabled(true);

        DrawerArrowDrawable drawerArrow = drawerToggle.getDrawerArrowDrawable();
        String colorCode = "#FFFFFF";
        int color = Color.parseColor(colorCode);
        // The drawer arrow is only recoloured and redrawn when its colour is not already white.
        if (color != drawerArrow.getColor()) {
            drawerArrow.setColor(color);
            drawerArrow.invalidateSelf();
        }

        // Sync the indicator with the current drawer state
        drawerToggle.syncState();

        // Null when no login is stored: the header then shows an empty name and the not-logged-in
        // text, and the details item is hidden.
        LoginRequestResponse loginRequestResponse = PreferenceUtils.getLoginResponse(this);

        ((TextView) inflatedView.findViewById(R.id.nav_patient_name)).setText(
                loginRequestResponse != null ? loginRequestResponse.firstName + " " + loginRequestResponse.lastName : ""
        );

        ((TextView) inflatedView.findViewById(R.id.nav_patient_email)).setText(
                loginRequestResponse != null ? loginRequestResponse.email : getString(R.string.home_not_logged_in)
        );

        // Logout and help are always hidden here.
        navigationView.getMenu().findItem(R.id.nav_menu_logout).setVisible(false);

        navigationView.getMenu().findItem(R.id.nav_menu_help).setVisible(false);

        navigationView.getMenu().findItem(R.id.nav_menu_my_details).setVisible(loginRequestResponse != null);

        // Item clicks navigate; the destination listeners hold the views only through weak
        // references.
        NavigationUI.setupWithNavController(navigationView, navController);

        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // Top-level destinations: on these the toolbar shows the drawer button instead of an up
        // arrow.
        AppBarConfiguration.Builder builder = new AppBarConfiguration.Builder(R.id.navbar_home,
                R.id.sensor_warmup,
        R.id.navbar_calibrate,
        R.id.navbar_reports,
        R.id.navbar_logbook,
        R.id.navbar_settings);

        builder.setOpenableLayout(drawerLayout);
        AppBarConfiguration mAppBarConfiguration = builder.build();

        // Title and up button follow the destination; the navigation button opens the drawer or
        // goes up.
        NavigationUI.setupWithNavController(toolbar, navController, mAppBarConfiguration);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        // Removing first keeps this activity registered once, even if onCreate runs on an existing
        // controller.
        navController.removeOnDestinationChangedListener(this);
        navController.addOnDestinationChangedListener(this);

        TextView versionNumber = findViewById(R.id.app_version_number);

        // The version name and build number are fixed strings passed into the label's format.
        versionNumber.setText(getString(R.string.app_version_number, "1.3.16", String.valueOf(101)));
    }

    @Override
    public void onDestinationChanged(NavController controller,
                                     NavDestination destination, Bundle arguments) {

        // Only the reports screen and its five report destinations show the down arrow; every
        // other destination hides it.
        switch (destination.getId()) {
            case R.id.navbar_reports:
            case R.id.nav_menu_historical_readings:
            case R.id.nav_menu_daily_patterns:
            case R.id.nav_menu_glucose_events:
            case R.id.nav_menu_time_in_target:
            case R.id.nav_menu_average_glucose:
                toolbarDownArrow.setVisibility(View.VISIBLE);
                break;
            default:
                toolbarDownArrow.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The export screen's listeners reach the activity in front through this.
        MyApplication.instance.currentActivity = HomeScreenActivity.this;

        final HomeScreenActivity context = HomeScreenActivity.this;

        // Each non-null service adds three main-thread subscriptions to the same container. The
        // sensor-status and Bluetooth streams pass errors to Functions.ON_ERROR_MISSING instead of
        // a handler here, while signal errors go to HistoryErrorConsumer.
        disposables.add(
            viewModel.serviceSubject.subscribe(
                new Consumer<CGMService>() {
                    @Override
                    public void accept(final CGMService cgmService_) {
                        cgmService = cgmService_;

                        if (cgmService != null) {
                            Log.d("devlog", "subscribe for HomeScreen updates");

                            context.disposables.add(
                                cgmService.signalSubject
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            new HistoryProgressConsumer(context),
                                            new HistoryErrorConsumer(context),
                                            Functions.EMPTY_ACTION,
                                            Functions.emptyConsumer())
                            );

                            context.disposables.add(
                                cgmService.getSensorStatus()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        new SensorStatusConsumer(context),
                                        Functions.ON_ERROR_MISSING,
                                        Functions.EMPTY_ACTION,
                                        Functions.emptyConsumer())
                            );

                            context.disposables.add(
                                cgmService.observeBluetoothEnabled()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        new BleStatusConsumer(context),
                                        Functions.ON_ERROR_MISSING,
                                        Functions.EMPTY_ACTION,
                                        Functions.emptyConsumer())
                            );
                        }
                    }
                },
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        );
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // Same as in AlarmActivity: GlucoseFormatter is handed this activity's Resources on every
        // lookup.
        GlucoseFormatter.setResources(res);

        return res;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the service subscription and every nested stream subscription, so nothing updates
        // the screen while it is paused.
        disposables.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in onCreate; on a grant of the first permission, the
            // default Bluetooth adapter is switched on. Other codes are ignored.
            case 23546: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    mBluetoothAdapter.enable();
                }

                return;
            }
        }
    }
}
