/*
 * Works through Robolectric's Bluetooth shadows: place adds a scan result and a connection
 * interceptor, and on connection accept builds the service and sets a Link between the shadow gatt
 * and the phone's callback. The Link passes each event on, turns replies on or off from the
 * client-configuration value the phone writes, and after a characteristic write gives the value to
 * answer. answer records every command but replies, through send and only while notifications are
 * on, just to three bytes whose byte sum wraps to zero.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.rt250.bt4demo.util.DataUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for an RT250 reader (a device, not rebuilt here), on Robolectric's Bluetooth shadows.
 * It shows up in scans, offers its UART service when connected, and answers each command written
 * to it (code, parameter, checksum) from its tag and battery level.
 */
public class Rt250Reader {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private final UUID service;
    private final int tagType;
    private final int countryCode;
    private final long nationalNumber;
    private final int batteryLevel;
    /** Each command written to it, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    private Link link;

    /**
     * @param service DataUtil's RT250 or RFID UART service; another UUID offers neither
     */
    public Rt250Reader(String name, String address, UUID service, int tagType, int countryCode,
                       long nationalNumber, int batteryLevel) {
        this.name = name;
        this.address = address;
        this.service = service;
        this.tagType = tagType;
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
        this.batteryLevel = batteryLevel;
    }

    /**
     * Puts the reader in range of this phone's scans (Bluetooth must be on).
     */
    public Rt250Reader place() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return this;
    }

    /**
     * Sends a tag report of its own (0x55, ASCII text, 0x0D).
     */
    public void sendActiveReport() {
        byte[] text = (tagType + tagNumber() + "*").getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[text.length + 2];
        frame[0] = 0x55;
        System.arraycopy(text, 0, frame, 1, text.length);
        frame[frame.length - 1] = 0x0d;
        send(frame);
    }

    private String tagNumber() {
        return String.format("%03d%012d", countryCode, nationalNumber);
    }

    private void accept(BluetoothGatt gatt) {
        boolean rfidUart = service.equals(DataUtil.RFID_UART_SERVICE_UUID);
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                rfidUart ? DataUtil.RFID_UART_WRITE_UUID : DataUtil.RT250_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | (rfidUart ? 0 : BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = rfidUart ? new BluetoothGattCharacteristic(DataUtil.RFID_UART_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0) : write;
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        if (rfidUart) {
            gattService.addCharacteristic(notify);
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(notify);
        link = new Link(gatt, notify, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.notifyConnection(address);
    }

    private void answer(byte[] command) {
        commands.add(command);
        byte sum = 0;
        for (byte b : command) {
            sum += b;
        }
        if (command.length != 3 || sum != 0) {
            return;
        }
        switch (command[0] & 0xff) {
            case 0x7e:
                send(new byte[]{0x7e});
                break;
            case 0x88:
                if (command[1] == 0x0f || command[1] == tagType) {
                    byte[] frame = {(byte) 0x88, (byte) tagType, (byte) (countryCode >> 8), (byte) countryCode, 0, 0, 0, 0, 0};
                    for (int i = 0; i < 5; i++) {
                        frame[4 + i] = (byte) (nationalNumber >> (8 * i));
                    }
                    send(frame);
                }
                break;
            case 0x8e:
                send(new byte[]{(byte) 0x8e, command[1], (byte) batteryLevel});
                break;
            default:
        }
    }

    private void send(byte[] frame) {
        if (link != null && link.notifying) {
            link.phone.onCharacteristicChanged(link.gatt, link.notifyCharacteristic, frame);
        }
    }

    /**
     * The reader's side of one connection: passes the phone's callbacks on and watches what the
     * phone writes.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic notifyCharacteristic;
        private final BluetoothGattCallback phone;
        private boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCharacteristic notifyCharacteristic, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.notifyCharacteristic = notifyCharacteristic;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicWrite(g, characteristic, status);
            answer(characteristic.getValue());
        }
    }
}
