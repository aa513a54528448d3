/*
 * Decides which startup screen fills the fragment container. onCreate connects a NavController to
 * the container and restores its saved state. It then keeps a restored screen, opens the screen
 * named by the "start_from" extra, or shows the splash and builds routeTask. onResume posts
 * routeTask one second later and onPause removes it, so routing happens only after the activity
 * has stayed resumed for a full second. The task chooses setup, signup, the add-sensor screen or
 * the home activity from stored preferences. While resumed, the activity also follows the view
 * model's service subject.
 */
package melsatro.co.uk.infinivocgm;

import melsatro.co.uk.infinivocgm.startup_fragments.IrisCgmSetupFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.SplashScreenFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.ui.actions.CgmServiceConsumer;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.logbook.CgmServiceViewModel;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

public class MainActivity extends AppCompatActivity {

    public CgmServiceViewModel viewModel;
    /**
     * Cleared, not disposed, in onPause, so it can still take the new subscription that onResume
     * adds each time.
     */
    public CompositeDisposable disposable = new CompositeDisposable();
    public Snackbar snackbar;
    private final Handler handler = new Handler();
    /**
     * Non-null only while the splash route is pending. It nulls itself when it runs, so onResume
     * stops posting it once it has fired.
     */
    private Runnable routeTask;

    /**
     * An empty transmitter id slides in the add-sensor screen. An empty id is also the default
     * when nothing is stored. Any stored id leaves this activity for HomeScreenActivity instead.
     */
    public void showStartScreen() {

        SharedPreferences sharedPreferences = getSharedPreferences("infinovo_sp", MODE_PRIVATE);
        String sensorId = sharedPreferences.getString("transmitter_id_key", "");
        if ((sensorId).isEmpty()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.replace(R.id.fragment_container, new AddSensorFragment());
            ft.commit();
        } else {
            // NEW_TASK with CLEAR_TASK starts HomeScreenActivity in a fresh task, so Back from the
            // home screen cannot return to this activity.
            finish();
            startActivity(new Intent(MainActivity.this, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CgmServiceViewModel.class);
        setContentView(R.layout.main_viewpager);
        // The screens put in the container navigate with the NavController they find on it.
        NavController navController = new NavController(this);
        navController.getNavigatorProvider().addNavigator(new FragmentNavigator(this, getSupportFragmentManager(), R.id.fragment_container));
        // A restored back stack keeps setGraph from opening the start destination over the
        // restored screen.
        if (savedInstanceState != null) {
            navController.restoreState(savedInstanceState.getBundle("nav_state"));
        }
        navController.setGraph(R.xml.main_navigation);
        Navigation.setViewNavController(findViewById(R.id.fragment_container), navController);
        // On recreation the restored screen is kept, except a restored splash. routeTask is not
        // part of the saved state, so a splash left alone would have nothing to move it on; the
        // routing below runs again to rebuild it.
        if (savedInstanceState != null && !(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SplashScreenFragment)) {
            return;
        }

        // start_from picks a screen directly: 5 opens the sensor id screen and 4 the add-sensor
        // screen. Any other non-zero value adds nothing, leaving whatever setGraph placed in the
        // container. Zero, or no extras at all, takes the splash path.
        int bundle_int = 0;
        if (getIntent().getExtras() != null ) {
            bundle_int = getIntent().getExtras().getInt("start_from", 0);
        }

        if (bundle_int != 0) {
            switch (bundle_int) {
                case 5: {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_container, new SensorIdFragment());
                    ft.commit();
                }
                break;

                case 4: {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_container, new AddSensorFragment());
                    ft.commit();
                }
                break;
                default:
                    break;
            }
        } else {
            // Splash path: the next screen is chosen one second after the activity resumes, on the
            // main looper.
            SplashScreenFragment ssf = new SplashScreenFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, ssf);
            ft.commit();

            routeTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a later onResume does not post it again and onPause
                    // has nothing left to remove.
                    routeTask = null;
                    // A missing iris_setup_done flag reads as true, so the setup screen appears
                    // only when the flag was stored as false. Example: flag true and no saved
                    // login response gives the signup screen; flag true with a saved login goes on
                    // to showStartScreen.
                    boolean flag = PreferenceUtils.getBoolean(MainActivity.this,"iris_setup_done",true);
                    if (flag){
                        if (PreferenceUtils.getLoginResponse(MainActivity.this) == null) {
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            ft.replace(R.id.fragment_container, new SignupFragment(), "");
                            ft.commit();
                        } else {
                            showStartScreen();
                        }
                    }else {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new IrisCgmSetupFragment());
                        fragmentTransaction.commit();

                    }

                }
            };
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "nav_state" key that onCreate reads, so the navigation back stack
        // comes back after the activity is recreated.
        outState.putBundle("nav_state", Navigation.findNavController(findViewById(R.id.fragment_container)).saveState());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (routeTask != null) {
            // Posted again with the full one-second delay on every resume, because onPause removed
            // any post that had not yet fired.
            handler.postDelayed(routeTask, 1000);
        }

        Log.d("fragDebug", getSupportFragmentManager().getFragments().size() + " fragment on backstack in MainActivity");

        // Subscribes again on each resume, after onPause cleared the last subscription.
        // ON_ERROR_MISSING hands an error on to RxJavaPlugins' global handler instead of consuming
        // it.
        disposable.add(viewModel.serviceSubject
                .subscribe(new CgmServiceConsumer(this),
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        GlucoseFormatter.configureResources(res);
        return res;
    }

    /**
     * Empty, so the Back key does nothing on these startup screens.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public void onPause() {
        super.onPause();
        disposable.clear();
        if (routeTask != null) {
            handler.removeCallbacks(routeTask);
        }
    }
}
