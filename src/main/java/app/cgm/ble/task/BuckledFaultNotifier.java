package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.alarm.SensorBuckledNotifier;
import com.infinovo.android.R;

public class BuckledFaultNotifier implements g.a.r.e_2 {

    public final CGMService service;
    @Override
    public void accept(Object value) {
        Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> pair = (Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>)value;
        if (TextUtils.isEmpty(PreferenceUtils.getTransmitterId(service.getApplicationContext()))) {
            service.buckledFaultSubject.onNext(Pair.create(CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY, null));
            service.alarmNotifier.cancelNotification();
        } else {
            CGMService.SensorBuckledFaultNotifyStatus notify = pair.first;
            if (notify == CGMService.SensorBuckledFaultNotifyStatus.SHOW_NOTIFY) {
                if (pair.second != null) {
                    long lastNotifyIdWithSession = service.getApplicationContext().getSharedPreferences("infinovo_sp", 0).getLong("session_buckled_fault_notify_id_with_session", -1L);
                    long idWithSession = pair.second.idWithinSession;
                    // notify only once per reading of the session
                    if (idWithSession > lastNotifyIdWithSession) {
                        PreferenceUtils.putLong(service.getApplicationContext(), "session_buckled_fault_notify_id_with_session", idWithSession);
                        SensorBuckledNotifier notifier = service.alarmNotifier;
                        BgReading reading = pair.second;
                        Log.i("NotifySensorBuckled", String.format("notifySensorBuckledFaultCheck notify idWithSession=%s",
                                reading != null ? Integer.valueOf(reading.idWithinSession) : null));
                        Context context = notifier.context;
                        d.h.b.u notificationManager = new d.h.b.u(context);
                        if (notificationManager.b.areNotificationsEnabled()) {
                            String message = notifier.context.getString(R.string.sensor_buckled_fault_notify_message);
                            Uri sound = Uri.parse("");
                            long[] vibrationPattern = notifier.vibrationPattern;
                            d.h.b.q builder = new d.h.b.q(notifier.context, "234569");
                            builder.e(2, true);
                            builder.d(message);
                            builder.c("");
                            Notification notification = builder.v;
                            notification.icon = R.drawable.ic_reading_24dp;
                            notification.tickerText = d.h.b.q.b("BG reading received");
                            builder.h = 0;
                            builder.p = "alarm";
                            builder.s = 1;
                            builder.g(sound, 4);
                            builder.v.vibrate = vibrationPattern;
                            builder.n = "NOTIFY_SENSOR_BUCKLED_FAULT_CHECK";
                            notificationManager.a(234569, builder.a());
                        }
                    }

                    Log.i("CgmService", String.format("checkForSensorBuckled notify idWithSession=%s, lastNotifyIdWithSession=%s", new Object[] { idWithSession, lastNotifyIdWithSession }));

                }
            } else if (notify == CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY) {
                service.alarmNotifier.cancelNotification();
            }

            if (notify != CGMService.SensorBuckledFaultNotifyStatus.NONE) {
                service.buckledFaultSubject.onNext(pair);
            }
        }
    }

    public BuckledFaultNotifier(CGMService service) {
        this.service = service;
    }
}
