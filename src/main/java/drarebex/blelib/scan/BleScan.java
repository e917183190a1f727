/*
 * Runs Bluetooth LE discovery and hands named devices to an SSBleScanCallback, using
 * BluetoothAdapter.startLeScan below Lollipop and BluetoothLeScanner from Lollipop on.
 * scanStartDevice checks location permission and the location service on Android M and later, then
 * checks that Bluetooth is on, then creates a HandlerThread and starts scanning. Results from
 * either callback go through scanDevice as BleDevice messages to that thread. There the
 * manufacturer data is hex-encoded and, outside broad mode, a device type is chosen from the name.
 * scanStopDevice cancels pending stop runnables, stops the adapter scan, quits the thread and
 * reports onScanStop; the private scanStartDevice(int) alternates timed scan and sleep phases.
 */
package drarebex.blelib.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.permission.PermissionUtils;
import drarebex.blelib.permission.Utils;
import drarebex.blelib.utils.Logger;

@Keep
public class BleScan {
    private static final String TAG = "BleScan";
    private ScanCallback scanCallback;

    private BluetoothLeScanner leScanner;
    private BluetoothAdapter bluetoothAdapter;
    private HandlerThread scanThread;
    private Handler scanHandler;

    private BluetoothAdapter.LeScanCallback legacyScanCallback;
    /**
     * Receiver of every outcome; each use is null-checked, so a null callback drops results,
     * failures and stop notices without error.
     */
    private SSBleScanCallback resultCallback;

    /**
     * When true, handleMessage skips device-type matching and passes results on without calling
     * setDeviceType.
     */
    boolean broadMode;

    /**
     * Instances come only from newInstance; the default adapter is captured once here and used by
     * every later start and stop.
     */
    private BleScan(SSBleScanCallback callback) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.resultCallback = callback;
    }

    @Keep
    public static BleScan newInstance(SSBleScanCallback callback) {
        return new BleScan(callback);
    }

    public void setBroad(boolean broadMode){
        this.broadMode = broadMode;
    }

    @Keep
    public void setScanCallback(SSBleScanCallback callback) {
        this.resultCallback = callback;
    }
    @Keep
    public BleScan setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
        return this;
    }
    @Keep
    public BleScan setScanTime(int scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    @SuppressLint("NewApi")
    @Keep
    public void scanStartDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // locationGranted is read as soon as request() returns, so the test sees whatever the
            // permission callback has set by then, including a value left from an earlier call.
            requestLocationPermission();
            if (!locationGranted) {
                if (resultCallback != null) {
                    resultCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_PERMISSION);
                }
                return;
            }

            if (!isLocationEnabled()) {
                if (resultCallback != null) {
                    resultCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_LOCATION);
                }
                return;
            }
        }

        if (!bluetoothAdapter.isEnabled()) {
            if (resultCallback != null) {
                resultCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_BLUE);
            }
            return;
        }

        startScanThread();
    }

    @SuppressLint("NewApi")
    @Keep
    public void scanStopDevice() {
        // Only the two stop runnables are removed here; the delayed restart runnables they post
        // are anonymous and are discarded when the thread's looper quits below.
        if (scanHandler != null) {
            scanHandler.removeCallbacks(scanStartForHighVersionRunnable);
            scanHandler.removeCallbacks(scanStartForLowVersionRunnable);
        }

        // With Bluetooth off the adapter calls are skipped, but the thread is still quit and
        // onScanStop is still called.
        if (!bluetoothAdapter.isEnabled()) {
            // Nothing to stop on the adapter.
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (legacyScanCallback != null) {
                bluetoothAdapter.stopLeScan(legacyScanCallback);
                // A null legacy callback is also what makes scanStartForLowVersionRunnable end its
                // cycle.
                legacyScanCallback = null;
            }

        } else {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            // scanCallback is kept after stopping, so the next start reuses the same object.
            if (scanCallback != null) {
                leScanner.stopScan(scanCallback);
            }
        }

        if (scanThread != null && scanThread.isAlive()) {
            scanThread.quit();
        }
        if (resultCallback != null) {
            resultCallback.onScanStop();
        }
    }

    @Keep
    private void initHandler() {
        scanHandler = new Handler(scanThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BleDevice bleDevice = (BleDevice) msg.obj;
                byte[] scanRecord = bleDevice.getBroadCast();
                BluetoothDevice device = bleDevice.getBluetoothDevice();

                // Decoded before the name check, so devices without a name are decoded and then
                // dropped.
                byte[] manu = BroadcastDecoder.getManufacturerData(scanRecord);

                // Devices with a null or empty name are discarded and never reach the callback.
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                }
                Log.d(TAG, "handleMessage: " + device.getAddress());
                StringBuffer manuBuf = new StringBuffer();
                if (manu != null) {
                    // Each byte becomes two uppercase hex digits and trim strips the format's
                    // trailing space, so bytes 0x0A, 0xFF yield "0AFF" with no separators.
                    for (byte m : manu) {
                        manuBuf.append(String.format("%02X ", m).trim());
                    }
                }
                bleDevice.setManuData(manuBuf.toString());

                String addr = device.getName();
                if(!broadMode) {
                    // A type matches when its BroadCasterName contains the lowercased device name,
                    // not the reverse. All eight tests run, so when several match the last in this
                    // order wins; with no match the type stays NullScale.
                    String devName = addr.toLowerCase(Locale.ENGLISH);
                    BleDevice.DeviceType type = BleDevice.DeviceType.NullScale;
                    if (BleDevice.DeviceType.BroadWeightScale.BroadCasterName.contains(devName)) {
                        type = BleDevice.DeviceType.BroadWeightScale;
                    }
                    if (BleDevice.DeviceType.BroadFatScaleAC.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BroadFatScaleAC;
                    }
                    if (BleDevice.DeviceType.BroadFatScaleDC.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BroadFatScaleDC;
                    }
                    if (BleDevice.DeviceType.BleWeightScale.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BleWeightScale;
                    }
                    if (BleDevice.DeviceType.BleFatScaleAC.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BleFatScaleAC;
                    }
                    if (BleDevice.DeviceType.BleFatScaleDC.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BleFatScaleDC;
                    }
                    if (BleDevice.DeviceType.BleFatSuperScale.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BleFatSuperScale;
                    }
                    if (BleDevice.DeviceType.BleFatHeartScale.BroadCasterName.toLowerCase().contains(devName)) {
                        type = BleDevice.DeviceType.BleFatHeartScale;
                    }
                    bleDevice.setDeviceType(type);
                }
                if (resultCallback != null) {
                    resultCallback.onScanResult(bleDevice);
                }
            }
        };
    }

    @SuppressLint("NewApi")
    @Keep
    private void scanStartDevice(int scanTime) {
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //低版本
            startLowVersionScan(scanTime);
        } else {
            //高版本
            startHighVersionScan(scanTime);
        }
    }

    @SuppressLint("NewApi")
    private void startHighVersionScan(int scanTime) {
        // Refreshed each phase; scanStartForHighVersionRunnable later stops the scan through this
        // stored scanner.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();

        // The stop is queued first but delayed by scanTime milliseconds, so the posted startScan
        // normally runs first on the scan thread.
        scanHandler.postDelayed(scanStartForHighVersionRunnable, scanTime);
        if (bluetoothAdapter.isEnabled()) {
            // Created once and reused, so stopScan in the stop runnable targets the same callback
            // that started the scan.
            if (scanCallback == null) {
                scanCallback = GetScanCallBack();
            }
            final ScanSettings bleScanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With null filters every advertising device is reported.
                    leScanner.startScan(null, bleScanSettings, scanCallback);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Keep
    private ScanCallback GetScanCallBack() {
        // Only onScanResult forwards devices; batch results are logged and never reach
        // resultCallback.
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Log.d(TAG, "onScanResult:Thread: " + Thread.currentThread().getId() + "     name:" + Thread.currentThread().getName());
                scanDevice(result.getRssi(), result.getScanRecord().getBytes(), result.getDevice());
            }

            @Keep
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                System.out.println("BLE// onBatchScanResults");
                for (ScanResult result : results) {
                    Logger.log(TAG, "ScanResult - Results" + result.toString());
                }
            }

            @Keep
            @Override
            public void onScanFailed(int errorCode) {
                // Logged, and reported through resultCallback.onScanFail unless a scan already runs.
                System.out.println("BLE// onScanFailed");
                Logger.e(TAG, "Scan Failed" + "Error Code: " + errorCode);
                if (resultCallback != null && errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    resultCallback.onScanFail(SSBleScanCallback.ERROR_TYPE_BLUE);
                }
            }
        };
    }

    private void startLowVersionScan(int scanTime) {
        // Same plan as startHighVersionScan: schedule the stop after scanTime ms, then start on
        // the scan thread. A new legacy callback is made each phase because the stop runnable
        // nulls it.
        scanHandler.postDelayed(scanStartForLowVersionRunnable, scanTime);
        if (legacyScanCallback == null) {
            legacyScanCallback = GetLeScanCallback();
        }
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
        });
    }

    @Keep
    private BluetoothAdapter.LeScanCallback GetLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {

            @Keep
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                Log.e(TAG, "currentThread GetLeScan" + Thread.currentThread().getId() + " name" + Thread.currentThread().getName());
                scanDevice(rssi, scanRecord, device);
            }
        };
    }

    @Keep
    private void scanDevice(int rssi, byte[] scanRecord, BluetoothDevice device) {
        // A result that arrives after the thread has quit is not queued; it triggers a full stop,
        // which also stops the adapter scan still delivering results.
        if (scanThread == null || !scanThread.isAlive()) {
            scanStopDevice();
            return;
        }
        // Only wraps the raw data on the callback's thread; decoding and type matching happen
        // later in handleMessage.
        Message msg = scanHandler.obtainMessage(0, new BleDevice(device, scanRecord, rssi));
        scanHandler.sendMessage(msg);
    }

    private void startScanThread() {
        // A previous thread is quit first, so its pending messages and runnables are dropped.
        if (scanThread != null) {
            scanThread.quit();
        }
        scanThread = new HandlerThread(TAG);
        scanThread.start();
        //必须从Thread中初始化Handler，否则将会在主线程初始化，从而导致无法异步阻塞
        //HandlerThread提供了一个getLooper()方法，获取当前线程的Looper要求HandlerThread必须是已经启动的状态
        initHandler();

        // Reported on the caller's thread before any scan API is called.
        if (resultCallback != null) {
            resultCallback.onScanStartPrepare();
        }
        // This first scan is started directly and no stop runnable is posted, so it runs until
        // scanStopDevice is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ScanLeStartDeviceForLowVersion();
        } else {
            ScanLeStartDeviceForHighVersion();
        }
    }

    /**
     * Set true by onGranted and false only on a permanent denial; it starts false and keeps its
     * value across calls.
     */
    boolean locationGranted;
    private void requestLocationPermission() {
        PermissionUtils.permission("android.permission-group.LOCATION")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        locationGranted = true;
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        // On a permanent denial a long toast is shown and this app's details page
                        // in system settings is opened, where the permission can be granted by
                        // hand.
                        if (deniedForever.size() > 0) {
                            Toast.makeText(Utils.getApp(), "定位权限没有获得允许，该功能无法使用", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", Utils.getApp().getPackageName(), null));
                            Utils.getApp().startActivity(intent);
                            locationGranted = false;
                        }
                    }
                })
                .request();
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager)Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsLocation || networkLocation;
    }

    @SuppressLint("NewApi")
    @Keep
    private void ScanLeStartDeviceForHighVersion() {
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanCallback == null) {
            scanCallback = GetScanCallBack();
        }
        final ScanSettings bleScanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        leScanner.startScan(null, bleScanSettings, scanCallback);
    }

    @Keep
    private void ScanLeStartDeviceForLowVersion() {
        if (legacyScanCallback == null) {
            legacyScanCallback = GetLeScanCallback();
        }
        bluetoothAdapter.startLeScan(legacyScanCallback);
    }

    @Keep
    private Runnable scanStartForHighVersionRunnable = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            // Ends the timed cycle when Bluetooth is off or no callback exists. Otherwise it stops
            // this phase and schedules the next after sleepTime seconds; with defaults the stop
            // comes 10 ms in and the restart 3000 ms later.
            if (!bluetoothAdapter.isEnabled() || scanCallback == null) {
                return;
            }
            leScanner.stopScan(scanCallback);
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanStartDevice(scanTime);
                }
            }, sleepTime * 1000);
        }
    };

    @SuppressLint("NewApi")
    @Keep
    private Runnable scanStartForLowVersionRunnable = new Runnable() {
        @Override
        public void run() {
            // A null legacy callback means the scan was already stopped, so the cycle ends without
            // rescheduling; otherwise the callback is dropped so the next phase creates a new one.
            if (legacyScanCallback != null) {
                bluetoothAdapter.stopLeScan(legacyScanCallback);
                legacyScanCallback = null;
            } else {
                return;
            }
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanStartDevice(scanTime);
                }
            }, sleepTime * 1000);
        }
    };

    /**
     * Defaults until the setters are called: sleepTime counts seconds, scanTime milliseconds as
     * passed to postDelayed.
     */
    private int sleepTime = 3;
    private int scanTime = 10;
}
