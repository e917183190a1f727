/*
 * Starts TabActivity on a stored user, device and weighing, then checks the home screen's share
 * intent and its Bluetooth and location tip bars. Sharing is checked once per device type in a
 * loop. Each round adds a device that becomes the default, and leave closes that round's screens
 * so the next starts afresh. The tip bars are driven by switching Robolectric's shadow Bluetooth
 * adapter and location providers, then sending the system broadcasts the screen listens for.
 */
package com.drarebex.health;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.health.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static com.drarebex.health.TabStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The home screen's share button, which offers a picture of the home sub-tab to other apps, and
 * the tip bars at its head while Bluetooth or location is off.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndTipsTest {

    @Rule
    public final TestRule session = session();

    @Test
    public void shareOffersAPictureOfTheHomeTab() throws Exception {
        UserInfo anna = storeUser("Anna");
        // The user is stored once; each round adds a new default device and a 70 kg weighing with
        // impedance 500 signed 5 minutes ago, so startStored loads that round's device.
        for (int type : new int[]{2, 3, 4, 6}) {
            storeDevice(type);
            storeWeighing(anna, type, 70.0f, 500, ago(Calendar.MINUTE, 5));
            ActivityController<TabActivity> c = startStored();
            TabActivity a = c.get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.onShare).getVisibility());
            click(a, R.id.onShare);

            // The share click starts a chooser that wraps the actual ACTION_SEND intent under
            // EXTRA_INTENT.
            Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals("type " + type, Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // The stream is a content Uri that the test reads back through the activity's
            // ContentResolver.
            Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotNull(picture);
            // the picture in the media store is the first view of the home sub-tab
            View shown = ((ViewGroup) tab(a)).getChildAt(0);
            Bitmap shot = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(picture));
            // Equal width and height tie the picture to that view at its laid-out size.
            assertEquals(shown.getWidth(), shot.getWidth());
            assertEquals(shown.getHeight(), shot.getHeight());
            // the share button belongs to the home sub-tab
            click(a, R.id.report_layout);
            assertEquals(View.GONE, a.findViewById(R.id.onShare).getVisibility());
            // Closes this round's screens so their fragments unregister from the EventBus before
            // the next type starts.
            leave();
        }
    }

    /**
     * Bluetooth or location going off shows its tip at the head of the home screen, a tap on it
     * asks the system to turn it on, and turning it on again hides it.
     */
    @Test
    public void tipsShowWhileBluetoothOrLocationIsOff() {
        storeUser("Anna");
        storeDevice(2);
        TabActivity a = startStored().get();
        TextView bluetoothTip = tip(a, "Bluetooth adapter is disabled.");
        TextView locationTip = tip(a, "Location Service is disabled.");
        assertEquals(View.GONE, bluetoothTip.getVisibility());
        assertEquals(View.GONE, locationTip.getVisibility());

        // The shadow adapter is switched off before the broadcast, so a receiver that reads the
        // adapter finds it matching the STATE_OFF extra.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(View.VISIBLE, bluetoothTip.getVisibility());
        click(bluetoothTip);
        // getNextStartedActivity removes the intent it returns, so the final assertNull sees only
        // intents started after this one.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(View.GONE, bluetoothTip.getVisibility());

        LocationManager location = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off; later, re-enabling the network provider alone is
        // expected to hide the tip.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(View.VISIBLE, locationTip.getVisibility());
        click(locationTip);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        a.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(View.GONE, locationTip.getVisibility());
        // Nothing else was started, so hiding either tip opens no screen.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    /** The tip bar with this text at the head of the home screen, shown or not. */
    private static TextView tip(TabActivity a, String text) {
        // Searches only the direct children of ll_layout by exact text; contentEquals compares the
        // TextView's CharSequence without converting it first.
        ViewGroup head = (ViewGroup) a.findViewById(R.id.ll_layout);
        for (int i = 0; i < head.getChildCount(); i++) {
            View child = head.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        // A missing tip fails the test with its text instead of returning null to the caller.
        throw new AssertionError("no tip " + text);
    }
}
