/*
 * Drives AddUserActivity as a first user would: each field through its wheel popup, a gallery
 * photo through the crop step, then the action bar's save. A complete user must be stored with its
 * picker choices converted to stored codes and its photo written under the files directory. Its id
 * must become both DefaultUserid and SelectUser before pairing opens. An empty name or a missing
 * life mode must store nothing and open nothing, and back before saving must raise a question
 * while leaving the screen open.
 */
package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.lee.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first user is made through the pickers, stored, and becomes the default user. */
@RunWith(RobolectricTestRunner.class)
public class FirstUserTest {

    /**
     * Before each test two preference keys are written and both location permissions are granted;
     * the first test expects MainActivity to lead straight on to AddUserActivity.
     */
    @Before
    public void unitsChosen() {
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theFirstUserIsStoredAndPairingIsNext() throws Exception {
        start(MainActivity.class);
        AddUserActivity add = follow(AddUserActivity.class);

        ((EditText) add.findViewById(R.id.name)).setText("Anna");
        pick(add, R.id.inputSexLayout, 0);                      // female
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The test counts the year wheel with row 99 as the current year, so 1990 lies at row 99 −
        // (year − 1990); month row 4 and day row 19 give the fifth month and the twentieth day, as
        // the birthdate check shows.
        pick(add, R.id.inputBirthdateLayout, 99 - (year - 1990), 4, 19);
        pick(add, R.id.inputHeightLayout, 130);                  // 40 cm + 130
        pick(add, R.id.inputTarWeightLayout, 59);                // 1 kg + 59
        pick(add, R.id.inputLifeModeLayout, 1);                  // second mode
        assertEquals("Female", text(add, R.id.sex));
        assertEquals("1990-05-20", text(add, R.id.birthdate));
        assertEquals("170cm", text(add, R.id.height));
        assertEquals("60.0kg", text(add, R.id.tarWeight));
        assertEquals(add.getString(R.string.lifeMode2), text(add, R.id.lifeMode));

        ImageView photo = add.findViewById(R.id.imgSelect);
        takePhotoFromGallery(add, photo);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());

        save(add);
        opened(DeviceScanIndexActivity.class);
        List<UserInfo> users = DAOFactory.getUserInfoDAOInstance().queryAll(add);
        assertEquals(1, users.size());
        UserInfo anna = users.get(0);
        assertEquals("Anna", anna.getName());
        // The stored codes differ from the wheel rows: sex row 0 (Female) is stored as 1, and
        // life-mode row 1 is stored as 2 a few lines down.
        assertEquals(1, anna.getSex());
        assertEquals("1990-05-20", MyApp.defaultDF.format(anna.getBirthDate()));
        assertEquals(170, anna.getCountHeight().getCmHeight());
        assertEquals(60f, anna.getTargetWeight().getKgWeight(), 0.01f);
        assertEquals(2, anna.getLifeMode());
        assertEquals("1", anna.getU_id());
        // The cropped photo is saved in the app's files directory under the name img followed by
        // the user's head icon value.
        assertTrue(new File(add.getFilesDir() + "/img" + anna.getHeadIcon()).isFile());
        // Saving the first user makes it both the default user and the selected user.
        assertEquals(anna.getId(), sp().getInt("DefaultUserid", -1));
        assertEquals(anna.getId(), sp().getInt("SelectUser", -1));
    }

    /** An empty name, or an adult without a life mode, is refused: nothing stored, nothing opens. */
    /** Back before any user is saved asks whether to quit, and the screen stays under the question. */
    @Test
    public void backBeforeTheFirstUserAsksToQuit() {
        AddUserActivity add = start(AddUserActivity.class);
        // Both down and up are dispatched, then half a second of idling gives the dialog time to
        // appear.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    @Test
    public void incompleteUsersAreRefused() {
        AddUserActivity add = start(AddUserActivity.class);
        // Saving an untouched form is refused for the missing name first.
        save(add);
        assertEquals(add.getString(R.string.please_inputname), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.name)).setText("Ben");
        pick(add, R.id.inputSexLayout, 1);
        // Birth-year row 50, counted from row 99 as the current year, puts Ben's birth 49 years
        // back, an adult, so the missing life mode is what gets refused.
        pick(add, R.id.inputBirthdateLayout, 50, 0, 0);
        pick(add, R.id.inputHeightLayout, 140);
        pick(add, R.id.inputTarWeightLayout, 79);
        save(add);
        assertEquals(add.getString(R.string.please_selectlife), ShadowToast.getTextOfLatestToast());

        assertTrue(DAOFactory.getUserInfoDAOInstance().queryAll(add).isEmpty());
        // Neither refusal started an activity, and DefaultUserid stays unset.
        assertNull(nextOpened());
        assertEquals(-1, sp().getInt("DefaultUserid", -1));
    }

    /** Taps the row, turns the popup's wheels to the given rows and confirms. */
    private static void pick(Activity activity, int row, int... wheelRows) {
        activity.findViewById(row).performClick();
        // The application's latest popup window is taken to be the one this row's tap just opened.
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.wheel1, R.id.wheel2, R.id.wheel3};
        // Only as many wheels are turned as rows are given, in the order wheel1, wheel2, wheel3,
        // so a single-wheel picker is passed one row.
        for (int i = 0; i < wheelRows.length; i++) {
            ((WheelView) popup.findViewById(wheels[i])).setSelection(wheelRows[i]);
        }
        popup.findViewById(R.id.btn_confirm).performClick();
        idle(500);
    }

    /** The photo row: storage allowed, "from the gallery", a picture chosen and cropped. */
    private static void takePhotoFromGallery(Activity activity, ImageView photo) throws Exception {
        // Storage is reported as mounted and the permission request is answered with a grant, so
        // the popup's gallery button can start the pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo.performClick();
        answerPermissions(activity, true);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();

        // The gallery pick must be a GET_CONTENT request; its result hands back a file Uri to a
        // real JPEG in the cache directory.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = writePicture(new File(activity.getCacheDir(), "chosen.jpg"));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The chosen Uri must be passed on to the crop request as its data; the crop's output Uri
        // is read from its EXTRA_OUTPUT extra.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        assertEquals(crop.intent, nextOpened());  // the crop library's screen, not the app's
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A picture is written at the crop's output path before the result is delivered, so the
        // activity finds a real file there to load into the ImageView.
        writePicture(new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        idle(500);
    }

    private static File writePicture(File file) throws Exception {
        // A 64 by 48 bitmap filled with one colour and compressed as JPEG at quality 90 gives the
        // activity a real image to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The save button, the rightmost action of the bar. */
    private static void save(Activity activity) {
        // The action bar's third child holds the actions, and the last of them is save; a second
        // of idling lets the save and anything it starts finish.
        ViewGroup actions = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        idle(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
