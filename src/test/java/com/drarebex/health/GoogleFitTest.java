package com.drarebex.health;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.scale.StandInScale;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With "share to Google Fit" on (SettingFragment), each weighing the home screen saves goes on to
 * the Fitness History API (its stand-in keeps what it is given) as a weight data point.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    private UserInfo anna;
    private StandInScale scale;
    private int uploadsBefore;
    private TabActivity home;

    @Rule
    public final TestRule session = session();

    /** Anna, the only user, on the home screen with a scale of the type in range and paired. */
    private void pairAndStart(int type, boolean share) {
        if (anna == null) {
            anna = storeUser("Anna");
        }
        storeDevice(type);
        sp().edit().putBoolean("ShareGoogleFit", share).commit();
        uploadsBefore = Fitness.HistoryApi.getInsertedDataSets().size();
        scale = StandInScale.inRange(type);
        home = startStored().get();
        if (type != 9) { // 9 only advertises its weighings
            assertTrue("type " + type + " links", StandInScale.await(scale::linked, 15000));
        }
    }

    /** Waits for the weighing to be saved; returns the kg the History API got since pairAndStart. */
    private List<Float> savedAndUploaded(float kg) {
        int type = scale.deviceType;
        assertTrue("type " + type + " saves", StandInScale.await(() ->
                !DAOFactory.getUserRecordDAOInstance().queryByUser(app(), anna.getId(), type).isEmpty(), 20000));
        UserRecord saved = DAOFactory.getUserRecordDAOInstance().getLastScaleRecord(app(), type, anna.getId());
        assertEquals(kg, saved.getWeight().getKgWeight(), 0.05f);
        StandInScale.await(() -> Fitness.HistoryApi.getInsertedDataSets().size() > uploadsBefore, 3000);
        StandInScale.pump(300);
        leave();
        scale.outOfRange();

        List<Float> got = new ArrayList<>();
        List<DataSet> sets = Fitness.HistoryApi.getInsertedDataSets();
        for (DataSet set : sets.subList(uploadsBefore, sets.size())) {
            assertEquals(DataType.TYPE_WEIGHT, set.getDataType());
            for (DataPoint p : set.getDataPoints()) {
                got.add(p.getValue(Field.FIELD_WEIGHT).asFloat());
            }
        }
        return got;
    }

    @Test
    public void savedWeighingsReachGoogleFit() {
        for (int type : new int[]{2, 3, 4, 6}) {
            float kg = 70.0f + type / 10f;
            pairAndStart(type, true);
            scale.weigh(kg);
            List<Float> got = savedAndUploaded(kg);
            assertEquals("type " + type, 1, got.size());
            assertEquals("type " + type, kg, got.get(0), 0.05f);
        }
    }

    /**
     * The cloud scales' weighings without an impedance are kept as weight-only records: type 9
     * after its stable weight has stood for a while, type 8 when the user chooses to keep the
     * reading the app could not compute body values for. Both go to Google Fit too.
     */
    @Test
    public void weightOnlyWeighingsOfCloudScalesReachGoogleFit() {
        pairAndStart(9, true);
        scale.body().impedance = 0;
        scale.weigh(71.9f);
        assertUploaded(71.9f, savedAndUploaded(71.9f));

        pairAndStart(8, true);
        scale.body().impedance = 0;
        scale.weigh(72.8f);
        assertTrue(StandInScale.await(() -> failPopupSave() != null, 15000));
        click(failPopupSave());
        assertUploaded(72.8f, savedAndUploaded(72.8f));
    }

    /**
     * The History API got this weighing. (A home screen another test left open would still hear
     * these scales' events through the app-wide EventBus and may send it again, so the count is
     * not checked here.)
     */
    private static void assertUploaded(float kg, List<Float> got) {
        assertTrue(got.toString(), !got.isEmpty());
        for (float f : got) {
            assertEquals(kg, f, 0.05f);
        }
    }

    /** The save button of the popup the home screen shows for a reading it cannot use, if shown. */
    private View failPopupSave() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View save = window.findViewById(R.id.tv_save);
            if (save != null && save.isShown() && save.getContext() == home) {
                return save;
            }
        }
        return null;
    }

    /** Sharing off: the weighing is saved and nothing goes to Google Fit. */
    @Test
    public void nothingGoesToGoogleFitWithSharingOff() {
        pairAndStart(4, false);
        scale.weigh(68.2f);
        assertTrue(savedAndUploaded(68.2f).isEmpty());
    }
}
