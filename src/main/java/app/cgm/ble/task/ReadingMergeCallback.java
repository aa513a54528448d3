package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.util.Log;

import java.util.Arrays;

public class ReadingMergeCallback implements j.a.a.a.v0.b_2 {

    public final CgmBleManager manager;

    public final g.a.h_2 emitter;
    public final int expectedId;

    public ReadingMergeCallback(CgmBleManager manager, g.a.h_2 emitter, int expectedId) {
        this.manager = manager;
        this.emitter = emitter;
        this.expectedId = expectedId;
    }

    @Override
    public boolean a(j.a.a.a.v0.c_2 rawIncomingData, byte[] receivedData, int packetIndex) {


        j.a.a.a.v0.a readingData = new j.a.a.a.v0.a(manager.packetDecoder.decrypt(receivedData));
        Log.d("jdoe", "mergingData: " + Arrays.toString(receivedData) + ", index: " + packetIndex);
        BgReading parsedReading = manager.packetParser.parseReading(readingData, manager.context);

        if (parsedReading != null) {
            if (parsedReading.isHistory) {
                ((g.a.s.e.c.d_2.a) this.emitter).c(parsedReading);
            }

            if (!(parsedReading.idWithinSession == this.expectedId)) {
                return false;
            }

            return true;
        }
        return false;
    }
}
