/*
 * Scans for nearby Bluetooth LE scales, filters and classifies them by advertised name, and lists
 * them so the user can pick one to pair. onCreate starts a worker HandlerThread and builds the UI.
 * Below API 23 it then calls scanLeDevice(true) at once; on API 23 and above it first checks
 * location permission and location services. mLeScanCallback passes each scan result as a message
 * to scanHandler, which filters it on that worker thread and posts accepted BleDevice objects back
 * to the main thread through mHandler for the list adapter. Scans stop after SCAN_PERIOD, on a
 * progress bar click, on pause and on destroy; choosing a row stores it in MyApp.mDevice and opens
 * DeviceConfirmActivity.
 */
package com.drarebex.health;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.command.HexUtil;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.permission.PermissionUtils;
import com.drarebex.health.relative.ProgressBar_Signal;
import com.drarebex.health.service.DeviceImpl;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.Page.PageViews;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceScanActivity extends BaseActivity {
    private final static String TAG = DeviceScanActivity.class.getSimpleName();
    private final int GPS_REQUEST_CODE = 10;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private zdyActionBar actionBar;
    private ScanAction scanAction;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True between startLeScan and stopLeScan; scanLeDevice(true) reads it so a second call only
     * resets the timeout instead of starting another scan, and the timeout runnable reads it to
     * skip work after a manual stop.
     */
    private boolean mScanning;
    /**
     * Created in onCreate, so it posts to the main thread; the worker thread uses it to change the
     * adapter.
     */
    private Handler mHandler;
    /**
     * Pending timeout runnable, kept so a new scan can cancel the previous timeout before posting
     * its own.
     */
    private Runnable mStopScan;
    private ListView scan_list;

    /**
     * Scan timeout in milliseconds, so a scan ends 15 s after the last scanLeDevice(true) call.
     */
    private static final long SCAN_PERIOD = 15000;

    private final int REQUEST_BLE_SETTINGS = 4;

    /**
     * scanHandler runs on scanThread, so name filtering and DAO reads in handleMessage happen off
     * the main thread.
     */
    Handler scanHandler;
    HandlerThread scanThread = new HandlerThread("workThread");

    /**
     * Names the scanner accepts, lowercased and joined by dashes; handleMessage tests with
     * String.contains, so any lowercased, trimmed name that appears anywhere in this text passes,
     * including part of a listed name such as "drarebex".
     */
    private String mConnName= "drarebex fat-drarebex fat2-drarebex body-drarebex body_a-ifit scale-drarebex heart-ble to uart_2-drarebex fat_s-drarebex fat_a-drarebex fat pro-drarebex cloud-ib_a2-if_b2-if_b6-if_b2a-if_b6aif_b7";

    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);

        PageViews.getInstance().addActivity("DeviceScanActivity", DeviceScanActivity.this);

        mHandler = new Handler();
        // The thread must be started before initScanHandler, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        scanThread.start();
        initScanHandler();
        init();

        // Below API 23 location permission is granted at install time, so scanning starts at once.
        if (Build.VERSION.SDK_INT < 23) {
            scanLeDevice(true);
        } else {
           requestPermission();
        }
    }

    private void requestPermission() {
        boolean isGranted = false;
        // Either fine or coarse location is enough here; on API 23 and above a scan also needs
        // location services on, checked next.
        isGranted = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isGranted) {
            if (checkGPSIsOpen()) {
                scanLeDevice(true);
            } else {
                showDialog();
            }
        } else {
            // Asks for the location permission group at runtime; if it is denied nothing else
            // happens and no scan starts until the user taps the Scan action.
            PermissionUtils.permission("android.permission-group.LOCATION").callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    if (checkGPSIsOpen()) {
                        scanLeDevice(true);
                    } else {
                        showDialog();
                    }

                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                }
            }).request();
        }

    }

    /**
     * Counts location services as on when either the GPS or the network provider is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isOpenNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isOpenGps || isOpenNet;
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_str))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 12 brings the user back through onActivityResult, which
                        // restarts the scan.
                        startActivityForResult(intent, 12);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    private void initScanHandler() {
        scanHandler = new Handler(scanThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //处理该线程下的消息,长时间操作
                DeviceImpl device = (DeviceImpl) msg.obj;
                final BluetoothDevice device1 = device.device;
                final int rssi = device.rssi;
                final byte[] scanRecord = device.values;
                // Devices that advertise no name are dropped before any further work.
                if (device1.getName() == null || device1.getName().isEmpty())
                    return;
                Log.e("BluetoothLeService", device1.getName() + device1.getAddress());

                // Only rejects names outside mConnName; the exact-case checks further down decide
                // the device type.
                if (!mConnName.contains(device1.getName().toLowerCase().trim()))
                    return;

                final BleDevice bleDevice = new BleDevice();
                bleDevice.setDeviceAddress(device1.getAddress());
                bleDevice.setRssi(rssi);

                // Only the manufacturer-specific part of the scan record is kept, as hex text.
                byte[] manu = ScannerServiceParser.decodeManufacturer(scanRecord);

                // Each byte is formatted as two upper-case hex digits and the trailing space is
                // trimmed off, so bytes join with no separator: 0x0A, 0xFF gives "0AFF"; a null
                // result leaves an empty string.
                final StringBuffer sb = new StringBuffer();

                if (manu != null) {
                    for (byte b : manu) {
                        sb.append(String.format(Locale.ENGLISH, "%02X ", b).trim());
                    }
                }

                bleDevice.setManuData(sb.toString());

                // Skips devices the DAO already stores, as judged by BleDevice equality; the
                // stored devices are read for every result that passes the name filter.
                if (bleDeviceDAO.queryAll(DeviceScanActivity.this).contains(bleDevice)) {
                    return;
                }
                // dc is false only when the name ends in 'A' or 'a', e.g. "DRAREBEX FAT_A" or
                // "DRAREBEX BODY_A".
                bleDevice.setDc(!"A".equalsIgnoreCase("" + device1.getName().charAt(device1.getName().length() - 1)));

                // Exact-case name matching picks the type; a name that passed mConnName but
                // matches no branch here is dropped by the final else.
                if ("DRAREBEX BODY".equals(device1.getName()) || "IFit Scale".equals(device1.getName())) {
                    Log.e("BluetoothLeService", String.format(Locale.ENGLISH, "%02X", scanRecord[11]).trim() + "::" + String.format(Locale.ENGLISH, "%02X", scanRecord[12]));
                    // %02X on a byte prints its unsigned value, so the byte -1 prints "FF"; bytes
                    // 11 and 12 of the raw record being 0xFF and 0xAA give type 1, anything else
                    // gives type 5, and the record must have at least 13 bytes.
                    if (String.format(Locale.ENGLISH, "%02X", scanRecord[11]).trim().equalsIgnoreCase("FF")
                            && String.format(Locale.ENGLISH, "%02X", scanRecord[12]).trim().equalsIgnoreCase("AA")
                            ) {
                        bleDevice.setDeviceType(1);
                    } else {
                        bleDevice.setDeviceType(5);
                    }
                } else if ("BLE to UART_2".equals(device1.getName()) || "DRAREBEX FAT".equals(device1.getName()) || "DRAREBEX FAT2".equals(device1.getName()) || "DRAREBEX FAT_A".equals(device1.getName())) {
                    // MyApp.NoSync is a shared flag set by whichever FAT-family device was handled
                    // last: true only for DRAREBEX FAT2, false for the other three names.
                    if ("DRAREBEX FAT2".equals(device1.getName())) {
                        MyApp.NoSync = true;
                    } else {
                        MyApp.NoSync = false;
                    }
                    bleDevice.setDeviceType(2);
                } else if ("DRAREBEX Heart".equals(device1.getName())) {
                    bleDevice.setDeviceType(3);
                } else if ("DRAREBEX FAT_S".equals(device1.getName()) || "DRAREBEX FAT PRO".equals(device1.getName())) {
                    bleDevice.setDeviceType(4);
                } else if ("DRAREBEX BODY_A".equals(device1.getName())) {
                    bleDevice.setDeviceType(6);
                } else if ("drarebex cloud-if_b2-if_b6-if_b2a-if_b6a".contains(
                        device1.getName().toLowerCase())) {
                    bleDevice.setDeviceType(8);
                } else if ("if_b7 ".contains(device1.getName().toLowerCase())) {
                    bleDevice.setDeviceType(9);
                } else {
                    return;
                }

                // The adapter's list backs the ListView, so it is changed only on the main thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        mLeDeviceListAdapter.addDevice(bleDevice);
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    private void init() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Set before the first scanLeDevice call in onCreate, which starts and stops scans through
        // this adapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        actionBar = findViewById(R.id.actionbar);
        actionBar.setHomeAction(new BackAction());
        scanAction = new ScanAction();
        // Clicking the progress bar shown during a scan stops that scan.
        actionBar.setOnProgressBarClickListener(scanLeDisable);
        scan_list = findViewById(R.id.scan_list);
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        scan_list.setAdapter(mLeDeviceListAdapter);

        // A tap stores the chosen device in MyApp.mDevice and asks the shared service to connect
        // to its address if the service exists. It then passes the device to DeviceConfirmActivity
        // as a Serializable extra named BleDevice.
        scan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finish();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                BleDevice device = (BleDevice) mLeDeviceListAdapter.getItem(position);
                bundle.putSerializable("BleDevice", device);
                intent.putExtras(bundle);
                MyApp.mDevice = device;
                if (MyApp.mBluetoothLeService != null && MyApp.mDevice != null) {
                    MyApp.mBluetoothLeService.connect(MyApp.mDevice.getDeviceAddress());
                }

                intent.setClass(DeviceScanActivity.this, DeviceConfirmActivity.class);
                startActivity(intent);
                finish();
            }

        });

        // Drops any existing connection so scanning starts from a disconnected state.
        if (MyApp.mBluetoothLeService != null)
            MyApp.mBluetoothLeService.disconnect();

        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        sp.getInt("DefaultUserid", -1);
        // -1 means no default device has been saved, the only case in which the skip button is
        // shown.
        int DefaultDeviceid = sp.getInt("DefaultDeviceid", -1);

        TextView skipBtn = findViewById(R.id.skipBtn);
        if (DefaultDeviceid != -1) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
        }
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stores a new device of type 1 with no address as the current device and
                // goes straight to TabActivity.
                BleDevice device = new BleDevice();
                device.setDeviceType(1);
                MyApp.setmDevice(device);
                finish();
                Intent intent = new Intent();
                intent.setClass(DeviceScanActivity.this, TabActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * On API 23 and above the scan is stopped only when location services are on; otherwise the
     * location dialog is shown and the scan keeps running.
     */
    private View.OnClickListener scanLeDisable = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT < 23)
                scanLeDevice(false);
            else {
                if (checkGPSIsOpen()) {
                    scanLeDevice(false);
                } else {
                    showDialog();
                }
            }
        }
    };


    /**
     * enable true starts a scan or, if one is running, only restarts the SCAN_PERIOD timeout;
     * false stops it at once. Both paths switch the action bar between the progress bar and the
     * scan button.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacks(mStopScan);
            // The old timeout is removed first so only the latest call's countdown can stop the
            // scan; calls at 0 s and 10 s end the scan at 25 s.
            mStopScan = new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        actionBar.setProgressBarVisibility(View.GONE);
                        actionBar.removeAction(scanAction);
                        // The scan button is removed and then added back so it shows again once
                        // the progress bar is hidden.
                        actionBar.addAction(scanAction);
                    }
                }
            };
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);

            if (!mScanning) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                actionBar.setProgressBarVisibility(View.VISIBLE);
                actionBar.removeAction(scanAction);
            }
        } else {
            // The pending timeout runnable stays posted, but it does nothing when it fires because
            // mScanning is already false.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            actionBar.setProgressBarVisibility(View.GONE);
            actionBar.removeAction(scanAction);
            actionBar.addAction(scanAction);
        }
    }

    /**
     * Action-bar button that empties the current list and starts a fresh scan.
     */
    private class ScanAction extends zdyActionBar.AbstractAction {

        public ScanAction() {
            super(0, R.string.scan);
        }

        @Override
        public void performAction(View view) {
            mLeDeviceListAdapter.clear();
            scanLeDevice(true);
        }
    }

    /**
     * Action-bar back button; it goes through onBack like the hardware back key.
     */
    private class BackAction extends zdyActionBar.AbstractAction {

        public BackAction() {
            super(R.mipmap.icon_back, 0);
        }

        @Override
        public void performAction(View view) {
            onBack();
        }
    }

    /* 用来记录搜到的各个设备 */
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Changed only on the main thread, by addDevice and clear; getView reads it by position.
         */
        private ArrayList<BleDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<>();
            mInflator = DeviceScanActivity.this.getLayoutInflater();
        }

        /**
         * A device equal to one already listed updates the RSSI and type of the entry with the
         * same address; otherwise it is appended. The list is re-sorted with BleDevice.Comp after
         * every call, so positions can shift and the caller must call notifyDataSetChanged.
         */
        public void addDevice(BleDevice device) {
            if (mLeDevices.contains(device)) {
                for (BleDevice le : mLeDevices) {
                    if (le.getDeviceAddress().equals(device.getDeviceAddress())) {
                        le.setRssi(device.getRssi());
                        le.setDeviceType(device.getDeviceType());
                        break;
                    }
                }
            } else
                mLeDevices.add(device);
            Collections.sort(mLeDevices, BleDevice.Comp);
        }

        public ArrayList<BleDevice> getmLeDevices() {
            return mLeDevices;
        }

        /**
         * Also notifies the ListView, so the empty list shows at once.
         */
        public void clear() {
            mLeDevices.clear();

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is its position, which can change after each re-sort in addDevice.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
            // reused row reads them back instead of calling findViewById again.
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = mInflator.inflate(R.layout.item_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = view.findViewById(R.id.device_name);
                viewHolder.deviceRssi = view.findViewById(R.id.device_rssi);
                viewHolder.progressSignal = view.findViewById(R.id.progress_signal);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BleDevice device = mLeDevices.get(i);
            // Types 1, 5 and 6 share the body-scale label, types 2, 8 and 9 the fat-scale label, 3
            // the heart label and 4 the super-fat label, each icon scaled to 30 dp square. Any
            // other type sets no icon or name, so a recycled row keeps the ones it showed before.
            switch (device.getDeviceType()) {
                case 1:
                case 5:
                case 6:
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_scan1);
                    Drawable drawable1 = BitmapUtil.SetBound(drawable, 0, 0,
                            DensityUtil.dip2px(DeviceScanActivity.this, 30),
                            DensityUtil.dip2px(DeviceScanActivity.this, 30));
                    viewHolder.deviceName.setCompoundDrawables(drawable1, null, null, null);
                    viewHolder.deviceName.setText(getString(R.string.scaleBody));
                    break;
                case 2:
                case 8:
                case 9:
                    drawable = getResources().getDrawable(R.mipmap.icon_scan2);
                    drawable1 = BitmapUtil.SetBound(drawable, 0, 0,
                            DensityUtil.dip2px(DeviceScanActivity.this, 30),
                            DensityUtil.dip2px(DeviceScanActivity.this, 30));
                    viewHolder.deviceName.setCompoundDrawables(drawable1, null, null, null);
                    viewHolder.deviceName.setText(getString(R.string.scaleFat));
                    break;
                case 3: //Heart Rate
                    drawable = getResources().getDrawable(R.mipmap.icon_scan2);
                    drawable1 = BitmapUtil.SetBound(drawable, 0, 0,
                            DensityUtil.dip2px(DeviceScanActivity.this, 30),
                            DensityUtil.dip2px(DeviceScanActivity.this, 30));
                    viewHolder.deviceName.setCompoundDrawables(drawable1, null, null, null);
                    viewHolder.deviceName.setText(getString(R.string.scaleHeart));
                    break;
                case 4: //Fat_S
                    drawable = getResources().getDrawable(R.mipmap.icon_scan3);
                    drawable1 = BitmapUtil.SetBound(drawable, 0, 0,
                            DensityUtil.dip2px(DeviceScanActivity.this, 30),
                            DensityUtil.dip2px(DeviceScanActivity.this, 30));
                    viewHolder.deviceName.setCompoundDrawables(drawable1, null, null, null);
                    viewHolder.deviceName.setText(getString(R.string.scaleSuperFat));
                    break;
            }
            viewHolder.deviceRssi.setText(String.valueOf(device.getRssi()));
            // The same RSSI value drives both the number shown and the signal bar.
            viewHolder.progressSignal.setSignal(device.getRssi());
            return view;
        }
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceRssi;
        ProgressBar_Signal progressSignal;
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Only logs the raw record and queues it to scanHandler, so filtering and DAO
                // reads run on scanThread and not in this callback.
                @Override
                public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    Log.i(TAG, HexUtil.bytesToHexString(scanRecord));
                    scanHandler.sendMessage(scanHandler.obtainMessage(0, new DeviceImpl(rssi, scanRecord, device)));
                }
            };

    /**
     * Scanning stops and the list empties whenever the activity leaves the foreground. Only the
     * Scan action or a result in onActivityResult starts a new scan.
     */
    @Override
    protected void onPause() {
        super.onPause();
        scanLeDevice(false);
        mLeDeviceListAdapter.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan before quitting the looper; scanThread.quit discards any messages still
        // queued for scanHandler.
        scanLeDevice(false);
        scanThread.quit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // onBack runs on key down, and the back key is not passed to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the DAO holds no saved devices, back asks whether to exit the app instead of returning
     * to the previous screen.
     */
    private void onBack() {
        if (bleDeviceDAO.queryAll(this).size() == 0)
            QuitDialog();
        else
            onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void QuitDialog() {
        // Not cancelable, so the user must pick confirm or cancel; any exception thrown by
        // PageViews.exit is ignored.
        new AlertDialog.Builder(DeviceScanActivity.this).setTitle("")
                .setIcon(null).setCancelable(false)
                .setMessage(R.string.sure_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            PageViews.getInstance().exit();
                        } catch (Exception ex) {
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Asks the user to turn Bluetooth on with request 11 and stops there. Otherwise, on API 23 and
     * above, it shows the location dialog when the GPS provider is off, even if the network
     * provider (which checkGPSIsOpen accepts) is on.
     */
    public void checkSwitch() {
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 11);
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            LocationManager locationManager
                    = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isOpenGps) {
                showDialog();
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 11 (Bluetooth enable) and 12 (location settings) both restart the scan whatever
        // resultCode is; stopping first clears mScanning, so the start calls startLeScan again.
        switch (requestCode) {
            case 11: {
                scanLeDevice(false);
                scanLeDevice(true);
                break;
            }
            case 12: {
                scanLeDevice(false);
                scanLeDevice(true);
                break;
            }
            default:
                break;
        }
    }
}
