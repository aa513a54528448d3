/*
 * Applies each sensor status to HomeFragment's alert flags, status display, loading dialog and
 * refresh timer, in three stages that run in order. First the status sets or clears alertFlags
 * entries 2, 4 and 5 and may call showStatusForFlags. Next, SCANNING, CONNECTING and READY restart
 * a one-second tick timer, while every other status posts message 100 to timerHandler. Last,
 * SENSOR_GET_HISTORY shows the history fetch and hides the latest-reading views. A later stage can
 * override an earlier one: for READY, entry 2 is cleared and then set again.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.ble.task.PreferenceUtils;

import java.util.Timer;

public final class SensorStatusConsumer4 implements io.reactivex.functions.Consumer {
    public final HomeFragment fragment;

    public SensorStatusConsumer4(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object status) {
        HomeFragment homeFragment = fragment;
        CGMService.SensorStatus sensorStatus1 = (CGMService.SensorStatus)status;
        // The status is stored on the fragment first, so the methods called below see the new
        // value.
        fragment.sensorStatus = sensorStatus1;
        // LINK_LOST and DISCONNECTED go to the final else, which sets entry 2 and shows status
        // 100.
        if(homeFragment.sensorStatus != CGMService.SensorStatus.LINK_LOST && homeFragment.sensorStatus != CGMService.SensorStatus.DISCONNECTED) {
            if(homeFragment.sensorStatus == CGMService.SensorStatus.STOPPED) {
                homeFragment.alertFlags[2] = 0;
                homeFragment.alertFlags[4] = 1;
                homeFragment.showStatusForFlags(0);
            }
            else {
                if(homeFragment.sensorStatus == CGMService.SensorStatus.SENSOR_DUE_TO) {
                    homeFragment.alertFlags[2] = 0;
                    homeFragment.alertFlags[4] = 0;
                    homeFragment.alertFlags[5] = 1;
                    // For SENSOR_DUE_TO, the status view is refreshed only when the fragment has
                    // no history data yet.
                    if(!homeFragment.hasHistoryData) {
                        homeFragment.showStatusForFlags(0);
                    }
                }
                else {
                    homeFragment.alertFlags[2] = 0;
                    homeFragment.alertFlags[4] = 0;
                    homeFragment.alertFlags[5] = 0;
                    // The loading dialog is closed and dropped only while "get_history_data_ing"
                    // is false, so it stays up during a history download.
                    if(!PreferenceUtils.getBoolean(homeFragment.getContext(), "get_history_data_ing", false) && homeFragment.loadingDialog != null) {
                        if(homeFragment.loadingDialog.isShowing()) {
                            homeFragment.loadingDialog.dismiss();
                        }

                        homeFragment.loadingDialog = null;
                    }

                    // A viewState of 1 is reset to 0; other values are left alone.
                    if(homeFragment.viewState == ((int)1)) {
                        homeFragment.viewState = 0;
                    }

                    boolean flag = true;
                    long[] temp = homeFragment.alertFlags;
                    int len = temp.length;
                    int i = 0;
                    while(true) {
                        if(i >= len) {
                            break;
                        }

                        if(temp[i] == 1) {
                            flag = false;
                            break;
                        }

                        ++i;
                    }

                    if(flag && sensorStatus1 != CGMService.SensorStatus.SCANNING && sensorStatus1 != CGMService.SensorStatus.CONNECTING && sensorStatus1 == CGMService.SensorStatus.READY) {
                    }
                }
            }
        }
        else {
            homeFragment.alertFlags[2] = 1;
            homeFragment.showStatusForFlags(100);
        }

        if(sensorStatus1 != CGMService.SensorStatus.SCANNING && sensorStatus1 != CGMService.SensorStatus.CONNECTING && sensorStatus1 != CGMService.SensorStatus.READY) {
            homeFragment.timerHandler.sendEmptyMessage(100);
        }
        else {
            homeFragment.alertFlags[2] = 1;
            homeFragment.showStatusForFlags(50);
            homeFragment.minuteCounter = homeFragment.minuteCounter;
            // Any previous task and timer are cancelled first, so a replaced timer does not keep
            // ticking.
            if(homeFragment.refreshTask != null) {
                homeFragment.refreshTask.cancel();
                homeFragment.refreshTask = null;
            }

            if(homeFragment.refreshTimer != null) {
                homeFragment.refreshTimer.cancel();
                homeFragment.refreshTimer = null;
            }

            homeFragment.refreshTask = new HandlerTickTask(homeFragment);
            homeFragment.refreshTimer = new Timer();
            // HandlerTickTask first fires one second after scheduling, then every second.
            homeFragment.refreshTimer.schedule(homeFragment.refreshTask, 1000, 1000);
        }

        if(sensorStatus1 == CGMService.SensorStatus.SENSOR_GET_HISTORY) {
            homeFragment.showHistoryFetch();
            // In full screen, content visibility is set to 0 instead of hiding the toolbar views
            // one by one.
            if(homeFragment.isFullScreen) {
                homeFragment.setContentVisibility(0);
            }
            else {
                // Visibility 4 is View.INVISIBLE, which hides these views but keeps their layout
                // space.
                homeFragment.binding.toolbarLatestReading.setVisibility(4);
                homeFragment.binding.toolbarUnitsOfMeasure.setVisibility(4);
                homeFragment.binding.bgTrendArrow.setVisibility(4);
                homeFragment.binding.toolbarLatestReadingTime.setVisibility(4);
                homeFragment.binding.trendNotAvailableTv.setVisibility(4);

            }
        }
    }

}
