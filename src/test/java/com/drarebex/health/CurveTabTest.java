package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.CurveChartView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's curve sub-tab: the selected user's weighings by hour of today, day of the last
 * week and month, and month of the last year, for the curves turned on in CurveLimitActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CurveTabTest {

    @Rule
    public final TestRule session = session();

    /** Hour of the day of the latest weighing, its slot in the day curve. */
    private int hour;

    /** Weighings now (70.0 kg, 35.5 % fat), three days ago (72.4 kg) and two months ago (75.0 kg). */
    private ActivityController<TabActivity> startWithWeighings(int type) {
        UserInfo anna = storeUser("Anna");
        storeDevice(type);
        storeWeighing(anna, type, 75.0f, 540, ago(Calendar.MONTH, 2));
        storeWeighing(anna, type, 72.4f, 520, ago(Calendar.DAY_OF_MONTH, 3));
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        storeWeighing(anna, type, 70.0f, 500, now.getTime());
        return startStored();
    }

    private static CurveChartView chart(View tab, int id) {
        return (CurveChartView) tab.findViewById(id);
    }

    /** Day, week, month and year as the range buttons show them in the weight chart's slots. */
    private void assertRanges(View tab, CurveChartView weight) {
        click(tab.findViewById(R.id.curveDay));
        assertEquals(25, weight.Data.length);
        assertEquals("70.0", weight.Data[hour]);
        click(tab.findViewById(R.id.curveWeek));
        assertEquals(7, weight.Data.length);
        assertEquals("70.0", weight.Data[6]);
        assertEquals("72.4", weight.Data[3]);
        click(tab.findViewById(R.id.curveMonth));
        assertEquals(31, weight.Data.length);
        assertEquals("70.0", weight.Data[30]);
        assertEquals("72.4", weight.Data[27]);
        click(tab.findViewById(R.id.curveYear));
        assertEquals(12, weight.Data.length);
        assertEquals("70.0", weight.Data[11]);
        assertEquals("75.0", weight.Data[9]);
    }

    /**
     * Body scales: the title bar's add button opens CurveLimitActivity; the BMI curve turned off
     * or on there is gone or back when the user returns, and the weight and fat curves fill every
     * range.
     * Chart ids per type: weight, BMI, fat.
     */
    @Test
    public void bodyScalesShowTheCurvesTurnedOnForEachRange() {
        int[][] charts = {
                {2, R.id.curve1, R.id.curve2, R.id.curve4},
                {8, R.id.curve1, R.id.curve2, R.id.curve4},
                {9, R.id.curve1, R.id.curve2, R.id.curve4},
                {3, R.id.curve1, R.id.curve2, R.id.curve4},
                {4, R.id.curve1, R.id.curve9, R.id.curve2}};
        for (int[] t : charts) {
            ActivityController<TabActivity> c = startWithWeighings(t[0]);
            TabActivity home = c.get();
            click(home, R.id.curve_layout);
            assertEquals(View.VISIBLE, home.findViewById(R.id.onAdd).getVisibility());

            click(home, R.id.onAdd);
            Intent next = Shadows.shadowOf(home).getNextStartedActivity();
            c.pause();
            ActivityController<CurveLimitActivity> limit = Robolectric.buildActivity(CurveLimitActivity.class, next).setup();
            // the choice is kept across the scales: BMI goes off for the first, on for the next
            CheckBox bmi = box(limit.get(), R.string.ingredient_bmi);
            click(bmi);
            limit.get().finish();
            limit.pause().stop().destroy();
            c.resume();
            idle();

            View tab = tab(home);
            String type = "type " + t[0];
            assertEquals(type, View.VISIBLE, tab.findViewById(t[1]).getVisibility());
            assertEquals(type, bmi.isChecked() ? View.VISIBLE : View.GONE, tab.findViewById(t[2]).getVisibility());
            assertEquals(type, View.VISIBLE, tab.findViewById(t[3]).getVisibility());
            assertRanges(tab, chart(tab, t[1]));
            click(tab.findViewById(R.id.curveDay));
            assertEquals(type, "35.5", chart(tab, t[3]).Data[hour]);
            // each chart titled by its own value
            assertTrue(type, drawn(chart(tab, t[3])).contains(app().getString(R.string.ingredient_fat_per) + "35.5 %"));
            leave();
        }
    }

    /** Weight scales have no curve choice: weight and BMI sit on two pages of the curve tab. */
    @Test
    public void weightScalesShowWeightAndBmiForEachRange() {
        for (int type : new int[]{6, 1}) {
            ActivityController<TabActivity> c = startWithWeighings(type);
            click(c.get(), R.id.curve_layout);
            assertEquals(View.GONE, c.get().findViewById(R.id.onAdd).getVisibility());
            View tab = tab(c.get());
            // the pager's pages in the order they lie side by side
            ViewGroup pager = (ViewGroup) tab.findViewById(R.id.viewPager);
            List<View> order = new ArrayList<>();
            for (int i = 0; i < pager.getChildCount(); i++) order.add(pager.getChildAt(i));
            Collections.sort(order, (x, y) -> x.getLeft() - y.getLeft());
            List<CurveChartView> pages = new ArrayList<>();
            for (View page : order) collectCharts(page, pages);
            assertEquals(2, pages.size());
            assertRanges(tab, pages.get(0));
            click(tab.findViewById(R.id.curveDay));
            assertEquals("type " + type, "25.7", pages.get(1).Data[hour]);
            leave();
        }
    }

    /**
     * CurveLimitActivity offers only curves the scale's tab draws: heart rate only for the heart
     * rate scale, AMR not for the body-composition scale; a user without weighings gets empty
     * curves.
     */
    @Test
    public void curveChoiceMatchesTheScaleAndEmptyHistoryDrawsNothing() {
        storeUser("Anna");
        for (int type : new int[]{2, 3, 4}) {
            storeDevice(type);
            ActivityController<TabActivity> c = startStored();
            click(c.get(), R.id.curve_layout);
            click(c.get(), R.id.onAdd);
            Activity limit = Robolectric.buildActivity(CurveLimitActivity.class,
                    Shadows.shadowOf(c.get()).getNextStartedActivity()).setup().get();
            List<String> offered = texts(limit.findViewById(R.id.curveList));
            assertEquals("type " + type, type == 3, offered.contains(limit.getString(R.string.ingredient_heart)));
            assertEquals("type " + type, type != 4, offered.contains(limit.getString(R.string.ingredient_amr)));
            assertTrue(offered.contains(limit.getString(R.string.ingredient_weight)));

            View tab = tab(c.get());
            click(tab.findViewById(R.id.curveWeek));
            for (String slot : chart(tab, R.id.curve1).Data) {
                assertNull(slot);
            }
            leave();
        }
    }

    private static CheckBox box(Activity limit, int name) {
        ViewGroup list = (ViewGroup) limit.findViewById(R.id.curveList);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            if (box.getText().toString().equals(limit.getString(name))) {
                return box;
            }
        }
        throw new AssertionError("no curve " + limit.getString(name) + " offered");
    }

    private static void collectCharts(View v, List<CurveChartView> out) {
        if (v instanceof CurveChartView) out.add((CurveChartView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectCharts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
