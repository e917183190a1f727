/*
 * Walks the first-run consent flow with the Flow helpers. MainActivity leads to PrivacyActivity,
 * whose three-page PDF must be read to its end before Agree moves on to
 * PermissionStatementActivity. Granting the permissions opens SelectUnitActivity and sets Open_aPP
 * to 1. Refusing either step finishes that screen and leaves Open_aPP unset. Under a German locale
 * the German policy is loaded.
 */
package com.drarebex.health;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy policy is read to its last page, agreed to, and location is asked for. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void readingAgreeingAndAllowingLocationLeadsToTheUnits() {
        start(MainActivity.class);
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        PDFView pdf = privacy.findViewById(R.id.pdfView);
        assertEquals(3, pdf.getPageCount());

        // Agreeing before the last page only asks to read on.
        for (int page = 1; page <= 2; page++) {
            // Cleared on each pass, so the toast checked is the one from this click.
            ShadowToast.reset();
            privacy.findViewById(R.id.agree_button).performClick();
            assertEquals(privacy.getString(R.string.prompt_title_01), ShadowToast.getTextOfLatestToast());
            assertNull(nextOpened());
            // Two swipes take the document from page 1 to page 3, where the next click goes
            // through.
            swipeUp(pdf);
        }
        privacy.findViewById(R.id.agree_button).performClick();
        PermissionStatementActivity consent = follow(PermissionStatementActivity.class);

        consent.findViewById(R.id.agree_button).performClick();
        answerPermissions(consent, true);
        opened(SelectUnitActivity.class);
        assertEquals(1, sp().getInt("Open_aPP", -1));

        // Once agreed, the policy is only shown (as from the settings), without the buttons.
        PrivacyActivity again = start(PrivacyActivity.class);
        // Started again after consent, the policy screen hides both buttons.
        assertEquals(View.GONE, again.findViewById(R.id.agree_button).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.refuse_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "de")
    public void thePolicyIsInTheDevicesLanguage() {
        // The de qualifier runs this test with German resources, so the German document must be
        // loaded. The drawn text serves as the failure message.
        PDFView pdf = start(PrivacyActivity.class).findViewById(R.id.pdfView);
        assertTrue(shownText(pdf).toString(), shownText(pdf).toString().contains("(German)"));
    }

    @Test
    public void refusingEndsWithoutConsent() {
        PrivacyActivity privacy = start(PrivacyActivity.class);
        privacy.findViewById(R.id.refuse_button).performClick();
        assertTrue(privacy.isFinishing());

        PermissionStatementActivity consent = start(PermissionStatementActivity.class);
        consent.findViewById(R.id.agree_button).performClick();
        // Denying the permissions shows the refusal toast and finishes without opening another
        // screen.
        answerPermissions(consent, false);
        assertEquals(consent.getString(R.string.permissions_refuse), ShadowToast.getTextOfLatestToast());
        assertTrue(consent.isFinishing());
        assertNull(nextOpened());
        assertFalse(sp().contains("Open_aPP"));
    }

    /** A finger drawn up the page, as a user turns it. */
    private static void swipeUp(View view) {
        // All four events share t as their down time and are 10 ms apart: DOWN at 80% of the
        // height, MOVE at 60% and 40%, and UP at 20%, so the finger moves up the page.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {view.getHeight() * 0.8f, view.getHeight() * 0.6f, view.getHeight() * 0.4f, view.getHeight() * 0.2f};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Gives the view 100 ms of looper time to settle the page change.
        idle(100);
    }

    /** The lines of text the view draws. */
    private static java.util.List<String> shownText(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow canvas records each piece of text drawn on it, in order, and those records
        // are read back as lines.
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            lines.add(shadow.getDrawnTextEvent(i).text);
        }
        return lines;
    }
}
