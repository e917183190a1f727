/*
 * Drives the user tab under Robolectric: before each test two users and a scale are stored, Anna
 * is made current, TabActivity is started and its persons button opens the side menu, whose user
 * list leads to the user tab. Photo tests tap a popup choice, take the activity the tab started
 * for a result and hand its answer back with receiveResult, so the tab's own result handling runs.
 * The crop step runs the crop library's real activity. Results are read back from the DAOs, the
 * files directory, the side menu rows, MyApp.mUser and the "SelectUser" preference.
 */
package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user tab, opened from the side menu, edits a user's fields and photo (gallery or
 * camera, then the crop library's CropImageActivity) and saves; a user other than the default one
 * can be deleted, with the delete records kept for it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    @Rule
    public final TestRule session = TabStart.session();

    /**
     * Made fresh in start(): Anna is row 0 and Ben row 1 of the side menu's user list, before the
     * add-user row.
     */
    private UserInfo anna, ben;
    private TabActivity tab;

    @Before
    public void start() {
        anna = TabStart.user("Anna", "1");
        ben = TabStart.user("Ben", "2");
        BleDevice scale = TabStart.device("Body scale", "AA:BB:CC:DD:EE:01", 6);
        // Anna is made current with the scale before the activity starts, so the tab opens on her.
        TabStart.current(anna, scale);
        // What the phone has: storage mounted, and the storage permission answered "allow".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted before the activity starts, so the storage permission is already allowed when
        // the photo is saved.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab = TabStart.start().get();
        // idle() runs the posted work, so the list rows exist before a test taps one.
        tab.findViewById(R.id.personsBtn).performClick();
        TabStart.idle();
    }

    @Test
    public void editNameAndGalleryPhotoThroughCropThenSave() throws Exception {
        View user = openUser(1);
        ((TextView) user.findViewById(R.id.name)).setText("Benjamin");
        // The gallery answer is faked below: RESULT_OK with a file URI to a picture made on the
        // fly.
        ShadowActivity.IntentForResult pick = photoChoice(user, R.id.btn_pick_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Shadows.shadowOf(tab).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        TabStart.idle();

        // The crop library's own screen crops the picture; its "done" answers the user tab.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup() runs create, start and resume with the crop intent the tab built.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        // "Done" does nothing until the crop frame is up, which is made in the background.
        for (int i = 0; i < 50 && !cropper.get().isFinishing(); i++) {
            cropper.get().findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Thread.sleep(100);
            TabStart.idle();
        }
        ShadowActivity cropped = Shadows.shadowOf(cropper.get());
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        // The crop screen's result code and intent go back to the tab as Android would deliver
        // them.
        Shadows.shadowOf(tab).receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());
        TabStart.idle();
        TabStart.saveAction(user).performClick();
        TabStart.idle();

        UserInfo stored = DAOFactory.getUserInfoDAOInstance().queryById(tab, ben.getId());
        assertEquals("Benjamin", stored.getName());
        // The head icon is stored as a path under files/img: for a user id of 5 it is "/5tmp.jpg",
        // and the image lives at files/img/5tmp.jpg.
        assertEquals("/" + ben.getId() + "tmp.jpg", stored.getHeadIcon());
        // A non-null bitmap shows a readable image was written there, not just a name stored.
        assertNotNull(BitmapFactory.decodeFile(tab.getFilesDir() + "/img" + stored.getHeadIcon()));
        // The renamed user keeps its row; the add-user row stays last.
        assertEquals(TabStart.list("Anna", "Benjamin", tab.getString(R.string.addUser)), TabStart.rows(tab, R.id.userList));
        TabStart.shown(tab, "homefrag");
    }

    /** The name keeps to 16 units, a Chinese character counting two, also where a selection is replaced. */
    @Test
    public void replacingPartOfTheNameKeepsToSixteenUnits() {
        EditText name = openUser(1).findViewById(R.id.name);
        name.setText("abcdefghijklmnop");
        // The 16 letters already fill 16 units; taking out "abc" leaves 13, "中" brings it to 15
        // and "文" would make 17, so only "中" is kept.
        name.getText().replace(0, 3, "中文");
        assertEquals("中defghijklmnop", name.getText().toString());
        name.setText("中中中中中中中中");
        // Eight "中" are 16 units; swapping one for another keeps 16, so the replacement is
        // accepted and the text looks unchanged.
        name.getText().replace(0, 1, "中");
        assertEquals("中中中中中中中中", name.getText().toString());
    }

    @Test
    public void deletingAUserRemovesItAndItsDeleteRecordsButTheDefaultUserCannotBe() throws Exception {
        // Ben is the current user; Anna the default one.
        MyApp.setmUser(DAOFactory.getUserInfoDAOInstance().queryById(tab, ben.getId()));
        // Ben is made current both in MyApp and in the stored preference, so deleting him has to
        // move both to the default user.
        TabStart.sp().edit().putInt("SelectUser", ben.getId()).commit();
        // One delete record each, data type 1, the type the queries below ask for.
        deleteRecord(anna);
        deleteRecord(ben);
        // Row 0 is Anna, the default user: her delete button is hidden.
        assertEquals(View.GONE, openUser(0).findViewById(R.id.deleBtn).getVisibility());

        View user = openUser(1);
        user.findViewById(R.id.deleBtn).performClick();
        TabStart.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabStart.idle();

        // Deletion is scoped by user id: Ben and his delete records go, Anna's single record
        // stays.
        assertNull(DAOFactory.getUserInfoDAOInstance().queryById(tab, ben.getId()));
        assertTrue(DAOFactory.getDeleteRecordDAOInstance().queryByUserId(tab, ben.getId(), 1).isEmpty());
        assertEquals(1, DAOFactory.getDeleteRecordDAOInstance().queryByUserId(tab, anna.getId(), 1).size());
        // The deleted user was the current one: the default user takes its place.
        assertEquals(anna.getId(), MyApp.mUser.getId());
        assertEquals(anna.getId(), TabStart.sp().getInt("SelectUser", -1));
        assertEquals(TabStart.list("Anna", tab.getString(R.string.addUser)), TabStart.rows(tab, R.id.userList));
        TabStart.shown(tab, "homefrag");
    }

    @Test
    public void cameraShotIsCroppedFromWhereTheCameraWroteItAndACropErrorIsShown() throws Exception {
        // The icon before the camera attempt, to show that a failed crop leaves it unchanged.
        String icon = DAOFactory.getUserInfoDAOInstance().queryById(tab, ben.getId()).getHeadIcon();
        View user = openUser(1);
        ShadowActivity.IntentForResult camera = photoChoice(user, R.id.btn_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes the shot to EXTRA_OUTPUT; the crop must start from that same URI.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(shot);
        // RESULT_OK with no data intent: the tab has to take the shot from the URI it gave the
        // camera, as the next assertion checks.
        Shadows.shadowOf(tab).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TabStart.idle();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(shot, crop.intent.getData());

        // The crop library reports failure with Crop.RESULT_ERROR and the Throwable under "error";
        // the tab shows its message as a toast.
        Shadows.shadowOf(tab).receiveResult(crop.intent, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new IOException("cannot read the shot")));
        TabStart.idle();
        assertEquals("cannot read the shot", ShadowToast.getTextOfLatestToast());
        TabStart.saveAction(user).performClick();
        TabStart.idle();
        assertEquals(icon, DAOFactory.getUserInfoDAOInstance().queryById(tab, ben.getId()).getHeadIcon());
        // No temporary head icon is left behind for Ben after the failed crop.
        assertFalse(new File(tab.getFilesDir(), "img/" + ben.getId() + "tmp.jpg").exists());
    }

    /** Taps a row of the side menu's user list; the user tab it opens. */
    private View openUser(int row) {
        // Rows are tapped by position: 0 is Anna, 1 is Ben.
        TabStart.tapRow(tab, R.id.userList, row);
        return TabStart.shown(tab, "userfrag");
    }

    /** Taps the photo, then one choice of the popup; the screen that choice asked for. */
    private ShadowActivity.IntentForResult photoChoice(View user, int choice) {
        user.findViewById(R.id.imgSelect).performClick();
        TabStart.idle();
        // The popup is looked up on the application shadow, where Robolectric records the latest
        // popup shown.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(choice).performClick();
        TabStart.idle();
        // The choice starts an activity for a result; the test answers it itself with
        // receiveResult.
        return Shadows.shadowOf(tab).getNextStartedActivityForResult();
    }

    /** A picture in the gallery. */
    private File picture() throws IOException {
        File file = new File(tab.getCacheDir(), "gallery.png");
        // A 200 x 120 bitmap filled with one opaque colour, written as PNG; PNG is lossless, so
        // the quality of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Inserts one delete record for the user, dated now, data type 1, with an empty CountWeight
     * and the user's u_id copied over.
     */
    private void deleteRecord(UserInfo user) {
        DeleteRecord r = new DeleteRecord();
        r.setUserId(user.getId());
        r.setSignDate(new Date());
        r.setDataType(1);
        r.setU_id(user.getU_id());
        r.setWeight(new CountWeight());
        DAOFactory.getDeleteRecordDAOInstance().insert(tab, r);
    }
}
