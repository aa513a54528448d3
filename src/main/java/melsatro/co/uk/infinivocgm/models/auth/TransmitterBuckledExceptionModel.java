/*
 * Stores a record each time the user answers a sensor stall reminder, noting which readings were
 * involved and which button was pressed. Both public insert methods call insertData with their
 * click type. insertData builds the model on an RxJava io thread and copies the transmitter id,
 * session start and reading positions from the readings. It then writes the row through the DAO's
 * database and insertion adapter inside a transaction. The base constructor first fills the record
 * time, transmitter id and sensor id from preferences; the transmitter id and start time are then
 * overwritten from the reading, while the sensor id is kept. Results return on the main thread.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.content.Context;
import android.util.Log;

import app.alarm.dao.TransmitterBuckledExceptionDaoImpl;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 传感器卡顿异常记录，记录用户点击提醒时对应的读数信息
 */

public class TransmitterBuckledExceptionModel extends CommExceptionModel {


    private static final String TAG = "SensorBuckledModel";

    /**
     * These hold the idWithinSession of the main, update and latest readings; the update and
     * latest values stay 0 when those readings are null.
     */
    private long idWithSession;
    private long idWithSessionLatest;
    private long idWithSessionUpdate;
    private int id;
    private int clickType;
    //通知一次
    public static final int CLICK_TYPE_NOTIFY_ONCE = 1;
    //下次继续通知
    public static final int CLICK_TYPE_NOTIFY_NEXT_TIME = 2;

    /**
     * A null bgReading stops the call after one log line, with nothing queued or stored;
     * updateReading and lastedReading may be null.
     */
    private static void insertData(BgReading bgReading, BgReading updateReading, BgReading lastedReading, final int clickType) {
        if (bgReading == null) {
            Log.i(TAG, "insertData ignore bgReading is null");
            return;
        }

        // The map body runs later on the io scheduler, so the readings' fields are read at that
        // point, not when insertData is called.
        Single.just(bgReading)
                .map(t -> {
                    // The base constructor runs here, on the io thread, and reads preferences for
                    // the record time and ids.
                    TransmitterBuckledExceptionModel model = new TransmitterBuckledExceptionModel();
                    model.setTransmitterId(t.transmitterId);

                    // Unlike the base constructor, no seconds-to-milliseconds scaling is applied,
                    // so BgReading.startTime is used as a millisecond value.
                    model.setStartTimestamp(t.startTime);
                    // A local formatter means no SimpleDateFormat instance, which is not
                    // thread-safe, is shared across threads.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    model.setStartTime(format.format(model.getStartTimestamp()));
                    // The int idWithinSession widens to the long field.
                    model.setIdWithSession(t.idWithinSession);
                    if (updateReading != null) {
                        model.setIdWithSessionUpdate(updateReading.idWithinSession);
                    }
                    if (lastedReading != null) {
                        model.setIdWithSessionLatest(lastedReading.idWithinSession);
                    }
                    model.setClickType(clickType);

                    Context context = MyApplication.instance.getApplicationContext();
                    // 在事务中添加数据
                    TransmitterBuckledExceptionDaoImpl bgDao = (TransmitterBuckledExceptionDaoImpl) InfinovoDb.getInstance(context).getTransmitterBuckledExceptionDao();
                    // This check must pass before a blocking transaction is opened on this thread.
                    bgDao.database.assertNotSuspendingTransaction();
                    // The row commits only if insert returns normally. On an exception,
                    // endTransaction in the finally block ends the transaction without success,
                    // and the error reaches onError.
                    bgDao.database.beginTransaction();
                    try {
                        bgDao.insertionAdapter.insert(model);
                        bgDao.database.setTransactionSuccessful();
                    } finally {
                        bgDao.database.endTransaction();
                    }

                    // An absent update or latest reading is logged as null.
                    Log.i(TAG, String.format("insertTransmitterBuckledData success, idWithSession=%s, updateIdWithSession=%s, lastedIdWithSession=%s",
                            t.idWithinSession,
                            updateReading == null ? null : updateReading.idWithinSession,
                            lastedReading == null ? null : lastedReading.idWithinSession
                    ));

                    // The value is constant; it only signals that the map step completed.
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    // The Disposable is not kept, so a started insert cannot be cancelled.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // A successful insert needs no further action on the main thread.
                    @Override
                    public void onSuccess(Boolean success) {

                    }

                    // Errors from the map step, including database failures, arrive here on the
                    // main thread and are only printed; the caller is not told.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    //记录点击“通知一次”时的异常
    public static void insertClickNotifyOnce(BgReading bgReading, BgReading updateReading, BgReading lastedReading) {
        // Stores click type 1 for the "notify once" choice.
        insertData(bgReading, updateReading, lastedReading, CLICK_TYPE_NOTIFY_ONCE);
    }

    //记录点击“下次继续通知”时的异常
    public static void insertClickNotifyNextTime(BgReading bgReading, BgReading updateReading, BgReading lastedReading) {
        // Stores click type 2 for the "notify next time" choice.
        insertData(bgReading, updateReading, lastedReading, CLICK_TYPE_NOTIFY_NEXT_TIME);
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public long getIdWithSession() {
        return idWithSession;
    }

    public void setIdWithSession(long idWithSession) {
        this.idWithSession = idWithSession;
    }

    public long getIdWithSessionUpdate() {
        return idWithSessionUpdate;
    }

    public void setIdWithSessionUpdate(long idWithSessionUpdate) {
        this.idWithSessionUpdate = idWithSessionUpdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getIdWithSessionLatest() {
        return idWithSessionLatest;
    }

    public void setIdWithSessionLatest(long idWithSessionLatest) {
        this.idWithSessionLatest = idWithSessionLatest;
    }

}
