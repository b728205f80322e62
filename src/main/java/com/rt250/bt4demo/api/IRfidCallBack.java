/*
 * Events that RfidApi reports back: scan hits and scan end, connection start, failure, success and
 * disconnection, battery level, tag reads, active reports and log lines.
 */
package com.rt250.bt4demo.api;

import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.bean.TagInfo;

import java.util.List;

public interface IRfidCallBack {
    /**
     * 搜索到回调
     * @param device
     */
    void onScanDevice(BleDevice device);
    /**
     * 搜索结束回调
     * @param bleDeviceList
     */
    void onScanFinished(List<BleDevice> bleDeviceList);
    /**
     * 开始連接设备
     */
    void onStartConnect();
    /**
     * 連接设备失败
     */
    void onConnectFail(String error);
    /**
     * 設備連接成功
     */
    void onConnectSuccess(boolean isSuccess);
    /**
     * 設備断开
     */
    void onDisConnected(boolean isActiveDisConnected);
    /**
     * 查询电量
     * @param percentage
     */
    void onQueryBatteryResult(float percentage);


    /**
     * Reply to ScanTag, decoded from an 0x88 frame; onActiveReport carries an 0x55 text frame, and
     * both are posted to the main thread.
     */
    void onScanTagResult(TagInfo tagInfo);
    void onActiveReport(TagInfo tagInfo);

    void PrintLog(String s);

}
