/*
 * Checks TabActivity's side menu against users and devices stored through TabStart. Rows are read
 * from the list's laid-out children, and tabs are opened by tapping rows and buttons. The first
 * test walks each tab by fragment tag, then adds a user by confirming every picker and saving. It
 * reads the result back through the user DAO and the SelectUser preference. The second test covers
 * a session with no stored device and twelve users.
 */
package com.drarebex.health;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The side menu of TabActivity lists the stored users and devices, opens the user, device
 * and other tabs, and adds a user through the user tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void menuListsUsersAndDevicesOpensTheTabsAndAddsAUser() {
        UserInfo anna = TabStart.user("Anna", "1");
        TabStart.user("Ben", "2");
        BleDevice scale = TabStart.device("Body scale", "AA:BB:CC:DD:EE:01", 6);
        // Makes the first user and the scale current and default, then starts TabActivity.
        TabActivity tab = TabStart.start(anna, scale);

        assertEquals("Anna", ((TextView) tab.findViewById(R.id.userName)).getText().toString());
        // The lists are read only after the persons and devices buttons are tapped and the looper
        // idled.
        tab.findViewById(R.id.personsBtn).performClick();
        tab.findViewById(R.id.devicesBtn).performClick();
        TabStart.idle();
        // rows reads only the child views the ListView has laid out, so these are the rows on
        // screen, with the add-user row last.
        assertEquals(TabStart.list("Anna", "Ben", tab.getString(R.string.addUser)), TabStart.rows(tab, R.id.userList));
        assertEquals(TabStart.list("Body scale"), TabStart.rows(tab, R.id.deviceList));

        // Position 1 is the second stored user; the user tab must show that name.
        TabStart.tapRow(tab, R.id.userList, 1);
        assertEquals("Ben", ((TextView) TabStart.shown(tab, "userfrag").findViewById(R.id.name)).getText().toString());
        TabStart.tapRow(tab, R.id.deviceList, 0);
        assertEquals("Body scale", ((TextView) TabStart.shown(tab, "devicefrag").findViewById(R.id.deviceName)).getText().toString());
        // Each button swaps the shown fragment, checked by its tag being visible.
        TabStart.click(tab, R.id.alarmBtn);
        TabStart.shown(tab, "alarmfrag");
        TabStart.click(tab, R.id.explanationBtn);
        TabStart.shown(tab, "explanfrag");
        TabStart.click(tab, R.id.settingBtn);
        TabStart.shown(tab, "settingfrag");
        TabStart.click(tab, R.id.homeBtn);
        TabStart.shown(tab, "homefrag");

        // The "add user" row opens an empty user tab; each field is set through its picker.
        TabStart.tapRow(tab, R.id.userList, 2);
        View user = TabStart.shown(tab, "userfrag");
        assertEquals("", ((TextView) user.findViewById(R.id.name)).getText().toString());
        ((TextView) user.findViewById(R.id.name)).setText("Cleo");
        // Every row must be visible before it is clicked; each click opens a PopupWindow, and
        // confirming it keeps the picker's preset value.
        for (int row : new int[]{R.id.inputSexLayout, R.id.inputBirthdateLayout, R.id.inputHeightLayout,
                R.id.inputTarWeightLayout, R.id.inputLifeModeLayout, R.id.inputUidLayout}) {
            assertTrue(user.findViewById(row).isShown());
            user.findViewById(row).performClick();
            TabStart.idle();
            PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            pop.getContentView().findViewById(R.id.btn_confirm).performClick();
            TabStart.idle();
        }
        // saveAction takes the last action-tagged view in the action bar, which this screen uses
        // for save.
        TabStart.saveAction(user).performClick();
        TabStart.idle();

        TabStart.shown(tab, "homefrag");
        List<UserInfo> stored = DAOFactory.getUserInfoDAOInstance().queryAll(tab);
        // Index 2 of queryAll is expected to be the new third user after the two stored first.
        UserInfo cleo = stored.get(2);
        assertEquals("Cleo", cleo.getName());
        // The scale-number picker's confirmed value is expected to be 3, the next after scale
        // numbers 1 and 2.
        assertEquals("3", cleo.getU_id());
        assertEquals(TabStart.list("Anna", "Ben", "Cleo", tab.getString(R.string.addUser)), TabStart.rows(tab, R.id.userList));
        // Saving makes the new user the current one.
        assertEquals(cleo.getId(), MyApp.mUser.getId());
        assertEquals(cleo.getId(), TabStart.sp().getInt("SelectUser", -1));
    }

    @Test
    public void pairingSkippedMenuOffersToAddADeviceAndTwelveUsersLeaveNoAddRow() {
        UserInfo anna = TabStart.user("Anna", "1");
        // Eleven more users with scale numbers 2 to 12 make twelve in all.
        for (int i = 2; i <= 12; i++) TabStart.user("User " + i, String.valueOf(i));
        // As DeviceScanActivity's "skip" leaves it: nothing stored, a bare type 1 device current.
        TabStart.current(anna, null);
        BleDevice bare = new BleDevice();
        bare.setDeviceType(1);
        MyApp.setmDevice(bare);
        TabActivity tab = TabStart.start().get();

        ListView users = tab.findViewById(R.id.userList);
        // With twelve users the adapter holds exactly twelve items and no add-user row; item 11 is
        // the last stored.
        assertEquals(12, users.getAdapter().getCount());
        assertEquals("User 12", ((UserInfo) users.getAdapter().getItem(11)).getName());
        // With a type 1 device as current, the alarm button is hidden while the explanation button
        // stays.
        assertEquals(View.GONE, tab.findViewById(R.id.alarmBtn).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.explanationBtn).getVisibility());
        tab.findViewById(R.id.devicesBtn).performClick();
        TabStart.idle();
        // The device table is empty, so the list holds only the add-device row, and tapping it
        // starts DeviceScanIndexActivity.
        assertEquals(TabStart.list(tab.getString(R.string.addDevice)), TabStart.rows(tab, R.id.deviceList));
        TabStart.tapRow(tab, R.id.deviceList, 0);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceScanIndexActivity.class.getName(), next.getComponent().getClassName());
    }
}
