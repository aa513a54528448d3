/*
 * RxJava mapping step that casts each item to MonthPacket and returns a request built by the
 * service binder from the held Calendar's date, time and encoded zone offset. The transmitter
 * software version stored in shared preferences picks the month numbering, and useZoneOffset picks
 * whether daylight saving time joins the zone offset. The calendar's fields are read on each call,
 * so any change to it shows in the next request.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import android.content.Context;
import app.cgm.packet.MonthPacket;

import java.util.Calendar;

public final class TransmitterTimeMapper implements io.reactivex.functions.Function {

    public final CGMService cgmService;

    /**
     * True adds DST_OFFSET to ZONE_OFFSET before encoding; false sends the standard offset only.
     */
    public final boolean useZoneOffset;

    public final Calendar calendar;

    public TransmitterTimeMapper(CGMService cgmService, boolean useZoneOffset, Calendar calendar) {
        this.cgmService = cgmService;
        this.useZoneOffset = useZoneOffset;
        this.calendar = calendar;
    }

    // 最后一个参数：时区，以 15 分钟为单位，加 150
    @Override
    public final Object apply(Object obj) {
        // Throws ClassCastException if the stream emits anything other than a MonthPacket.
        MonthPacket data = (MonthPacket)obj;
        // A missing key gives the empty string, which takes the first branch.
        String str = cgmService.getSharedPreferences("infinovo_sp",
                Context.MODE_PRIVATE).getString("transmitter_software", "");
        // Unknown version: Calendar.MONTH is zero-based and sent as is, so March goes out as 2.
        if (str == null || str.equals("") || str.equals("-")) {
            if (useZoneOffset) {
                // Example: UTC+1 with DST active gives 7200000 / 3600000 = 2 hours, times 4 = 8,
                // plus 150 = 158.
                return cgmService.binder.createRequest(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND),
                        (int) ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 3600000.0D * 4.0D + 150.0D));
            }
            // 11 is Calendar.HOUR_OF_DAY. Without DST, UTC+8 encodes as 32 + 150 = 182 and UTC-5
            // as -20 + 150 = 130.
            return cgmService.binder
                    .createRequest(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(11),
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                            (int) (calendar.get(Calendar.ZONE_OFFSET) / 3600000.0D * 4.0D + 150.0D));
        } else {
            // Version 1.0.9 also gets the zero-based month.
            if (str.equals("1.0.9")) {
                if (useZoneOffset) {
                    return cgmService.binder
                            .createRequest(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)),
                            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                            (int) ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 3600000.0D * 4.0D + 150.0D));
                }
                return cgmService.binder
                        .createRequest(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)),
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                        (int) (calendar.get(Calendar.ZONE_OFFSET) / 3600000.0D * 4.0D + 150.0D));
            } else {
                // Any other version gets a one-based month: March, with Calendar.MONTH 2, is sent
                // as 3.
                if (useZoneOffset) {
                    return cgmService.binder
                            .createRequest(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar
                            .get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                            (int) ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 3600000.0D * 4.0D + 150.0D));
                }
                // UTC+5:30 gives 5.5 * 4 + 150 = 172; the int cast drops any fraction left by
                // offsets that are not whole quarter hours.
                return cgmService.binder
                        .createRequest(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar
                        .get(Calendar.DAY_OF_MONTH), calendar.get(11),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), (int) (calendar
                        .get(Calendar.ZONE_OFFSET) / 3600000.0D * 4.0D + 150.0D));
            }
        }
    }
}
