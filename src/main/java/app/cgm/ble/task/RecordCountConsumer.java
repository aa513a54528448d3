/*
 * Completes the record-count check once a single record has been fetched. It first pushes Pair(0,
 * -200) onto the service's signalSubject, then compares the transmitter's count with the readings
 * list captured before the fetch. A count above 10 that differs from that list's size loads the
 * reading range; otherwise "hasGetLast10" is cleared and the connect sequence reruns with false.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.util.Pair;

import java.util.List;

import app.cgm.packet.SecondaryIntPacket;

public class RecordCountConsumer implements io.reactivex.functions.Consumer<BgReading> {
    public final CGMService service;
    public final SecondaryIntPacket lastRecord;
    public final List<BgReading> readings;

    public RecordCountConsumer(CGMService service, SecondaryIntPacket lastRecord, List<BgReading> readings) {
        this.service = service;
        this.lastRecord = lastRecord;
        this.readings = readings;
    }

    @Override
    public void accept(BgReading bgReading) {
        service.signalSubject.onNext(new Pair<>(0, -200));

        if (lastRecord.value > 10 && lastRecord.value != readings.size()) {
            CGMService.loadReadingRange(service, lastRecord.value);
        } else {
            PreferenceUtils.putBoolean(service, "hasGetLast10", false);
            CGMService.runConnectSequence(service, false);
        }
    }
}
