/*
 * Timer task that posts an empty message to the fragment's timerHandler on each tick, using the
 * minuteCounter value current at that tick as the message code.
 */
package app.logbook;

import java.util.TimerTask;

public class HandlerTickTask extends TimerTask {
  public final HomeFragment fragment;

  public HandlerTickTask(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.timerHandler.sendEmptyMessage(fragment.minuteCounter);
  }
}
