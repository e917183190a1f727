package com.drarebex.health;

import android.app.Application;
import android.os.Looper;
import android.widget.RadioButton;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.AppsLocalConfig;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings the weighing screens read back through AppsLocalConfig.readConfig(..., type 1):
 * the auto-select radius the sensitivity screen stores as a float ("NearWeight3", default 2) and
 * the weight unit the unit screen stores as an int ("SelectWeightUnit", default -1 in the user
 * screen), and the users the radius then picks for a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigTest {

    @After
    public void tearDown() {
        MyApp.selectWeightUnit = 0;
        MyApp.selectDistanceUnit = 0;
    }

    @Test
    public void settingsReadBackAsIntsAndTheRadiusPicksUsers() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(2, AppsLocalConfig.readConfig(app, "sp", "NearWeight3", 2, 1));
        assertEquals(-1, AppsLocalConfig.readConfig(app, "sp", "SelectWeightUnit", -1, 1));

        SensitivityActivity sensitivity = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
        ((DiscreteSeekBar) sensitivity.findViewById(R.id.discrete1)).setProgress(7);   // shown as 3.5
        assertEquals(3.5f, app.getSharedPreferences("sp", 0).getFloat("NearWeight3", 0), 0f);
        int radius = (int) AppsLocalConfig.readConfig(app, "sp", "NearWeight3", 2, 1);
        assertEquals(3, radius);

        ActivityController<SelectUnitActivity> unitScreen = Robolectric.buildActivity(SelectUnitActivity.class).setup();
        SelectUnitActivity units = unitScreen.get();
        ((RadioButton) units.findViewById(R.id.stBtn)).setChecked(true);
        ((RadioButton) units.findViewById(R.id.ftBtn)).setChecked(true);
        units.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppsLocalConfig.readConfig(app, "sp", "SelectWeightUnit", -1, 1));
        unitScreen.pause().stop().destroy();   // stops the screen's tap timer

        // A stable 70.9 kg with radius 3 picks the users within 3 kg and the ones never weighed.
        User_InfoDAO users = DAOFactory.getUserInfoDAOInstance();
        for (float weight : new float[]{68.0f, 67.5f, 73.8f, 74.0f, 0f}) {
            UserInfo u = new UserInfo();
            u.setName("w" + weight);
            u.setCurrentWeight(weight);
            users.insert(app, u);
        }
        List<String> near = new ArrayList<>();
        for (Object u : users.queryByNearWeight(app, 70.9f, radius)) {
            near.add(((UserInfo) u).getName());
        }
        assertEquals("[w68.0, w73.8, w0.0]", near.toString());
    }
}
