package com.drarebex.health;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.NewCountMetricalData;
import com.util.Unit.TransFormUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The unit and body rules the weighing, target and report jobs rest on: the converted weights and
 * heights the pickers store and the screens show, the height the scale is sent (tenths of an inch),
 * BMI from a reading in tenths of a kg, BMR/AMR and the age they use.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsAndBodyRulesTest {

    @After
    public void tearDown() {
        MyApp.mUser = null;
        MyApp.selectWeightUnit = 0;
    }

    @Test
    public void weightConversionsRoundHalfUpToOneDecimal() {
        assertEquals(154.3f, TransFormUnit.kgTolb(70f), 0f);
        assertEquals(176.4f, TransFormUnit.kgTolb(80f), 0f);   // 176.3698: rounded, not cut
        assertEquals(70.0f, TransFormUnit.lbTokg(154.3f), 0f);
        assertArrayEquals(new String[]{"11", "6.5"}, TransFormUnit.lbTostlb(160.5f));
        assertArrayEquals(new String[]{"11", "0.0"}, TransFormUnit.lbTostlb(154f));
        assertArrayEquals(new String[]{"11", "0.3"}, TransFormUnit.kgTostlb(70f));

        // The target-weight pickers: kg row, lb row, st + lb wheels.
        CountWeight kg = new CountWeight();
        kg.setKgWeight(70f, true);
        assertEquals(154.3f, kg.getLbWeight(), 0f);
        assertEquals(11, kg.getStWeight());
        assertEquals(0.3f, kg.getStlbWeight(), 0f);
        CountWeight lb = new CountWeight();
        lb.setLbWeight(110f, true);
        assertEquals(49.9f, lb.getKgWeight(), 0f);
        assertEquals(7, lb.getStWeight());
        assertEquals(12.0f, lb.getStlbWeight(), 0f);
        CountWeight st = new CountWeight();
        st.setStWeight(11, 5, true);
        assertEquals(159f, st.getLbWeight(), 0f);
        assertEquals(72.1f, st.getKgWeight(), 0f);

        // What the screens show for a weight in kg in each unit.
        MyApp.selectWeightUnit = 1;
        assertEquals("154.3 lb", MyApp.getUnitData(70f, true));
        MyApp.selectWeightUnit = 2;
        assertEquals("11st0.3lb", MyApp.getUnitData(70f, false));
    }

    @Test
    public void heightConversionsKeepTenthsOfAnInchAndRoundTrip() {
        CountHeight h = new CountHeight();
        h.setCmHeight(170, 1);                         // the cm picker
        assertEquals(5, h.getFtHeight());
        assertEquals(69, h.getInHeight());             // 66.9 in = 5 ft 6.9 in
        assertEquals(669, h.getFtHeight() * 120 + h.getInHeight());   // what the scale is sent
        assertEquals(-1, h.getInPos1());               // ft/in picker restores only the feet

        CountHeight back = new CountHeight();
        back.setFtInHeight(h.getFtHeight(), h.getInHeight(), 0);
        assertEquals(170, back.getCmHeight());         // cm -> ft/in -> cm keeps the height
        back.setFtInHeight(5, 75, 0);                  // the ft/in picker: 5' 7.5"
        assertEquals(171, back.getCmHeight());
        assertEquals(171, back.getHeight());
    }

    @Test
    public void bmiBmrAmrAndAge() {
        UserInfo user = new UserInfo();
        user.getCountHeight().setCmHeight(175, 1);
        // Callers pass the reading in tenths of a kg and round to one decimal themselves.
        assertEquals(new BigDecimal("22.9"), user.CountBmi(700).setScale(1, BigDecimal.ROUND_HALF_UP));
        assertEquals(new BigDecimal("23.0"), user.CountBmi(70.5f * 10).setScale(1, BigDecimal.ROUND_HALF_UP));
        assertEquals(0, new UserInfo().CountBmi(700).signum());   // no height yet

        assertEquals(1649, UserInfo.ScaleBMRWithGender(2, 70f, 175, 30));   // man: 1648.75
        assertEquals(1483, UserInfo.ScaleBMRWithGender(1, 70f, 175, 30));   // woman: 1482.75

        // AMR uses the current user's life mode, the same factors the body-composition screen uses.
        MyApp.mUser = user;
        user.setLifeMode(3);
        assertEquals(2175, UserInfo.ScaleAMRWithGender(1, 1500));
        assertEquals(2250, UserInfo.ScaleAMRWithGender(2, 1500));
        user.setLifeMode(5);
        assertEquals(3150, UserInfo.ScaleAMRWithGender(2, 1500));
        user.setLifeMode(0);
        assertEquals(1725, UserInfo.ScaleAMRWithGender(1, 1500));

        // A reading recalculated with a smoothed fat keeps its own weight, whatever came after it.
        user.setSex(NewCountMetricalData.Male);
        NewCountMetricalData first = new NewCountMetricalData(user, "500", "70.0", null, null, null, null, null, null, null, null);
        new NewCountMetricalData(user, "500", "90.0", null, null, null, null, null, null, null, null);
        assertEquals(first.getBmr(), first.getNewMetricalData(20f, user).getBmr());

        // Age in whole years: a birthday still to come this year does not count.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        user.setBirthDate(born.getTime());
        assertEquals(30, user.getAge());
        born.add(Calendar.DAY_OF_MONTH, 1);
        user.setBirthDate(born.getTime());
        assertEquals(29, user.getAge());
        user.setBirthDate(null);
        assertEquals(0, user.getAge());
    }
}
