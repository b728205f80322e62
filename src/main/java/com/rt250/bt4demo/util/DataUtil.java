/*
 * Holds the shared constants for talking to the readers: integer codes for six tag types, and the
 * BLE service and characteristic UUIDs used to open a UART-style link.
 */
package com.rt250.bt4demo.util;

import java.util.UUID;

public class DataUtil {
    public static final int HDX = 1;
    public static final int iHDX = 2;
    public static final int FDXA = 3;
    public static final int FDXB = 4;
    public static final int iFDXB = 5;
    public static final int EM4102 = 6;

    public static UUID RT250_UART_SERVICE_UUID = UUID
            .fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Write and notify use the same characteristic UUID on the RT250 service.
     */
    public static UUID RT250_WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static UUID RT250_NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * A second service whose write and notify characteristics differ.
     */
    public static UUID RFID_UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID RFID_UART_WRITE_UUID   = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID RFID_UART_NOTIFY_UUID  = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
}
