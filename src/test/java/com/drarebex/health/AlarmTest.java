package com.drarebex.health;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.service.BroadCast;
import com.drarebex.scale.StandInScale;
import com.lee.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The alarm tab of a type 6 scale shows three alarms; AlarmActivity sets days, time and tune
 * (previewed from the assets), writes the alarm to the scale and stores it once the scale
 * confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * TabStart.session() is applied around every test in this class.
     */
    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void anAlarmSetOnTheScaleIsStoredWhenTheScaleConfirms() {
        StandInScale scale = StandInScale.inRange(6);
        try {
            UserInfo anna = TabStart.user("Anna", "1");
            BleDevice device = TabStart.device("DRAREBEX BODY_A", scale.address, 6);
            TabStart.current(anna, device);
            // Every MediaPlayer the app creates is collected, so the tune previewed last can be
            // checked. The info provider gives any data source a length of 3000 ms and no
            // preparation delay, so players can be prepared and started.
            List<MediaPlayer> players = new ArrayList<>();
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            ActivityController<TabActivity> c = TabStart.start();
            // Waits up to 10 s for the link before touching the alarm screens.
            assertTrue("connected to the scale", StandInScale.await(scale::linked, 10000));
            TabStart.click(c.get(), R.id.alarmBtn);
            View alarms = TabStart.shown(c.get(), "alarmfrag");

            // Slot button 2 is alarm type 1, the one queried below. Wheel positions equal the
            // values: position 7 is hour 7, 30 is minute 30 and 2 is tune 2.
            AlarmActivity alarm = openAlarm(alarms, R.id.alarmBtn2);
            ((CheckBox) alarm.findViewById(R.id.monCheck)).performClick();
            ((CheckBox) alarm.findViewById(R.id.friCheck)).performClick();
            ((WheelView) alarm.findViewById(R.id.hour)).setSelection(7);
            ((WheelView) alarm.findViewById(R.id.minute)).setSelection(30);
            ((WheelView) alarm.findViewById(R.id.music)).setSelection(2);
            // Runs the looper so the wheel changes reach the tune preview.
            TabStart.idle();
            // The chosen tune plays from the assets.
            MediaPlayer tune = players.get(players.size() - 1);
            assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(tune).getState());

            TabStart.saveAction(alarm.getWindow().getDecorView()).performClick();
            // The alarm is stored only after the scale replies, so the DAO is polled for up to 5
            // s.
            assertTrue("stored", StandInScale.await(
                    () -> DAOFactory.getAlarmDAOInstance().queryByAlarmType(alarm, 1) != null, 5000));
            // FE 32, hour 7, minute 30, tune 2, Monday and Friday, alarm 1, check = sum of bytes 0 to 6
            byte[] frame = {(byte) 0xFE, 0x32, 7, 30, 2, 0x22, 1, (byte) (0xFE + 0x32 + 7 + 30 + 2 + 0x22 + 1)};
            // The last byte is the sum cast to a byte: 254 + 50 + 7 + 30 + 2 + 34 + 1 = 378, which
            // wraps to 122 (0x7A). 0x22 has bits 1 and 5 set.
            assertArrayEquals(frame, scale.lastWritten());
            // The stored clock is seven day flags from Sunday (index 0) to Saturday, then hour,
            // minute and tune. Monday and Friday are indices 1 and 5, the same positions as the
            // bits set in 0x22.
            assertEquals("0-1-0-0-0-1-0-7-30-2", DAOFactory.getAlarmDAOInstance().queryByAlarmType(alarm, 1).getAlarmClock());
            assertEquals(alarm.getString(R.string.set_suc), ShadowToast.getTextOfLatestToast());

            // Back on the alarm tab, the second alarm shows what was set.
            alarm.finish();
            // The tab is paused and resumed before its texts are read; the checks below rely on
            // that pass.
            c.pause().resume();
            assertEquals("7:30", text(alarms, R.id.time2));
            // Each day name is followed by a space, so the text ends in one.
            assertEquals(alarm.getString(R.string.Mon) + " " + alarm.getString(R.string.Fri) + " ", text(alarms, R.id.daySet2));
        } finally {
            StandInScale.allOutOfRange();
        }
    }

    @Test
    public void storedAlarmsShowAndANotConfirmedAlarmIsNotStored() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice scale = TabStart.device("Alarm scale", "AA:BB:CC:DD:EE:06", 6);
        TabStart.current(anna, scale);
        // Type 0 fills slot 1 and type 2 fills slot 3. Monday to Friday shows as the single
        // Weekdays string. Sunday, Wednesday and Saturday show as Wed, Sat, Sun, with Sunday last,
        // and minute 5 shows unpadded as 21:5.
        store(0, "0-1-1-1-1-1-0-6-45-0");
        store(2, "1-0-0-1-0-0-1-21-5-4");
        ActivityController<TabActivity> c = TabStart.start();
        TabActivity tab = c.get();
        TabStart.click(tab, R.id.alarmBtn);
        View alarms = TabStart.shown(tab, "alarmfrag");
        assertEquals("6:45", text(alarms, R.id.time1));
        assertEquals(tab.getString(R.string.Weekdays), text(alarms, R.id.daySet1));
        assertEquals("21:5", text(alarms, R.id.time3));
        assertEquals(tab.getString(R.string.Wed) + " " + tab.getString(R.string.Sat) + " " + tab.getString(R.string.Sun) + " ",
                text(alarms, R.id.daySet3));

        // A stored alarm opens with its days and wheels.
        AlarmActivity alarm = openAlarm(alarms, R.id.alarmBtn3);
        // Loading type 2's clock checks Wednesday, leaves Monday clear and turns the wheels to
        // hour 21 and tune 4.
        assertTrue(((CheckBox) alarm.findViewById(R.id.wedCheck)).isChecked());
        assertFalse(((CheckBox) alarm.findViewById(R.id.monCheck)).isChecked());
        assertEquals(21, ((WheelView) alarm.findViewById(R.id.hour)).getSelectedItemPosition());
        assertEquals(4, ((WheelView) alarm.findViewById(R.id.music)).getSelectedItemPosition());

        // The scale is not connected: saving is refused, and a reply that is not the alarm's
        // confirmation stores nothing.
        AlarmActivity fresh = openAlarm(alarms, R.id.alarmBtn2);
        TabStart.saveAction(fresh.getWindow().getDecorView()).performClick();
        assertEquals(fresh.getString(R.string.set_err), ShadowToast.getTextOfLatestToast());
        // Goes through the same broadcast path as a real notification; afterwards slot 2 (type 1)
        // must still be empty.
        scaleSays("FF-A5-02-BC-00-00-00-00");
        assertNull(DAOFactory.getAlarmDAOInstance().queryByAlarmType(tab, 1));
    }

    /**
     * Writes an alarm straight into the DAO under the application context, without going through
     * the scale.
     */
    private static void store(int type, String clock) {
        Alarm a = new Alarm();
        a.setAlarmType(type);
        a.setAlarmClock(clock);
        DAOFactory.getAlarmDAOInstance().replace(RuntimeEnvironment.getApplication(), a);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a slot only records the intent in Robolectric. The activity is then built from that
     * same intent, so its extras reach it, and set up through resume before the looper is drained.
     */
    static AlarmActivity openAlarm(View alarms, int slot) {
        alarms.findViewById(slot).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, next).setup().get();
        TabStart.idle();
        return a;
    }

    /** A notification from the scale as BluetoothLeService hands it on. */
    private static void scaleSays(String hex) {
        // The characteristic only carries the bytes; its UUID is random and it has the notify
        // property.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                java.util.UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        String[] parts = hex.split("-");
        byte[] value = new byte[parts.length];
        // Each pair is parsed in base 16 and cast, so FF becomes the byte -1.
        for (int i = 0; i < parts.length; i++) value[i] = (byte) Integer.parseInt(parts[i], 16);
        c.setValue(value);
        BroadCast.Update(RuntimeEnvironment.getApplication(), BroadCast.ACTION_DATA_AVAILABLE, c);
        TabStart.idle();
    }
}
