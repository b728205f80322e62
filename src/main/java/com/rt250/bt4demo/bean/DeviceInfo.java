/*
 * Pairs a scanned BLE device with its signal strength so that sorted lists put the strongest
 * device first.
 */
package com.rt250.bt4demo.bean;

import com.clj.fastble.data.BleDevice;

public class DeviceInfo implements Comparable<DeviceInfo>{
    public BleDevice device;
    public int rssi;


    public DeviceInfo(BleDevice device, int rssi){
        this.device = device;
        this.rssi = rssi;
    }

    /**
     * Sorts by rssi, highest first: this at -50 against another at -80 gives -30, so -50 comes
     * first.
     */
    @Override
    public int compareTo(DeviceInfo another) {
        return another.rssi - this.rssi;

    }
}
