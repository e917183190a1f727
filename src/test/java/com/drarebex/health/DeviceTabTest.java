/*
 * Binds two scales to one user, opens each from the side menu's device list and unbinds them one
 * after the other through a confirmation dialog. The first unbind must leave the other scale as
 * the default, both in preferences and in MyApp.mDevice. The second must clear both, start
 * DeviceScanIndexActivity and finish TabActivity.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The devices tab shows the device tapped in the side menu and unbinds it; the first
 * remaining device becomes the default, and with none left the app goes to pairing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void unbindingFallsBackToTheOtherDeviceThenToPairing() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice a = TabStart.device("Scale A", "AA:BB:CC:DD:EE:01", 6);
        BleDevice b = TabStart.device("Scale B", "AA:BB:CC:DD:EE:02", 5);
        // Scale A starts as the current device; the asserts below expect A in row 0 and B in row 1
        // of deviceList.
        TabActivity tab = TabStart.start(anna, a);
        tab.findViewById(R.id.devicesBtn).performClick();
        TabStart.idle();

        assertEquals("Scale A", openDevice(tab, 0));
        // Goes home first, so the second device screen is reached the same way as the first.
        TabStart.click(tab, R.id.homeBtn);
        assertEquals("Scale B", openDevice(tab, 1));
        unbind(tab);
        TabStart.shown(tab, "homefrag");
        // Passing -1 as the default means this check fails if the key was never written.
        assertEquals(a.getId(), TabStart.sp().getInt("DefaultDeviceid", -1));
        assertEquals("Scale A", MyApp.mDevice.getDeviceName());
        assertEquals(TabStart.list("Scale A"), TabStart.rows(tab, R.id.deviceList));

        assertEquals("Scale A", openDevice(tab, 0));
        unbind(tab);
        // The default here is 0, so getting -1 shows that the key was written as -1, not merely
        // left absent.
        assertEquals(-1, TabStart.sp().getInt("DefaultDeviceid", 0));
        assertNull(MyApp.mDevice);
        // With no device left, the next started activity must be pairing.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceScanIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tab.isFinishing());
    }

    private static String openDevice(TabActivity tab, int row) {
        TabStart.tapRow(tab, R.id.deviceList, row);
        return ((TextView) TabStart.shown(tab, "devicefrag").findViewById(R.id.deviceName)).getText().toString();
    }

    private static void unbind(TabActivity tab) {
        TabStart.shown(tab, "devicefrag").findViewById(R.id.unWrapBtn).performClick();
        TabStart.idle();
        // The latest dialog is the question raised by unWrapBtn; the unbind only goes through
        // after its positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.quit_prompt), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabStart.idle();
    }
}
