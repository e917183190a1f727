package com.drarebex.health;

import android.content.Intent;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The history delete keeps a tombstone (delete_record) of each deleted weighing, and the next
 * history sync from a fat scale drops every synced group whose day and exact kg weight match a
 * tombstone of the user and scale type, so a deleted weighing does not come back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteTombstoneTest {

    @Rule
    public final TestRule session = TabStart.session();

    private static final int TYPE = 2;

    @After
    public void tearDown() {
        MyApp.IsSyncing = false;
    }

    private static UserRecord weighing(UserInfo user, int type, String signDate, float kg) throws Exception {
        UserRecord r = new UserRecord();
        r.setUserId(user.getId());
        r.setDataType(type);
        r.setSignDate(MyApp.defaultDF2.parse(signDate));
        CountWeight w = new CountWeight();
        w.setKgWeight(kg, true);
        r.setWeight(w);
        return r;
    }

    /** What the history delete stores for a weighing it deletes. */
    private static void tombstone(UserRecord deleted) {
        DeleteRecord d = new DeleteRecord();
        d.setSignDate(deleted.getSignDate());
        d.setU_id(deleted.getU_id());
        d.setWeight(deleted.getWeight());
        d.setDataType(deleted.getDataType());
        d.setUserId(deleted.getUserId());
        DAOFactory.getDeleteRecordDAOInstance().insert(RuntimeEnvironment.getApplication(), d);
    }

    /** One history group as the fat scale sends it: weight in tenths of a kg, day of the year 2023. */
    private static void sendGroup(String kgHex, String dayHex) {
        for (String frame : new String[]{"FF-A5-20-00-00-00-00-20", "FF-A5-" + kgHex + "-00-00-AA-00",
                "FF-A5-00-EB-02-1C-B0-00", "FF-A5-01-90-64-00-C0-00", "FF-A5-05-DC-00-00-D0-00",
                "FF-A5-00-00-00-01-E1-00", "FF-A5-17-" + dayHex + "-01-E2-00"}) {
            send(frame);
        }
    }

    private static void send(String frame) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE")
                        .putExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA", frame));
        TabStart.idle();
    }

    @Test
    public void historySyncSkipsWeighingsTheUserDeleted() throws Exception {
        UserInfo ann = TabStart.user("Ann", "1");
        BleDevice scale = TabStart.device("Fat scale", "00:11:22:33:44:55", TYPE);
        TabStart.current(ann, scale);
        User_RecordDAO records = DAOFactory.getUserRecordDAOInstance();
        records.insert(RuntimeEnvironment.getApplication(), weighing(ann, TYPE, "2023-03-01 07:30:00", 69.0f));
        // Deleted earlier: the synced 70.3 kg of 5 March, and a 71.5 kg of 6 March.
        tombstone(weighing(ann, TYPE, "2023-03-05 00:00:00", 70.3f));
        tombstone(weighing(ann, TYPE, "2023-03-06 09:00:00", 71.5f));
        // Tombstones of another scale type and another user do not count.
        tombstone(weighing(ann, 4, "2023-03-07 00:00:00", 72.0f));
        UserInfo ben = TabStart.user("Ben", "2");
        tombstone(weighing(ben, TYPE, "2023-03-08 00:00:00", 72.5f));
        ActivityController<TabActivity> tab = TabStart.start();

        MyApp.IsSyncing = true;   // the sync button's state while the scale sends its history
        sendGroup("02-BF", "00-40");   // 70.3 kg, 5 March: deleted
        sendGroup("02-C6", "00-41");   // 71.0 kg, 6 March: another weighing that day
        sendGroup("02-D0", "00-42");   // 72.0 kg, 7 March
        sendGroup("02-D5", "00-43");   // 72.5 kg, 8 March
        send("FF-A5-04-04-00-00-F0-00");   // end of the history

        assertFalse(MyApp.IsSyncing);
        List<String> stored = new ArrayList<>();
        for (UserRecord r : records.queryByUser(tab.get(), ann.getId(), TYPE)) {
            stored.add(MyApp.defaultDF.format(r.getSignDate()) + " " + r.getWeight().getKgWeight());
        }
        assertEquals("[2023-03-08 72.5, 2023-03-07 72.0, 2023-03-06 71.0, 2023-03-01 69.0]", stored.toString());
        tab.pause().stop().destroy();
    }
}
