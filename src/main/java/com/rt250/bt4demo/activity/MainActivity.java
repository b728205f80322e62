/*
 * Device-picking screen for a BLE RFID reader. It asks for location and Bluetooth permissions,
 * scans through RfidApi, lists named devices, and connects to the one the list adapter reports.
 * The activity is RfidApi's callback, so scan, connect and tag results come back into its on...
 * methods. A successful connection marks the RTUtil singleton as connected, with the RfidApi and
 * device already stored there, and then finishes the screen. The isSearch and isConnected flags
 * steer what the search button and the back keys do.
 */
package com.rt250.bt4demo.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.R;
import com.rt250.bt4demo.RTUtil;
import com.rt250.bt4demo.adapter.DeviceListAdapter;
import com.rt250.bt4demo.api.IRfidCallBack;
import com.rt250.bt4demo.api.RfidApi;
import com.rt250.bt4demo.base.BaseActivity;
import com.rt250.bt4demo.bean.TagInfo;
import com.rt250.bt4demo.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements IRfidCallBack, DeviceListAdapter.ConnectDeviceListener {
    private String TAG = MainActivity.class.getName();

    private ProgressBar progressBar;

    private ListView lv_bleList;
    /**
     * Backing list for the adapter: search clears it and showDevice appends to it, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<BleDevice> deviceInfoList = new ArrayList<>();
    private DeviceListAdapter mDevListAdapter;

    public final static int REQUEST_ENABLE_BLE = 1;

    /**
     * Set only by setIsConnected; it decides the result code given when leaving by the toolbar or
     * the back key.
     */
    private boolean isConnected = false;

    /**
     * Device picked from the list, set in connectDevice; Connect refuses to start while it is
     * null.
     */
    private BleDevice currentDevice;

    private RfidApi api;

    private int row = 0;

    private boolean isDebug = false;
    /**
     * True from search until onScanFinished or a second press of the search button. It makes that
     * button either start or stop a scan, and onDestroy uses it to stop a running scan.
     */
    private boolean isSearch = false;

    /**
     * Request code passed with every permission request here; onRequestPermissionsResult matches
     * on it.
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    /**
     * 申请定位与蓝牙权限，已全部授予时返回true
     */
    private boolean requestPermission() {
        // Collects the still-missing permissions: both location permissions together if either is
        // missing, plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT on API level S and later.
        List<String> permissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (permissions.size() == 0) {
            return true;
        } else {
            String[] permission = new String[permissions.size()];
            permissions.toArray(permission);
            // When anything is missing, the request is made and false is returned, so the caller
            // does not scan now; scanning then starts from onRequestPermissionsResult.
            ActivityCompat.requestPermissions(MainActivity.this, permission, REQUEST_CODE_ACCESS_COARSE_LOCATION);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_bluetooth_device);
        //获取Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bluetooth_back);
        // Toolbar back finishes with RESULT_CANCELED when connected and RESULT_FIRST_USER
        // otherwise.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_FIRST_USER);
                }
                finish();
            }
        });
        // initBle must run before init, because init asks BleManager whether Bluetooth is on.
        initBle();
        init();
    }

    /**
     * 初始化BLE的配置
     */
    private void initBle() {

        // FastBle settings: one reconnect retry after 5000 ms, writes split into 20-byte packets,
        // a 10 s connect timeout and a 5 s timeout for other operations.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_COARSE_LOCATION:
                // Only the first entry of grantResults is checked, and the scan also needs
                // Bluetooth on; otherwise nothing starts until search is pressed again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (BleManager.getInstance().isBlueEnable()) {
                        search();
                    }
                } else {
                    // 不能搜索蓝牙信息,提示没有权限
                    showMessage("拒绝授权访问,可能无法搜索到周边蓝牙设备");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onScanFinished(List<BleDevice> list) {
        // Clearing isSearch lets the next button press start a new scan; the listed devices are
        // kept.
        isSearch = false;
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScanDevice(BleDevice bleDevice) {
        // Devices with no name, or whose name contains "unknow", are not listed.
        if (bleDevice.getName() != null && !bleDevice.getName().contains("unknow")) {
            showDevice(bleDevice);
        }
    }

    @Override
    public void onStartConnect() {
        // The dialog opened here is closed by setIsConnected, which runs on success, failure and
        // disconnect alike.
        loadDialog("", false);
    }

    @Override
    public void onConnectFail(String error) {

        showMessage("" + error);
        setIsConnected(false);
    }

    /**
     * Records the connection in RTUtil and leaves the screen with RESULT_CANCELED right away.
     */
    @Override
    public void onConnectSuccess(boolean isSuccess) {
        showMessage("");
        setIsConnected(true);
        RTUtil.getInstance().setConnect(true);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Clears both the local connected flag and the one in RTUtil.
     */
    @Override
    public void onDisConnected(boolean isActiveDisConnected) {
        showMessage("");
        setIsConnected(false);
        RTUtil.getInstance().setConnect(false);
    }

    /**
     * Shared tail of every connection outcome: it updates the link label, stores the flag, closes
     * the loading dialog and re-enables the search button.
     */
    private void setIsConnected(boolean connected) {
        setViewText(R.id.tv_device_link, connected ? "" : "");
        isConnected = connected;
        dismissDialog();
        findViewById(R.id.btn_search).setEnabled(true);
    }

    /**
     * Battery, tag and active-report results arrive on the main thread, because RfidApi posts them
     * through a main-looper Handler, so views can be touched here.
     */
    @Override
    public void onQueryBatteryResult(float percentage) {
        printScreenLog("" + percentage + "%");

    }

    @Override
    public void onScanTagResult(TagInfo tagInfo) {
        printScreenLog("" + tagInfo.toString());
    }

    @Override
    public void onActiveReport(TagInfo tagInfo) {
        printScreenLog("" + tagInfo.toString());
    }


    private void init() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        mDevListAdapter = new DeviceListAdapter(this, deviceInfoList);
        lv_bleList = findViewById(R.id.lv_bleList);
        lv_bleList.setAdapter(mDevListAdapter);
        mDevListAdapter.setConnectDeviceListener(this);
        // Clicks on these three buttons are handled in onClick.
        addClick(new int[]{R.id.btn_search, R.id.btn_connect, R.id.btn_read});
        // If Bluetooth is off, it is both switched on directly and requested through the system
        // enable dialog.
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BLE);
        }
        SoundUtil.initSoundPool(this);
        // The activity serves as both the Context and the callback of this RfidApi, and RTUtil
        // receives the same instance.
        api = new RfidApi(this, this);
        RTUtil.getInstance().setApi(api);
    }

    private void showDevice(BleDevice device) {
        // Logs the MAC, appends the device and redraws the list.
        printLog(Log.DEBUG, "", device.getMac());
        deviceInfoList.add(device);
        mDevListAdapter.notifyDataSetChanged();
    }

    private void search() {
        progressBar.setVisibility(View.VISIBLE);
        isSearch = true;
        lv_bleList.setVisibility(View.VISIBLE);
        // Old results are cleared before each new scan, so the list holds only devices from this
        // scan.
        deviceInfoList.clear();
        mDevListAdapter.notifyDataSetChanged();
        api.SearchBluetooth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A press while a scan runs stops it instead of starting another.
            case R.id.btn_search:
                //先判断蓝牙是否打开
                if (!isSearch) {
                    // With Bluetooth off, the press only asks to enable it and returns; the user
                    // presses again once it is on.
                    if (!BleManager.getInstance().isBlueEnable()) {
                        BleManager.getInstance().enableBluetooth();
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BLE);
                        return;
                    }
                    //查看是否已有定位与蓝牙权限
                    if (requestPermission()) {
                        search();
                    }
                } else {
                    // isSearch is cleared at once rather than waiting for onScanFinished.
                    isSearch = false;
                    api.StopSearchBluetooth();
                }
                break;
            case R.id.btn_connect:
                Connect();
                break;
            case R.id.btn_read:
                // Sends a tag-read command; the decoded answer comes back through onScanTagResult.
                api.ScanTag((byte) 0x0f);
                break;
        }
    }

    private void Connect() {
        // The branch depends on the link label text that setIsConnected writes: connect to the
        // picked device, or disconnect the current reader.
        if (getViewText(R.id.tv_device_link).equals("")) {
            if (currentDevice == null) {
                showMessage("");
                return;
            }
            api.ConnectReader(currentDevice);
        } else {
            api.DisconnectReader();
        }
    }

    private void printScreenLog(String s) {
        showMessage(s);
    }

    @Override
    public void PrintLog(String s) {
        // Protocol logs forwarded by RfidApi are shown only while isDebug is true.
        if (isDebug) {
            printScreenLog(s);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan, so its results are not delivered to a destroyed activity.
        if (api != null && isSearch) {
            api.StopSearchBluetooth();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Activity", "keyCode=" + keyCode);
        // The back key gives RESULT_CANCELED when connected and RESULT_OK otherwise, then
        // finishes; the event is still passed on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isConnected) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            finish();

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void connectDevice(BleDevice device) {
        // Called by the list adapter when a device is chosen: the device is saved here and in
        // RTUtil, the scan is stopped, and Connect runs at once.
        currentDevice = device;
        RTUtil.getInstance().setCurrentDevice(currentDevice);
        setViewText(R.id.tv_device_name, currentDevice.getName());
        api.StopSearchBluetooth();
        Connect();
    }
}
