/*
 * Runs the heart rate job end to end against a type 3 StandInScale. The home button opens
 * HeartRateActivity, Start sends one command frame and shows the rate the scale reports, and Stop
 * sends a second frame and stores a HeartRecord. The list and the chart then show that record.
 * TabStart supplies the session rule, the user, the home screen and the activity starts used here.
 */
package com.drarebex.health;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.HeartRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.scale.StandInScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heart rate test of the heart rate scale (device type 3). */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {

    @Rule
    public final TestRule session = session();

    /** Points the chart draws (one circle per reading). */
    private static int points(View chart) {
        // A one-element array lets the anonymous Canvas count; each drawCircle call made while the
        // chart draws adds one, and nothing is painted.
        int[] circles = {0};
        // createBitmap rejects a zero width or height, so a chart that has not been laid out still
        // gets a 1x1 bitmap.
        chart.draw(new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles[0]++;
            }
        });
        return circles[0];
    }

    /** From the home screen: start the test on the scale, read the rate, stop, store, list, chart. */
    @Test
    public void measureStoreListAndChart() {
        StandInScale scale = StandInScale.inRange(3);
        UserInfo anna = user("Anna", "1", 60f);
        TabActivity tab = start(anna, scale);
        View heartButton = home(tab).findViewById(R.id.onHeart);
        assertEquals(View.VISIBLE, heartButton.getVisibility());
        heartButton.performClick();
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), opened.getComponent().getClassName());
        HeartRateActivity heart = open(HeartRateActivity.class, opened);
        TextView start = heart.findViewById(R.id.tv_start);
        TextView rate = heart.findViewById(R.id.tv_heartNum);
        ListView list = heart.findViewById(R.id.lv_heart_rate);
        assertEquals(0, list.getCount());
        // Frames written before Start are skipped: the start frame is looked up at this index.
        int written = scale.written().size();

        start.performClick();
        assertEquals("Stop", start.getText().toString());
        assertTrue(StandInScale.await(() -> "72".equals(rate.getText().toString()), 3000));
        // The start frame is FE, command 0x51 and five zero bytes, then a last byte equal to the
        // sum of the bytes after FE, here 0x51.
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x51, 0, 0, 0, 0, 0, 0x51}, scale.written().get(written));

        start.performClick();
        assertEquals("Start", start.getText().toString());
        // Stop adds a second frame, FE 52 with check byte 0x52, so two frames have been written
        // since Start was tapped.
        assertTrue(StandInScale.await(() -> scale.written().size() == written + 2, 5000));
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x52, 0, 0, 0, 0, 0, 0x52}, scale.lastWritten());
        List<HeartRecord> records = DAOFactory.getUserHeartRecordDAOInstance().queryByUserId(heart, anna.getId());
        assertEquals(1, records.size());
        assertEquals(72, records.get(0).getHeartRate());
        // The record is signed with today's date as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), records.get(0).getSignDate());
        assertEquals(1, list.getCount());
        assertEquals("72", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bpmNum)).getText().toString());
        View chart = heart.findViewById(R.id.ChartView);
        assertEquals(1, points(chart)); // today's readings
    }
}
