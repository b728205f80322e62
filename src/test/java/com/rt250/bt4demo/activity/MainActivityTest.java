/*
 * Runs MainActivity, the search screen, against readers that PhoneTest's reader helper places in
 * range. Searching fills the list while a progress bar shows, tapping a row connects under a
 * loading dialog and closes the screen, and the read button and the battery query show their
 * answers as toasts. The tests also check the steps before a scan: Bluetooth is enabled on open
 * and location permission is asked on search. They also check the result code that each way of
 * leaving the screen sets.
 */
package com.rt250.bt4demo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rt250.bt4demo.PhoneTest;
import com.rt250.bt4demo.R;
import com.rt250.bt4demo.RTUtil;
import com.rt250.bt4demo.util.DataUtil;
import com.rt250.bt4demo.widget.LoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Rt250Reader;

public class MainActivityTest extends PhoneTest {
    /**
     * A service UUID other than the UART one, so a reader offering it is found and listed but
     * cannot be connected.
     */
    private static final UUID OTHER_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list's rows as "name mac", in order of name. */
    private static List<String> rows(ListView list) {
        // Lays out the rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_mac)).getText());
        }
        // Sorting the whole "name mac" text removes the scan's order, which the test does not fix.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void searchListsEachReaderByNameAndMacWhileTheProgressBarShows() {
        reader("RT250-A", "00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        // Placed like the others but not expected in the list, because the screen leaves out a
        // reader with this name.
        reader("unknow device", "00:11:22:33:44:02", DataUtil.RT250_UART_SERVICE_UUID);
        reader("RT250-B", "00:11:22:33:44:03", DataUtil.RT250_UART_SERVICE_UUID);
        MainActivity screen = open();
        View progressBar = screen.findViewById(R.id.progressBar);
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of("RT250-A 00:11:22:33:44:01", "RT250-B 00:11:22:33:44:03"),
                rows(screen.findViewById(R.id.lv_bleList)));
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The scan ends on its own within ten seconds of main-looper time, and that hides the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void pressingSearchAgainStopsTheScan() {
        MainActivity screen = open();
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        // A second press while scanning cancels the scan instead of restarting it.
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchAsksForBluetoothAndPermissionsFirst() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        MainActivity screen = open();
        // Opening with Bluetooth off asks the user to enable it, and the shadow adapter ends up
        // enabled, so the search below can run.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(adapter.isEnabled());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.btn_search).performClick();
        // With fine location denied, search asks for both location permissions and does not start
        // scanning.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        // The request code is 1, and a denial only shows a toast warning.
        screen.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝授权访问,可能无法搜索到周边蓝牙设备", ShadowToast.getTextOfLatestToast());
        // A grant starts the scan that the permission request held back.
        screen.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tappingAReaderConnectsToItAndClosesTheScreenWithResult0() {
        Rt250Reader first = reader("RT250-A", "00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        Rt250Reader second = reader("RT250-B", "00:11:22:33:44:03", DataUtil.RT250_UART_SERVICE_UUID);
        MainActivity screen = open();
        screen.findViewById(R.id.btn_search).performClick();
        tap(screen, "RT250-B");
        // The tapped reader's name is shown and the loading dialog is up before the connection
        // completes, which happens only in the idle below.
        assertEquals("RT250-B", ((TextView) screen.findViewById(R.id.tv_device_name)).getText().toString());
        LoadDialog dialog = (LoadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        // After connecting, the screen closes with RESULT_CANCELED, which RT250BT4Module answers
        // as code 0.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(RTUtil.getInstance().isConnect());
        assertEquals("RT250-B", RTUtil.getInstance().getCurrentDevice().getName());
        // The command sent on connecting goes only to the tapped reader, and the other reader
        // receives nothing.
        assertArrayEquals(new byte[]{0x7e, 0, (byte) 0x82}, second.commands.get(0));
        assertTrue(first.commands.isEmpty());
    }

    @Test
    public void aReaderWithoutTheUartServiceFailsAndTheScreenStays() {
        reader("RT250-X", "00:11:22:33:44:09", OTHER_SERVICE);
        MainActivity screen = open();
        screen.findViewById(R.id.btn_search).performClick();
        tap(screen, "RT250-X");
        idle();
        // The connection fails on the missing service: a toast shows, the screen stays open and
        // RTUtil stays disconnected.
        assertEquals("未找到设备UUID服务", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(RTUtil.getInstance().isConnect());
    }

    @Test
    public void connectButtonConnectsTheChosenReaderOnly() {
        MainActivity screen = open();
        // With no reader chosen yet, the connect button does nothing: no toast and no dialog.
        screen.findViewById(R.id.btn_connect).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        reader("RT250-X", "00:11:22:33:44:09", OTHER_SERVICE);
        screen.findViewById(R.id.btn_search).performClick();
        tap(screen, "RT250-X");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The chosen reader is kept after the failed tap, so connect tries it again and shows the
        // dialog.
        screen.findViewById(R.id.btn_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readButtonAndBatteryAnswersShowOnTheScreen() {
        reader("RT250-A", "00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        MainActivity screen = open();
        screen.findViewById(R.id.btn_search).performClick();
        tap(screen, "RT250-A");
        idle();
        screen.findViewById(R.id.btn_read).performClick();
        idle();
        // The toast for the read answer includes the 15-digit id.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("982000123456789"));
        // Called through RTUtil's API directly, and the level byte 200 shows as 20.0%.
        RTUtil.getInstance().getApi().QueryBattery();
        idle();
        assertEquals("20.0%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarBackAndTheBackKeyCloseTheScreenWithTheirResults() {
        MainActivity screen = open();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The navigation icon is reached as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
        // Toolbar back closes with RESULT_FIRST_USER, which RT250BT4Module answers as code 1,
        // while the back key below closes with RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());

        MainActivity other = open();
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }
}
