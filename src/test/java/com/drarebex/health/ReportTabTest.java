package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Calendar;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's report sub-tab: the selected user's latest weighing on the paired scale, in
 * the report of that scale's type.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

    @Rule
    public final TestRule session = session();

    /** Opens the report tab and returns its view, which has a weighing to show. */
    private static View openReport(ActivityController<TabActivity> c) {
        click(c.get(), R.id.report_layout);
        View report = tab(c.get());
        assertEquals(View.GONE, report.findViewById(R.id.nonReport).getVisibility());
        return report;
    }

    /** Anna with an older and a newer weighing on a scale of the type, on the home screen. */
    private static ActivityController<TabActivity> startWithWeighings(int type) {
        UserInfo anna = storeUser("Anna");
        storeDevice(type);
        storeWeighing(anna, type, 58.0f, 560, ago(Calendar.DAY_OF_MONTH, 3));
        storeWeighing(anna, type, 70.0f, 500, ago(Calendar.HOUR_OF_DAY, 1));
        return startStored();
    }

    @Test
    public void fatScalesReportTheLatestWeighing() {
        for (int type : new int[]{2, 8, 9}) {
            ActivityController<TabActivity> c = startWithWeighings(type);
            View report = openReport(c);
            assertEquals("type " + type, "70.0kg", text(report, R.id.weightNum));
            assertEquals("35.5%", text(report, R.id.fatNum));
            assertEquals("46.4%", text(report, R.id.moistureNum));
            assertEquals("45.2kg", text(report, R.id.lbmNum));
            assertEquals("25.7", text(report, R.id.bmiNum));
            assertEquals("Anna", text(report, R.id.userName));
            assertEquals(c.get().getString(R.string.health_great), text(report, R.id.tvHealthRemark));
            leave();
        }
    }

    @Test
    public void heartRateScaleReportsTheLatestWeighingWithItsPulse() {
        View report = openReport(startWithWeighings(3));
        assertEquals("70.0kg", text(report, R.id.weightNum));
        assertEquals("35.5%", text(report, R.id.fatNum));
        assertEquals("72bpm", text(report, R.id.heartNum));
        assertEquals("1420kcal", text(report, R.id.bmrNum));
    }

    @Test
    public void bodyCompositionReportShowsMassesAndExplainsThem() {
        ActivityController<TabActivity> c = startWithWeighings(4);
        View report = openReport(c);
        assertEquals("70.0kg", text(report, R.id.weightNum));
        assertEquals("35.5%", text(report, R.id.fatNum));
        assertEquals("32.5kg", text(report, R.id.moistureNum));
        assertEquals("23.2kg", text(report, R.id.muscleNum));
        // the ring's arcs run from 12 o'clock over the shares of the weight: fat, bone, water, rest
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        report.findViewById(R.id.bodyPercentageView).draw(canvas);
        ShadowLegacyCanvas ring = (ShadowLegacyCanvas) Shadow.extract(canvas);
        assertEquals(360f, ring.getDrawnArc(0).sweepAngle, 0.5f);
        assertEquals(0.355f * 360 + 2.7f / 70 * 360 + 32.5f / 70 * 360, ring.getDrawnArc(1).sweepAngle, 0.5f);
        assertEquals(0.355f * 360, ring.getDrawnArc(3).sweepAngle, 0.5f);

        click(report.findViewById(R.id.imageView4));
        Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AboutBodyElementActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutBodyElementActivity.class, next).setup().get();
        assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.title_body_element)));
    }

    @Test
    public void weightScalesReportTheBmiBandOfTheLatestWeighing() {
        for (int type : new int[]{6, 1}) {
            ActivityController<TabActivity> c = startWithWeighings(type);
            View report = openReport(c);
            // 70.0 kg at 165 cm is BMI 25.7, above the normal band; the older 58.0 kg is inside it
            assertEquals("type " + type, c.get().getString(R.string.bmiReport3), text(report, R.id.bmiReport));
            leave();
        }
    }

    /**
     * Only the selected user's weighings on this kind of scale count; another user's newer one
     * shows once that user is picked in the title bar, and a user with none gets the empty note.
     */
    @Test
    public void reportFollowsTheSelectedUserAndScaleType() {
        UserInfo anna = storeUser("Anna");
        UserInfo ben = storeUser("Ben");
        UserInfo cleo = storeUser("Cleo");
        sp().edit().putInt("SelectUser", anna.getId()).commit();
        storeDevice(2);
        storeWeighing(anna, 2, 70.0f, 500, ago(Calendar.HOUR_OF_DAY, 3));
        storeWeighing(ben, 2, 82.0f, 480, ago(Calendar.HOUR_OF_DAY, 2));
        storeWeighing(anna, 6, 64.0f, 0, ago(Calendar.HOUR_OF_DAY, 1));
        storeWeighing(cleo, 6, 64.0f, 0, ago(Calendar.HOUR_OF_DAY, 1));
        ActivityController<TabActivity> c = startStored();
        TabActivity a = c.get();
        View report = openReport(c);
        assertEquals("70.0kg", text(report, R.id.weightNum));

        pickUser(a, "Ben");
        assertEquals("82.0kg", text(report, R.id.weightNum));
        pickUser(a, "Cleo");
        assertEquals(View.VISIBLE, report.findViewById(R.id.nonReport).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.reportLayout).getVisibility());
    }

    /** Opens the user list from the title bar and taps the user with that name. */
    private static void pickUser(Activity a, String name) {
        click(a, R.id.titlebar);
        AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.galleryListView);
        for (int i = 0; i < gallery.getCount(); i++) {
            if (name.equals(((UserInfo) gallery.getItemAtPosition(i)).getName())) {
                gallery.performItemClick(gallery.getChildAt(i - gallery.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no user " + name + " in the title bar");
    }
}
