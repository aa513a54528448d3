package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorWarmupFragment;

import java.util.TimerTask;

/**
 * Sends the fragment's current message to its handler when the timer fires.
 * */
public class WarmupTimerTask extends TimerTask {

    public final SensorWarmupFragment fragment;

    public WarmupTimerTask(SensorWarmupFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        // Runs on the Timer thread. The message code is elapsedTicks as read when the timer fires.
        fragment.handler.sendEmptyMessage(fragment.elapsedTicks);
    }
}
