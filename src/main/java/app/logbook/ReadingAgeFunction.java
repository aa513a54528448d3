/*
 * Rx function that ignores its input and returns, as a boxed Long, the milliseconds since the
 * captured reading's time. The result is negative if that time is later than the clock.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import io.reactivex.functions.Function;

public final class ReadingAgeFunction implements Function {
  public final BgReading bgReading;

  public ReadingAgeFunction(BgReading bgReading) {
    this.bgReading = bgReading;
  }

  @Override
  public final Object apply(Object obj) {
    return System.currentTimeMillis() - this.bgReading.time;
  }
}
