package com.drarebex.health;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.scale.StandInScale;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the scale job tests: the state the earlier screens leave (a user from
 * AddUserActivity, the scale DeviceConfirmActivity stored as the default device, MyApp's current
 * user and device as its onCreate loads them), TabActivity started on it with the stand-in scale
 * in range, and what the screens show.
 */
final class ScaleJobs {

    private ScaleJobs() {
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences sp() {
        return app().getSharedPreferences("sp", Context.MODE_PRIVATE);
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

    /** A user as AddUserActivity stores it: sex 1, born 30 years and 10 days ago, 165 cm. */
    static UserInfo user(String name, String scaleNumber, float currentWeight) {
        UserInfo u = new UserInfo();
        u.setName(name);
        u.setSex(1);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_YEAR, -10);
        u.setBirthDate(birth.getTime());
        u.getCountHeight().setCmHeight(165, 1);
        u.getTargetWeight().setKgWeight(60f, true);
        u.setLifeMode(1);
        u.setU_id(scaleNumber);
        u.setCurrentWeight(currentWeight);
        DAOFactory.getUserInfoDAOInstance().insert(app(), u);
        return u;
    }

    /**
     * The scale as DeviceConfirmActivity stores it, made the default device, and the user made the
     * default one; both current as they are in the session that paired the scale (MyApp's
     * device with dc cleared for a name ending in A, as DeviceScanActivity sets it).
     */
    static BleDevice current(UserInfo user, StandInScale scale) {
        BleDevice d = new BleDevice();
        int type = scale.deviceType;
        d.setDeviceName(app().getString(type == 2 || type == 8 || type == 9 ? R.string.scaleFat
                : type == 3 ? R.string.scaleHeart : type == 4 ? R.string.scaleSuperFat : R.string.scaleBody));
        d.setDeviceAddress(scale.address);
        d.setDeviceType(type);
        DAOFactory.getBleDeviceDAOInstance().insert(app(), d);
        sp().edit().putInt("DefaultUserid", user.getId()).putInt("SelectUser", user.getId())
                .putInt("DefaultDeviceid", d.getId()).commit();
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(app(), user.getId()));
        MyApp.setmDevice(DAOFactory.getBleDeviceDAOInstance().queryById(app(), d.getId()));
        MyApp.mDevice.setDc(!scale.name.endsWith("A"));
        return d;
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** TabActivity started on the stored state; a scale that connects has connected. */
    static ActivityController<TabActivity> startTab(StandInScale scale) {
        shadowOf(Looper.getMainLooper()).idle(); // MyApp's bindService hands over the BLE service
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        STARTED.add(tab);
        if (scale.deviceType != 1 && scale.deviceType != 9) {
            assertTrue("the scale did not connect", StandInScale.await(
                    () -> MyApp.mBluetoothLeService.isConnect() && scale.linked(), 5000));
        }
        StandInScale.pump(100);
        return tab;
    }

    /** The text of a view on the home screen (HomeFragment and its tab), not the side menu. */
    static String text(android.app.Activity tab, int id) {
        View home = tab.getFragmentManager().findFragmentByTag("homefrag").getView();
        return ((android.widget.TextView) home.findViewById(id)).getText().toString();
    }

    /** The texts drawn by the home tab's weight dial. */
    static String dial(android.app.Activity tab) {
        return drawn(tab.getFragmentManager().findFragmentByTag("homefrag").getView().findViewById(R.id.progressBar));
    }

    /** Starts another screen the way the app opens it (the intent it started). */
    static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(c);
        return c.get();
    }

    /**
     * After a test: the scales leave, and the screens started close, as when the user leaves the
     * app (their subscribers and receivers go with them).
     */
    static void end() {
        StandInScale.allOutOfRange();
        StandInScale.pump(50);
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already paused or gone
            }
        }
        STARTED.clear();
    }

    /** The actions of the app broadcasts sent so far, in order. */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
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
}
