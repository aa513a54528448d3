/*
 * Attaches setup fragments to a bare AppCompatActivity and checks what each one stores in
 * preferences or the database and which destination it navigates to. navController builds a stub
 * graph whose navigator does nothing, so navigation is observed only through the current
 * destination id. setUp saves alarm switch settings that the first-use alarm pages read.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cgm.ble.task.PreferenceUtils;
import com.infinovo.android.R;
import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup screens' jobs: what each screen stores and where it goes next.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSetupTest {
    /**
     * Ids for the stub graph: the start destination is FROM, and the action at index i leads to TO
     * + i.
     */
    public static final int FROM = 1;
    public static final int TO = 10;

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.awaitStartupUpdates();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the alarm switches as signing in stores them, which the first-use alarm pages show
        PatientSettings settings = PreferenceUtils.getPatientSettings(activity);
        // Chained assignment: all three high-alarm fields become 1.
        settings.highalarmAllSwitchStatus = settings.highalarmsSoundEnabled = settings.highalarmsVibrateEnabled = 1;
        settings.lowalarmAllSwitchStatus = settings.lowalarmsSoundEnabled = settings.lowalarmsVibrateEnabled = 1;
        settings.alarmAllSwitchStatus = settings.threeSwitchStatus = 1;
        PreferenceUtils.savePatientSettings(activity, settings);
    }

    @After
    public void tearDown() {
        DbTestSupport.closeDb();
    }

    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs work the fragment posted while it started, so its views hold their initial state.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A NavController on destination FROM, whose i-th action leads to destination TO + i. */
    public static NavController navController(Context context, int... actions) {
        NavController controller = new NavController(context);
        // The navigator reports every navigation and every pop as done without showing anything,
        // which is enough for NavController to update its current destination.
        controller.getNavigatorProvider().addNavigator("screen", new Navigator<NavDestination>() {
            @Override
            public NavDestination createDestination() {
                return new NavDestination(this);
            }

            @Override
            public NavDestination navigate(NavDestination destination, Bundle args, NavOptions navOptions, Extras extras) {
                return destination;
            }

            @Override
            public boolean popBackStack() {
                return true;
            }
        });
        // The graph uses the NavGraphNavigator the controller already provides, so the graph and
        // the "screen" destinations are resolved by the same controller.
        NavGraph graph = new NavGraph(controller.getNavigatorProvider().getNavigator(NavGraphNavigator.class));
        NavDestination from = new NavDestination("screen");
        from.setId(FROM);
        graph.addDestination(from);
        for (int i = 0; i < actions.length; i++) {
            // For example, navController(context, R.id.ftu_to_add_fragment) maps that action to
            // destination 10.
            from.putAction(actions[i], TO + i);
            NavDestination to = new NavDestination("screen");
            to.setId(TO + i);
            graph.addDestination(to);
        }
        // The start destination must be set before setGraph, which navigates to it.
        graph.setStartDestination(FROM);
        controller.setGraph(graph);
        return controller;
    }

    @Test
    public void termsAcceptanceIsStoredAndShownAgain() {
        TAndCFragment fragment = show(new TAndCFragment());
        assertFalse(fragment.binding.termsCheckbox.isChecked());
        // the terms are rendered from HTML, so no markup shows
        assertTrue(fragment.binding.termsContainer.getText().toString().startsWith("Terms of use"));

        fragment.binding.termsCheckbox.performClick();
        assertTrue(PreferenceUtils.getBoolean(activity, "terms_accepted", false));
        // A fresh fragment reads the stored acceptance, so its box starts checked.
        assertTrue(show(new TAndCFragment()).binding.termsCheckbox.isChecked());

        fragment.binding.termsCheckbox.performClick();
        // Unchecking stores false; the default of true shows that a value was written.
        assertFalse(PreferenceUtils.getBoolean(activity, "terms_accepted", true));
    }

    @Test
    public void firstUseStartSavesThresholdsAndOpensAddSensor() throws Exception {
        // Marks the unit as already chosen, which lets y12 move the pager.
        PreferenceUtils.putBoolean(activity, "unit_setting_statue", true);
        FirstTimeUseFragments fragment = show(new FirstTimeUseFragments());
        NavController nav = navController(activity, R.id.ftu_to_add_fragment);
        // Fragment views that look up their NavController find the stub from here.
        Navigation.setViewNavController(fragment.binding.root, nav);

        fragment.binding.y12.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 11, the one on which the start button shows.
        assertEquals(11, fragment.binding.viewpager.getCurrentItem());
        assertEquals(View.VISIBLE, fragment.binding.startSessionButton.getVisibility());

        fragment.binding.startSessionButton.performClick();
        assertTrue(PreferenceUtils.getBoolean(activity, "ftu_completed", false));
        // ftu_to_add_fragment is the only action, so TO is its destination.
        assertEquals(TO, nav.getCurrentDestination().getId());

        // the thresholds are written in the background
        PatientSettings settings = PreferenceUtils.getPatientSettings(activity);
        BgreadingHiLoUnitModel saved = null;
        // Polls for up to 100 × 50 ms, that is 5 s, because the thresholds are written off the
        // main thread.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            saved = InfinovoDb.getInstance(activity).getHiLoUnitDao().loadAll();
        }
        assertNotNull(saved);
        assertEquals(settings.highThreshold, saved.highThreshold, 0.001);
        assertEquals(settings.lowThreshold, saved.lowThreshold, 0.001);
        // A newly written row is expected to be not yet synced.
        assertEquals(0, saved.synced);
    }

    @Test
    public void firstUseStaysOnUnitPageUntilUnitIsChosen() {
        FirstTimeUseFragments fragment = show(new FirstTimeUseFragments());

        fragment.binding.y12.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the unit preference, y12 leaves the pager on page 0 and the start button hidden.
        assertEquals(0, fragment.binding.viewpager.getCurrentItem());
        assertEquals(View.GONE, fragment.binding.startSessionButton.getVisibility());
    }
}
