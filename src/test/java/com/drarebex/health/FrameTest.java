/*
 * Checks the scale protocol code that sits below the screens. CommandFactory turns hex
 * notifications into commands, BroadCast turns one notification into a dashed-hex broadcast, and
 * ScannerServiceParser plus the Bluetooth service read a weighing out of an advertisement. Each
 * test first calls TabStart.freshProcess(). Only the advertising test registers this object on the
 * default EventBus, so beans holds only what that scan posts, and tearDown unregisters it.
 */
package com.drarebex.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.CommandFactory;
import com.drarebex.health.ble.command.FinalWeightData;
import com.drarebex.health.ble.command.HexUtil;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.service.BroadCastDataBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.drarebex.health.TabStart.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame layouts, check bytes and parsers of the scale protocols. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Every BroadCastDataBean posted in a BroadCastEvent while this object is registered, in
     * arrival order.
     */
    private final List<BroadCastDataBean> beans = new ArrayList<>();

    @Subscribe
    public void on(BroadCastEvent event) {
        // The event's obj is cast without a check, so an event carrying anything else fails the
        // test with a ClassCastException.
        beans.add((BroadCastDataBean) event.obj);
    }

    @Before
    public void setUp() {
        TabStart.freshProcess();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pushes each hex string into the factory as one notification, in order, and returns the
     * complete commands produced. The list is copied before clear(), so the result does not depend
     * on what clear() does to the factory's own list. The duplicate case below shows that a
     * repeated frame is still refused after clear().
     */
    private static List<Command> feed(CommandFactory factory, String... hexParts) {
        for (String part : hexParts) {
            factory.receiveValue(HexUtil.hexStringToBytes(part));
        }
        List<Command> out = new ArrayList<>(factory.getCommands());
        factory.clear();
        return out;
    }

    /** 100000c5: length counts the whole frame, the check byte sums length through data. */
    @Test
    public void cloudFramesAreBuiltJoinedCheckedAndParsed() {
        // Worked check: 0a is the 10-byte frame length, and 0a+03+81+00+01 = 0x8f is the check
        // byte; with 82 in place of 81 it becomes 0x90.
        assertEquals("100000c50a038100018f", CommandFactory.buildCommand("0381", "0001"));
        assertEquals("100000c50a0382000190", CommandFactory.buildCommand("0382", "0001"));

        CommandFactory factory = new CommandFactory();
        // a 30-byte result in two notifications, as a 20-byte link delivers it
        List<Command> got = feed(factory, "100000c51e038200000102bc00d701f40228", "01aed24a964c26477eac9a94");
        // The two parts hold 18 and 12 bytes, 30 = 0x1e in all, and give one command only once
        // joined. After 0382 they read flag 00 and pin 0001. Then come 02bc = 700 kg weight, 00d7
        // = 215 fat, 01f4 = 500 ZuKang, 0228 = 552, 0191 = 401, 0028 = 40 and 058c = 1420. Last
        // are a four-byte 00000e10 = 3600 time, division 00 and check byte c1.
        assertEquals(1, got.size());
        FinalWeightData result = (FinalWeightData) got.get(0).getCommandData();
        assertEquals("00", result.getFlag());
        assertEquals("0001", result.getPin());
        assertEquals(700, result.getKgWeight());
        assertEquals(215, result.getFat());
        assertEquals(500, result.getZuKang());
        assertEquals(552, result.getMoisture());
        assertEquals(401, result.getMuscles());
        assertEquals(40, result.getBone());
        assertEquals(1420, result.getBmr());
        assertEquals(3600, result.getTime());
        assertEquals(0, result.getDivision());

        // A 14-byte (0e) live frame: 02bc = 700 and 0607 = 1543 are the kg and lb weights. Its
        // check byte 08 is the low byte of 0e+03+80+02+bc+06+07+02+aa = 0x208.
        got = feed(factory, "100000c50e038002bc060702aa08");
        TempWeightData live = (TempWeightData) got.get(0).getCommandData();
        assertEquals(Command.CommandType.COMMAND_TYPE_80_TEMP_WEIGHT, got.get(0).getCommandType());
        assertEquals(700, live.getKgWeight());
        assertEquals(1543, live.getLbWeight());
        assertEquals(0, live.getDivision());
        assertEquals(2, live.getUnit());
        assertTrue(live.isStable());

        assertEquals(0, feed(factory, "100000c50e038002bc060702aa09").size()); // wrong check byte
        // The correct frame is accepted after a rejected one, so a frame with a bad check byte
        // leaves nothing behind that blocks it.
        assertEquals(1, feed(factory, "100000c50e038002bc060702aa08").size());
        assertEquals(0, feed(factory, "100000c50e038002bc060702aa08").size()); // the same frame again
        // the end of one frame and the start of the next in one notification
        got = feed(factory, "100000c50e0380015e03040200f9100000c50e0380", "02bc060702aa08");
        // The first notification ends a 350 (015e) frame and begins the 700 frame, which the
        // second one completes; both come out in stream order.
        assertEquals(2, got.size());
        assertEquals(350, ((TempWeightData) got.get(0).getCommandData()).getKgWeight());
        assertEquals(700, ((TempWeightData) got.get(1).getCommandData()).getKgWeight());
    }

    /** A notification goes to the screens as "FF-A5-...-"; one under 8 bytes goes nowhere. */
    @Test
    public void notificationsReachTheScreensAsDashedHex() {
        List<String> seen = new ArrayList<>();
        // Receives the app's data broadcasts, so the test sees exactly what the screens would be
        // sent.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getStringExtra(BroadCast.EXTRA_DATA));
            }
        }, new IntentFilter(BroadCast.ACTION_DATA_AVAILABLE));
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                com.drarebex.health.ble.BleUUIDInfo.CHARACTERISTIC_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(new byte[]{(byte) 0xFF, (byte) 0xA5, 0x02, (byte) 0xBC, 0x06, 0x07, (byte) 0xAA, 0x75});
        BroadCast.Update(app(), BroadCast.ACTION_DATA_AVAILABLE, c);
        // Seven bytes, one short of the first value, so it falls under the 8-byte minimum and must
        // produce no broadcast.
        c.setValue(new byte[]{(byte) 0xFF, (byte) 0xA5, 0x02, (byte) 0xBC, 0x06, 0x07, (byte) 0xAA});
        BroadCast.Update(app(), BroadCast.ACTION_DATA_AVAILABLE, c);
        // Delivers the queued broadcasts before counting; without it seen could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertEquals("FF-A5-02-BC-06-07-AA-75-", seen.get(0));
    }

    /**
     * The manufacturer data of an advertising fat scale (type 9) is found among the record's
     * structures and read as division, weight, impedance, stable and unit; a wrong check byte
     * drops the advertisement.
     */
    @Test
    public void advertisedReadingsAreDecodedAndChecked() {
        // Nine bytes of manufacturer data. The last byte is filled below as the low byte of bytes
        // 2 to 7 summed: 1+0x1B+0x58+0x01+0xF4+0xA3 = 524, kept as 12. 0x1B58 = 7000 and 0x01F4 =
        // 500 are the weight and ZuKang the bean must report.
        byte[] manu = {0x5A, 0x01, 1, 0x1B, 0x58, 0x01, (byte) 0xF4, (byte) 0xA3, 0};
        int sum = 0;
        for (int i = 2; i < 8; i++) {
            sum += manu[i] & 0xFF;
        }
        manu[8] = (byte) sum;
        // A 31-byte scan record made of length-type structures: flags (2, 0x01, 0x06), then the
        // name IF (3, 0x09), then the manufacturer data. Its length 10 counts the 0xFF type byte
        // and the nine data bytes, and the zero bytes after it pad the record.
        byte[] record = new byte[31];
        byte[] head = {2, 0x01, 0x06, 3, 0x09, 'I', 'F', 10, (byte) 0xFF};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(manu, 0, record, head.length, manu.length);
        // The parser finds the 0xFF structure and returns its data bytes; a record that ends at a
        // zero length before any such structure gives null.
        assertArrayEquals(manu, ScannerServiceParser.decodeManufacturer(record));
        assertNull(ScannerServiceParser.decodeManufacturer(new byte[]{2, 0x01, 0x06, 3, 0x09, 'I', 'F', 0}));

        // The paired device is a type 9 scale at this address, the same address the scan results
        // below claim to come from.
        BleDevice scale = new BleDevice();
        scale.setDeviceAddress("C8:B2:1E:5A:00:09");
        scale.setDeviceType(9);
        MyApp.setmDevice(scale);
        shadowOf(Looper.getMainLooper()).idle();
        MyApp.mBluetoothLeService.scanLeDevice(true);
        // Registered only after the scan starts, so only beans posted by the advertisements below
        // are collected.
        EventBus.getDefault().register(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each scan callback the adapter holds gets the record twice, the second time with its
        // check byte raised by one. The single-bean assertion therefore needs exactly one
        // registered callback.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(adapter.getRemoteDevice(scale.getDeviceAddress()), -60, record);
            record[head.length + 8]++;
            scan.onLeScan(adapter.getRemoteDevice(scale.getDeviceAddress()), -60, record);
        }
        assertEquals(1, beans.size());
        BroadCastDataBean bean = beans.get(0);
        assertEquals(7000, bean.getWeight());
        assertEquals(500, bean.getZuKang());
        assertEquals(0, bean.getDivision());
        assertEquals(2, bean.getUnit());
        assertTrue(bean.isStable());
        // The reading comes from the advertisements alone; the service is not connected to the
        // scale for it.
        assertFalse(MyApp.mBluetoothLeService.isConnect());
    }
}
