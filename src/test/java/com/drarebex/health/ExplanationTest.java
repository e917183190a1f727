/*
 * Walks the explanations fragment's seven entries from a table of view id, title string and detail
 * string. Each click must start ExplanationDetailActivity. The test builds that activity from the
 * intent, then checks its action bar for the title and its tv1_exdetail view for the full detail
 * text.
 */
package com.drarebex.health;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The explanations tab lists seven topics; each opens ExplanationDetailActivity with its
 * title and text.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplanationTest {

    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void eachTopicOpensWithItsTitleAndText() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice scale = TabStart.device("Fat scale", "AA:BB:CC:DD:EE:01", 2);
        TabActivity tab = TabStart.start(anna, scale);
        TabStart.click(tab, R.id.explanationBtn);
        View list = TabStart.shown(tab, "explanfrag");

        // Columns: the entry view, the expected title and the expected detail text; the Fat and
        // Hydration entries expect their first detail strings.
        int[][] topics = {
                {R.id.ex_BMI, R.string.exBMI, R.string.exdetailBMI},
                {R.id.ex_Fat, R.string.exFat, R.string.exdetailFat1},
                {R.id.ex_Hydration, R.string.exHydration, R.string.exdetailHydration1},
                {R.id.ex_Muscle, R.string.exMuscle, R.string.exdetailMuscle},
                {R.id.ex_Bone, R.string.exBone, R.string.exdetailBone},
                {R.id.ex_BMR, R.string.exBMR, R.string.exdetailBMR},
                {R.id.ex_AMR, R.string.exAMR, R.string.exdetailAMR}};
        for (int[] topic : topics) {
            list.findViewById(topic[0]).performClick();
            // getNextStartedActivity takes the intent off the recorded queue, so each row sees
            // only the intent its own click started.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ExplanationDetailActivity.class.getName(), next.getComponent().getClassName());
            ExplanationDetailActivity detail = Robolectric.buildActivity(ExplanationDetailActivity.class, next).setup().get();
            // The title may sit in any TextView under actionbar2, so every text in that subtree is
            // gathered.
            assertTrue(texts(detail.findViewById(R.id.actionbar2)).contains(tab.getString(topic[1])));
            TextView text = detail.findViewById(R.id.tv1_exdetail);
            assertEquals(View.VISIBLE, text.getVisibility());
            assertEquals(tab.getString(topic[2]), text.getText().toString());
        }
    }

    /**
     * Depth-first, each view before its children, collecting the text of every TextView in the
     * tree; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
