package melsatro.co.uk.infinivocgm;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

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

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;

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

import d.b.c.i_2;
import d.s.j_2;
import d.s.v.e_2;
import d.s.v.f_2;
import d.s.v.g_2;
import d.s.v.h_2;

import g.a.p.b_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hosts the drawer, toolbar and bottom navigation. It also listens for destination changes to show
 * the report down arrow.
 */
public class HomeScreenActivity extends i_2 implements NavController.b_2 {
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
    public d.b.c.c_2 drawerToggle;
    public CGMService cgmService;
    public Snackbar snackbar;
    public CgmServiceViewModel viewModel;
    public b_2 disposables = new b_2();

    @Override
    public void onBackPressed() {
        if (drawerLayout.r((View) findViewById(R.id.nv))) {
            drawerLayout.e(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_layout);
        viewModel = d.h.b.c_2.C(HomeScreenActivity.this).a(CgmServiceViewModel.class);

        toolbar = findViewById(R.id.infinovo_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);
        getSupportActionBar().n(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        toolbarDownArrow = findViewById(R.id.toolbar_down_arrow);
        toolbarDownArrow.setOnClickListener(new ToolbarMenuClickListener(this));

        topLeftButton = findViewById(R.id.top_left);
        topRightButton = findViewById(R.id.top_right);
        bottomLeftButton = findViewById(R.id.bottom_left);
        bottomRightButton = findViewById(R.id.bottom_right);

        // All four corner buttons start hidden, and the logo click hides them again.
        topLeftButton.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
        bottomLeftButton.setVisibility(View.GONE);
        bottomRightButton.setVisibility(View.GONE);

        // The request code 23546 must match the case in onRequestPermissionsResult. When a
        // rationale is due, nothing is requested here.
        if (d.h.c.a.a(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale = d.h.b.b_2.c_2.c(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);

            // Request the location permission unless a rationale should be shown
            if (!shouldProvideRationale)
                d.h.b.b_2.b(HomeScreenActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 23546);
        }

        drawerLayout = findViewById(R.id.activity_main);
        bottomNavigationView = findViewById(R.id.bottom_navogation_view);
        navigationView = findViewById(R.id.nv);
        navigationView.setItemIconTintList(null);
        navController = d.o.i0.d_2.f(this, R.id.nav_host_fragment);

        // The logo, patient name and email are all looked up inside this child.
        View inflatedView = navigationView.y1.d_4.getChildAt(0);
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

        // With a reselect listener set, reselecting the current tab does not fire the
        // item-selected listener again.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.a() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
            }
        });

        drawerToggle = new d.b.c.c_2(this, drawerLayout, 0, 0);
        if (drawerLayout.L1 == null) {
            drawerLayout.L1 = new ArrayList<>();
        }
        drawerLayout.L1.add(drawerToggle);

        // Enable the drawer indicator
        if (!drawerToggle.e) {
            drawerToggle.e(drawerToggle.c, drawerToggle.b.o(Gravity.START) ? drawerToggle.g : drawerToggle.f);
            drawerToggle.e = true;
        }

        d.b.d.a.b_2 drawerArrow = drawerToggle.c;
        // The drawable is only changed and redrawn when the colour differs.
        String colorCode = "#FFFFFF";
        int color = Color.parseColor(colorCode);
        if (color != drawerArrow.a_4.getColor()) {
            drawerArrow.a_4.setColor(color);
            drawerArrow.invalidateSelf();
        }

        // Sync the indicator with the current drawer state
        drawerToggle.f(drawerToggle.b.o(Gravity.START) ? 1.0F : 0.0F);
        if (drawerToggle.e) {
            drawerToggle.e(drawerToggle.c, drawerToggle.b.o(Gravity.START) ? drawerToggle.g : drawerToggle.f);
        }

        // Without a stored login, the name is blank, the email line shows the not-logged-in text,
        // and My details is hidden.
        LoginRequestResponse loginRequestResponse = PreferenceUtils.getLoginResponse(this);

        ((TextView) inflatedView.findViewById(R.id.nav_patient_name)).setText(
                loginRequestResponse != null ? loginRequestResponse.firstName + " " + loginRequestResponse.lastName : ""
        );

        ((TextView) inflatedView.findViewById(R.id.nav_patient_email)).setText(
                loginRequestResponse != null ? loginRequestResponse.email : getString(R.string.home_not_logged_in)
        );

        // Logout and help are always hidden.
        navigationView.getMenu().findItem(R.id.nav_menu_logout).setVisible(false);

        navigationView.getMenu().findItem(R.id.nav_menu_help).setVisible(false);

        navigationView.getMenu().findItem(R.id.nav_menu_my_details).setVisible(loginRequestResponse != null);

        navigationView.setNavigationItemSelectedListener(new e_2(navController, navigationView));

        // These listeners hold the views only through weak references.
        WeakReference<NavigationView> weakReference = new WeakReference<NavigationView>(navigationView);
        navController.a(new f_2(weakReference, navController));

        bottomNavigationView.setOnNavigationItemSelectedListener(new g_2(navController));
        WeakReference<BottomNavigationView> weakReference1 = new WeakReference<BottomNavigationView>(bottomNavigationView);
        navController.a(new h_2(weakReference1, navController));

        d.s.v.c_2.b_2 builder = new d.s.v.c_2.b_2(R.id.navbar_home,
                R.id.sensor_warmup,
        R.id.navbar_calibrate,
        R.id.navbar_reports,
        R.id.navbar_logbook,
        R.id.navbar_settings);

        builder.b = drawerLayout;
        d.s.v.c_2 mAppBarConfiguration = builder.a();

        navController.a(new d.s.v.i_2(toolbar, mAppBarConfiguration));

        toolbar.setNavigationOnClickListener(new d.s.v.d_2(navController, mAppBarConfiguration));

        navController.a(new d.s.v.b_2(this, mAppBarConfiguration));
        navController.l.remove(this);
        navController.a(this);

        TextView versionNumber = findViewById(R.id.app_version_number);

        versionNumber.setText(getString(R.string.app_version_number, "1.3.16", String.valueOf(101)));
    }

    @Override
    public void onDestinationChanged(NavController controller,
                                     j_2 destination, Bundle arguments) {

        // The down arrow shows only on report destinations and is hidden everywhere else.
        switch (destination.q) {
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

        final HomeScreenActivity context = HomeScreenActivity.this;

        // Subscriptions are added again on every resume, into the same container on which onPause
        // calls d().
        disposables.c(
            viewModel.serviceSubject.q(
                new g.a.r.e_2<CGMService>() {
                    @Override
                    public void accept(final CGMService cgmService_) {
                        cgmService = cgmService_;

                        // A null service subscribes to nothing until a non-null one arrives.
                        if (cgmService != null) {
                            Log.d("devlog", "subscribe for HomeScreen updates");

                            // Three streams follow: history progress and errors, sensor status,
                            // and Bluetooth state. Each consumer receives this activity.
                            context.disposables.c(
                                cgmService.signalSubject
                                    .s(g.a.v.a.c)
                                    .n(g.a.o.a.a.a())
                                    .q(
                                            new HistoryProgressConsumer(context),
                                            new HistoryErrorConsumer(context),
                                            g.a.s.b.a.c,
                                            g.a.s.b.a.d)
                            );

                            context.disposables.c(
                                cgmService.getSensorStatus()
                                    .s(g.a.v.a.c)
                                    .n(g.a.o.a.a.a())
                                    .q(
                                        new SensorStatusConsumer(context),
                                        g.a.s.b.a.e_4,
                                        g.a.s.b.a.c,
                                        g.a.s.b.a.d)
                            );

                            context.disposables.c(
                                cgmService.observeBluetoothEnabled()
                                    .s(g.a.v.a.c)
                                    .n(g.a.o.a.a.a())
                                    .q(
                                        new BleStatusConsumer(context),
                                        g.a.s.b.a.e_4,
                                        g.a.s.b.a.c,
                                        g.a.s.b.a.d)
                            );
                        }
                    }
                },
                g.a.s.b.a.e_4,
                g.a.s.b.a.c,
                g.a.s.b.a.d
            )
        );
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        GlucoseFormatter.setResources(res);

        return res;
    }

    @Override
    public void onPause() {
        super.onPause();

        disposables.d();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 23546: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Granting the location permission also switches Bluetooth on.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    mBluetoothAdapter.enable();
                }

                // Other request codes are ignored.
                return;
            }
        }
    }
}
