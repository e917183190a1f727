package com.drarebex.health;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.SlidingMenu;
import com.drarebex.health.service.BroadCast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's history sub-tab: the selected user's weighings month by month; a row opens
 * that weighing's report, and a row's delete button (shown by a swipe or by delete mode from the
 * title bar) deletes it and keeps a tombstone for the history sync.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

    @Rule
    public final TestRule session = session();

    private static final SimpleDateFormat MONTH = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);

    /** Day of the month, hour and minute in the month so many months back. */
    private static Date inMonthsAgo(int months, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private UserInfo anna;
    private UserRecord latest;

    /** Anna weighed now (70.0 kg) and twice two months ago (75.0 kg on the 10th, 74.2 kg on the 12th). */
    private ActivityController<TabActivity> startWithWeighings(int type) {
        anna = storeUser("Anna");
        storeDevice(type);
        storeWeighing(anna, type, 75.0f, 540, inMonthsAgo(2, 10, 8, 0));
        storeWeighing(anna, type, 74.2f, 530, inMonthsAgo(2, 12, 19, 30));
        latest = storeWeighing(anna, type, 70.0f, 500, ago(Calendar.SECOND, 0));
        return startStored();
    }

    private static ListView list(TabActivity a) {
        return (ListView) tab(a).findViewById(R.id.lv_his);
    }

    /** Weight and fat (or BMI on weight scales) of each row, top down. */
    private static List<String> rows(TabActivity a) {
        ListView list = list(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_record1) + " " + text(row, R.id.tv_record2));
        }
        return rows;
    }

    @Test
    public void historyListsWeighingsByMonthAndOpensTheirReports() {
        for (int type : new int[]{2, 8, 9, 3, 4, 6, 1}) {
            ActivityController<TabActivity> c = startWithWeighings(type);
            TabActivity a = c.get();
            String t = "type " + type;
            click(a, R.id.his_layout);
            assertEquals(t, View.VISIBLE, a.findViewById(R.id.onDelete).getVisibility());
            // the newest month first, with its weighing; weight scales show BMI, the others fat
            assertEquals(t, MONTH.format(new Date()), text(tab(a), R.id.hisTv));
            assertEquals(t, "[70.0kg " + (type == 6 || type == 1 ? "25.7" : "35.5%") + "]", rows(a).toString());

            click(tab(a).findViewById(R.id.his_title));
            AdapterView<?> months = (AdapterView<?>) tab(a).findViewById(R.id.galleryListView);
            assertEquals(t, 2, months.getCount());
            months.performItemClick(months.getChildAt(0), 0, 0);
            idle();
            assertEquals(t, MONTH.format(inMonthsAgo(2, 1, 0, 0)), text(tab(a), R.id.hisTv));
            assertEquals(t, 2, rows(a).size());
            assertTrue(t + " " + rows(a), rows(a).get(0).startsWith("74.2kg") && rows(a).get(1).startsWith("75.0kg"));

            // a tap on the row opens the report of that weighing
            click(list(a).getChildAt(1).findViewById(R.id.layout_record));
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(HisReportActivity.class.getName(), next.getComponent().getClassName());
            HisReportActivity report = Robolectric.buildActivity(HisReportActivity.class, next).setup().get();
            idle();
            if (type == 6 || type == 1) {
                // 75.0 kg at 165 cm is BMI 27.5
                assertEquals(report.getString(R.string.bmiReport3), text(report.getWindow().getDecorView(), R.id.bmiReport));
            } else {
                assertEquals(t, "75.0kg", text(report.getWindow().getDecorView(), R.id.weightNum));
            }
            assertTrue(texts(report.getWindow().getDecorView()).contains(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(inMonthsAgo(2, 10, 8, 0))));
            leave();
        }
    }

    /**
     * A swipe on a row shows its delete button; confirming deletes that weighing and stores a
     * tombstone with its time and weight. Delete mode from the title bar opens every row, and
     * again closes them.
     */
    @Test
    public void swipeOrDeleteModeDeletesOneWeighingAndKeepsATombstone() {
        for (int type : new int[]{2, 3, 4, 6}) {
            ActivityController<TabActivity> c = startWithWeighings(type);
            TabActivity a = c.get();
            String t = "type " + type;
            click(a, R.id.his_layout);
            SlidingMenu row = (SlidingMenu) list(a).getChildAt(0);
            assertEquals(t, 0, row.getScrollX());

            swipeLeft(row);
            int menuWidth = row.findViewById(R.id.dele_btn).getWidth();
            assertTrue(t, menuWidth > 0);
            assertEquals(t, menuWidth, row.getScrollX());
            click(row.findViewById(R.id.dele_btn));
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

            List<UserRecord> left = DAOFactory.getUserRecordDAOInstance().queryByUser(a, anna.getId(), type);
            assertEquals(t, 2, left.size());
            assertEquals(t, 74.2f, left.get(0).getWeight().getKgWeight(), 0f);
            List<DeleteRecord> tombs = DAOFactory.getDeleteRecordDAOInstance().queryByUserId(a, anna.getId(), type);
            assertEquals(t, 1, tombs.size());
            assertEquals(t, 70.0f, tombs.get(0).getWeight().getKgWeight(), 0f);
            assertEquals(t, latest.getSignDate(), tombs.get(0).getSignDate());

            // the older month is shown now; delete mode opens its rows and closes them again
            assertEquals(t, 2, rows(a).size());
            click(a, R.id.onDelete);
            settle(list(a));
            for (int i = 0; i < list(a).getChildCount(); i++) {
                SlidingMenu r = (SlidingMenu) list(a).getChildAt(i);
                assertEquals(t, r.findViewById(R.id.dele_btn).getWidth(), r.getScrollX());
            }
            click(a, R.id.onDelete);
            settle(list(a));
            assertEquals(t, 0, list(a).getChildAt(0).getScrollX());
            leave();
        }
    }

    /**
     * A month's list holds that month of that year only, newest first, whatever the scale; a
     * weighing of the same month a year before stays in its own month.
     */
    @Test
    public void monthListKeepsToItsYear() {
        for (int type : new int[]{2, 3, 4, 6}) {
            UserInfo anna = storeUser("Anna");
            storeDevice(type);
            storeWeighing(anna, type, 80.0f, 560, ago(Calendar.YEAR, 1));
            storeWeighing(anna, type, 70.0f, 500, ago(Calendar.SECOND, 0));
            ActivityController<TabActivity> c = startStored();
            click(c.get(), R.id.his_layout);
            assertEquals("type " + type, 2, ((AdapterView<?>) tab(c.get()).findViewById(R.id.galleryListView)).getCount());
            assertEquals("type " + type, 1, rows(c.get()).size());
            assertTrue("type " + type, rows(c.get()).get(0).startsWith("70.0kg"));
            leave();
        }
    }

    /** Another user with no weighings is chosen: the title shows no month and the picker stays shut. */
    @Test
    public void aUserWithoutWeighingsGetsNoMonthPicker() {
        for (int type : new int[]{2, 3, 4, 6}) {
            TabActivity a = startWithWeighings(type).get();
            click(a, R.id.his_layout);
            MyApp.setmUser(user("Ben", "2"));
            BroadCast.Update(a, BroadCast.ACTION_SELECT_USER);
            idle();
            click(tab(a).findViewById(R.id.his_title));
            assertEquals("type " + type, "- -", text(tab(a), R.id.hisTv));
            assertFalse("type " + type, ((ExpandableLayout) tab(a).findViewById(R.id.hisManagement)).isExpand());
            leave();
        }
    }

    /** Cancel in the delete prompt leaves the weighing and stores no tombstone. */
    @Test
    public void cancelledDeleteKeepsTheWeighing() {
        ActivityController<TabActivity> c = startWithWeighings(6);
        TabActivity a = c.get();
        click(a, R.id.his_layout);
        click(a, R.id.onDelete);
        settle(list(a));
        click(list(a).getChildAt(0).findViewById(R.id.dele_btn));
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(3, DAOFactory.getUserRecordDAOInstance().queryByUser(a, anna.getId(), 6).size());
        assertTrue(DAOFactory.getDeleteRecordDAOInstance().queryByUserId(a, anna.getId(), 6).isEmpty());
        assertEquals("[70.0kg 25.7]", rows(a).toString());
    }

    /** A finger drag from right to left across the row, let go. */
    private static void swipeLeft(View row) {
        // the list's pending layout passes run first, as they do before a finger comes down
        settle(row);
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        int from = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - 30 * i, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from - 300, y, 0));
        settle(row);
    }

    /**
     * A second on screen: frames of layout and drawing (scroll animations advance as the rows are
     * drawn, which Robolectric leaves to the test).
     */
    private static void settle(View screen) {
        View root = screen.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
