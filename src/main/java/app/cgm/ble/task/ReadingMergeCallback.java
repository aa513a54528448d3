package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.util.Log;

import java.util.Arrays;

/**
 * Assembles the reply to a record request. Each incoming packet is decrypted with the manager's
 * decoder and parsed, and every parsed history reading is emitted on the emitter.
 */
public class ReadingMergeCallback implements no.nordicsemi.android.ble.data.DataMerger {

    public final CgmBleManager manager;

    public final io.reactivex.ObservableEmitter emitter;
    public final int expectedId;

    public ReadingMergeCallback(CgmBleManager manager, io.reactivex.ObservableEmitter emitter, int expectedId) {
        this.manager = manager;
        this.emitter = emitter;
        this.expectedId = expectedId;
    }

    /**
     * Returning true tells the Nordic library the merge is complete. That happens only when a
     * parsed reading's idWithinSession equals expectedId. Packets that fail to parse, and readings
     * with any other id, return false and keep the wait going.
     */
    @Override
    public boolean merge(no.nordicsemi.android.ble.data.DataStream rawIncomingData, byte[] receivedData, int packetIndex) {


        no.nordicsemi.android.ble.data.Data readingData = new no.nordicsemi.android.ble.data.Data(manager.packetDecoder.decrypt(receivedData));
        Log.d("jdoe", "mergingData: " + Arrays.toString(receivedData) + ", index: " + packetIndex);
        BgReading parsedReading = manager.packetParser.parseReading(readingData, manager.context);

        if (parsedReading != null) {
            if (parsedReading.isHistory) {
                this.emitter.onNext(parsedReading);
            }

            if (!(parsedReading.idWithinSession == this.expectedId)) {
                return false;
            }

            return true;
        }
        return false;
    }
}
