/*
 * Eagerly created process-wide singleton holding the chosen BLE device, the RfidApi instance and a
 * connected flag. MainActivity fills these in on connect and disconnect, and each getter returns
 * whatever was last set, or null or false before that.
 */
package com.rt250.bt4demo;

import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.api.RfidApi;

public class RTUtil {
    private static RTUtil instance = new RTUtil();



    private BleDevice currentDevice;
    private RfidApi api;
    private boolean isConnect = false;

    public BleDevice getCurrentDevice() {
        return currentDevice;
    }

    private RTUtil() {
    }

    public void setCurrentDevice(BleDevice currentDevice) {
        this.currentDevice = currentDevice;
    }

    public RfidApi getApi() {
        return api;
    }

    public void setApi(RfidApi api) {
        this.api = api;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public static RTUtil getInstance() {
        return instance;
    }

}
