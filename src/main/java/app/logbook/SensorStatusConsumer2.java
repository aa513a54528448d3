/*
 * Reacts to sensor status updates from the CGM service by choosing which child screen the main
 * home fragment shows: the home content, the warmup screen or the calibration screen. It acts only
 * when the status differs from the fragment's cached sensorStatus, and it updates that cache after
 * the choice, so a repeated status is ignored. Some branches also write the polarity_progress_ing
 * and more1Minutes preference flags. The last branch compares the clock with a wakeup time built
 * from stored session preferences.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorWarmupFragment;

import android.util.Log;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import androidx.fragment.app.FragmentTransaction;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SensorStatusConsumer2 implements Consumer {
  public final MainHomeFragment fragment;

  @Override
  public void accept(Object o) {
    CGMService.SensorStatus status = (CGMService.SensorStatus) o;
    Log.i("MainHomeFragment", "subscribeToService accept=" + status + ", latest=" + fragment.sensorStatus);

    if (fragment.sensorStatus != status) {
      // Branches follow the declaration order of CGMService.SensorStatus
      int ordinal = status.ordinal();
      if (ordinal == 0 || ordinal == 1) {
        MainHomeFragment.showHomeContent(fragment);
      } else if (ordinal == 2) {
        // polarity_progress_ing is cleared here and in the ordinal 5 branch, before the screen
        // changes.
        PreferenceUtils.putBoolean(fragment.getContext(), "polarity_progress_ing", false);
        MainHomeFragment.showHomeContent(fragment);
      } else if (ordinal == 4) {
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.main_home_fragment, new SensorWarmupFragment());
        transaction.commit();
      } else if (ordinal == 5) {
        PreferenceUtils.putBoolean(fragment.getContext(), "polarity_progress_ing", false);
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.main_home_fragment, new CalibrationFragment());
        transaction.commit();
      } else if (ordinal == 8 || ordinal == 9) {
        // more1Minutes stays true from here on, so later statuses that reach the next check also
        // show the home content.
        PreferenceUtils.putBoolean(fragment.getActivity(), "more1Minutes", true);
        MainHomeFragment.showHomeContent(fragment);
      } else if (ordinal == 16 || PreferenceUtils.getBoolean(fragment.getActivity(), "more1Minutes", false)) {
        MainHomeFragment.showHomeContent(fragment);
      } else {
        long interval = PreferenceUtils.getLong(fragment.getContext(), "communication_interval", 0L);
        long count = PreferenceUtils.getLong(fragment.getContext(), "current_measurement_interval", 0L);
        // Worked example: interval 5 and count 2 give 5*60*2 + (42+5)*2 = 600 + 94 = 694, which is
        // then added to session_start_time.
        long wakeupTimeInMills = (interval * 60L * count) + ((42L + interval) * count);
        long wakeupTime = PreferenceUtils.getLong(fragment.getContext(), "session_start_time", 0L) + wakeupTimeInMills;

        long nowMillis = System.currentTimeMillis();
        long nowMinutes = TimeUnit.MILLISECONDS.toMinutes(nowMillis);
        // wakeupTime is converted from seconds and the current time from milliseconds. The warmup
        // path is taken only while the wakeup minute is still ahead of the current minute.
        long wakeupMinutes = TimeUnit.SECONDS.toMinutes(wakeupTime);
        if ((wakeupMinutes - nowMinutes) <= 0) {
          MainHomeFragment.showHomeContent(fragment);
        } else {
          // Warmup is shown at most once per isFromWarmup, because the flag is cleared first. No
          // new SensorWarmupFragment is added when the last child fragment already is one.
          if (fragment.isFromWarmup && status != CGMService.SensorStatus.RUNNING) {
            fragment.isFromWarmup = false;
            // With no child fragments, the warmup screen is added without checking the last
            // fragment's type.
            if (fragment.getChildFragmentManager().getFragments().size() > 0) {
              if (!(fragment.getChildFragmentManager().getFragments().get(fragment.getChildFragmentManager().getFragments().size() - 1) instanceof SensorWarmupFragment)) {
                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.main_home_fragment, new SensorWarmupFragment());
                transaction.commit();
              }
            } else {
              FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
              transaction.replace(R.id.main_home_fragment, new SensorWarmupFragment());
              transaction.commit();
            }
          } else {
            MainHomeFragment.showHomeContent(fragment);
          }
        }
      }
      fragment.sensorStatus = status;
    }
  }

  public SensorStatusConsumer2(MainHomeFragment fragment) {
    this.fragment = fragment;
  }
}
