/*
 * Drives a BLE RFID reader through FastBle and turns its notifications into callbacks.
 * ConnectReader hands this object to BleManager as the GATT callback. On success it picks the
 * RT250 UART service or falls back to the RFID UART service, subscribes to the notify
 * characteristic, and sends the 0x7e handshake. Commands are 3-byte frames whose last byte is a
 * checksum set by crcCheck. Incoming chunks are appended to bufferList, which parseData splits
 * into frames by their first byte, keeping incomplete tails for the next chunk and posting results
 * to the main thread through handler.
 */
package com.rt250.bt4demo.api;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.rt250.bt4demo.bean.TagInfo;
import com.rt250.bt4demo.util.ConvertUtil;
import com.rt250.bt4demo.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class RfidApi extends BleGattCallback implements IRfidApi {
    private IRfidCallBack callBack;
    /**
     * Bound to the main looper in the constructor; parseData posts tag, report and battery results
     * through it, so the callback runs on the UI thread.
     */
    private Handler handler;
    /**
     * Bytes received but not yet parsed into a whole frame. parseData replaces it with the
     * unparsed tail, and disconnects clear it.
     */
    private List<Byte> bufferList = new ArrayList<>();
    private Context context;

    /**
     * Set in onConnectSuccess from whichever service the reader exposes. It is used by notify,
     * write and stopNotify, and by parseData to choose the report format.
     */
    private String uuid_service;
    private String uuid_characteristic_write;
    private String uuid_characteristic_notify;
    /**
     * Last device passed to ConnectReader, and the target of every write and of DisconnectReader.
     */
    private BleDevice device;

    public RfidApi(Context context, IRfidCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        handler = new Handler(context.getMainLooper());
    }

    private static TagInfo parseRfidUartData(String data) {
        // Spaces are removed; the 15 characters before the first '*' are the TID and everything
        // before them is the EPC. For example, "E200123456789012345*" has '*' at 19, so the EPC is
        // "E200" and the TID is "123456789012345". A missing '*' (index -1) or fewer than 15
        // characters before it gives null.
        data = data.replaceAll(" ", "");
        int index = data.indexOf("*");
        int length = 15;
        index = index - length;
        if (index < 0) {
            return null;
        }
        String epc = data.substring(0, index);
        String tid = data.substring(index, index + length);
        return new TagInfo(epc, tid);
    }

    private static TagInfo parseRt250Data(String data) {
        // Uses the same TID rule and null cases as parseRfidUartData; the EPC starts one character
        // after the index from the first search and ends where the TID begins.
        data = data.replaceAll(" ", "").replaceAll("", "");
        int index = data.indexOf("");
        int index1 = data.indexOf("*");
        int length = 15;
        index1 = index1 - length;
        if (index1 < 0) {
            return null;
        }
        String epc = data.substring(index + 1, index1);
        String tid = data.substring(index1, index1 + length);
        return new TagInfo(epc, tid);
    }

    //連接设备
    //1.连接成功之后查找服务
    //2.注册通知
    //3.发送握手指令
    @Override
    public void ConnectReader(BleDevice device) {
        // Kept for writes and disconnects; because this object is the GATT callback, the connect
        // overrides below receive the outcome.
        this.device = device;
        BleManager.getInstance().connect(device, this);
    }

    @Override
    public void onStartConnect() {
        callBack.onStartConnect();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        callBack.onConnectFail(exception.getDescription());
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // Blocks the calling thread for 100 ms before the service lookup.
        try {
            //等待发现服务
            Thread.sleep(100);
        } catch (Exception ex) {

        }
        // The RT250 service and its UUIDs are tried first; if the reader lacks it, all three UUIDs
        // are switched to the RFID UART set before the second lookup.
        BluetoothGattService service = gatt.getService(DataUtil.RT250_UART_SERVICE_UUID);
        uuid_service = DataUtil.RT250_UART_SERVICE_UUID.toString();
        uuid_characteristic_write = DataUtil.RT250_WRITE_UUID.toString();
        uuid_characteristic_notify = DataUtil.RT250_NOTIFY_UUID.toString();
        if (service == null) {
            //如果是RFID UART服务
            service = gatt.getService(DataUtil.RFID_UART_SERVICE_UUID);
            uuid_service = DataUtil.RFID_UART_SERVICE_UUID.toString();
            uuid_characteristic_write = DataUtil.RFID_UART_WRITE_UUID.toString();
            uuid_characteristic_notify = DataUtil.RFID_UART_NOTIFY_UUID.toString();
        }
        // 连接
        if (service != null) {
            // Notifications are registered and the handshake is sent before success is reported;
            // with no service, the GATT is closed and a failure is reported instead.
            registerNotifyAndWrite(bleDevice);
            callBack.onConnectSuccess(true);
        } else {
            gatt.close();
            callBack.onConnectFail("未找到设备UUID服务");
        }
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        callBack.onDisConnected(isActiveDisConnected);
        // Dropping buffered bytes keeps a half-received frame from being joined to data from the
        // next connection.
        bufferList.clear();
    }


    @Override
    public void SearchBluetooth() {
        // The scan stops by itself after 10 s, which triggers onScanFinished. Scan results go
        // straight to the callback, not through handler.
        BleScanRuleConfig ruleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(true)
                .setScanTimeOut(10 * 1000)
                .build();
        BleManager.getInstance().initScanRule(ruleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }


            @Override
            public void onScanning(BleDevice result) {
                callBack.onScanDevice(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callBack.onScanFinished(scanResultList);
            }
        });
    }

    @Override
    public void StopSearchBluetooth() {
        BleManager.getInstance().cancelScan();
    }

    // 注册通知与命令点
    private void registerNotifyAndWrite(BleDevice bleDevice) {

        // Each notified chunk goes to parseData. A parse exception is only logged, and the
        // buffered bytes stay in place for the next chunk.
        BleManager.getInstance().notify(bleDevice, uuid_service, uuid_characteristic_notify,
                new BleNotifyCallback() {
                             @Override
                             public void onNotifySuccess() {
                             }

                             @Override
                             public void onNotifyFailure(BleException exception) {
                             }

                             @Override
                             public void onCharacteristicChanged(byte[] data) {
                                 try {
                                     parseData(data);
                                 } catch (Exception e) {
                                     printLog("" + e.getMessage());
                                 }
                             }
                         }
        );
        try {
            //等待通知注册完毕
            Thread.sleep(100);
        } catch (Exception ex) {

        }
        // The handshake is sent only after the notify subscription and pause, so the reader's
        // reply can be received.
        connectionHand();
    }

    @Override
    public void DisconnectReader() {
        // Without a prior ConnectReader nothing is sent, but the buffer is still cleared.
        if (device != null) {
            BleManager.getInstance().stopNotify(device, uuid_service, uuid_characteristic_notify);
            BleManager.getInstance().disconnect(device);
        }
        bufferList.clear();
    }

    @Override
    public void ScanTag(byte type) {
        // The frame is 0x88, the type byte and a checksum; for example, type 0x0f gives 88 0F 69,
        // since 0x88+0x0F+0x69 wraps to 0.
        byte[] data = new byte[]{(byte) 0x88, type, 0};
        crcCheck(data);
        writeData(data);
    }

    @Override
    public void QueryBattery() {
        // The battery query goes out as 8E 00 72, and the reply is handled by the 0x8e case of
        // parseData.
        byte[] data = new byte[]{(byte) 0x8e, 0, 0};
        crcCheck(data);
        writeData(data);
    }

    /**
     * 发送数据
     *
     * @param data
     */
    public void writeData(final byte[] data) {
        // Writes go to the device from ConnectReader on the characteristic chosen at connect, and
        // each packet reported as written is logged as hex.
        BleManager.getInstance().write(device, uuid_service, uuid_characteristic_write, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                printLog("" + ConvertUtil.byteToString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }


    private void printLog(String s) {
        // Logs under a fixed tag and forwards to the callback's PrintLog on the calling thread,
        // not through handler.
        Log.d("TAG", s);
        callBack.PrintLog(s);
    }

    private void connectionHand() {
        // The handshake goes out as 7E 00 82; a 0x7e byte received back is consumed alone by
        // parseData.
        byte[] data = new byte[]{0x7e, 0, 0};
        crcCheck(data);
        writeData(data);
    }

    public void parseData(byte[] data) {
        int header = 0;
        String strData = ConvertUtil.byteToString(data);
        String strAscii = new String(data);
        printLog("HEX:" + strData);
        printLog("ASCII:" + strAscii);
        // A chunk starting with 0x88 discards anything still buffered, so a scan-tag reply always
        // starts a fresh buffer.
        header = data[0];
        if ((header & 0xff) == 0x88) {
            bufferList.clear();
        }

        for (int i = 0; i < data.length; i++) {
            bufferList.add(data[i]);
        }
        // offset: 下一个读取位置; parsed: 已处理完的数据末尾
        int offset = 0;
        int parsed = 0;
        parse:
        while (offset < bufferList.size()) {
            // Each pass reads one header byte. A frame whose body is not fully buffered breaks out
            // with parsed still before its header, so the whole frame is retried when more bytes
            // arrive.
            header = bufferList.get(offset++) & 0xff;
            switch (header) {
                // 0x7e and 0x80 are one-byte frames and are consumed at once.
                case 0x7e:
                case 0x80:
                    parsed = offset;
                    break;
                case 0x55://Active Report ASCII
                    // An active report is ASCII text up to and including 0x0d. For example, 55 41
                    // 42 0D yields {41 42 0D}; the 0x0d is dropped and "AB" is parsed in the
                    // format that matches the connected service.
                    byte[] reportData = getActiveReportPackage(offset);
                    if (reportData == null) {
                        break parse;
                    }
                    offset += reportData.length;
                    parsed = offset;
                    String strTid = new String(reportData, 0, reportData.length - 1);//去掉最后一个\r
                    TagInfo tagInfo = null;
                    if (DataUtil.RFID_UART_SERVICE_UUID.toString().equals(uuid_service)) {
                        //如果是RFIDUART
                        tagInfo = parseRfidUartData(strTid);
                    } else {
                        tagInfo = parseRt250Data(strTid);
                    }

                    if (tagInfo != null) {
                        TagInfo finalInfo = tagInfo;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onActiveReport(finalInfo);
                            }
                        });
                    }
                    break;
                case 0x88://Scan Tag
                    // A scan reply needs 8 bytes after 0x88. Byte 0 goes into TagInfo as is, bytes
                    // 1-2 form a big-endian country code capped at 999, and bytes 3-7 form a
                    // 40-bit number with byte 7 most significant.
                    if (bufferList.size() < offset + 8) {
                        break parse;
                    }
                    byte[] tagBuffer = new byte[8];
                    for (int i = 0; i < tagBuffer.length; i++) {
                        tagBuffer[i] = bufferList.get(offset++);
                    }
                    parsed = offset;
                    //*************計算國家代碼*************
                    int countryCode = (tagBuffer[1] & 0xff) * 256 + (tagBuffer[2] & 0xff);
                    if (countryCode > 999) countryCode = 999;
                    //************************************
                    long nationalNumber = 0L;
                    for (int i = 0; i < 5; i++) {
                        nationalNumber = (nationalNumber << 8) + (tagBuffer[7 - i] & 0xff);
                    }
                    // For example, bytes 1-2 = 03 84 give 900 and bytes 3-7 = 01 00 00 00 00 give
                    // 1, so strTag is "900000000000001".
                    String strTag = String.format("%03d%012d", countryCode, nationalNumber);
                    TagInfo finalInfo = new TagInfo(tagBuffer[0], strTag);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onScanTagResult(finalInfo);
                        }
                    });
                    break;
                case 0x8e://Battery Level
                    // A battery reply needs 2 bytes after 0x8e. The first is skipped and the
                    // second is divided by 10 with integer division, so 0xFA (250) gives 25.
                    if (bufferList.size() < 2 + offset) {
                        break parse;
                    }
                    header = bufferList.get(offset++);
                    int level = bufferList.get(offset++) & 0xff;
                    int percentage = level / 10;
                    parsed = offset;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onQueryBatteryResult(percentage);
                        }
                    });
                    break;
                // Unknown bytes are skipped without moving parsed. They are dropped only when a
                // later frame in the same pass is consumed; otherwise they stay with the tail.
                default:

            }
        }
        //将未解析的数据写入集合
        List<Byte> tempList = new ArrayList<>();
        for (int i = parsed; i < bufferList.size(); i++) {
            tempList.add(bufferList.get(i));
        }
        bufferList.clear();
        bufferList = tempList;
    }

    private byte[] getActiveReportPackage(int offset) {

        // Copies the bytes from offset through the first 0x0d; null means the terminator has not
        // arrived yet.
        byte[] buff = new byte[bufferList.size() - offset];
        int size = 0;
        while (offset < bufferList.size()) {
            int b = bufferList.get(offset++) & 0xff;
            buff[size] = (byte) b;
            size++;
            if (b == 0x0d) {
                byte[] newBuff = new byte[size];
                System.arraycopy(buff, 0, newBuff, 0, size);
                return newBuff;
            }
        }

        return null;
    }

    public void crcCheck(byte[] data) {

        // Sums every byte, including the last one, which must still be 0, and stores the
        // two's-complement negation there so all bytes add to 0 mod 256. For example, {0x7e,0,0}
        // sums to 0x7E and gets 0x82.
        byte check = 0;
        for (byte b : data) {

            check += b;
        }
        data[data.length - 1] = (byte) (~check + 1);
    }

    public IRfidCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IRfidCallBack callBack) {
        // Replacing the callback redirects all later results; runnables already posted through
        // handler read the field only when they run.
        this.callBack = callBack;
    }
}
