/*
 * Tests pairing from the scan list to a stored device, using StandInScale to put scales in range
 * and the Flow helpers to open and follow screens. Before each test the preferences mark setup as
 * done up to the first user, and location permissions are granted. After each test the scales
 * leave range and MyApp.NoSync is cleared, because both are static state that would otherwise
 * carry into the next test.
 */
package com.drarebex.health;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.scale.StandInScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the first user, a scale in range is found, connected, confirmed and stored. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private final Ble_DeviceDAO devices = DAOFactory.getBleDeviceDAOInstance();

    @Before
    public void firstUserMade() {
        // These keys route the launch to DeviceScanIndexActivity (see the launch routing table),
        // which openScan follows.
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).putInt("DefaultUserid", 1).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void scalesLeave() {
        StandInScale.allOutOfRange();
        MyApp.NoSync = false;  // app-wide, set by the scan for "DRAREBEX FAT2"
    }

    @Test
    public void aFatScaleIsFoundConnectedAndStored() {
        StandInScale scale = StandInScale.inRange(2);
        DeviceScanActivity scan = openScan();
        ListView list = scan.findViewById(R.id.scan_list);
        // Polls for up to 5000 ms until the single scale in range is listed.
        assertTrue(StandInScale.await(() -> list.getChildCount() == 1, 5000));
        assertEquals(scan.getString(R.string.scaleFat), ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals("-58", ((TextView) list.getChildAt(0).findViewById(R.id.device_rssi)).getText().toString());

        shadowOf(list).performItemClick(0);
        DeviceConfirmActivity confirm = follow(DeviceConfirmActivity.class);
        // The confirm click comes only after the scale reports a link.
        assertTrue("connected", StandInScale.await(scale::linked, 5000));
        confirm.findViewById(R.id.confirmBtn).performClick();

        List<BleDevice> stored = devices.queryAll(confirm);
        assertEquals(1, stored.size());
        assertEquals(scale.address, stored.get(0).getDeviceAddress());
        assertEquals(2, stored.get(0).getDeviceType());
        assertEquals(confirm.getString(R.string.scaleFat), stored.get(0).getDeviceName());
        // The stored row's id becomes the default device, the key that sends later launches to
        // TabActivity.
        assertEquals(stored.get(0).getId(), sp().getInt("DefaultDeviceid", -1));
        follow(DeviceSucActivity.class);
        opened(SetUidActivity.class);
    }

    @Test
    public void skippingGoesOnWithoutAScale() {
        DeviceScanActivity scan = openScan();
        View skip = scan.findViewById(R.id.skipBtn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        opened(TabActivity.class);
        // Skipping sets a type 1 device in MyApp without storing it, so DefaultDeviceid keeps its
        // -1 default.
        assertEquals(1, MyApp.mDevice.getDeviceType());
        assertTrue(devices.queryAll(scan).isEmpty());
        assertEquals(-1, sp().getInt("DefaultDeviceid", -1));
    }

    /**
     * Each scale is listed as the type its name (and type 1's record) tells, "DRAREBEX FAT2" as a
     * fat scale; a scale already stored is not offered again.
     */
    @Test
    public void scalesAreListedByTheirTypes() {
        Map<String, Integer> expected = new HashMap<>();
        for (int type : new int[]{1, 3, 4, 5, 8, 9}) {
            expected.put(StandInScale.inRange(type).address, type);
        }
        // The type 2 scale gets the "DRAREBEX FAT2" name through the shadow remote device. It must
        // still be listed as type 2, and its scan sets NoSync (checked at the end).
        String fat2 = StandInScale.inRange(2).address;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fat2)).setName("DRAREBEX FAT2");
        expected.put(fat2, 2);
        // The type 6 scale is in range but stored already and left out of expected, so the map
        // equality proves it is not offered.
        BleDevice stored = new BleDevice();
        stored.setDeviceAddress(StandInScale.inRange(6).address);
        stored.setDeviceType(6);
        devices.insert(app(), stored);

        DeviceScanActivity scan = openScan();
        ListView list = scan.findViewById(R.id.scan_list);
        // Runs the scan for a fixed 2000 ms instead of waiting for a count, since the count is
        // what is being checked.
        StandInScale.pump(2000);
        Map<String, Integer> listed = new HashMap<>();
        // Reads adapter items, not child views, so rows laid out off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BleDevice device = (BleDevice) list.getAdapter().getItem(i);
            listed.put(device.getDeviceAddress(), device.getDeviceType());
        }
        assertEquals(expected, listed);
        assertTrue(MyApp.NoSync);
    }

    /** After the success screen, scales that keep users (types 2, 3 and 8) ask for user numbers. */
    @Test
    public void scalesThatKeepUsersAskForUserNumbers() {
        // Types 3 and 8 must go to SetUidActivity and type 1 to TabActivity; type 2 is covered by
        // the first test.
        for (int type : new int[]{1, 3, 8}) {
            BleDevice device = new BleDevice();
            device.setDeviceType(type);
            MyApp.setmDevice(device);
            start(DeviceSucActivity.class);
            opened(type == 3 || type == 8 ? SetUidActivity.class : TabActivity.class);
        }
    }

    private static DeviceScanActivity openScan() {
        start(MainActivity.class);
        follow(DeviceScanIndexActivity.class);
        return follow(DeviceScanActivity.class);
    }
}
