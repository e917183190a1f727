/*
 * Opens FeedBackActivity from TabActivity's settings fragment with FeedbackUrl pointing at a local
 * FeedbackServer, then submits the form. A good submission must reach the server once as title,
 * content and createtime fields, clear both inputs and toast success. Blank fields must be refused
 * by toast without any post. A post to a closed server must leave the typed text in place.
 */
package com.drarebex.health;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarebex.feedback.FeedbackServer;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The feedback form, opened from the settings tab, is posted to the service named by the
 * "FeedbackUrl" setting (here the stand-in FeedbackServer on this machine); an answer clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void feedbackFromSettingsIsPostedAndTheFormClears() throws Exception {
        // try-with-resources closes the server even when an assert fails.
        try (FeedbackServer server = new FeedbackServer()) {
            TabStart.sp().edit().putString("FeedbackUrl", server.url()).commit();
            FeedBackActivity feedback = openFeedback();
            // Leading and trailing spaces are typed here because the posted content must arrive
            // trimmed.
            type(feedback, "Scale", "  Shows 0.1 kg too much  ");
            feedback.findViewById(R.id.btn_submit).performClick();
            // The answer arrives asynchronously, so the test waits until the theme field is
            // cleared as the sign that it was handled.
            waitFor(() -> ((EditText) feedback.findViewById(R.id.et_theme)).getText().length() == 0);

            assertEquals(1, server.posts().size());
            Map<String, String> form = server.posts().get(0);
            assertEquals("Scale", form.get("title"));
            assertEquals("Shows 0.1 kg too much", form.get("content"));
            // createtime only has to match the date-time shape: a four-digit year, then two-digit
            // month, day, hour, minute and second.
            assertTrue(form.get("createtime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("", ((EditText) feedback.findViewById(R.id.et_content)).getText().toString());
            assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndAFailedPostKeepsTheText() throws Exception {
        FeedbackServer server = new FeedbackServer();
        TabStart.sp().edit().putString("FeedbackUrl", server.url()).commit();
        FeedBackActivity feedback = openFeedback();
        // A theme made only of spaces counts as empty, and so does the single-space content below.
        type(feedback, "   ", "text");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.please_theme), ShadowToast.getTextOfLatestToast());
        type(feedback, "Theme", " ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.please_content), ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertEquals(0, server.posts().size());

        // The service is gone: no answer, so the form keeps what was typed.
        server.close();
        type(feedback, "Theme", "Content");
        feedback.findViewById(R.id.btn_submit).performClick();
        // A fixed pause gives the failed post time to end, then the main looper runs whatever it
        // posted.
        Thread.sleep(1500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Theme", ((EditText) feedback.findViewById(R.id.et_theme)).getText().toString());
        // Two toasts in all, both from the refusals, so the failed post showed none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Settings tab of TabActivity, then its feedback entry. */
    private static FeedBackActivity openFeedback() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice scale = TabStart.device("Body scale", "AA:BB:CC:DD:EE:01", 6);
        TabActivity tab = TabStart.start(anna, scale);
        TabStart.click(tab, R.id.settingBtn);
        // The settings fragment's feedback entry starts FeedBackActivity; the activity is then
        // built and set up from that intent.
        TabStart.shown(tab, "settingfrag").findViewById(R.id.feedbackBtn).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
    }

    private static void type(FeedBackActivity feedback, String theme, String content) {
        ((EditText) feedback.findViewById(R.id.et_theme)).setText(theme);
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Sleeping lets the work off the main thread progress, and idling then runs any callbacks
        // it posted to the main looper.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that is still false fails here instead
        // of passing silently.
        assertTrue("in time", done.getAsBoolean());
    }
}
