/*
 * A BleBaseBluetooth subclass whose who() returns a fixed identifying string.
 */
package com.drarebex.health.ble;

import com.drarebex.health.ble.base.BleBaseBluetooth;

public class FatBle extends BleBaseBluetooth {
    public String who() {
        return "fatfata";
    }
}
