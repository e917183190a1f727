package com.drarebex.health;

import android.app.Activity;
import android.graphics.Color;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.health.relative.NewCountMetricalData;
import com.drarebex.health.service.BroadCast;
import com.drarebex.scale.StandInScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A weighing on the scale, from TabActivity's home tab, for each kind of scale. */
@RunWith(RobolectricTestRunner.class)
public class WeighInTest {

    @Rule
    public final TestRule session = session();

    /** Type 2: the profile goes to the scale, its body values come back, are shown and stored. */
    @Test
    public void fatScale() {
        StandInScale scale = StandInScale.inRange(2);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        UserRecord r = weighed(scale, anna, 70.0f);
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x10, 0x01, 30, (byte) 165, 0x02, (byte) 0x8A, 0x60}, scale.written().get(0));
        assertEquals(70.0f, r.getWeight().getKgWeight(), 0);
        assertEquals(215f, r.getFatPercent(), 0);
        assertTrue(dial(tab).contains("70.0kg"));
        assertEquals("21.5%", text(tab, R.id.fatNum));
        assertEquals("55.2%", text(tab, R.id.moistureNum));
        assertEquals("40.1%", text(tab, R.id.muscleNum));
        assertEquals("4.0%", text(tab, R.id.boneNum));
        assertEquals("1420KCAL", text(tab, R.id.bmrNum));
        assertEquals("1633KCAL", text(tab, R.id.amrNum));
        assertEquals("32", text(tab, R.id.bodyAge));
        assertEquals("80", text(tab, R.id.healthGrade));
        assertTrue(broadcasts().contains(BroadCast.ACTION_SAVE_RECORD));
        assertEquals("Measurement saved", ShadowToast.getTextOfLatestToast());
    }
    /** Type 8: the profile (0381) goes out, the result (0382) comes back, fat from the impedance. */
    @Test
    public void cloudScale() {
        StandInScale scale = StandInScale.inRange(8);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        UserRecord r = weighed(scale, anna, 70.0f);
        assertArrayEquals(new byte[]{0x10, 0, 0, (byte) 0xC5, 0x11, 0x03, (byte) 0x81, 0x00, 0x01, 30, 0,
                (byte) 165, 1, 0, 0, 0, 0x5A}, scale.written().get(0));
        assertEquals(70.0f, r.getWeight().getKgWeight(), 0);
        assertEquals(355f, r.getFatPercent(), 0.01);
        assertTrue(dial(tab).contains("70.0kg"));
        assertEquals("35.5%", text(tab, R.id.fatNum));
        assertEquals("46.4%", text(tab, R.id.moistureNum));
        assertEquals("33.1%", text(tab, R.id.muscleNum));
        assertEquals("3.9%", text(tab, R.id.boneNum));
        assertEquals("12.1%", text(tab, R.id.proteinNum));
        assertEquals("1420KCAL", text(tab, R.id.bmrNum));
        assertEquals("1633KCAL", text(tab, R.id.amrNum));
        assertTrue(broadcasts().contains(BroadCast.ACTION_SAVE_RECORD));
    }

    /**
     * DC scales (a name not ending in A): the fat from the impedance lies inside 4-75 %, the body
     * values follow from it, and nothing is asked. Type 9 ("IF_B7") weighs a woman. Her last
     * weighing was of the weight alone, so there is no fat to smooth the new one from.
     */
    @Test
    public void dcAdvertisingScaleGivesTheFat() {
        StandInScale scale = StandInScale.inRange(9);
        UserInfo anna = user("Anna", "1", 0);
        storeWeighing(anna, 9, 60.5f, 0, ago(Calendar.DAY_OF_YEAR, 1));
        Activity tab = start(anna, scale);

        scale.weigh(60.0f);
        assertTrue(StandInScale.await(() -> records(anna, 9).size() == 2, 5000));
        UserRecord r = records(anna, 9).get(0);
        assertEquals(282f, r.getFatPercent(), 0.01);
        assertEquals("28.2%", text(tab, R.id.fatNum));
        assertEquals("49.4%", text(tab, R.id.moistureNum));
        assertFalse(FatWeightTabHomeFragment.isForbid);
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }

    /** Type 8 advertised as "IF_B2" (DC) weighs a man: his own formula, weight above 64 kg half. */
    @Test
    public void dcCloudScaleGivesTheFat() {
        StandInScale scale = StandInScale.inRange(8, "IF_B2");
        UserInfo ben = user("Ben", "1", 0);
        ben.setSex(NewCountMetricalData.Male);
        DAOFactory.getUserInfoDAOInstance().update(app(), ben);
        Activity tab = start(ben, scale);

        UserRecord r = weighed(scale, ben, 80.0f);
        assertEquals(316f, r.getFatPercent(), 0.01);
        assertEquals("31.6%", text(tab, R.id.fatNum));
        assertEquals("47.0%", text(tab, R.id.moistureNum));
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }

    /**
     * Type 9: the advertised stable weight with impedance. Without good foot contact (impedance
     * under 50) the body values can't be measured: the app asks first and stores on "save".
     */
    @Test
    public void advertisingFatScaleAsksFirst() {
        StandInScale scale = StandInScale.inRange(9);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        scale.body().impedance = 30;
        scale.weigh(70.0f);
        assertTrue(StandInScale.await(() -> FatWeightTabHomeFragment.isForbid, 3000));
        PopupWindow ask = shadowOf(app()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        assertEquals("The body values could not be measured. Save the weight alone?",
                ((TextView) ask.getContentView().findViewById(R.id.tv_tip)).getText().toString());
        assertTrue(dial(tab).contains("70.0kg"));
        assertEquals(0, records(anna, 9).size());

        ask.getContentView().findViewById(R.id.tv_save).performClick();
        StandInScale.pump(100);
        assertEquals(1, records(anna, 9).size());
        assertEquals(70.0f, records(anna, 9).get(0).getWeight().getKgWeight(), 0);
        assertEquals(Color.rgb(255, 0, 0), ((TextView) home(tab).findViewById(R.id.fatNum)).getCurrentTextColor());
        assertTrue(broadcasts().contains(BroadCast.ACTION_SAVE_RECORD));
    }

    /** Type 3: weight, heart rate and body values of one weighing. */
    @Test
    public void heartFatScale() {
        StandInScale scale = StandInScale.inRange(3);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        UserRecord r = weighed(scale, anna, 70.0f);
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x10, 0x01, 30, (byte) 165, 0x02, (byte) 0x8A, 0x60}, scale.written().get(0));
        assertEquals(72, r.getHeartRate());
        assertEquals(70.0f, r.getWeight().getKgWeight(), 0);
        assertEquals("72bpm", text(tab, R.id.heartNum));
        assertEquals("21.5%", text(tab, R.id.fatNum));
        assertEquals("1420KCAL", text(tab, R.id.bmrNum));
        assertTrue(dial(tab).contains("70.0kg"));
    }

    /** Type 4: body values as decimal digits, masses in kg. */
    @Test
    public void bodyCompositionScale() {
        StandInScale scale = StandInScale.inRange(4);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);

        UserRecord r = weighed(scale, anna, 70.0f);
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x10, 0x01, 30, (byte) 165, 0, 0, (byte) 0xD4}, scale.written().get(0));
        assertEquals("21.5%", text(tab, R.id.fatNum));
        assertEquals("38.5kg", text(tab, R.id.moistureNum));
        assertEquals("45.2kg", text(tab, R.id.muscleNum));
        assertEquals("2.8kg", text(tab, R.id.boneNum));
        assertEquals("12.0kg", text(tab, R.id.proteinNum));
        assertEquals("32", text(tab, R.id.bodyAge));
        assertEquals("80", text(tab, R.id.healthGrade));
        assertEquals("1420KCAL", text(tab, R.id.bmrNum));
        assertTrue(dial(tab).contains("70.0kg"));
        assertEquals(549, records(anna, 4).get(0).getLbm(), 0);
    }

    /** Type 4: a BMR from 1000 to 1099 kcal sends "10" as its first field and ends the weighing. */
    @Test
    public void bodyCompositionScaleWithBmrFrom1000() {
        StandInScale scale = StandInScale.inRange(4);
        UserInfo anna = user("Anna", "1", 0);
        Activity tab = start(anna, scale);
        scale.body().kcal = 1050;

        UserRecord r = weighed(scale, anna, 70.0f);
        assertEquals(1050, r.getBmr());
        assertEquals("1050KCAL", text(tab, R.id.bmrNum));
    }

    /**
     * Type 6 (weight only): the user is picked by the nearest stored weight, and the weight is
     * shown in the unit set (lb) and stored for that user.
     */
    @Test
    public void weightScalePicksTheNearestUser() {
        StandInScale scale = StandInScale.inRange(6);
        UserInfo anna = user("Anna", "1", 70.5f);
        UserInfo ben = user("Ben", "2", 90f);
        sp().edit().putInt("SelectWeightUnit", 1).commit();
        MyApp.selectWeightUnit = 1;
        Activity tab = start(ben, scale);
        assertEquals("Ben", text(tab, R.id.userName));

        scale.weigh(70.0f);
        assertTrue(StandInScale.await(() -> records(anna, 6).size() == 1, 5000));
        StandInScale.pump(300);
        assertEquals(1, records(anna, 6).size());
        assertEquals("Anna", text(tab, R.id.userName));
        assertEquals(0, records(ben, 6).size());
        assertEquals(70.0f, records(anna, 6).get(0).getWeight().getKgWeight(), 0);
        assertTrue(dial(tab).contains("154.3lb"));
    }
}
