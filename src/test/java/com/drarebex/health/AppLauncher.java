package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does: Robolectric creates MyApp from the manifest, then the launcher
 * activity comes up; the main looper runs, and every screen the app opens after it is started in
 * turn. For each screen it prints the activity and the texts it shows, and writes a PNG to
 * target/screens/. Not a test (surefire's default includes skip it):
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dscale=TYPE the stand-in scale (stubs/host) advertises in range as a device of that type;
 * with -Dfeedback=true the feedback server (stubs/host) runs and the FeedbackUrl setting names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (Integer.getInteger("scale") != null) com.drarebex.scale.StandInScale.inRange(Integer.getInteger("scale"));
        if (Boolean.getBoolean("feedback")) {
            // the feedback server on this machine, and the app's FeedbackUrl setting pointed at it
            RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit()
                    .putString("FeedbackUrl", new com.drarebex.feedback.FeedbackServer().url()).commit();
        }
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity a = c.get();
            View root = a.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + cls.getSimpleName());
            printTexts(root);
            shoot(root, new File("target/screens/" + screen + "-" + cls.getSimpleName() + ".png"));
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    static void shoot(View root, File out) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  -> " + out.getPath());
    }
}
