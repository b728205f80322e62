/*
 * Part of the stand-in for the FastBle library (com.clj.fastble), which no registry here serves:
 * a small working replacement over android.bluetooth with only the members this project calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Scan events: each new device once, then all that were found.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
