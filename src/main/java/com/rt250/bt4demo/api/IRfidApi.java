/*
 * Commands for a BLE RFID reader: scan for devices, connect and disconnect, and request a tag read
 * or the battery level, with results returned through IRfidCallBack.
 */
package com.rt250.bt4demo.api;

import com.clj.fastble.data.BleDevice;

public interface IRfidApi {

    /**
     * 搜索设备
     */
    void SearchBluetooth();

    /**
     * 停止搜索设备
     */
    void StopSearchBluetooth();

    /**
     * 連接设备
     */
    void ConnectReader(BleDevice device);
    /**
     * 取消連接设备
     */
    void DisconnectReader();

    /**
     * 查询标签
     */
    void ScanTag(byte type);

    /**
     * 查询电池电量
     */
    void QueryBattery();
}
