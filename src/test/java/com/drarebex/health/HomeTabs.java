package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.NewCountMetricalData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The state the earlier screens leave behind (a user from AddUserActivity, a paired scale from
 * DeviceConfirmActivity, weighings from the home tab), stored through the app's DAOs and "sp",
 * and the home screen started on it as MainActivity would. Shared by the home-tab tests.
 */
final class HomeTabs {

    private HomeTabs() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 30-year-old woman, 165 cm, aiming at 60 kg, stored as the default and selected user. */
    static UserInfo storeUser(String name) {
        UserInfo user = new UserInfo();
        user.setName(name);
        user.setSex(NewCountMetricalData.Female);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_YEAR, -10);
        user.setBirthDate(birth.getTime());
        user.getCountHeight().setCmHeight(165, 1); // as the height wheel of AddUserActivity sets it
        CountWeight target = new CountWeight();
        target.setKgWeight(60f, true);
        user.setTargetWeight(target);
        user.setU_id("1");
        DAOFactory.getUserInfoDAOInstance().insert(app(), user);
        sp().edit().putInt("DefaultUserid", user.getId()).putInt("SelectUser", user.getId()).commit();
        return user;
    }

    /**
     * The scale as DeviceScanActivity found it (a name ending in "A" marks a scale that is not
     * DC, so NewCountMetricalData takes its impedance formulas) and DeviceConfirmActivity stored
     * it; it stays the current device of this session, which the weighings are computed for.
     */
    static BleDevice storeDevice(int type) {
        BleDevice device = new BleDevice();
        device.setDc(false);
        device.setDeviceName("Scale");
        // the address the stand-in scale of this type has (stubs/host StandInScale)
        device.setDeviceAddress(String.format(Locale.ENGLISH, "C8:B2:1E:5A:00:%02X", type));
        device.setDeviceType(type);
        DAOFactory.getBleDeviceDAOInstance().insert(app(), device);
        sp().edit().putInt("DefaultDeviceid", device.getId()).commit();
        MyApp.setmDevice(device);
        return device;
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

    /**
     * Loads the stored user and device as MyApp.onCreate does at start (the application was
     * created before the test stored them), then starts TabActivity as MainActivity does, with
     * the location permission that MainActivity asked for granted.
     */
    static ActivityController<TabActivity> start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferences sp = sp();
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(app(), sp.getInt("SelectUser", -1)));
        MyApp.setmDevice(DAOFactory.getBleDeviceDAOInstance().queryById(app(), sp.getInt("DefaultDeviceid", -1)));
        idle(); // MyApp's bindService hands over the BLE service, as before any screen on a phone
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
        started.add(c);
        idle();
        return c;
    }

    private static final List<ActivityController<TabActivity>> started = new ArrayList<>();

    /**
     * The user leaves the home screens started so far: they are destroyed, so their fragments
     * let go of the app-wide EventBus (which outlives a test) as on a phone.
     */
    static void leave() {
        for (ActivityController<TabActivity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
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

    static SharedPreferences sp() {
        return app().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }
}
