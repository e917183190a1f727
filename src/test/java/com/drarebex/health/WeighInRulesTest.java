/*
 * Tests how a weighing ends when the user or the reading is not clear: each test builds a
 * StandInScale of one type, stores users, starts the tab on one of them, then weighs or shakes the
 * phone. StandInScale.await polls a condition up to a timeout, and pump lets time pass so that a
 * wrong late store would still show. Outcomes are read as records per user and scale type, home
 * screen text, the latest popup or toast, and the static FatWeightTabHomeFragment.isForbid flag,
 * which stays true while the save-or-cancel question is open.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.PopupWindow;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.scale.StandInScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths a weighing rests on. */
@RunWith(RobolectricTestRunner.class)
public class WeighInRulesTest {

    @Rule
    public final TestRule session = session();

    /**
     * Finds the user by id rather than by position, clicks that gallery item with a null view and
     * the position as id, and fails with the user's name if it is absent.
     */
    private static void pick(Activity tab, UserInfo user) {
        GalleryView gallery = home(tab).findViewById(R.id.galleryListView);
        for (int i = 0; i < gallery.getCount(); i++) {
            if (((UserInfo) gallery.getItemAtPosition(i)).getId() == user.getId()) {
                gallery.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + user.getName() + " in the gallery");
    }

    private static boolean userListOpen(Activity tab) {
        return ((ExpandableLayout) home(tab).findViewById(R.id.expandLayout)).isExpand();
    }

    /**
     * Auto mode: with two users within NearWeight3 of the weight the user list opens and nothing
     * is stored; the user picked by hand gets the record.
     */
    @Test
    public void twoNearUsersOpenTheListAndTheOnePickedGetsTheRecord() {
        // Anna at 68.0 and Ben at 72.5 are 2.0 and 2.5 kg from the 70.0 reading, both within the
        // NearWeight3 of 3 set below, so no single user can be chosen.
        StandInScale scale = StandInScale.inRange(6);
        UserInfo anna = user("Anna", "1", 68.0f);
        UserInfo ben = user("Ben", "2", 72.5f);
        sp().edit().putFloat("NearWeight3", 3f).commit();
        Activity tab = start(anna, scale);

        scale.weigh(70.0f);
        assertTrue(StandInScale.await(() -> userListOpen(tab), 3000));
        // The extra 300 ms gives a wrong store time to happen before the zero-records check.
        StandInScale.pump(300);
        assertEquals(0, records(anna, 6).size() + records(ben, 6).size());

        pick(tab, ben);
        StandInScale.pump(100);
        assertEquals("Ben", text(tab, R.id.userName));
        // The hand pick is stored as the selected user, not just shown.
        assertEquals(ben.getId(), sp().getInt("SelectUser", -1));
        assertEquals(1, records(ben, 6).size());
        assertEquals(0, records(anna, 6).size());
    }

    /**
     * Manual mode (fat scale): a shake opens the user list; the user picked gets his profile sent
     * to the scale, which measures the next weighing for him.
     */
    @Test
    public void shakeOpensTheListAndTheUserPickedIsMeasured() {
        // A Robolectric accelerometer is registered so a shake listener has a sensor to receive
        // events from.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        StandInScale scale = StandInScale.inRange(2);
        UserInfo anna = user("Anna", "1", 0);
        UserInfo ben = user("Ben", "2", 0);
        Activity tab = start(anna, scale);

        shake(shadowSensors, accelerometer);
        assertTrue(userListOpen(tab));
        pick(tab, ben);
        // Picking Ben sends one write to the scale, the profile for the next weighing.
        assertTrue(StandInScale.await(() -> scale.written().size() == 1, 5000));
        assertEquals(0x02, scale.lastWritten()[2]);

        // The next weighing goes to Ben, and nothing goes to Anna, the user the tab started on.
        assertEquals(80.0f, weighed(scale, ben, 80.0f).getWeight().getKgWeight(), 0);
        assertEquals(0, records(anna, 2).size());
        assertEquals("Ben", text(tab, R.id.userName));
    }

    /** Two accelerometer readings 100 ms apart that differ by a shake's jolt. */
    private static void shake(ShadowSensorManager sensors, Sensor accelerometer) {
        // A resting reading, gravity on z only, then one that changes by 25, 20 and -21.8 on the
        // three axes; the 100 ms pump after each spaces them in time.
        float[][] readings = {{0, 0, 9.8f}, {25, 20, -12}};
        for (float[] r : readings) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, r).build());
            StandInScale.pump(100);
        }
    }

    /** Type 8: no impedance (bare feet missing) gives no fat and asks first; "cancel" stores nothing. */
    @Test
    public void outOfRangeFatIsNotStoredOnCancel() {
        StandInScale scale = StandInScale.inRange(8);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        // Impedance 0 stands for no foot contact: no fat can be measured.
        scale.body().impedance = 0;
        scale.weigh(70.0f);
        assertTrue(StandInScale.await(() -> FatWeightTabHomeFragment.isForbid, 5000));
        PopupWindow ask = shadowOf(app()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.tv_cancel).performClick();
        StandInScale.pump(100);
        assertFalse(ask.isShowing());
        // Cancel dismisses the popup and clears isForbid; the dial still shows the weight, but
        // nothing is stored.
        assertFalse(FatWeightTabHomeFragment.isForbid);
        assertEquals(0, records(anna, 8).size());
        assertTrue(dial(tab).contains("70.0kg"));
    }

    /** Type 2: a weighing without body values (BE) is stored as the weight alone, here in st. */
    @Test
    public void weighingWithoutBodyValuesStoresTheWeightAlone() {
        StandInScale scale = StandInScale.inRange(2);
        UserInfo anna = user("Anna", "1", 0);
        sp().edit().putInt("SelectWeightUnit", 2).commit();
        // The unit is set both as the stored preference and as the static field in MyApp, before
        // the activity starts.
        MyApp.selectWeightUnit = 2;
        Activity tab = start(anna, scale);

        scale.body().impedance = 0;
        UserRecord r = weighed(scale, anna, 70.0f);
        assertEquals(70.0f, r.getWeight().getKgWeight(), 0);
        assertEquals(0f, r.getFatPercent(), 0);
        assertEquals("- -", text(tab, R.id.fatNum));
        // 70 kg is 154.3 lb, which is 11 st and 0.3 lb.
        assertTrue(dial(tab), dial(tab).contains("11st0.3lb"));
    }

    /** Type 4: a fat value outside 4 to 60 % rejects the measurement with a notice. */
    @Test
    public void bodyCompositionRejectsImplausibleFat() {
        StandInScale scale = StandInScale.inRange(4);
        UserInfo anna = user("Anna", "1", 0);
        start(anna, scale);

        // Body values are in tenths, as 215 shows 21.5 %: 652 is 65.2 %, above the 60 % limit.
        scale.body().fat = 652;
        scale.weigh(70.0f);
        String fatTooHigh = "\u8102\u80aa\u7387\u8fc7\u9ad8";
        // Waits for the notice the app shows for a fat value that is too high.
        assertTrue(StandInScale.await(() -> ShadowToast.showedToast(fatTooHigh), 5000));
        StandInScale.pump(300);
        assertEquals(0, records(anna, 4).size());
    }
}
