/*
 * Tests how the launch screen routes the app. Each test sets the stored setup keys, the shadow
 * Bluetooth adapter, the BLE feature flag or the location permission, then starts MainActivity
 * through the Flow helpers. It then checks which screen opens next and whether the launch screen
 * finishes. The Bluetooth test turns each switch back on before the next case, so each case fails
 * for only one reason.
 */
package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static com.drarebex.health.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen checks Bluetooth, then opens the first setup step not yet done. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Test
    public void firstLaunchOpensThePrivacyPolicy() {
        MainActivity main = start(MainActivity.class);
        opened(PrivacyActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingOrSwitchedOffBluetoothEndsTheLaunch() {
        // No adapter support is tried first. Support is restored at once, so the BLE case below
        // finds an adapter and fails only on the missing feature.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(start(MainActivity.class).isFinishing());
        assertEquals(app().getString(R.string.bt_not_supported), ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // The BLE feature is restored after this case; without that, the switched-off loop would
        // end before it asks to enable Bluetooth.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertTrue(start(MainActivity.class).isFinishing());
        assertEquals(app().getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // Bluetooth off: the app asks to turn it on; a refusal ends, a yes goes on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Both answers reach the same enable request. No setup key is stored here, so a yes goes
        // on to the privacy policy, as on a first launch.
        for (int answer : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            MainActivity main = start(MainActivity.class);
            ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
            shadowOf(main).receiveResult(ask.intent, answer, null);
            // Gives the launch screen time to act on the result before the checks.
            idle(1000);
            if (answer == Activity.RESULT_CANCELED) {
                assertTrue(main.isFinishing());
                assertNull(nextOpened());
            } else {
                opened(PrivacyActivity.class);
            }
        }
    }

    /**
     * After the first launch the first setup step not done opens, both from the launch screen
     * (location asked and refused: the app goes on) and from the consent screen (granted).
     */
    @Test
    public void laterLaunchesOpenTheFirstStepNotDone() {
        // The rows run in order and their commits add up, so each row's expected screen relies on
        // the keys written by the rows above it. The first two rows write the same key with
        // opposite values.
        Object[][] steps = {
                {"IndexShow", true, IndexActivity.class},
                {"IndexShow", false, SelectUnitActivity.class},
                {"IsFirstUnit", true, AddUserActivity.class},
                {"DefaultUserid", 1, DeviceScanIndexActivity.class},
                {"DefaultDeviceid", 1, TabActivity.class},
        };
        // Marks the first launch as past; without it, every row would open the privacy policy, as
        // in the first test.
        sp().edit().putInt("Open_aPP", 1).commit();
        for (Object[] step : steps) {
            if (step[1] instanceof Boolean) {
                sp().edit().putBoolean((String) step[0], (Boolean) step[1]).commit();
            } else {
                sp().edit().putInt((String) step[0], (Integer) step[1]).commit();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> expected = (Class<? extends Activity>) step[2];

            MainActivity main = start(MainActivity.class);
            // Location is refused at launch, and the expected screen must still open.
            answerPermissions(main, false);
            opened(expected);

            // Granted before the consent screen so that its agree path sees the permission. It is
            // denied again at the end of the row, so the next row's launch asks again.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            PermissionStatementActivity consent = start(PermissionStatementActivity.class);
            consent.findViewById(R.id.agree_button).performClick();
            idle(1000);
            opened(expected);
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
}
