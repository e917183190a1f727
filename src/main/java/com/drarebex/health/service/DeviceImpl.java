/*
 * Groups one scan result's signal strength, raw scan-record bytes and BluetoothDevice; the
 * constructor stores the array reference as given.
 */
package com.drarebex.health.service;

import android.bluetooth.BluetoothDevice;

public class DeviceImpl {
	public DeviceImpl(int rssi2, byte[] scanRecord2, BluetoothDevice device1) {
		this.rssi = rssi2;
		this.values = scanRecord2;
		this.device = device1;
	}
	public int rssi;
	public byte[] values;
	public BluetoothDevice device;
}
