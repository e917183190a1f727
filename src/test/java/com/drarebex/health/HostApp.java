package com.drarebex.health;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part, which Robolectric leaves out: a phone with BLE and Bluetooth on, which creates
 * the bound BluetoothLeService and hands its binder to MyApp's bindService (Robolectric hands
 * none by itself). Named in robolectric.properties, so every test and the launcher start the app
 * through it; MyApp's own onCreate then runs unchanged.
 */
public class HostApp extends MyApp {
    @Override
    public void onCreate() {
        Shadows.shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(this, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, intent).create().get();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BluetoothLeService.class), service.onBind(intent));
        super.onCreate();
    }
}
