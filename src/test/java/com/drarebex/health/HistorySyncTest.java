/*
 * Checks the history tab's sync against StandInScale records for a fat scale (type 2) and a cloud
 * scale (type 8). sync taps the tab and its button, the app writes the request frames, and the
 * answers become UserRecords. ACTION_HISSYNC_SUCCESS ends the sync, with MyApp.IsSyncing false and
 * the progress dialog closed. DeleteRecords stored beforehand keep matching results from coming
 * back, and records read back newest first.
 */
package com.drarebex.health;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.service.BroadCast;
import com.drarebex.scale.StandInScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The records stored on the scale, synced from the home screen's history tab. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    @Rule
    public final TestRule session = session();

    /**
     * A date the given number of days back, at hour:20:00.000 local time; daysAgo(1, 7), for
     * example, is yesterday at 07:20.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 20);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Each record of the user and type as its date in MyApp.defaultDF2 followed by its kg weight,
     * in the order the DAO returns them.
     */
    private static List<String> stored(UserInfo user, int type) {
        List<String> out = new ArrayList<>();
        for (UserRecord r : DAOFactory.getUserRecordDAOInstance().queryByUser(app(), user.getId(), type)) {
            out.add(MyApp.defaultDF2.format(r.getSignDate()) + " " + r.getWeight().getKgWeight());
        }
        return out;
    }

    /** The history tab, then its sync button, which must be there. */
    private static void sync(Activity tab) {
        View home = home(tab);
        home.findViewById(R.id.his_layout).performClick();
        // Gives the tab switch 100 ms to show the sync button before it is looked up.
        StandInScale.pump(100);
        View button = home.findViewById(R.id.onSynch);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // IsSyncing is already true right after the click, before any answer arrives.
        assertTrue(MyApp.IsSyncing);
    }

    /**
     * Type 2: the records of the user's scale number come in two answers (0x20, 0x21), keep their
     * dates, join the local ones, and the one the user deleted stays deleted.
     */
    @Test
    public void fatScaleRecordsAreMergedWithoutTheDeletedOne() {
        StandInScale scale = StandInScale.inRange(2);
        UserInfo anna = user("Anna", "1", 55f);
        UserInfo ben = user("Ben", "3", 70f);
        // The scale holds three results under Ben's number 3 and one under Anna's number 1; only
        // Ben's may be stored for Ben.
        scale.store(3, 68.4f, daysAgo(3, 7));
        scale.store(3, 68.9f, daysAgo(2, 7));
        scale.store(3, 69.3f, daysAgo(1, 7));
        scale.store(1, 55.2f, daysAgo(1, 8));
        // One local record object is inserted twice, first as type 2 five days back, then as type
        // 3 four days back. The type 3 copy must come through the sync untouched.
        UserRecord local = new UserRecord();
        local.setUserId(ben.getId());
        local.setDataType(2);
        local.setSignDate(daysAgo(5, 9));
        CountWeight w = new CountWeight();
        w.setKgWeight(70.1f, true);
        local.setWeight(w);
        DAOFactory.getUserRecordDAOInstance().insert(app(), local);
        local.setDataType(3);
        local.setSignDate(daysAgo(4, 9));
        DAOFactory.getUserRecordDAOInstance().insert(app(), local);
        // A deleted type 2 entry at midnight two days back with 68.9 kg, the day and weight of the
        // second scale result, which must then not be stored.
        DeleteRecord deleted = new DeleteRecord();
        deleted.setUserId(ben.getId());
        deleted.setDataType(2);
        deleted.setSignDate(daysAgo(2, 0));
        CountWeight dw = new CountWeight();
        dw.setKgWeight(68.9f, true);
        deleted.setWeight(dw);
        DAOFactory.getDeleteRecordDAOInstance().insert(app(), deleted);
        Activity tab = start(ben, scale);

        sync(tab);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(StandInScale.await(() -> broadcasts().contains(BroadCast.ACTION_HISSYNC_SUCCESS), 8000));
        // Requests for number 3: FE 20 03 ... 23 and FE 21 03 ... 24. Each ends with the sum of
        // the bytes after FE, for example 0x20+0x03 = 0x23.
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x20, 0x03, 0, 0, 0, 0, 0x23}, scale.written().get(0));
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x21, 0x03, 0, 0, 0, 0, 0x24}, scale.written().get(1));
        // Synced records keep their day but read back at 00:00:00, while the local record keeps
        // 09:20; newest first.
        List<String> expected = new ArrayList<>();
        expected.add(MyApp.defaultDF.format(daysAgo(1, 0)) + " 00:00:00 69.3");
        expected.add(MyApp.defaultDF.format(daysAgo(3, 0)) + " 00:00:00 68.4");
        expected.add(MyApp.defaultDF2.format(daysAgo(5, 9)) + " 70.1");
        assertEquals(expected, stored(ben, 2));
        assertEquals(1, stored(ben, 3).size());
        UserRecord synced = DAOFactory.getUserRecordDAOInstance().queryByUser(app(), ben.getId(), 2).get(0);
        assertEquals("Ben", synced.getName());
        assertEquals(ben.getSex(), synced.getSex());
        assertEquals(165, synced.getCountHeight().getCmHeight());
        // The user's current weight becomes the newest synced weight, 69.3.
        assertEquals(69.3f, DAOFactory.getUserInfoDAOInstance().queryById(app(), ben.getId()).getCurrentWeight(), 0);
        assertEquals(0, stored(anna, 2).size());
        assertFalse(MyApp.IsSyncing);
        assertFalse(progress.isShowing());
    }

    /**
     * Type 8: the scale's stored results (0382) for the user's pin, dated by their age in seconds,
     * without the one the user deleted.
     */
    @Test
    public void cloudScaleRecordsAreStored() {
        StandInScale scale = StandInScale.inRange(8);
        UserInfo anna = user("Anna", "1", 70f);
        // Pin 1 has three results, one of them deleted below, and pin 2 has one that must not be
        // stored for Anna.
        scale.store(1, 68.4f, daysAgo(2, 7));
        scale.store(1, 69.0f, daysAgo(1, 7));
        scale.store(2, 90.0f, daysAgo(1, 8));
        scale.store(1, 67.5f, daysAgo(3, 7));
        DeleteRecord deleted = new DeleteRecord();
        deleted.setUserId(anna.getId());
        deleted.setDataType(8);
        // Dated midnight while the stored result is at 07:20 of that day, so the match does not
        // depend on the time of day.
        deleted.setSignDate(daysAgo(3, 0));
        CountWeight dw = new CountWeight();
        dw.setKgWeight(67.5f, true);
        deleted.setWeight(dw);
        DAOFactory.getDeleteRecordDAOInstance().insert(app(), deleted);
        Activity tab = start(anna, scale);

        sync(tab);
        assertTrue(StandInScale.await(() -> broadcasts().contains(BroadCast.ACTION_HISSYNC_SUCCESS), 5000));
        // The same 0382 request with pin 0001 that FrameTest builds: a 10-byte frame with check
        // byte 0x90.
        assertArrayEquals(new byte[]{0x10, 0, 0, (byte) 0xC5, 0x0A, 0x03, (byte) 0x82, 0x00, 0x01, (byte) 0x90},
                scale.written().get(0));
        List<UserRecord> records = DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), 8);
        assertEquals(2, records.size());
        assertEquals(69.0f, records.get(0).getWeight().getKgWeight(), 0);
        // Dates come from each result's age in seconds, so they are compared with a 2-second
        // tolerance.
        assertEquals(daysAgo(1, 7).getTime(), records.get(0).getSignDate().getTime(), 2000);
        assertEquals(68.4f, records.get(1).getWeight().getKgWeight(), 0);
        assertEquals(daysAgo(2, 7).getTime(), records.get(1).getSignDate().getTime(), 2000);
        assertTrue(records.get(1).getFatPercent() > 40);
        assertFalse(MyApp.IsSyncing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Type 8: a stored result whose fat is out of range keeps only its weight and date; the sync still ends. */
    @Test
    public void cloudScaleRecordWithoutFatEndsTheSync() {
        StandInScale scale = StandInScale.inRange(8);
        UserInfo anna = user("Anna", "1", 70f);
        // The older result is stored with zero ZuKang, then 500 is restored for the newer one.
        scale.body().impedance = 0;
        scale.store(1, 68.4f, daysAgo(2, 7));
        scale.body().impedance = 500;
        scale.store(1, 69.0f, daysAgo(1, 7));
        Activity tab = start(anna, scale);

        sync(tab);
        assertTrue(StandInScale.await(() -> broadcasts().contains(BroadCast.ACTION_HISSYNC_SUCCESS), 5000));
        assertFalse(MyApp.IsSyncing);
        List<UserRecord> records = DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), 8);
        assertEquals(2, records.size());
        // records.get(1) is the older result, the one stored with zero ZuKang; it keeps its weight
        // and date, and its fat is 0.
        assertEquals(68.4f, records.get(1).getWeight().getKgWeight(), 0);
        assertEquals(daysAgo(2, 7).getTime(), records.get(1).getSignDate().getTime(), 2000);
        assertEquals(0, records.get(1).getFatPercent(), 0);
    }
}
