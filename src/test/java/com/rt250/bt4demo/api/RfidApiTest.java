/*
 * Exercises RfidApi in two ways: over a connection to a reader that PhoneTest places, and by
 * feeding raw notification bytes straight to parseData. Every callback except PrintLog is recorded
 * through a dynamic proxy of IRfidCallBack. The tests fix the command layout (code, parameter,
 * checksum), the battery value and the tid that active reports give on each UART service. They
 * also fix how parseData joins frames split across notifications and how it discards unfinished or
 * short ASCII reports.
 */
package com.rt250.bt4demo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.PhoneTest;
import com.rt250.bt4demo.util.DataUtil;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.Rt250Reader;

public class RfidApiTest extends PhoneTest {
    /**
     * One whole scan answer for the reader's 982 123456789 tag, which the tests below also split
     * across notifications.
     */
    private static final byte[] TAG_FRAME = {(byte) 0x88, 4, 0x03, (byte) 0xd6, 0x15, (byte) 0xcd, 0x5b, 0x07, 0x00};
    private static final String TAG = "onScanTagResult[TagInfo{epc=null, id=982000123456789, tagType=4}]";

    /** Each callback the API made, but PrintLog, as "name[arguments]". */
    private final List<String> calls = new ArrayList<>();
    private RfidApi api;

    @Before
    public void api() {
        // RfidApi connects through BleManager, which needs the application before use.
        BleManager.getInstance().init(app);
        api = new RfidApi(app, (IRfidCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRfidCallBack.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("PrintLog")) {
                        // A method called with no arguments gets a null args array, which is
                        // recorded as [].
                        calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    }
                    return null;
                }));
    }

    private Rt250Reader connect(String address, UUID service) {
        Rt250Reader reader = reader("RT250-A", address, service);
        api.ConnectReader(new BleDevice(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address)));
        idle();
        // Connecting reports onStartConnect and then onConnectSuccess(true), and the list is
        // cleared so each test sees only its own callbacks.
        assertEquals(List.of("onStartConnect[]", "onConnectSuccess[true]"), calls);
        calls.clear();
        return reader;
    }

    private void parse(byte[]... notifications) {
        for (byte[] data : notifications) {
            api.parseData(data);
        }
        idle();
    }

    /** ASCII bytes: "U" is 0x55, the header of an active report, and "\r" ends one. */
    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void queryBatteryAnswersTheLevelByteOverTen() {
        connect("00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        api.QueryBattery();
        idle();
        // The level byte 200 gives 20.0.
        assertEquals(List.of("onQueryBatteryResult[20.0]"), calls);
    }

    @Test
    public void commandsAreCodeParameterAndChecksum() {
        Rt250Reader reader = connect("00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        api.ScanTag((byte) 0x0f);
        api.QueryBattery();
        // Each checksum brings its command's bytes to a sum of 0x100, for example 0x88 + 0x0f +
        // 0x69 = 0x100 and 0x7e + 0 + 0x82 = 0x100.
        assertArrayEquals(new byte[][]{{0x7e, 0, (byte) 0x82}, {(byte) 0x88, 0x0f, 0x69}, {(byte) 0x8e, 0, 0x72}},
                reader.commands.toArray(new byte[0][]));
        byte[] overflowing = {(byte) 0xff, (byte) 0xff, 0};
        api.crcCheck(overflowing);
        // 0xff + 0xff = 0x1fe, and the checksum 2 brings the sum to 0x200, a multiple of 256, so
        // the carry is dropped.
        assertEquals(2, overflowing[2]);
    }

    @Test
    public void activeReportsOfEitherServiceGiveTheirTid() {
        Rt250Reader rt250 = connect("00:11:22:33:44:01", DataUtil.RT250_UART_SERVICE_UUID);
        rt250.sendActiveReport();
        idle();
        // Over the RT250 service the report gives an empty epc, and its tid becomes the id with no
        // tag type set.
        assertEquals(List.of("onActiveReport[TagInfo{epc=, id=982000123456789, tagType=0}]"), calls);
        // Disconnecting first lets the second connect start fresh with an empty call list.
        api.DisconnectReader();
        idle();
        calls.clear();
        Rt250Reader rfidUart = connect("00:11:22:33:44:02", DataUtil.RFID_UART_SERVICE_UUID);
        rfidUart.sendActiveReport();
        idle();
        // The same report gives epc 4 over the RFID service and the same tid.
        assertEquals(List.of("onActiveReport[TagInfo{epc=4, id=982000123456789, tagType=0}]"), calls);
    }

    @Test
    public void parseDataJoinsSplitFramesAndSkipsAcks() {
        // The first notification ends with the start of a battery answer whose level byte 255
        // arrives alone, and 255 gives 25.0, so the level is divided by ten as a whole number. The
        // tag frame, split after three bytes, is then joined into one tag.
        parse(new byte[]{0x7e, (byte) 0x80, (byte) 0x8e, 0}, new byte[]{(byte) 255},
                Arrays.copyOf(TAG_FRAME, 3), Arrays.copyOfRange(TAG_FRAME, 3, 9));
        assertEquals(List.of("onQueryBatteryResult[25.0]", TAG), calls);
    }

    @Test
    public void aTagFrameDropsWhatCameBeforeItAndShortReportsGiveNoTag() {
        // The ASCII report begun by "U4…" is dropped when the tag frame arrives, so "*\r" finishes
        // nothing, and "U123*\r" is too short to give a tag.
        parse(ascii("U4982000123456789"), TAG_FRAME, ascii("*\r"), ascii("U123*\r"));
        assertEquals(List.of(TAG), calls);
    }
}
