/*
 * Part of the stand-in for the FastBle library (com.clj.fastble), which no registry here serves:
 * a small working replacement over android.bluetooth with only the members this project calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Write events, on the main thread: one success a piece written.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
