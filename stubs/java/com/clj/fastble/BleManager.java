/*
 * Part of the stand-in for the FastBle library (com.clj.fastble), which no registry here serves:
 * a small working replacement over android.bluetooth with only the members this project calls.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Scans, connects, turns notifications on and off and writes, over android.bluetooth. The
 * callbacks of connections, notifications and writes come on the main thread.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager instance = new BleManager();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    /** Ends the running scan; null when none runs. */
    private Runnable scanFinisher;
    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        // FastBle caps the count at 10 and raises a negative interval to 0, while this stub keeps
        // both values as given.
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        // FastBle keeps its old size when num is not above 0, while this stub takes any number,
        // including 0.
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanFinisher != null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                for (BleDevice device : found) {
                    if (device.getMac().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                BleDevice device = new BleDevice(result.getDevice());
                found.add(device);
                log("found " + device.getMac());
                callback.onScanning(device);
            }
        };
        scanFinisher = () -> {
            scanFinisher = null;
            scanner.stopScan(scanCallback);
            callback.onScanFinished(found);
        };
        callback.onScanStarted(true);
        handler.postDelayed(scanFinisher, scanRule.getScanTimeOut());
        scanner.startScan(scanCallback);
    }

    public void cancelScan() {
        if (scanFinisher != null) {
            handler.removeCallbacks(scanFinisher);
            scanFinisher.run();
        }
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        // FastBle's connect returns the BluetoothGatt and, when Bluetooth is off, calls
        // onConnectFail at once. This stub returns nothing and makes no such check, so the attempt
        // simply goes ahead.
        callback.onStartConnect();
        new Connection(device, callback).connect();
    }

    public void disconnect(BleDevice device) {
        Connection connection = connection(device);
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = find(connection, uuidService, uuidNotify, callback::onNotifyFailure);
        if (characteristic != null && !connection.setNotify(characteristic, callback)) {
            fail(callback::onNotifyFailure, "notification of " + uuidNotify + " not supported");
        }
    }

    public void stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = find(connection, uuidService, uuidNotify, e -> { });
        if (characteristic != null) {
            connection.setNotify(characteristic, null);
        }
    }

    /**
     * Writes data in pieces of the split size, each after the one before it is written.
     */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        // FastBle answers null data with onWriteFailure, while in this stub a null array throws
        // when it is split into pieces.
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = find(connection, uuidService, uuidWrite, callback::onWriteFailure);
        if (characteristic != null) {
            List<byte[]> pieces = new ArrayList<>();
            for (int i = 0; i < data.length; i += splitWriteNum) {
                pieces.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
            }
            connection.write(characteristic, pieces, callback);
        }
    }

    private Connection connection(BleDevice device) {
        return device == null ? null : connections.get(device.getMac());
    }

    /**
     * The characteristic of a connected device, or null once failure was told why there is none.
     */
    private BluetoothGattCharacteristic find(Connection connection, String uuidService, String uuid,
                                             Consumer<BleException> failure) {
        BluetoothGattService service = connection == null ? null : connection.gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic == null) {
            fail(failure, connection == null ? "device not connected"
                    : service == null ? "service " + uuidService + " not found" : "characteristic " + uuid + " not found");
        }
        return characteristic;
    }

    private void fail(Consumer<BleException> failure, String why) {
        log(why);
        handler.post(() -> failure.accept(new BleException(why)));
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }

    /**
     * One device's connection: its attempts, then its notifications and writes.
     */
    private class Connection extends BluetoothGattCallback {
        private final BleDevice device;
        private final BleGattCallback callback;
        private final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        private final Runnable connectTimeout = () -> connectFailed("connect timeout");
        private final Runnable writeTimeout = () -> writeFailed("write timeout");
        private int retries = reConnectCount;
        private BluetoothGatt gatt;
        private boolean connected;
        private boolean activeDisconnect;
        private BluetoothGattCharacteristic writing;
        private List<byte[]> pieces;
        private int written;
        private BleWriteCallback writeCallback;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void connect() {
            handler.postDelayed(connectTimeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
        }

        private void connectFailed(String why) {
            handler.removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.close();
            }
            if (retries-- > 0) {
                log(why + ", connecting again");
                handler.postDelayed(this::connect, reConnectInterval);
            } else {
                fail(e -> callback.onConnectFail(device, e), why);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            gatt = g;
            log(device.getMac() + " state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    connectFailed("service discovery not started");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected) {
                    connected = false;
                    connections.remove(device.getMac(), this);
                    g.close();
                    boolean active = activeDisconnect;
                    handler.post(() -> callback.onDisConnected(active, device, g, status));
                } else {
                    connectFailed("connection failed, status " + status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFailed("service discovery failed, status " + status);
                return;
            }
            handler.removeCallbacks(connectTimeout);
            connected = true;
            connections.put(device.getMac(), this);
            handler.post(() -> callback.onConnectSuccess(device, g, status));
        }

        /**
         * Turns notification on (a callback) or off (null), in the characteristic's client
         * configuration too.
         */
        boolean setNotify(BluetoothGattCharacteristic characteristic, BleNotifyCallback notifyCallback) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            boolean enable = notifyCallback != null;
            if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                return false;
            }
            notifyCallbacks.put(characteristic.getUuid(), notifyCallback);
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (notifyCallback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(notifyCallback::onNotifySuccess);
            } else {
                fail(notifyCallback::onNotifyFailure, "client configuration not written, status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            if (notifyCallback != null) {
                handler.post(() -> notifyCallback.onCharacteristicChanged(value));
            }
        }

        /** Before Android 13 changes come in this form. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        void write(BluetoothGattCharacteristic characteristic, List<byte[]> data, BleWriteCallback callback) {
            writing = characteristic;
            pieces = data;
            written = 0;
            writeCallback = callback;
            writeNext();
        }

        private void writeNext() {
            if (written == pieces.size()) {
                writeCallback = null;
                return;
            }
            writing.setValue(pieces.get(written));
            handler.postDelayed(writeTimeout, operateTimeout);
            if (!gatt.writeCharacteristic(writing)) {
                writeFailed("write not started");
            }
        }

        private void writeFailed(String why) {
            handler.removeCallbacks(writeTimeout);
            if (writeCallback != null) {
                fail(writeCallback::onWriteFailure, why);
                writeCallback = null;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (writeCallback == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                writeFailed("write failed, status " + status);
                return;
            }
            handler.removeCallbacks(writeTimeout);
            BleWriteCallback callback = writeCallback;
            byte[] piece = pieces.get(written++);
            int current = written;
            int total = pieces.size();
            handler.post(() -> callback.onWriteSuccess(current, total, piece));
            writeNext();
        }
    }
}
