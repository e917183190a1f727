/*
 * Drives TabActivity from its settings tab under Robolectric and checks two things: what the
 * screens show and the keys written to the app's "sp" preferences. Both tests begin from the same
 * stored user and device through startOnSettings. The session rule resets static app state before
 * each test and closes started screens after it. Screens opened from settings are caught as
 * started intents and built from those intents by open. The Google Fit test counts the data sets
 * that Fitness.HistoryApi has recorded before and after a save broadcast.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.service.BroadCast;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings tab changes the weight unit (the home tab redraws in it), opens the
 * sensitivity screen (sensitivity and auto user), turns Google Fit sharing on, and opens the
 * privacy terms, help, about and update (version name) screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs TabStart.freshProcess before each test and TabStart.end after it, so static flags, the
     * EventBus default instance and screens from another test do not carry over.
     */
    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void settingsChangeTheUnitAndOpenEachScreen() {
        TabActivity tab = startOnSettings();
        TextView goal = tab.findViewById(R.id.tvGoal);
        // The stored user's 60 kg target, shown in kg because startOnSettings sets unit 0.
        assertEquals("60.0kg", goal.getText().toString());
        View settings = TabStart.shown(tab, "settingfrag");
        // the white title stands on the action bars' colour
        assertEquals(tab.getColor(R.color.menuColor), ((ColorDrawable) settings.findViewById(R.id.actionbar).getBackground()).getColor());
        settings.findViewById(R.id.lbBtn).performClick();
        TabStart.idle();
        // Choosing pounds stores unit 1 and the goal redraws: 60 kg is about 132.28 lb, shown to
        // one decimal as 132.3.
        assertEquals(1, TabStart.sp().getInt("SelectWeightUnit", 0));
        assertEquals("132.3lb", goal.getText().toString());
        settings.findViewById(R.id.googleFitCheck).performClick();
        assertTrue(TabStart.sp().getBoolean("ShareGoogleFit", false));

        Activity sensitivity = open(settings, R.id.sensitivityBtn, SensitivityActivity.class);
        ((SeekBar) sensitivity.findViewById(R.id.discrete1)).setProgress(5);
        // Moving the bar to position 5 is expected to read as 2.5 with a leading space and to be
        // stored under NearWeight3, with AutoUser set by the row click.
        sensitivity.findViewById(R.id.autoUserLayout).performClick();
        assertEquals(" 2.5", ((TextView) sensitivity.findViewById(R.id.tv_sensitivitynum)).getText().toString());
        assertEquals(2.5f, TabStart.sp().getFloat("NearWeight3", 0), 0f);
        assertTrue(TabStart.sp().getBoolean("AutoUser", false));

        // Read again after consent was given: the terms only, no agree or refuse.
        Activity privacy = open(settings, R.id.privacyBtn, PrivacyActivity.class);
        // A page count above zero shows that the terms document loaded into the viewer.
        assertTrue(((PDFView) privacy.findViewById(R.id.pdfView)).getPageCount() > 0);
        assertEquals(View.GONE, privacy.findViewById(R.id.agree_button).getVisibility());
        Activity help = open(settings, R.id.helpBtn, HelpActivity.class);
        // Searches every visible TextView under the content root, so the check passes wherever the
        // help text sits in the layout.
        assertTrue(TabStart.texts(help.findViewById(android.R.id.content)).contains(help.getString(R.string.help_text)));
        open(settings, R.id.aboutBtn, AboutActivity.class);
        Activity update = open(settings, R.id.updateBtn, UpdateActivity.class);
        assertEquals("2.03.158", ((TextView) update.findViewById(R.id.tvVersionNum)).getText().toString());
    }

    @Test
    public void aSavedWeightGoesToGoogleFitOnlyWhenSharingIsOn() throws InterruptedException {
        // TabActivity's static mClient is set to null before the screen starts, so no value from
        // an earlier test carries into this one.
        TabActivity.mClient = null;
        TabActivity tab = startOnSettings();
        // Later checks compare against this count rather than against zero.
        int before = Fitness.HistoryApi.getInsertedDataSets().size();
        saveRecord("61.5");
        // With sharing still off, the pause and idle give any upload the chance to run, so an
        // unchanged count means none was sent.
        Thread.sleep(300);
        TabStart.idle();
        assertEquals(before, Fitness.HistoryApi.getInsertedDataSets().size());

        TabStart.shown(tab, "settingfrag").findViewById(R.id.googleFitCheck).performClick();
        saveRecord("62.5");
        List<DataSet> sets = Fitness.HistoryApi.getInsertedDataSets();
        // Polls at most 50 times at 100 ms, about 5 s in all, and stops as soon as one new set
        // appears.
        for (int i = 0; i < 50 && sets.size() == before; i++) {
            Thread.sleep(100); // the upload task runs on a background thread
            TabStart.idle();
            sets = Fitness.HistoryApi.getInsertedDataSets();
        }
        assertEquals(before + 1, sets.size());
        // The new set sits at index before; its first point carries the saved 62.5 as the weight
        // field.
        assertEquals(62.5f, sets.get(before).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0f);
    }

    private static TabActivity startOnSettings() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice scale = TabStart.device("Body scale", "AA:BB:CC:DD:EE:01", 6);
        TabStart.current(anna, scale);
        // Forces kg so the goal reads 60.0kg whatever unit an earlier test left in the static
        // field.
        MyApp.selectWeightUnit = 0;
        TabActivity tab = TabStart.start().get();
        // TabStart.click idles the main looper after the tap, so the settings fragment is shown
        // before callers look it up.
        TabStart.click(tab, R.id.settingBtn);
        return tab;
    }

    /** As a home tab does when a weighing is stored. */
    private static void saveRecord(String weight) {
        Bundle b = new Bundle();
        b.putString("weight", weight);
        // Sends ACTION_SAVE_RECORD to the app, then idles so main-thread receivers handle it
        // before returning.
        BroadCast.Update(RuntimeEnvironment.getApplication(), BroadCast.ACTION_SAVE_RECORD, b);
        TabStart.idle();
    }

    private static Activity open(View settings, int button, Class<? extends Activity> screen) {
        settings.findViewById(button).performClick();
        // Robolectric queues activities started through the application; this removes the next
        // one, so each open checks the screen its own click started.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent keeps its extras, so the screen opens as the settings
        // tab asked; setup runs create, start and resume.
        Activity a = Robolectric.buildActivity(screen, next).setup().get();
        // Idles the main looper so work the new screen posted finishes before the caller inspects
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
