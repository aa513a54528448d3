/*
 * Logs the software label from the transmitter read and saves it under transmitter_software when
 * it holds a real value. It then passes on the DeviceBytesPacket captured at construction, so the
 * label read acts as a side step in the stream.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import app.cgm.packet.DeviceBytesPacket;
import app.cgm.packet.LabelStringPacket;

import android.util.Log;

import java.util.Objects;

public final class TransmitterSoftwareMapper implements io.reactivex.functions.Function {
    public final CGMService service;
    public final DeviceBytesPacket previousResult;

    public TransmitterSoftwareMapper(CGMService service,
                                     DeviceBytesPacket result) {
        this.service = service;
        this.previousResult = result;
    }

    @Override
    public final Object apply(Object transData) {
        CGMService service = this.service;
        DeviceBytesPacket result = this.previousResult;
        LabelStringPacket transData2 = (LabelStringPacket) transData;
        Objects.requireNonNull(service);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("readTransmitterSoftware result=");
        stringBuilder.append(transData2.label);
        Log.i("CgmService", stringBuilder.toString());
        // Null, "-" and empty labels are skipped, so a failed or blank read leaves any previously
        // saved software string in place.
        if (transData2.label != null
                && !transData2.label.equals("-")) {
            if (!transData2.label.equals("")) {
                PreferenceUtils.putString(service, "transmitter_software", transData2.label);
            }
        }
        // A null captured packet throws only after the label has already been saved.
        Objects.requireNonNull(result);
        return result;
    }
}
