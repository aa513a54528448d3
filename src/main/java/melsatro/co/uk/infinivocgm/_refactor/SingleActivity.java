/*
 * Single host activity that moves a NavController between the splash, login, signup, sensor-setup,
 * first-time-use and home destinations, and shows sensor state over them. Each onResume runs a
 * permission chain of notification, then Bluetooth, then location. Only a full location grant
 * reaches onAllPermissionSuccess, which attaches the auth-status router the first time and replays
 * any parked target in go2Id. It also subscribes to the service streams. Those subscriptions share
 * one CompositeDisposable that onPause clears, so every resume that passes the chain builds them
 * again. Every service stream starts from mainViewModel.serviceReadySubject and drives the history
 * progress bar, the calibrate badge, a location/Bluetooth snackbar and the buckled-fault dialog.
 */
package melsatro.co.uk.infinivocgm._refactor;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.util.MyApplication;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorWarmupFragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.logbook.EventEditDialog;
import app.logbook.HomeFragment;
import app.logbook.MessageAlertDialog;
import app.logbook.SensorBuckledFaultDialog;
import app.ui.actions.databinding.MainActivityBinding;
import app.ui.viewmodel.SensorValueMapper;
import app.ui.viewmodel.SingleActivityHistoryErrorConsumer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;
import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

public class SingleActivity extends AppCompatActivity {

    private MainActivityBinding binding;
    private NavController navController;
    /**
     * Obtained in onCreate from ViewModelProvider. Its serviceReadySubject is the root of every
     * service subscription in this class.
     */
    public MainViewModel mainViewModel;
    /**
     * Holds the service and fault-dialog subscriptions. onPause calls clear rather than dispose,
     * so the container can be reused when onAllPermissionSuccess subscribes again.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * True while the device is in landscape, as set by onConfigurationChanged. In that state a
     * back press only forces portrait.
     */
    private boolean fullScreenBol = false;
    /**
     * Read from the targetFlag intent extra in onCreate. A value of 1 makes routeByAuthStatus only
     * check the add-sensor case and skip the splash routing.
     */
    private int startPosition = 0;
    /**
     * Splash action chosen by routeByAuthStatus or setGo2Id. onAllPermissionSuccess replays it if
     * the splash is still the current destination, then resets it to 0, meaning no target.
     */
    int go2Id = 0;
    private static final String TAG = SingleActivity.class.getSimpleName();

    /** The sensor state a new activity starts from, before the service reports one. */
    public static int initState = 0;
    /**
     * Created on the first location or Bluetooth outage and then reused. Its text is updated while
     * anything is off, and it is dismissed when both are on.
     */
    private Snackbar mySnackbar;
    /**
     * Loaded in onCreate; setUpdateCashValue fills its null switches before it is used.
     */
    private PatientSettings patientSettings;
    /**
     * Each ...Requesting flag blocks a second request for the same step, for example when onResume
     * fires again while a system dialog is up. Each is cleared in its own result callback.
     */
    private boolean isNotifyPermissionRequesting = false;

    /**
     * Set once the notification request returns, whatever the result, so later resumes go straight
     * to the Bluetooth step.
     */
    private boolean isNotifyPermissionRequested = false;
    private boolean isBluetoothPermissionRequesting = false;
    private boolean isLocationPermissionRequesting = false;
    /**
     * Lets onPause unregister only a receiver that onAllPermissionSuccess actually registered.
     */
    private boolean isLocationReceiverRegistered = false;
    /**
     * Set in onCreate and consumed by the first onAllPermissionSuccess, so the auth observer is
     * attached once per activity instance.
     */
    private boolean isNeedListenForAuthStatus = false;

    private EventEditDialog addPatientEventDialog;
    /**
     * Null when no dialog exists; showSensorBuckledFaultDialog reuses one that is still showing.
     */
    private SensorBuckledFaultDialog infinovoSensorBuckledFaultDialog = null;
    /**
     * Starts as true, so until a real reading arrives the combined location/Bluetooth check treats
     * location as on.
     */
    private BehaviorSubject<Boolean> locationServiceOn = BehaviorSubject.createDefault(true);

    private BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PROVIDERS_CHANGED_ACTION is acted on, although the filter also admits
            // ACTION_PROVIDER_CHANGED. The enabled state is re-read from LocationManager rather
            // than taken from the intent.
            if (intent.getAction() != null && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean isLocationEnable = LocationManagerCompat.isLocationEnabled(locationManager);
                    locationServiceOn.onNext(isLocationEnable);
                }
            }
        }};
    /**
     * Readable names for action ids, used only in log lines. An id not listed here logs as
     * UNKNOWN.
     */
    private static final Map<Integer, String> DISTINATION_MAP = new HashMap<>();

    static {
        DISTINATION_MAP.put(R.id.add_sensor_fragment, "add_sensor_fragment");
        DISTINATION_MAP.put(R.id.navbar_splash, "navbar_splash");
        DISTINATION_MAP.put(R.id.splash_to_signup, "splash_to_signup");
        DISTINATION_MAP.put(R.id.splash_to_login, "splash_to_login");
        DISTINATION_MAP.put(R.id.splash_to_add_sensor, "splash_to_add_sensor");
        DISTINATION_MAP.put(R.id.splash_to_home, "splash_to_home");
        DISTINATION_MAP.put(R.id.splash_to_ftu_viewpager, "splash_to_ftu_viewpager");
    }

    public SingleActivity() {
    }


    /**
     * Second step of the permission chain. On API 31 and above the scan and connect permissions
     * are requested alongside the legacy Bluetooth pair. A full grant moves on to location, while
     * a denial only shows a toast listing the denied permissions. In that case the chain stops
     * until the next onResume.
     */
    private void checkBluetoothPermission() {
        Log.i(TAG, "checkBluetoothPermission isBluetoothPermissionRequesting=" + isBluetoothPermissionRequesting);
        if(isBluetoothPermissionRequesting) {
            return;
        }
        isBluetoothPermissionRequesting = true;
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
        };
        if (Build.VERSION.SDK_INT >= 31) {
            permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN};
        }
        PermissionBuilder request = new PermissionMediator(this).permissions(permissions);

        // Shows the rationale dialog before the system prompt, not only after a first denial.
        request.explainReasonBeforeRequest();
        request.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {

            @Override
            public void onExplainReason(ExplainScope requester, List<String> deniedList, boolean showRationale) {
                requester.showRequestReasonDialog(deniedList,
                        getResources().getString(R.string.permission_must),
                        getResources().getString(R.string.cgm_status_dialog_ok));
            }
        });
        // Reached for permissions that can no longer be prompted for. The dialog offers a way to
        // app settings, with no negative button in this step.
        request.onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope requester, List<String> deniedList) {
                String message = getResources().getString(R.string.permission_must_open);
                String positiveText =  getResources().getString(R.string.cgm_status_dialog_ok);
                requester.showForwardToSettingsDialog(deniedList,
                        message,
                        positiveText, null);
            }
        });
        request.request((allGranted, grantedList, deniedList) -> {
            Log.i(TAG, String.format("checkBluetoothPermission allGranted=%s, grantedList=%s, deniedList=%s", allGranted, grantedList, deniedList  ));
            // Cleared before branching so a later onResume can start this step again.
            isBluetoothPermissionRequesting = false;
            if(allGranted) {
                checkLocationPermissions();
            } else {
                Toast.makeText(SingleActivity.this, getResources().getString(R.string.permission_close) +  String.valueOf(deniedList), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Follows the buckled-fault events of whichever service serviceReadySubject emits. Each event
     * is delayed 500 ms and the result is debounced by 500 ms. Within a burst, only the last event
     * reaches the main-thread handler, roughly a second after it arrived.
     */
    private void checkForSensorBuckledSuccessfully() {
        Observable<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>> observable = mainViewModel.serviceReadySubject
                .flatMap(new Function<CGMService, ObservableSource<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>>>() {
                    @Override
                    public ObservableSource<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>> apply(CGMService cgmService) throws Exception {
                        return cgmService.buckledFaultSubject;
                    }
                }).flatMap(new Function<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>, ObservableSource<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>>>() {
                    @Override
                    public ObservableSource<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>> apply(Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> pair) throws Exception {
                        return Observable.just(pair).delay(500, TimeUnit.MILLISECONDS);
                    }
                }).debounce(500, TimeUnit.MILLISECONDS);
        Disposable disposable = observable
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>>() {
                    @Override
                    public void accept(Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> pair) throws Exception {
                        CGMService.SensorBuckledFaultNotifyStatus status = pair.first;
                        BgReading bgReading = pair.second;
                        Log.i(TAG, String.format("checkForSensorBuckled status=%s, idWithSession=%s", status.name(), bgReading == null ? null : bgReading.idWithinSession));
                        if (status == CGMService.SensorBuckledFaultNotifyStatus.SHOW_NOTIFY) {
                            // A SHOW_NOTIFY without a reading does nothing, not even a dismiss.
                            if (bgReading == null) {
                                return;
                            }
                            long idWithSession = bgReading.idWithinSession;
                            SharedPreferences sharedPreferences = getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE);
                            long lastDialogIdWithSession = sharedPreferences.getLong("session_buckled_fault_notify_dialog_id_with_session", -1);
                            long nextIdWithSession = PreferenceUtils.getNextIdWithSession(getApplicationContext());
                            Log.i(TAG, String.format("checkForSensorBuckled show notify idWithSession=%s, lastDialogIdWithSession=%s, nextIdWithSession=%s", idWithSession, lastDialogIdWithSession, nextIdWithSession));
                            // Skips readings at or below the stored last-dialog id and readings
                            // before the next allowed id that the dialog buttons push forward. For
                            // example, with last 10 and next 15, reading 12 is skipped and reading
                            // 15 passes.
                            if (idWithSession <= lastDialogIdWithSession || idWithSession < nextIdWithSession) {
                                return;
                            }
                            String transmitterId = PreferenceUtils.getTransmitterId(getApplicationContext());
                            // With a transmitter id the dialog is shown, or updated if already
                            // showing. Without one, control falls through to the dismiss below.
                            if (!TextUtils.isEmpty(transmitterId)) {
                                // open notify dialog
                                showSensorBuckledFaultDialog(pair.second);
                                return;
                            }
                            // no transmitter id: close the notify dialog
                        } else if (status == CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY) {
                            // close notify dialog by hide notify
                        } else {
                            // Any other status leaves the dialog as it is.
                            return;
                        }
                        // Reached for HIDE_NOTIFY and for a SHOW_NOTIFY with no transmitter id.
                        dismissSensorBuckledFaultDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the subscription, after which no HIDE_NOTIFY can arrive,
                        // so the dialog is closed here.
                        dismissSensorBuckledFaultDialog();
                        throwable.printStackTrace();
                    }
                });
        // Added to the shared container so onPause cancels it together with the service streams.
        this.disposable.add(disposable);
    }

    /**
     * Third and last step of the chain. The set grows with API level: fine location below 29, fine
     * plus background from 29, and coarse, fine and background from 31. A full grant stores
     * location_permission_requested and runs onAllPermissionSuccess. Any denial finishes the
     * activity.
     */
    private void checkLocationPermissions() {
        Log.i(TAG, "checkLocationPermissions isLocationPermissionRequesting=" + isLocationPermissionRequesting);
        if(isLocationPermissionRequesting) {
            return;
        }
        isLocationPermissionRequesting = true;

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT >= 31) {
            permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }

        PermissionBuilder request = new PermissionMediator(this).permissions(permissions);
        request.explainReasonBeforeRequest();
        request.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {

            @Override
            public void onExplainReason(ExplainScope requester, List<String> deniedList, boolean showRationale) {
                requester.showRequestReasonDialog(deniedList,
                        getResources().getString(R.string.string_location_message),
                        getResources().getString(R.string.cgm_status_dialog_ok));
            }
        });
        request.onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope requester, List<String> deniedList) {
                // Unlike the Bluetooth step, this settings dialog also offers a cancel button.
                requester.showForwardToSettingsDialog(deniedList,
                        getResources().getString(R.string.location_permission_explanation),
                        getResources().getString(R.string.cgm_status_dialog_ok),
                        getResources().getString(R.string.dialog_event_cancel));
            }
        });
        request.request((allGranted, grantedList, deniedList) -> {
            Log.i(TAG, String.format("checkLocationPermissions allGranted=%s, grantedList=%s, deniedList=%s", allGranted, grantedList, deniedList  ));
            isLocationPermissionRequesting = false;
            if(allGranted) {
                PreferenceUtils.putBoolean(SingleActivity.this, "location_permission_requested", true);
                onAllPermissionSuccess();
            } else {
                finish();
            }
        });
    }

    /**
     * First step of the chain. The result is only logged, and Bluetooth is requested next whether
     * or not notifications were granted.
     */
    private void checkNotifyPermission() {
        Log.i(TAG, "checkNotifyPermission isNotifyPermissionRequesting=" + isNotifyPermissionRequesting);
        if(isNotifyPermissionRequesting) {
            return;
        }
        isNotifyPermissionRequesting = true;
        PermissionBuilder request = new PermissionMediator(this).permissions(Manifest.permission.POST_NOTIFICATIONS);
        request.request((allGranted, grantedList, deniedList) -> {
            Log.i(TAG, String.format("checkNotifyPermission allGranted=%s, grantedList=%s, deniedList=%s", allGranted, grantedList, deniedList  ));
            isNotifyPermissionRequested = true;
            isNotifyPermissionRequesting = false;
            checkBluetoothPermission();
        });
    }

    /**
     * Returns true only when the permission is currently granted to this app.
     */
    private boolean checkSinglePermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the transmitter id, the first-time-use flag and the pairing state once, at call time.
     * It passes those fixed values to routeByAuthStatus on every auth emission, so later
     * preference changes are not seen by this observer. The observer follows this activity's
     * lifecycle.
     */
    private void listenForAuthStatus(MainViewModel mainViewModel, NavController navController) {
        String transmitterIdValue = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");
        // A missing key yields the default and counts as having no transmitter.
        boolean hasTransmitterId = !transmitterIdValue.isEmpty();

        boolean ftuCompleted = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getBoolean("ftu_completed", false);

        int paired_statue = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getInt("paired_statue", 0);

        mainViewModel.authStatus.observe(this, status -> {
            routeByAuthStatus( navController,  paired_statue,  hasTransmitterId,  ftuCompleted,  status);
        });
    }

    /**
     * Same navigation with no arguments.
     */
    final void navigateToTargetFragment(NavController navController, int goId) {
        navigateToTargetFragment(navController, goId, null);
    }

    /**
     * Navigates by action id, then logs the outcome with the current destination, the graph and
     * the pending go2Id. A navigate exception, such as an action not valid from the current
     * destination, is caught and logged. Callers, including delayed Handler tasks, therefore never
     * see it. A null controller skips navigation and logs an error text instead.
     */
    final void navigateToTargetFragment(NavController navController, int goId, Bundle bundle) {
        int id = 0;
        String naviName = null;
        String naviGraph = null;
        if (navController != null) {
            NavDestination navDestination = navController.getCurrentDestination();
            if (navDestination != null) {
                id = navDestination.getId();
                naviName = navDestination.toString();
            }
            // getGraph throws when no graph is set; its message is then logged in place of the
            // graph.
            try {
                NavGraph navGraph = navController.getGraph();
                if (navGraph != null) {
                    naviGraph = navGraph.toString();
                }
            } catch (Exception ex) {
                naviGraph = ex.getMessage();
                ex.printStackTrace();
            }
        }
        String errorMsg = null;
        if (null != navController) {
            try {
                navController.navigate(goId, bundle, null);
            } catch (Exception ex) {
                errorMsg = ex.getMessage();
                ex.printStackTrace();
            }
        } else {
            errorMsg = "NavController is null";
        }
        // go2Id is the parked target and goId the target of this call, so the two can differ in
        // the log.
        Log.i(TAG, String.format("navigateToTargetFragment errorMsg=%s, id=%s, naviNameLabel=%s, naviGraph=%s, goId=%s, targetId=%s, targetIdName=%s, judgePage=%s", errorMsg, id, naviName, naviGraph, go2Id, goId, DISTINATION_MAP.getOrDefault(goId, "UNKNOWN"), PreferenceUtils.getInt(getApplicationContext(), "need_judge_page", 0)));
    }

    /**
     * Runs each time the full permission chain is granted. First it attaches the auth observer
     * once. It then relaunches the alarm screen if alarm_medio_played is set, and replays
     * navigation parked while permissions were pending. Last, it rebuilds the service
     * subscriptions, location tracking and fault-dialog stream that onPause tore down.
     */
    private void onAllPermissionSuccess() {
        Log.i(TAG, "onAllPermissionSuccess isNeedListenForAuthStatus=" + isNeedListenForAuthStatus);
        if(isNeedListenForAuthStatus) {
            isNeedListenForAuthStatus = false;
            listenForAuthStatus(mainViewModel, navController);
        }
        if(PreferenceUtils.getBoolean(getApplicationContext(), "alarm_medio_played", false)) {
            Activity activity = MyApplication.instance.currentActivity;
            // Skips the relaunch when AlarmActivity is already current. Otherwise it starts the
            // alarm screen after 800 ms as a new task excluded from recents, reusing an existing
            // instance at the top.
            if(activity == null || !(activity instanceof AlarmActivity)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, 800L);
            }
        }
        // Reads the current destination the same way navigateToTargetFragment does, both for the
        // log and for the replay decisions below.
        int id = 0;
        String naviName = null;
        String naviGraph = null;
        if(navController != null) {
            NavDestination navDestination = navController.getCurrentDestination();
            if (navDestination != null) {
                id = navDestination.getId();
                naviName = navDestination.toString();
            }
            try {
                NavGraph navGraph = navController.getGraph();
                if (navGraph != null) {
                    naviGraph = navGraph.toString();
                }
            } catch (Exception ex) {
                naviGraph = ex.getMessage();
                ex.printStackTrace();
            }
        }
        Log.i(TAG, String.format("onAllPermissionSuccess id=%s, naviNameLabel=%s, naviGraph=%s, goId=%s, targetId=%s, targetIdName=%s, judgePage=%s", id, naviName, naviGraph, go2Id, go2Id, DISTINATION_MAP.getOrDefault(go2Id, "UNKNOWN"), PreferenceUtils.getInt(getApplicationContext(), "need_judge_page", 0)));
        // need_judge_page decides how to leave the add-sensor screen: 1 goes home, 2 goes to
        // sensor-id entry, and any other value stays put.
        if(id == R.id.add_sensor_fragment) {
            if(PreferenceUtils.getInt(getApplicationContext(), "need_judge_page", 0) == 1) {
                navController.navigate(R.id.add_sensor_to_home, null, null);
            } else if(PreferenceUtils.getInt(getApplicationContext(), "need_judge_page", 0) == 2) {
                navController.navigate(R.id.add_sensor_to_sensor_id, null, null);
            }
        }
        // If the splash is still showing, the action stored in go2Id is replayed. The signup
        // action gets an empty key_auth_error argument, and any other non-zero action gets no
        // arguments.
        if(id == R.id.navbar_splash) {
            if(go2Id == R.id.splash_to_signup) {
                Bundle args = new Bundle();
                args.putString("key_auth_error", "");
                navController.navigate(go2Id, args, null);
            } else if(go2Id != 0) {
                navController.navigate(go2Id, null, null);
            }
        }
        // Both markers are reset so a later resume does not navigate again.
        go2Id = 0;
        PreferenceUtils.putInt(getApplicationContext(), "need_judge_page", 0);
        // Rebuilt here on each pass because onPause clears every subscription.
        subscribeToService();
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        // The receiver and the first location reading are used only on API 29 and above. Below
        // that, locationServiceOn keeps its last value, which starts as true.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            registerReceiver(locationSwitchStateReceiver, intentFilter);
            isLocationReceiverRegistered = true;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager is treated as location on.
            boolean locationEnabled = locationManager == null ? true : LocationManagerCompat.isLocationEnabled(locationManager);
            locationServiceOn.onNext(locationEnabled);
        }
        checkForSensorBuckledSuccessfully();
    }


    /**
     * Switches the chrome to home mode. It shows the bottom navigation and toolbar and keeps the
     * drawer locked closed and hidden. It makes navbar_home the graph's start destination and
     * wires the bottom bar and action bar to the controller. It runs on every arrival at
     * navbar_home.
     */
    private void setupHomeNavigation(NavController navController) {
        binding.drawerLayout.setBackground(null);
        // Setup the bottom navigation view with navController
        binding.bottomNavigation.setVisibility(View.VISIBLE);
        binding.toolbar.setVisibility(View.VISIBLE);
        // Setup navigation drawer
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        setSupportActionBar(binding.toolbar);

        NavGraph graph = navController.getGraph();
        graph.setStartDestination(R.id.navbar_home);
        initNavigationMenu(navController);
        initNavigationToolbarMenu(navController);
        // Hide the navigation drawer view
        binding.navigationView.setVisibility(View.GONE);
    }


    private void initNavigationMenu(NavController navController) {
        BottomNavigationView bottomNavigationView = binding.bottomNavigation;
        // Bottom navigation items select the destinations whose ids match their menu item ids.
        NavigationUI.setupWithNavController(bottomNavigationView, navController);
    }

    private void initNavigationToolbarMenu(NavController navController) {
        // navbar_home is the only top-level destination, so the action bar shows an up arrow
        // everywhere else.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navbar_home).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController navController, @NonNull NavDestination navDestination, @Nullable Bundle bundle) {
                // Sets the toolbar buttons per destination: add-event only on home, help only on
                // calibrate, and neither on settings, reports and the report sub-screens. Any
                // other destination also clears the toolbar menu.
                switch (navDestination.getId()) {
                    case R.id.navbar_home:
                        binding.toolbarAddEvent.setVisibility(View.VISIBLE);
                        binding.toolbarHelp.setVisibility(View.GONE);
                        break;
                    case R.id.navbar_settings:
                    case R.id.navbar_reports:
                    case R.id.nav_menu_average_glucose:
                    case R.id.nav_menu_daily_patterns:
                    case R.id.nav_menu_glucose_events:
                    case R.id.nav_menu_historical_readings:
                    case R.id.nav_menu_time_in_target:
                        binding.toolbarAddEvent.setVisibility(View.GONE);
                        binding.toolbarHelp.setVisibility(View.GONE);
                        break;
                    case R.id.navbar_calibrate:
                        binding.toolbarAddEvent.setVisibility(View.GONE);
                        binding.toolbarHelp.setVisibility(View.VISIBLE);
                        break;
                    default:
                        binding.toolbarAddEvent.setVisibility(View.GONE);
                        binding.toolbar.getMenu().clear();
                        binding.toolbarHelp.setVisibility(View.GONE);
                }
            }
        });
    }


    /*
     * Subscribes to the history sync progress, the sensor status and the location/Bluetooth state.
     */
    private void subscribeToService() {
        Log.d("devlog", "subscribe for HomeScreen updates");

        // History sync progress comes as (first, second) pairs from SensorValueMapper. Two special
        // values of second and the pair (0, 0) hide the progress bar, and any other pair shows
        // counted progress.
        disposable.add(
                mainViewModel.serviceReadySubject
                        .flatMap(SensorValueMapper.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(progress -> {
                            // When second is -100, the get_history_data_ing flag is cleared, the
                            // bar is hidden and -100 is published to getHistorySubject.
                            if (progress.second == -100) {
                                PreferenceUtils.putBoolean(getApplicationContext(), "get_history_data_ing", false);
                                binding.progressContainer.setVisibility(View.GONE);
                                mainViewModel.getHistorySubject.onNext(-100);
                                return;
                            } else if (progress.second == -200) {
                                binding.progressContainer.setVisibility(View.GONE);
                                // -200 is published only if it is not already the current value.
                                // Unlike -100, it leaves get_history_data_ing unchanged.
                                if (mainViewModel.getHistorySubject.getValue() != -200) {
                                    mainViewModel.getHistorySubject.onNext(-200);
                                }
                                return;
                            } else if (progress.first==0 && progress.second==0) {
                                // (0, 0) clears the flag, publishes 0 and then calls syncRecords.
                                PreferenceUtils.putBoolean(getApplicationContext(), "get_history_data_ing", false);
                                binding.progressContainer.setVisibility(View.GONE);
                                mainViewModel.getHistorySubject.onNext(0);
                                mainViewModel.syncRecords();
                                return;
                            }
                            // During a sync, getHistorySubject shows -50 if hasGetLast10 is set or
                            // 1 otherwise. hasGetLast10 is reset to false in onCreate, and each
                            // value is published only when it changes.
                            if (PreferenceUtils.getBoolean(getApplicationContext(), "hasGetLast10", false)) {
                                if (mainViewModel.getHistorySubject.getValue() != -50) {
                                  mainViewModel.getHistorySubject.onNext(-50);
                                }
                            } else {
                                if (mainViewModel.getHistorySubject.getValue() != 1) {
                                    mainViewModel.getHistorySubject.onNext(1);
                                }
                            }

                            // For example, (3, 10) sets the bar maximum to 10 and its progress to
                            // 3, and fills the count text with 3 and 10 in that order.
                            PreferenceUtils.putBoolean(getApplicationContext(), "get_history_data_ing", true);
                            binding.progressContainer.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.progress_text)).setText(String.format(getString(R.string.home_screen_retrieving_missed_readings_count), progress.first, progress.second));
                            ((TextView) findViewById(R.id.progress_text)).setTextColor(getResources().getColor(R.color.chart_bg_indicator));
                            ((ProgressBar) findViewById(R.id.history_progress)).setMax(progress.second);
                            ((ProgressBar) findViewById(R.id.history_progress)).setProgress(progress.first);
                        }, new SingleActivityHistoryErrorConsumer(this), Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        Log.i("SingleActivity", "getSensorStatus SingleActivity");
        // The calibrate badge is added on CALIBRATION_RECOMMENDED and removed on CALIBRATION_DONE;
        // other statuses are ignored.
        disposable.add(
                mainViewModel.serviceReadySubject
                        .flatMap(CGMService::getSensorStatus)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(status -> {
                            switch (status) {
                                case CALIBRATION_RECOMMENDED:
                                    binding.bottomNavigation.getOrCreateBadge(R.id.navbar_calibrate);
                                    break;

                                case CALIBRATION_DONE:
                                    binding.bottomNavigation.removeBadge(R.id.navbar_calibrate);
                                    break;

                            }
                        }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        // startWith(false) gives combineLatest an immediate Bluetooth value. The first pair is
        // therefore (location, false), which shows the Bluetooth-off text until the service
        // reports. After that, a change on either side emits a new pair.
        disposable.add(Observable.combineLatest(locationServiceOn, mainViewModel.serviceReadySubject.flatMap(CGMService::observeBluetoothEnabled).startWith(false),
                new BiFunction<Boolean, Boolean, Pair<Boolean, Boolean>>() {
                    @Override
                    public Pair<Boolean, Boolean> apply(Boolean aBoolean, Boolean aBoolean2) {
                        return new Pair<Boolean, Boolean>(aBoolean, aBoolean2);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Boolean, Boolean>>() {
            @Override
            public void accept(Pair<Boolean, Boolean> booleanBooleanPair) throws Exception {
                String switchString = "";
                String locationString = "";
                // The two texts are joined and trimmed, so one or both messages show, depending on
                // what is off.
                if (!booleanBooleanPair.first) {
                    locationString = getString(R.string.location_off_alert);
                }

                if (!booleanBooleanPair.second) {
                    switchString = getString(R.string.snackbar_ble_off);
                }

                if (booleanBooleanPair.first && booleanBooleanPair.second) {
                    if (mySnackbar != null) {
                        mySnackbar.dismiss();
                    }
                } else {
                    if (mySnackbar != null) {
                        mySnackbar.setText((locationString + switchString).trim());
                    } else {
                        mySnackbar = Snackbar
                                .make(binding.coordinatorLayout, (locationString + switchString).trim(), Snackbar.LENGTH_INDEFINITE);

                        // Anchors the snackbar to the bottom of the nav host view and gives it the
                        // app's colours; this runs only when it is first created.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mySnackbar.getView().getLayoutParams();
                        params.setAnchorId(R.id.navHostFragment);
                        params.gravity = Gravity.BOTTOM;
                        params.anchorGravity = Gravity.BOTTOM;
                        mySnackbar.getView().setLayoutParams(params);
                        mySnackbar.setBackgroundTint(getResources().getColor(R.color.snackbar_background));
                        mySnackbar.setActionTextColor(getResources().getColor(R.color.snackbar_text));
                    }
                    mySnackbar.show();
                }
            }
        }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    /**
     * Picks the first screen when an auth status arrives. With startPosition 1, it only goes to
     * add-sensor when no glucose unit is set and that screen is not already current. Otherwise,
     * paired_statue 1 or a stored transmitter id goes home. Finished first-time use without a unit
     * goes to add-sensor, and finished use with a unit set routes nowhere here. Anything else goes
     * to the first-time-use pager. A splash delays each route by 4000 ms, and go2Id records the
     * target for replay.
     */
    public void routeByAuthStatus(NavController navController, int paired_statue, boolean hasTransmitterId, boolean ftuCompleted, AuthStatus status) {
        if (status.isSuccessful()) {

            if (startPosition == 1) {
                if (!GlucoseFormatter.isUnitSet()) {
                    // Keeps a repeated auth emission from pushing add-sensor on top of itself.
                    if (navController.getCurrentDestination().getId() != R.id.add_sensor_fragment) {
                        navigateToTargetFragment(navController, R.id.splash_to_add_sensor);
                    }
                }
            } else {
                if (paired_statue == 1 || hasTransmitterId) {
                    if (!GlucoseFormatter.shouldShowSplash(SingleActivity.this)) {
                        navigateToTargetFragment(navController, R.id.splash_to_home);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToTargetFragment(navController, R.id.splash_to_home);
                            }
                        }, 4000);
                    }
                    // Recorded straight away, before any delayed navigation has run.
                    go2Id = R.id.splash_to_home;
                } else if (ftuCompleted) {
                    if (!GlucoseFormatter.isUnitSet()) {
                        if (GlucoseFormatter.shouldShowSplash(SingleActivity.this)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigateToTargetFragment(navController, R.id.splash_to_add_sensor);

                                }
                            }, 4000);
                        } else {
                            navigateToTargetFragment(navController, R.id.splash_to_add_sensor);
                        }
                        go2Id = R.id.splash_to_add_sensor;
                    }
                } else { // go to the first-time-use pages
                    if (!GlucoseFormatter.shouldShowSplash(SingleActivity.this)) {
                        navigateToTargetFragment(navController, R.id.splash_to_ftu_viewpager);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToTargetFragment(navController, R.id.splash_to_ftu_viewpager);
                            }
                        }, 4000);
                    }
                    go2Id = R.id.splash_to_ftu_viewpager;
                }
            }
        } else {
            // A failed auth goes to login with its message, after 4000 ms with a splash or 1000 ms
            // without one.
            long splashDelay = GlucoseFormatter.shouldShowSplash(SingleActivity.this) ? 4000L : 1000L;

            // The runnable carries the status so its message reaches the login screen.
            new Handler().postDelayed(new LoginRedirectRunnable(SingleActivity.this, status, navController), splashDelay);
        }

    }

    /*
     * Sets up the home navigation once the home destination is reached.
     */
    public void onHomeDestinationReached(NavController navControllerHome, NavController controller, @NonNull NavDestination navDestination, @Nullable Bundle bundle) {
        if (navDestination.getId() == R.id.navbar_home) {
            setupHomeNavigation(navControllerHome);
        }
    }

    /**
     * Navigates through info_to_add_sensor2 and hides every menu. This path calls navigate
     * directly, so an action not valid from the current destination throws here instead of being
     * logged.
     */
    public void intoAddSensorFragment() {
        navController.navigate(R.id.info_to_add_sensor2,null,null);
        binding.bottomNavigation.setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.GONE);
        binding.navigationView.setVisibility(View.GONE);

        binding.navigationView.setActivated(false);
    }

    /**
     * Checks run in order: an open drawer closes, and in landscape the press only forces portrait.
     * Otherwise the outcome depends on the destination, and on sensor_warmup_startup back does
     * nothing. The activity finishes, instead of popping, when the home fragment's last child is
     * the warmup or home tab, or when the pager is current. Any other destination gets normal back
     * navigation.
     */
    @Override
    public void onBackPressed() {
        // Check that whether the main drawer is open or not
        if (binding.drawerLayout.isDrawerOpen(binding.navigationView)) {
            binding.drawerLayout.closeDrawers();
        }else if (fullScreenBol) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Fragment host = getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
            Fragment navHostFragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
            int destinationId = navController.getCurrentDestination().getId();
            if(destinationId != R.id.sensor_warmup_startup){
                if (navHostFragment instanceof MainHomeFragment) {
                    MainHomeFragment homeFragment = (MainHomeFragment) navHostFragment;
                    // The last fragment in the home fragment's child manager is taken as the
                    // visible tab.
                    Fragment chileFragment = homeFragment.getChildFragmentManager().getFragments().get(homeFragment.getChildFragmentManager().getFragments().size() - 1);
                    if (chileFragment instanceof SensorWarmupFragment || chileFragment instanceof HomeFragment) {
                        finish();
                        return;
                    }
                }
                if (destinationId != R.id.ftu_viewpager) {
                    super.onBackPressed();
                }else {
                    finish();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up binding, the view model and start navigation, and resets two sync flags.
        // Permissions and the auth observer are left to onResume, whose chain ends in
        // onAllPermissionSuccess.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        JodaTimeAndroid.init(this.getApplicationContext());
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Reset on every create, so a history sync first publishes 1 rather than -50.
        PreferenceUtils.putBoolean(SingleActivity.this,"more1Minutes", false);
        PreferenceUtils.putBoolean(SingleActivity.this,"hasGetLast10", false);

        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        navController = Navigation.findNavController(this, R.id.navHostFragment);
        // targetFlag defaults to 0 when absent, and startPosition stays 0 when there are no extras
        // at all.
        if (getIntent().getExtras() != null) {
            startPosition = getIntent().getExtras().getInt("targetFlag", 0);
        }

        // fullScreenBol is false in a fresh instance, so this runs on each create.
        if (!fullScreenBol) {
            setupStartNavigation(navController);
        }
        binding.toolbarAddEvent.setOnClickListener(view -> {
            addPatientEventDialog = new EventEditDialog(this, null);
            addPatientEventDialog.show();
        });
        patientSettings = PreferenceUtils.getPatientSettings(getApplicationContext());
        // Runs the view model's hi/lo unit update while update_unit_tbl is false.
        if (!PreferenceUtils.getBoolean(getApplicationContext(), "update_unit_tbl", false)) {
           mainViewModel.updatebgreadingHiLoUnit(getApplicationContext(),patientSettings);
        }
        // Must follow the load of patientSettings, since it reads and fills its fields.
        setUpdateCashValue();
        binding.toolbarHelp.setOnClickListener(view -> {
            // On settings, help opens the help screen, and on calibrate it shows an alert instead.
            // Elsewhere the click does nothing.
            int destinationId = navController.getCurrentDestination().getId();
            if (destinationId == R.id.navbar_settings) {
                navController.navigate(R.id.nav_menu_help, null, null);
            }else if (destinationId == R.id.navbar_calibrate) {
                MessageAlertDialog helpMessageDialog = new MessageAlertDialog(
                        this,
                        getResources().getString(R.string.help_webview_fragment),
                        getResources().getString(R.string.calibrate_help_alert)
                );
                helpMessageDialog.show();
            }

        });
        getSharedPreferences("infinovo_sp", MODE_PRIVATE).getBoolean("iris_setup_done", false);
        // Defers listenForAuthStatus until permissions are granted and onAllPermissionSuccess
        // runs.
        isNeedListenForAuthStatus = true;
    }

    /**
     * Splash mode hides the bottom navigation and toolbar and locks the drawer. The listener added
     * here stays for the activity's life and switches to home chrome whenever navbar_home is
     * reached.
     */
    private void setupStartNavigation(NavController navController) {
        // Staring navigation from splash screen, so no menu should be there
        binding.bottomNavigation.setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.GONE);
        // There is no left side menu (drawer) by default, if you want to have a left side menu on that specific destination,
        // remove this line of code!
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Listen to specific destination to change the visibility of menus
        navController.addOnDestinationChangedListener((navController1, navDestination, bundle) -> {
            // Passes the activity's controller as the one to configure, alongside the controller
            // that fired the change.
            onHomeDestinationReached(navController, navController1, navDestination, bundle);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A Statistics item opens a popup of report screens at the toolbar's end. Picking the
        // current screen does nothing. Picking another navigates with popUpTo inclusive on that
        // same id, so the screen is not stacked twice. Every other item returns false, leaving it
        // to other handlers.
        if ("Statistics".equals(item.getTitle())) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.FragmentPickerPopup);
            PopupMenu popup = new PopupMenu(wrapper, binding.toolbar);
            popup.setGravity(Gravity.END);
            popup.inflate(R.menu.toolbar_menu);
            PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() != navController.getCurrentDestination().getId()) {
                        NavOptions singleTopOptions = new NavOptions.Builder()
                                .setPopUpTo(item.getItemId(), true)
                                .build();
                        navController.navigate(item.getItemId(), new Bundle(), singleTopOptions);
                    }
                    return true;
                }
            };
            popup.setOnMenuItemClickListener(listener);
            popup.show();
            return true;
        } else if (!"AddEvents".equals(item.getTitle())) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        // Marks this as the app's current activity, then restarts the permission chain.
        // Notification goes first until it has been asked once. After that it starts at Bluetooth,
        // which leads on to location and onAllPermissionSuccess, unless a Bluetooth or location
        // request is already open; in that case it only logs.
        super.onResume();
        Log.i(TAG, "onResume");
        MyApplication.instance.currentActivity = SingleActivity.this;
        if(!isNotifyPermissionRequested) {
            checkNotifyPermission();
        } else if (!isBluetoothPermissionRequesting && !isLocationPermissionRequesting) {
            checkBluetoothPermission();
        } else {
            Log.i(TAG, String.format("isNotifyPermissionRequesting=%s, isBluetoothPermissionRequesting=%s, isLocationPermissionRequesting=%s",
                    isNotifyPermissionRequesting, isBluetoothPermissionRequesting, isLocationPermissionRequesting));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Looks the controller up again rather than using the field. At a top-level destination
        // NavigationUI hands up to the drawer layout; elsewhere it pops the back stack.
        NavController navController = Navigation.findNavController(this, R.id.navHostFragment);
        // Top-level destination is the start destination of the graph; the drawer layout handles it
        return NavigationUI.navigateUp(navController, binding.drawerLayout);
    }

    /**
     * Fills each of the seven alarm and switch settings that is null with 1. It saves only if at
     * least one was filled, so existing values are never overwritten.
     */
    private void setUpdateCashValue() {
        boolean changed = false;
        if (patientSettings.highalarmAllSwitchStatus == null) {
            patientSettings.highalarmAllSwitchStatus = 1;
            changed = true;
        }
        if (patientSettings.highalarmsSoundEnabled == null) {
            patientSettings.highalarmsSoundEnabled = 1;
            changed = true;
        }
        if (patientSettings.highalarmsVibrateEnabled == null) {
            patientSettings.highalarmsVibrateEnabled = 1;
            changed = true;
        }
        if (patientSettings.lowalarmAllSwitchStatus == null) {
            patientSettings.lowalarmAllSwitchStatus = 1;
            changed = true;
        }
        if (patientSettings.lowalarmsSoundEnabled == null) {
            patientSettings.lowalarmsSoundEnabled = 1;
            changed = true;
        }
        if (patientSettings.lowalarmsVibrateEnabled == null) {
            patientSettings.lowalarmsVibrateEnabled = 1;
            changed = true;
        }
        if (patientSettings.threeSwitchStatus == null) {
            patientSettings.threeSwitchStatus = 1;
            changed = true;
        }
        if (changed) {
            PreferenceUtils.savePatientSettings(getApplicationContext(), patientSettings);
        }
    }

    /**
     * OK on the fault dialog suppresses notifications until five readings past the latest one.
     */
    private void updateNotifyNextTime(BgReading originalBgReading, BgReading updateReading) {
        updateNotifyIdWithSession(originalBgReading, updateReading, 5L);
    }

    /**
     * Cancel or close suppresses notifications only until the reading after the latest one.
     */
    private void updateNotifyOnce(BgReading originalBgReading, BgReading updateReading) {
        updateNotifyIdWithSession(originalBgReading, updateReading, 1L);
    }

    /**
     * Moves the next allowed reading id forward after the user answers the fault dialog. On an io
     * thread it loads the session's most recent reading, using the update reading's transmitter
     * and start time if given, else the original's. It writes latest id + deltaCount only if that
     * exceeds getNextIdWithSession, so the value never moves back. For example, latest 40 with
     * delta 5 gives 45, but a stored 47 stays. It then records the choice through the view model.
     */
    private void updateNotifyIdWithSession(BgReading originalBgReading, BgReading updateReading, long deltaCount) {
        // update nextIdWithSession in preference
        Log.i(TAG, String.format("updateNotifyIdWithSession idWithSession=%s, deltaCount=%s", originalBgReading == null ? null : originalBgReading.idWithinSession, deltaCount));
        // With no original reading there is no session to look up, so nothing is written or
        // recorded.
        if(originalBgReading == null) {
            return;
        }
        String transmitterId = originalBgReading.transmitterId;
        long sessionStartTime = originalBgReading.startTime;
        if(updateReading != null) {
            transmitterId = updateReading.transmitterId;
            sessionStartTime = updateReading.startTime;
        }
        BgReadingDaoImpl buckledExceptionDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getBgReadingDao();
        Flowable<List<BgReading>> listObservable = buckledExceptionDao.observeRecentReadings(transmitterId, sessionStartTime, 1);
        // take(1) makes this a one-shot read. The subscription is not added to the shared
        // container, so onPause does not cancel it.
        listObservable.take(1).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<BgReading>>() {
            @Override
            public void accept(List<BgReading> bgReadings) throws Exception {
                long nextIdWithSession = PreferenceUtils.getNextIdWithSession(getApplicationContext());
                long targetNextIdWithSession;
                if(!bgReadings.isEmpty()) {
                    targetNextIdWithSession = bgReadings.get(0).idWithinSession + deltaCount;
                    if (targetNextIdWithSession > nextIdWithSession) {
                        PreferenceUtils.putLong(getApplicationContext(), "session_buckled_fault_notify_next_id_with_session", targetNextIdWithSession);
                    }
                }

                Log.i(TAG, String.format("updateNotifyIdWithSession nextIdWithSession=%s, targetNextIdWithSession=%s, deltaCount=%s, latestIdWithSession=%s, originalIdWithSession=%s, updateIdWithSession=%s",
                        nextIdWithSession,
                        bgReadings.isEmpty() ? null : (bgReadings.get(0).idWithinSession + deltaCount),
                        deltaCount,
                        bgReadings.isEmpty() ? null : bgReadings.get(0).idWithinSession,
                        originalBgReading.idWithinSession,
                        updateReading == null ? null : updateReading.idWithinSession));
                if(mainViewModel != null) {
                    BgReading latestReading = bgReadings.isEmpty() ? null : bgReadings.get(0);
                    // deltaCount tells which button was pressed: 1 for cancel or close, 5 for OK.
                    if (1 == deltaCount) {
                        mainViewModel.insertTransmitterBuckledFaultNotifyOnceRecord(originalBgReading, updateReading, latestReading);
                    } else if (5 == deltaCount) {
                        mainViewModel.insertTransmitterBuckledFaultNotifyNextTimeRecord(originalBgReading, updateReading, latestReading);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, Functions.EMPTY_ACTION, Functions.REQUEST_MAX);
    }

    /**
     * Works when no dialog exists, and always drops the reference so the next show builds a new
     * one.
     */
    public void dismissSensorBuckledFaultDialog() {
        dismissDialog(infinovoSensorBuckledFaultDialog);
        infinovoSensorBuckledFaultDialog = null;
    }

    /**
     * Ignores null and any dialog that is not showing.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If a dialog is already showing, only its previousReading is replaced and the original
     * reading stays. Otherwise a fresh dialog is built for this reading. Each button applies a
     * suppression update, cancels the notify through the view model and closes the dialog.
     */
    public void showSensorBuckledFaultDialog(BgReading bgReading) {
        Log.i(TAG, String.format("showSensorBuckledFaultDialog bgReading idWithSession=%s", bgReading == null ? null : bgReading.idWithinSession));
        if(bgReading == null) {
            return;
        }
        if (infinovoSensorBuckledFaultDialog != null && infinovoSensorBuckledFaultDialog.isShowing()) {
            infinovoSensorBuckledFaultDialog.previousReading = bgReading;
            Log.i(TAG, "showSensorBuckledFaultDialog updateBgReading");
            return;
        }
        Log.i(TAG, "showSensorBuckledFaultDialog create");
        dismissSensorBuckledFaultDialog();
        infinovoSensorBuckledFaultDialog = new SensorBuckledFaultDialog(SingleActivity.this);
        infinovoSensorBuckledFaultDialog.listener = new SensorBuckledFaultDialog.BuckledFaultListener() {
            @Override
            public void onClickOk(View v) {
                // reading is the one the dialog opened with; previousReading is the newest reading
                // set while it was showing, or null.
                BgReading originalBgReading = infinovoSensorBuckledFaultDialog.reading;
                BgReading updateReading = infinovoSensorBuckledFaultDialog.previousReading;
                updateNotifyNextTime(originalBgReading, updateReading);
                mainViewModel.cancelSensorBuckledFaultNotify();
                dismissSensorBuckledFaultDialog();
            }

            public void onClickCancel(View v) {
                BgReading originalBgReading = infinovoSensorBuckledFaultDialog.reading;
                BgReading updateReading = infinovoSensorBuckledFaultDialog.previousReading;
                updateNotifyOnce(originalBgReading, updateReading);
                mainViewModel.cancelSensorBuckledFaultNotify();
                dismissSensorBuckledFaultDialog();
            }

            @Override
            public void onClickClose(View v) {
                BgReading originalBgReading = infinovoSensorBuckledFaultDialog.reading;
                BgReading updateReading = infinovoSensorBuckledFaultDialog.previousReading;
                updateNotifyOnce(originalBgReading, updateReading);
                mainViewModel.cancelSensorBuckledFaultNotify();
                dismissSensorBuckledFaultDialog();
            }
        };
        infinovoSensorBuckledFaultDialog.reading = bgReading;
        infinovoSensorBuckledFaultDialog.show();
    }

    @Override
    public Resources getResources() {
        // Passes the resources to GlucoseFormatter.applyLocale on every call before returning
        // them, so all lookups through this activity go through it.
        Resources resources = super.getResources();
        GlucoseFormatter.applyLocale(resources);
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides every menu and sets fullScreenBol. Portrait shows the bottom navigation,
        // toolbar and navigation view again, including the view that home setup hides.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenBol = true;
            binding.bottomNavigation.setVisibility(View.GONE);
            binding.toolbar.setVisibility(View.GONE);
            binding.navigationView.setVisibility(View.GONE);
        } else {
            fullScreenBol = false;
            binding.bottomNavigation.setVisibility(View.VISIBLE);
            binding.toolbar.setVisibility(View.VISIBLE);
            binding.navigationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Closes a showing fault dialog; subscriptions were already cleared in onPause.
        dismissDialog(infinovoSensorBuckledFaultDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Stops the service streams and location tracking. onAllPermissionSuccess rebuilds both on
        // the next resume that passes the permission chain.
        disposable.clear();

        if (android.os.Build.VERSION.SDK_INT >= 29 && isLocationReceiverRegistered) {
            // Reset before unregistering, so a failed unregister is not tried again.
            isLocationReceiverRegistered = false;
            try {
                unregisterReceiver(locationSwitchStateReceiver);
            } catch(Exception e) {
                Log.w(TAG, "onPause unregister locationSwitchStateReceiver error=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logs the raw result, then passes it on to the superclass.
        Log.i(TAG, String.format("onRequestPermissionsResult requestCode=%s, permission=%s, grantResults=%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public static final int DEFAULT_VALUE = 0;

    /**
     * Parks a splash action for onAllPermissionSuccess to replay; 0 means none.
     */
    public void setGo2Id(int goToId) {
         go2Id = goToId;
    }

}
