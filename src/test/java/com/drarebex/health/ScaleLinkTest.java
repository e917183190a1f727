/*
 * Drives the app's Bluetooth scale link through TabStart helpers and a StandInScale put in range.
 * The scan screen finds the scale, and picking it fills MyApp.mDevice and connects
 * MyApp.mBluetoothLeService. Each ACTION_DATA_AVAILABLE broadcast's EXTRA_DATA string lands in
 * frames, in the order it arrives. Every StandInScale.await result is asserted, so a condition not
 * met within its millisecond limit fails the test. MyApp.IsSyncing, mDevice and
 * mBluetoothLeService are shared statics that the tests read after each step.
 */
package com.drarebex.health;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;
import com.drarebex.scale.StandInScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's link to a scale, from the scan to frames both ways. */
@RunWith(RobolectricTestRunner.class)
public class ScaleLinkTest {

    /**
     * Filled by listener and read by index, so the tests rely on frames keeping their arrival
     * order; only the tests that register listener collect anything here.
     */
    private final List<String> frames = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            frames.add(intent.getStringExtra(BroadCast.EXTRA_DATA));
        }
    };

    @Rule
    public final TestRule session = session();

    /** The scan lists the scale, picking it connects, its weighing arrives and a command reaches it. */
    @Test
    public void scanConnectWeighAndCommand() {
        StandInScale scale = StandInScale.inRange(2);
        // Location is granted and the GPS provider enabled before the scan screen opens, so that
        // screen sees both from its start.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registered before connecting, so the first frame sent after the link is up is also
        // caught.
        app().registerReceiver(listener, new IntentFilter(BroadCast.ACTION_DATA_AVAILABLE));
        DeviceScanActivity scan = open(DeviceScanActivity.class, new Intent(app(), DeviceScanActivity.class));
        ListView list = scan.findViewById(R.id.scan_list);
        assertTrue(StandInScale.await(() -> list.getCount() == 1, 3000));
        // Without measure and layout the ListView creates no child views, and getChildAt(0) would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Body Fat Scale", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The pick stores the listed scale, so its address and the type 2 it was put in range with
        // come back from MyApp.mDevice.
        assertEquals(scale.address, MyApp.mDevice.getDeviceAddress());
        assertEquals(2, MyApp.mDevice.getDeviceType());
        assertTrue("link", StandInScale.await(() -> MyApp.mBluetoothLeService.isConnect(), 3000));
        assertTrue(broadcasts().containsAll(Arrays.asList(
                BroadCast.ACTION_GATT_CONNECTED, BroadCast.ACTION_GATT_SERVICES_DISCOVERED)));

        assertTrue(StandInScale.await(() -> frames.size() == 1, 5000));
        // The first frame is removed, so the list checked after the weighing holds only frames
        // from that point on.
        assertEquals("FF-A5-00-00-00-00-A0-A0-", frames.remove(0)); // awake: 0.0 kg
        scale.weigh(70.0f);
        // The weighing yields five frames, the first the same as the one sent before the weighing.
        assertTrue(StandInScale.await(() -> frames.size() == 5, 5000));
        assertEquals(Arrays.asList("FF-A5-00-00-00-00-A0-A0-", "FF-A5-01-5E-03-04-A0-06-",
                "FF-A5-02-76-05-6D-A0-8A-", "FF-A5-02-BC-06-07-A0-6B-", "FF-A5-02-BC-06-07-AA-75-"), frames);

        // A command queued with addWriteChar must reach the scale as lastWritten, and the scale's
        // answer arrives as the seventh frame, index 6.
        MyApp.mBluetoothLeService.addWriteChar(BluetoothBuffer.sendTestInputHeartBuffer);
        assertTrue(StandInScale.await(() -> frames.size() == 7, 5000));
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x51, 0, 0, 0, 0, 0, 0x51}, scale.lastWritten());
        assertEquals("FF-51-48-00-00-00-00-48-", frames.get(6));

        scale.outOfRange();
        // The link drop is asserted only after pump(100), and the last broadcast must then be
        // ACTION_GATT_DISCONNECTED.
        StandInScale.pump(100);
        assertFalse(MyApp.mBluetoothLeService.isConnect());
        assertEquals(BroadCast.ACTION_GATT_DISCONNECTED, broadcasts().get(broadcasts().size() - 1));
    }

    /**
     * A lost link ends a sync under way and the scan starts again (TabActivity), so the scale is
     * connected again when it comes back in range.
     */
    @Test
    public void aLostLinkIsFoundAgain() {
        StandInScale scale = StandInScale.inRange(2);
        start(user("Anna", "1", 0), scale);
        // Set by hand so the test can check that losing the link clears it.
        MyApp.IsSyncing = true;

        scale.outOfRange();
        assertTrue(StandInScale.await(() -> !MyApp.mBluetoothLeService.isConnect(), 5000));
        StandInScale.pump(100);
        assertFalse(MyApp.IsSyncing);
        // A new StandInScale of the same type must be linked again within 3000 ms, with no further
        // step taken by the test.
        StandInScale back = StandInScale.inRange(2);
        assertTrue(StandInScale.await(() -> MyApp.mBluetoothLeService.isConnect() && back.linked(), 3000));
    }

    /**
     * A scale that only advertises (type 1): the weight frame at bytes 11 to 18 of its scan
     * record reaches the screens while the service scans; the stable weight is stored for the
     * user picked and shown.
     */
    @Test
    public void advertisedWeightReachesTheScreens() {
        StandInScale scale = StandInScale.inRange(1);
        UserInfo anna = user("Anna", "1", 0);
        app().registerReceiver(listener, new IntentFilter(BroadCast.ACTION_DATA_AVAILABLE));
        TabActivity tab = start(anna, scale);

        scale.weigh(70.0f);
        // Waits for the last frame, then compares only the last five, since other frames may come
        // before them; these frames carry no trailing dash.
        assertTrue(StandInScale.await(() -> frames.contains("FF-AA-02-BC-06-07-AA-75"), 5000));
        assertEquals(Arrays.asList("FF-AA-00-00-00-00-A0-A0", "FF-AA-01-5E-03-04-A0-06", "FF-AA-02-76-05-6D-A0-8A",
                "FF-AA-02-BC-06-07-A0-6B", "FF-AA-02-BC-06-07-AA-75"), frames.subList(frames.size() - 5, frames.size()));
        StandInScale.pump(100);
        List<UserRecord> records = DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), 1);
        assertEquals(1, records.size());
        assertEquals(70.0f, records.get(0).getWeight().getKgWeight(), 0);
        assertTrue(dial(tab).contains("70.0kg"));
        // Type 1 only advertises, so no link is open even after the record is stored.
        assertFalse(MyApp.mBluetoothLeService.isConnect());
    }

    /** The weight picks another user than the current one: the record gets the BMI of the user picked. */
    @Test
    public void advertisedWeightOfAnotherUserGetsThatUsersBmi() {
        StandInScale scale = StandInScale.inRange(1);
        UserInfo anna = user("Anna", "1", 70.5f);
        UserInfo ben = user("Ben", "2", 95f);
        ben.getCountHeight().setCmHeight(190, 1);
        // Ben's 190 cm height is saved before start, so the app reads it from the database.
        DAOFactory.getUserInfoDAOInstance().update(app(), ben);
        start(ben, scale);

        scale.weigh(70.0f);
        assertTrue(StandInScale.await(() -> DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), 1).size() == 1, 5000));
        // The value 25.7 fits 70.0 kg at 165 cm; had Ben's 190 cm been used it would be 70.0 /
        // 1.9² ≈ 19.4.
        assertEquals(25.7f, DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), 1).get(0).getBmi(), 0f);
    }
}
