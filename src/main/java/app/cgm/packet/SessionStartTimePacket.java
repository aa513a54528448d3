/*
 * Decodes a nine-byte start-time record into fields: a 16-bit year, then month, day, hour, minute
 * and second, a zone byte and a DST flag. getSessionStart turns these fields into a Date and picks
 * one of three conversions by the zone byte. Each conversion reads the stored transmitter_software
 * preference to decide whether the month byte needs shifting to Calendar's zero-based months. The
 * fields only hold data after onDataReceived has run.
 */
package app.cgm.packet;

import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.bluetooth.BluetoothDevice;

import app.cgm.ble.task.PreferenceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SessionStartTimePacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public int year, month, day, hours, minutes, seconds, timeZone;
    public boolean isDst;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        // Format 18 reads offsets 0 and 1 as an unsigned little-endian year; every later field is
        // a single unsigned byte.
        year = data.getIntValue(18, 0);
        month = data.getIntValue(17, 2);
        day = data.getIntValue(17, 3);
        hours = data.getIntValue(17, 4);
        minutes = data.getIntValue(17, 5);
        seconds = data.getIntValue(17, 6);
        timeZone = data.getIntValue(17, 7);
        // isDst is true only when byte 8 equals exactly 1; any other value, such as 2, gives
        // false.
        isDst = Integer.valueOf(0x01).equals(data.getIntValue(17, 8));
    }

    public Date getSessionStart() {
        Calendar calendar;
        // Zone bytes 31 to 66 take this branch: the fields are read as UTC+8 wall-clock time and
        // then shifted by 8 minus (timeZone - 50) hours, so 50 adds 8 hours and 58 adds none.
        if (timeZone != 236 && timeZone > 30 && timeZone <= 66) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            // clear zeroes milliseconds and every unset field, so the result depends only on the
            // values set below.
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            String sw = PreferenceUtils.getString(MyApplication.instance, "transmitter_software", "");
            // Calendar months are zero-based. With a software string such as 1.1.0, a month byte
            // of 3 becomes March; with an empty, "-" or 1.0.9 value, the 3 passes through
            // unchanged and means April.
            calendar.set(Calendar.MONTH, sw != null && !sw.equals("") && !sw.equals("-") &&
                    !sw.equals("1.0.9") ? month - 1 :
                    month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, seconds);
            // Forcing ZONE_OFFSET to eight hours pins how the wall-clock fields are turned into an
            // instant.
            calendar.set(Calendar.ZONE_OFFSET, 8 * 60 * 60 * 1000);
            // The shift uses int arithmetic, and in this range it stays between +27 hours (byte
            // 31) and -8 hours (byte 66).
            return new Date(calendar.getTime().getTime() + (8 - (timeZone - 50)) * 60 * 60 * 1000);
        } else if (timeZone != 236 && timeZone > 66) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            String sw = PreferenceUtils.getString(MyApplication.instance, "transmitter_software", "");
            calendar.set(Calendar.MONTH, sw != null && !sw.equals("") && !sw.equals("-") &&
                    !sw.equals("1.0.9") ? month - 1 : month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, seconds);
            calendar.set(Calendar.ZONE_OFFSET, 8 * 60 * 60 * 1000);
            // The double product is converted to long milliseconds, so quarter hours come out
            // exact; for example, 7.75 hours is 27,900,000 ms.
            return new Date(calendar.getTime().getTime() + (long) ((8 - ((double) (timeZone - 150) / 4)) * 60 * 60 * 1000));
        }
        // Zone bytes of 30 or less, and 236, fall through to here: the fields are taken as
        // wall-clock time in the device's default zone, with no extra shift.
        calendar = Calendar.getInstance();
        calendar.clear();

        calendar.set(Calendar.YEAR, year);
        String sw = PreferenceUtils.getString(MyApplication.instance, "transmitter_software", "");
        calendar.set(Calendar.MONTH, sw != null && !sw.equals("") && !sw.equals("-") &&
                !sw.equals("1.0.9") ? month - 1 :
                month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return "SessionStartTime{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hours=" + hours +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", timeZone=" + timeZone +
                ", isDst=" + isDst +
                '}';
    }
}
