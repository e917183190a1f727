/*
 * Shared constants for two GATT layouts, each a service with write and notify characteristics, all
 * given as 16-bit ids on the standard Bluetooth base UUID.
 */
package com.drarebex.health.ble;

import java.util.UUID;

public interface BleUUIDInfo {
    //第一类UUID
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    //第二类UUID
    public static final UUID SERVICE_UUID2 = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_NOTIFY_UUID2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
}
