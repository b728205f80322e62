package com.rt250.bt4demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.rt250.bt4demo.activity.MainActivity;
import com.rt250.bt4demo.util.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.Rt250Reader;

/**
 * The phone the tests run on: permissions granted, Bluetooth on, no reader connected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        RTUtil.getInstance().setConnect(false);
        RTUtil.getInstance().setApi(null);
    }

    /** A scan left running would keep the next test's scan from starting. */
    @After
    public void endScan() {
        BleManager.getInstance().cancelScan();
    }

    /** A reader in range, holding an FDX-B tag 982 123456789 and battery level byte 200. */
    protected static Rt250Reader reader(String name, String address, UUID service) {
        return new Rt250Reader(name, address, service, DataUtil.FDXB, 982, 123456789L, 200).place();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the reader of that name in the search screen's list. */
    protected static void tap(MainActivity screen, String name) {
        ListView list = screen.findViewById(R.id.lv_bleList);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
    }
}
