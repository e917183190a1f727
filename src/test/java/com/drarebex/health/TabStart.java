package com.drarebex.health;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.util.ActionBar.zdyActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * State as the setup screens leave it (users through User_InfoDAO and "DefaultUserid" /
 * "SelectUser", devices through Ble_DeviceDAO and "DefaultDeviceid"; MyApp's current user and
 * device as MyApp.onCreate loads them), then TabActivity started. Shared by the tab tests.
 */
final class TabStart {

    private TabStart() {
    }

    static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /** A complete user (female, born 1990, 165 cm, target 60 kg, life mode 1), stored. */
    static UserInfo user(String name, String uid) {
        UserInfo u = new UserInfo();
        u.setName(name);
        u.setSex(1);
        Calendar c = Calendar.getInstance();
        c.set(1990, Calendar.MARCH, 4, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        u.setBirthDate(c.getTime());
        u.getCountHeight().setCmHeight(165, 1);
        u.getTargetWeight().setKgWeight(60f, true);
        u.setLifeMode(1);
        u.setU_id(uid);
        DAOFactory.getUserInfoDAOInstance().insert(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    static BleDevice device(String name, String address, int type) {
        BleDevice d = new BleDevice();
        d.setDeviceName(name);
        d.setDeviceAddress(address);
        d.setDeviceType(type);
        DAOFactory.getBleDeviceDAOInstance().insert(RuntimeEnvironment.getApplication(), d);
        return d;
    }

    /** Makes user the default and current one, and device (may be null) the default device. */
    static void current(UserInfo user, BleDevice device) {
        sp().edit().putInt("DefaultUserid", user.getId()).putInt("SelectUser", user.getId())
                .putInt("DefaultDeviceid", device == null ? -1 : device.getId())
                .putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).commit();
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(RuntimeEnvironment.getApplication(), user.getId()));
        MyApp.setmDevice(device == null ? null
                : DAOFactory.getBleDeviceDAOInstance().queryById(RuntimeEnvironment.getApplication(), device.getId()));
    }

    static ActivityController<TabActivity> start() {
        idle(); // MyApp's bindService hands over the BLE service
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
        idle();
        return c;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static List<String> list(String... s) {
        return Arrays.asList(s);
    }

    /** The texts of the rows of a side menu list. */
    static List<String> rows(TabActivity tab, int listId) {
        ListView lv = tab.findViewById(listId);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            l.add(((TextView) lv.getChildAt(i).findViewById(R.id.textName)).getText().toString());
        }
        return l;
    }

    static void tapRow(TabActivity tab, int listId, int position) {
        ListView lv = tab.findViewById(listId);
        lv.performItemClick(lv.getChildAt(position), position, lv.getAdapter().getItemId(position));
        idle();
    }

    static void click(TabActivity tab, int id) {
        tab.findViewById(id).performClick();
        idle();
    }

    /** The view of the tab fragment under this tag, which must be the one shown. */
    static View shown(TabActivity tab, String tag) {
        Fragment f = tab.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f != null && f.isVisible());
        return f.getView();
    }

    /** The save button of the screen's action bar (its last action). */
    static View saveAction(View screen) {
        List<View> actions = new ArrayList<>();
        actions(screen.findViewById(R.id.actionbar), actions);
        return actions.get(actions.size() - 1);
    }

    private static void actions(View v, List<View> out) {
        if (v.getTag() instanceof zdyActionBar.AbstractAction) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) actions(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
