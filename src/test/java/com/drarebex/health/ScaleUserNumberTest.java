/*
 * Tests the screen that lists users with their scale numbers (SetUidActivity) and the screen that
 * picks one number on a wheel (SetUidDetailActivity). Users are stored with or without a U_id
 * before the list starts. Tapping a row opens the detail screen, and confirm feeds its result back
 * to the list, which must then show and store the new number. The wheel's rows are the numbers 1
 * to 12 minus those held by other users; the user's own number stays on offer. Next then leads on
 * to TabActivity.
 */
package com.drarebex.health;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.lee.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After pairing a scale that keeps users, each user is given a free number from 1 to 12. */
@RunWith(RobolectricTestRunner.class)
public class ScaleUserNumberTest {

    private final User_InfoDAO users = DAOFactory.getUserInfoDAOInstance();

    @Test
    public void aUserWithoutANumberGetsAFreeOne() {
        store("Anna", "1");
        store("Ben", null);
        SetUidActivity list = start(SetUidActivity.class);
        // Each row is a user's name followed by their number, and "- -" shows for a user with a
        // null U_id.
        assertEquals(Arrays.asList("Anna    1", "Ben    - -"), rows(list));

        SetUidDetailActivity detail = openNumberOf(list, 1);
        assertEquals("Ben", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        WheelView wheel = detail.findViewById(R.id.wheel1);
        // Eleven rows, since Anna holds 1.
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), wheelRows(wheel));
        // Index 2 of the rows "2", "3", "4" picks "4".
        wheel.setSelection(2);
        confirm(list, detail);

        // Index 1 is Ben, as the row order above shows; the number is stored as the string "4".
        assertEquals("4", users.queryAll(list).get(1).getU_id());
        assertEquals(Arrays.asList("Anna    1", "Ben    4"), rows(list));
        list.findViewById(R.id.next).performClick();
        opened(TabActivity.class);
    }

    /** Numbers held by other users are left out; the user's own number stays on offer. */
    @Test
    public void numbersOfOtherUsersAreNotOffered() {
        store("Anna", "1");
        store("Ben", "3");
        store("Cleo", null);
        SetUidActivity list = start(SetUidActivity.class);
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"),
                wheelRows((WheelView) openNumberOf(list, 1).findViewById(R.id.wheel1)));
        assertEquals(Arrays.asList("2", "4", "5", "6", "7", "8", "9", "10", "11", "12"),
                wheelRows((WheelView) openNumberOf(list, 2).findViewById(R.id.wheel1)));
    }

    private void store(String name, String uid) {
        UserInfo user = new UserInfo();
        user.setName(name);
        user.setSex(1);
        user.setBirthDate(new Date(0));
        // A null uid stores a user with no number.
        user.setU_id(uid);
        users.insert(app(), user);
    }

    /** Taps a user of the list; the number screen opens for it. */
    private static SetUidDetailActivity openNumberOf(SetUidActivity list, int row) {
        shadowOf((ListView) list.findViewById(R.id.uidList)).performItemClick(row);
        return follow(SetUidDetailActivity.class);
    }

    /** Confirms the number shown and hands the result back to the list, as the system does. */
    private static void confirm(SetUidActivity list, SetUidDetailActivity detail) {
        detail.findViewById(R.id.btn_confirm).performClick();
        // The result is handed over by hand: the intent comes from the list's next request started
        // for a result, and the result code and intent come from the detail screen.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    private static List<String> rows(SetUidActivity list) {
        ListView view = list.findViewById(R.id.uidList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into its row text, such as "Anna    1".
            rows.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** The labels of the wheel's rows, as its adapter draws them. */
    private static List<String> wheelRows(WheelView wheel) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) wheel.getAdapter().getView(i, null, wheel);
            // Reads the label from child 1 of each row view the adapter builds.
            rows.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return rows;
    }
}
