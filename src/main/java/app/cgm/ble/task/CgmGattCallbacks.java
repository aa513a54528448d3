package app.cgm.ble.task;

import app.ble.battery.BatteryManager;

public class CgmGattCallbacks extends BatteryManager<CgmCallbacks>.BatteryLevelCallbacks {
    public final CgmBleManager manager;

    public CgmGattCallbacks(CgmBleManager manager) {
        manager.super();
        this.manager = manager;
    }
}
