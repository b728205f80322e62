/*
 * Checks ConvertUtil's upper-case hex forms, the order in which DeviceInfo sorts by signal
 * strength, and that SoundUtil plays both of its sounds after initSoundPool.
 */
package com.rt250.bt4demo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rt250.bt4demo.R;
import com.rt250.bt4demo.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void hexFormsPadEachByteIgnoreTheSignAndGiveEmptyForNone() {
        assertEquals("0AFF", ConvertUtil.byteToString(new byte[]{0x0a, (byte) 0xff}));
        assertEquals("0AFF", ConvertUtil.byteToString(Arrays.asList((byte) 0x0a, (byte) 0xff)));
        // The length argument 2 takes only the first two bytes.
        assertEquals("FF0A", ConvertUtil.byte2HexStr(new byte[]{(byte) 0xff, 0x0a, 0x01}, 2));
        assertEquals("0A", ConvertUtil.byte2HexStr((byte) 0x0a));
        // -1 gives FF, two digits, not a sign-extended form.
        assertEquals("FF", ConvertUtil.byte2HexStr((byte) -1));
        // Both null and an empty array give "".
        assertEquals("", ConvertUtil.byteToString((byte[]) null));
        assertEquals("", ConvertUtil.byteToString(new byte[0]));
    }

    @Test
    public void devicesSortStrongestSignalFirst() {
        List<DeviceInfo> devices = new ArrayList<>();
        for (int rssi : new int[]{-70, -40, -55}) {
            devices.add(new DeviceInfo(null, rssi));
        }
        // Sorting puts the strongest (least negative) rssi first, giving -40, -55, -70.
        Collections.sort(devices);
        assertEquals(List.of(-40, -55, -70), Arrays.asList(devices.get(0).rssi, devices.get(1).rssi, devices.get(2).rssi));
    }

    @Test
    public void soundsPlayAfterInit() {
        SoundUtil.initSoundPool(RuntimeEnvironment.getApplication());
        // Keys "0" and "1" together play both raw sounds; the test checks that both played, not
        // which key plays which.
        SoundUtil.play("0", 0);
        SoundUtil.play("1", 0);
        assertTrue(shadowOf(SoundUtil.sp).wasResourcePlayed(R.raw.rfid_sound));
        assertTrue(shadowOf(SoundUtil.sp).wasResourcePlayed(R.raw.operate_sound));
    }
}
