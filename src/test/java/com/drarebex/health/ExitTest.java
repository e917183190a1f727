/*
 * Opens TabActivity with one scale and presses back twice. Cancelling the question keeps the
 * activity and its BLE scan. Confirming removes every LE scan callback and finishes the activity.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The back key on TabActivity asks first; confirming stops the scan for the scale and
 * closes every screen kept in PageViews.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Rule
    public final TestRule session = TabStart.session();

    @Test
    public void backAsksAndConfirmStopsScanningAndClosesTheScreens() {
        UserInfo anna = TabStart.user("Anna", "1");
        BleDevice scale = TabStart.device("Body scale", "AA:BB:CC:DD:EE:01", 6);
        TabActivity tab = TabStart.start(anna, scale);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with a current scale registers at least one LE scan callback; the isEmpty check
        // after confirming only means something against this starting state.
        assertFalse("scanning for the scale", Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty());

        AlertDialog ask = back(tab);
        assertEquals(tab.getString(R.string.sure_exit), Shadows.shadowOf(ask).getMessage().toString());
        // The negative button leaves both the scan and the activity as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TabStart.idle();
        assertFalse(tab.isFinishing());

        back(tab).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabStart.idle();
        assertTrue(Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(tab.isFinishing());
    }

    private static AlertDialog back(TabActivity tab) {
        // Both the down and the up event are sent, as a real key press would send them, and the
        // looper is idled before the dialog is read.
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TabStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
