package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.health.relative.NewCountMetricalData;
import com.drarebex.scale.StandInScale;
import com.util.ActionBar.zdyActionBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tab, home-tab and scale job tests: the state the earlier screens leave (users
 * from AddUserActivity through User_InfoDAO and "DefaultUserid" / "SelectUser", a scale from
 * DeviceConfirmActivity through Ble_DeviceDAO and "DefaultDeviceid", weighings from the home tab;
 * MyApp's current user and device as MyApp.onCreate loads them), TabActivity started on it as
 * MainActivity starts it, what the screens show, and the clean-up around each test.
 */
final class TabStart {

    private TabStart() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences sp() {
        return app().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Per test: freshProcess() before, end() after. */
    static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() {
                freshProcess();
            }

            @Override
            protected void after() {
                end();
            }
        };
    }

    /**
     * Clears what an earlier test in this JVM left in the app's static fields, in the app-wide
     * EventBus (whose subscribers include home screens that test never closed) and in ButterKnife's
     * click debouncer (the app keeps them for one process life, which a phone would have started
     * fresh).
     */
    static void freshProcess() {
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife's click debouncer, left shut when a test ended before it reopened
            java.lang.reflect.Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MyApp.IsSyncing = false;
        MyApp.isMeasure_noSync = false;
        MyApp.IsopExpand = false;
        MyApp.NoSync = false;
        MyApp.temp_weight = -100;
        FatWeightTabHomeFragment.isForbid = false;
    }

    /**
     * After a test: the scales leave, and the screens started close, as when the user leaves the
     * app (their subscribers and receivers go with them).
     */
    static void end() {
        StandInScale.allOutOfRange();
        StandInScale.pump(50);
        leave();
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * The user leaves the screens started so far: they are destroyed, so their fragments let go
     * of the app-wide EventBus (which outlives a test) as on a phone.
     */
    static void leave() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = STARTED.get(i);
            if (!c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already paused or gone
                }
            }
        }
        STARTED.clear();
    }

    /** A user as AddUserActivity stores it: sex 1, born 30 years and 10 days ago, 165 cm, target 60 kg, life mode 1. */
    static UserInfo user(String name, String scaleNumber, float currentWeight) {
        UserInfo u = new UserInfo();
        u.setName(name);
        u.setSex(NewCountMetricalData.Female);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_YEAR, -10);
        u.setBirthDate(birth.getTime());
        u.getCountHeight().setCmHeight(165, 1); // as the height wheel of AddUserActivity sets it
        u.getTargetWeight().setKgWeight(60f, true);
        u.setLifeMode(1);
        u.setU_id(scaleNumber);
        u.setCurrentWeight(currentWeight);
        DAOFactory.getUserInfoDAOInstance().insert(app(), u);
        return u;
    }

    static UserInfo user(String name, String scaleNumber) {
        return user(name, scaleNumber, 0);
    }

    /** A user of scale number 1, stored as the default and selected user. */
    static UserInfo storeUser(String name) {
        UserInfo user = user(name, "1");
        sp().edit().putInt("DefaultUserid", user.getId()).putInt("SelectUser", user.getId()).commit();
        return user;
    }

    static BleDevice device(String name, String address, int type) {
        BleDevice d = new BleDevice();
        d.setDeviceName(name);
        d.setDeviceAddress(address);
        d.setDeviceType(type);
        DAOFactory.getBleDeviceDAOInstance().insert(app(), d);
        return d;
    }

    /**
     * The scale as DeviceScanActivity found it (a name ending in "A" marks a scale that is not
     * DC, so NewCountMetricalData takes its impedance formulas) and DeviceConfirmActivity stored
     * it as the default device; it stays the current device of this session, which the weighings
     * are computed for.
     */
    static BleDevice storeDevice(int type) {
        // the address the stand-in scale of this type has (stubs/host StandInScale)
        BleDevice device = device("Scale", String.format(Locale.ENGLISH, "C8:B2:1E:5A:00:%02X", type), type);
        device.setDc(false);
        sp().edit().putInt("DefaultDeviceid", device.getId()).commit();
        MyApp.setmDevice(device);
        return device;
    }

    /** Makes user the default and current one, and device (may be null) the default device. */
    static void current(UserInfo user, BleDevice device) {
        sp().edit().putInt("DefaultUserid", user.getId()).putInt("SelectUser", user.getId())
                .putInt("DefaultDeviceid", device == null ? -1 : device.getId())
                .putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).commit();
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(app(), user.getId()));
        MyApp.setmDevice(device == null ? null : DAOFactory.getBleDeviceDAOInstance().queryById(app(), device.getId()));
    }

    /**
     * A weighing of kg (impedance in ohm for the body values) signed at the given time, with the
     * values the home tab of that device type stores: fat types (2, 3, 8, 9) the percentages of
     * NewCountMetricalData in tenths, the body-composition scale (4) the same as weights in tenths
     * of a kg, weight scales only weight and BMI.
     */
    static UserRecord storeWeighing(UserInfo user, int type, float kg, int impedance, Date signDate) {
        UserRecord r = new UserRecord();
        r.setUserId(user.getId());
        r.setDataType(type);
        r.setSignDate(signDate);
        CountWeight weight = new CountWeight();
        weight.setKgWeight(kg, true);
        r.setWeight(weight);
        r.setBmi(user.CountBmi(kg * 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        r.setName(user.getName());
        r.setSex(user.getSex());
        r.setBirthDate(user.getBirthDate());
        r.setCountHeight(user.getCountHeight());
        if (type == 2 || type == 3 || type == 4 || type == 8 || type == 9) {
            NewCountMetricalData m = new NewCountMetricalData(user, String.valueOf(impedance),
                    String.valueOf(kg), null, null, null, null, null, null, null, null);
            r.setFatPercent(m.getFat() * 10);
            r.setLbm(new BigDecimal(kg * 10 * (1 - m.getFat() / 100)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            r.setBmr(m.getBmr());
            r.setAmr(m.getAmr());
            r.setVisceral(m.getVisceralFat() * 10);
            r.setBodyAge(m.getBodyAge());
            r.setHealthGrade(m.getBodyScore());
            if (type == 4) {
                r.setMoistureWeight(tenthsOf(kg, m.getMoisture()));
                r.setMuscleWeight(tenthsOf(kg, m.getMuscle()));
                r.setBoneWeight(tenthsOf(kg, m.getBone()));
                r.setProteinWeight(tenthsOf(kg, m.getProtein()));
            } else {
                r.setMoisturePercent(m.getMoisture() * 10);
                r.setMusclePercent(m.getMuscle() * 10);
                r.setBonePercent(m.getBone() * 10);
                r.setProteinPercent(m.getProtein() * 10);
            }
            if (type == 3) {
                r.setHeartRate(72);
            }
        }
        DAOFactory.getUserRecordDAOInstance().insert(app(), r);
        return r;
    }

    private static int tenthsOf(float kg, float percent) {
        return new BigDecimal(kg * percent / 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** Now, to the second (the stored resolution), moved by the given calendar field and amount. */
    static Date ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.add(field, -amount);
        return c.getTime();
    }

    /** The user's stored records of a device type. */
    static List<UserRecord> records(UserInfo user, int type) {
        return DAOFactory.getUserRecordDAOInstance().queryByUser(app(), user.getId(), type);
    }

    /**
     * Loads the stored user and device as MyApp.onCreate does at start (the application was
     * created before the test stored them), then starts TabActivity.
     */
    static ActivityController<TabActivity> startStored() {
        SharedPreferences sp = sp();
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(app(), sp.getInt("SelectUser", -1)));
        MyApp.setmDevice(DAOFactory.getBleDeviceDAOInstance().queryById(app(), sp.getInt("DefaultDeviceid", -1)));
        return start();
    }

    /** The user and device (may be null) made current, then TabActivity started. */
    static TabActivity start(UserInfo user, BleDevice device) {
        current(user, device);
        return start().get();
    }

    /**
     * The user made current with the scale stored as the default device, as in the session that
     * paired it (MyApp's device with dc cleared for a name ending in A, as DeviceScanActivity sets
     * it), and TabActivity started; a scale that connects has connected.
     */
    static TabActivity start(UserInfo user, StandInScale scale) {
        int type = scale.deviceType;
        current(user, device(app().getString(type == 2 || type == 8 || type == 9 ? R.string.scaleFat
                : type == 3 ? R.string.scaleHeart : type == 4 ? R.string.scaleSuperFat : R.string.scaleBody),
                scale.address, type));
        MyApp.mDevice.setDc(!scale.name.endsWith("A"));
        TabActivity tab = start().get();
        if (type != 1 && type != 9) {
            assertTrue("the scale did not connect", StandInScale.await(
                    () -> MyApp.mBluetoothLeService.isConnect() && scale.linked(), 5000));
        }
        StandInScale.pump(100);
        return tab;
    }

    /**
     * TabActivity started on MyApp's current user and device as MainActivity starts it, with the
     * location permission it asked for granted.
     */
    static ActivityController<TabActivity> start() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        idle(); // MyApp's bindService hands over the BLE service, as before any screen on a phone
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
        STARTED.add(c);
        idle();
        return c;
    }

    /** Starts another screen the way the app opens it (the intent it started). */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(c);
        return c.get();
    }

    /** The scale weighs kg; the one record then stored for the user under the scale's type. */
    static UserRecord weighed(StandInScale scale, UserInfo user, float kg) {
        scale.weigh(kg);
        assertTrue(StandInScale.await(() -> records(user, scale.deviceType).size() == 1, 5000));
        return records(user, scale.deviceType).get(0);
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view on the home screen (HomeFragment and its tab), not the side menu. */
    static String text(Activity tab, int id) {
        return text(home(tab), id);
    }

    /** The view of HomeFragment. */
    static View home(Activity tab) {
        return tab.getFragmentManager().findFragmentByTag("homefrag").getView();
    }

    /** The texts drawn by the home tab's weight dial. */
    static String dial(Activity tab) {
        return drawn(home(tab).findViewById(R.id.progressBar));
    }

    /** The texts a custom view draws (the weight dial draws its number and unit). */
    static String drawn(View view) {
        StringBuilder texts = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
            }
        };
        view.draw(canvas);
        return texts.toString();
    }

    /** The view of the sub-tab now showing in HomeFragment's tab_content. */
    static View tab(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(R.id.tab_content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** Texts of the visible TextViews under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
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

    /** The actions of the app broadcasts sent so far, in order. */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }
}
