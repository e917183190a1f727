/*
 * Drives the first-run screens through Flow. MainActivity opens the guide pages when IndexShow is
 * true and the unit choice when it is not set. The guide's button clears IndexShow and opens the
 * device scan, and the unit screen stores the chosen codes before opening the add-user screen.
 * Flow.opened checks that exactly one app screen opened at each step.
 */
package com.drarebex.health;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarebex.health.application.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the guide pages (when IndexShow is set) and choosing the units. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndUnitsTest {

    /**
     * Each test begins with Open_aPP at 1 in the shared preferences and both location permissions
     * granted, and starts its screens from that state.
     */
    @Before
    public void consentGiven() {
        sp().edit().putInt("Open_aPP", 1).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theGuideShowsThreePagesAndItsButtonEndsIt() {
        sp().edit().putBoolean("IndexShow", true).commit();
        start(MainActivity.class);
        IndexActivity guide = follow(IndexActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPage);
        LinearLayout dots = guide.findViewById(R.id.ll);
        View button = guide.findViewById(R.id.useBtn);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            // Page 0 shows on start, so only the later pages need a tap on their dot.
            if (page > 0) {
                dots.getChildAt(page).performClick(); // a tap on a dot turns to its page
            }
            // Lets the pager and the app's 500 ms delayed steps run before the current page is
            // read.
            idle(500);
            assertEquals(page, pager.getCurrentItem());
            for (int dot = 0; dot < 3; dot++) {
                // the dot of the page shown is the one not enabled, and looks different
                assertEquals("page " + page + " dot " + dot, dot != page, dots.getChildAt(dot).isEnabled());
                assertEquals(dot == page, colour(dots.getChildAt(dot)) == colour(dots.getChildAt(page)));
            }
            // The button shows only on the last page, index 2, and is gone on the others.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, button.getVisibility());
        }
        button.performClick();
        assertFalse(sp().getBoolean("IndexShow", true));
        opened(DeviceScanIndexActivity.class);
    }

    /**
     * Reads a dot's fill colour. The dot must be an ImageView whose drawable, in its current
     * state, is a GradientDrawable; any other drawable makes the casts fail.
     */
    private static int colour(View dot) {
        return ((GradientDrawable) ((ImageView) dot).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void chosenUnitsAreStoredAndTheFirstUserIsNext() {
        start(MainActivity.class);
        SelectUnitActivity units = follow(SelectUnitActivity.class);
        units.findViewById(R.id.lbBtn).performClick();
        units.findViewById(R.id.ftBtn).performClick();
        units.findViewById(R.id.next).performClick();
        // lb and ft are both stored as code 1.
        assertEquals(1, sp().getInt("SelectWeightUnit", -1));
        assertEquals(1, sp().getInt("SelectDisntanceUnit", -1));
        assertTrue(sp().getBoolean("IsFirstUnit", false));
        assertEquals(1, MyApp.selectWeightUnit);
        assertEquals(1, MyApp.selectDistanceUnit);
        opened(AddUserActivity.class);
    }

    /** Each unit reads back as the code it is stored under: kg 0, lb 1, st 2; cm 0, ft 1. */
    @Test
    public void eachUnitHasItsCodeAndBothMustBeChosen() {
        // Each row holds the weight button, the height button, the expected weight code and the
        // expected distance code.
        int[][] choices = {{R.id.kgBtn, R.id.cmBtn, 0, 0}, {R.id.stBtn, R.id.cmBtn, 2, 0}};
        for (int[] c : choices) {
            SelectUnitActivity units = start(SelectUnitActivity.class);
            units.findViewById(c[0]).performClick();
            units.findViewById(c[1]).performClick();
            units.findViewById(R.id.next).performClick();
            assertEquals(c[2], sp().getInt("SelectWeightUnit", -1));
            assertEquals(c[3], sp().getInt("SelectDisntanceUnit", -1));
            opened(AddUserActivity.class);
        }
        // Clearing removes the IsFirstUnit the loop above stored, so the check below can tell
        // whether a lone or empty choice writes it.
        sp().edit().clear().commit();
        // A weight unit alone, or nothing, is not enough: nothing is stored and nothing opens.
        for (int chosen : new int[]{R.id.kgBtn, 0}) {
            SelectUnitActivity units = start(SelectUnitActivity.class);
            if (chosen != 0) {
                units.findViewById(chosen).performClick();
            }
            units.findViewById(R.id.next).performClick();
            assertFalse(sp().contains("IsFirstUnit"));
            // nextOpened gives null only when no app screen was started since the last look.
            assertNull(nextOpened());
        }
    }
}
