/*
 * Success callback for a sensor start on SensorIdFragment. It takes the MonthPacket, logs its
 * month, and then runs the same hide, signal, navigate and sync steps that SensorStartFragment
 * performs inline.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm.network.DataSyncService;

import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.packet.MonthPacket;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public class SensorIdStartedConsumer implements Consumer {
    public final SensorIdFragment fragment;

    public SensorIdStartedConsumer(SensorIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // The value must be a MonthPacket; any other type fails this cast with a
        // ClassCastException.
        MonthPacket monthPacket = ((MonthPacket) o);
        Log.d("jdoe!", "Sensor started: " + monthPacket.month);

        this.fragment.binding.progressBar.setVisibility(View.GONE);

        // Order: progress hidden, the (0, 0) signal sent, then navigation to warmup and sync
        // scheduling with fragment.getContext().
        this.fragment.cgmService.signalSubject.onNext(new Pair<>(0, 0));
        // Uses the sensor-id screen's own warm-up action, so the fragment must still be inside a
        // NavHostFragment when this runs.
        NavHostFragment.findNavController(fragment).navigate(R.id.sensor_id_start_to_sensor_warmup, null, null);
        DataSyncService.scheduleSync(fragment.getContext());
    }
}
