package com.drarebex.health.entity;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A row of ble_device plus what a scan adds (signal strength, manufacturer data, dc). Device
 * types: 1, 5, 6 weight scales; 2, 8, 9 fat scales; 3 heart-rate fat scale; 4 body composition.
 * Two devices are equal when they have the same address.
 */
public class BleDevice implements Serializable {

    /**
     * Strongest signal first (rssi is negative dBm, so -40 comes before -70).
     */
    public static final Comparator<BleDevice> Comp = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice lhs, BleDevice rhs) {
            return rhs.getRssi() - lhs.getRssi();
        }
    };

    /** -1 until stored: MenuView and DeviceListAdapter take a blank device for the "add device" row. */
    private int id = -1;
    private String deviceName;
    private String deviceAddress;
    private int deviceType;
    private int rssi;
    private String manuData;
    /**
     * The scan clears it for a name ending in 'A'; it is not stored, so a device read back from
     * the database counts as dc.
     */
    private boolean dc = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setManuData(String manuData) {
        this.manuData = manuData;
    }

    public boolean isDc() {
        return dc;
    }

    public void setDc(boolean dc) {
        this.dc = dc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BleDevice)) {
            return false;
        }
        String other = ((BleDevice) o).deviceAddress;
        return deviceAddress == null ? other == null : deviceAddress.equals(other);
    }

    @Override
    public int hashCode() {
        return deviceAddress == null ? 0 : deviceAddress.hashCode();
    }
}
