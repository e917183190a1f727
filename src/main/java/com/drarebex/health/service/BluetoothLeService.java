package com.drarebex.health.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarebex.health.ScannerServiceParser;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.BleUUIDInfo;
import com.drarebex.health.ble.FatBle;
import com.drarebex.health.ble.base.BaseBleOptions;
import com.drarebex.health.ble.base.BleBaseBluetooth;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.CommandFactory;
import com.drarebex.health.ble.command.HexUtil;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.ConnectEvet;
import com.drarebex.health.event.FatCloudEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The link to the scale, bound by MyApp. It scans for the default device (MyApp.mDevice) and
 * connects to it through FatBle, whose BaseBleOptions holds the GATT link and the timed send
 * queue. Scales that only advertise (types 1 and 9) are never connected: their advertisements are
 * read while the scan runs.
 * <p>
 * What the scale sends reaches the screens as ACTION_DATA_AVAILABLE broadcasts, with EXTRA_DATA
 * holding the bytes as "FF-A5-02-BC-...-", and the frames of the 100000c5 protocol also as
 * FatCloudEvent carrying the parsed Command. Readings of an advertising fat scale go out as
 * BroadCastEvent carrying a BroadCastDataBean.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    /**
     * 0 disconnected, 2 connected (notifications on, commands can be sent). It follows the state
     * of the BaseBleOptions once the main thread has handled the change.
     */
    public int mConnectionState = BaseBleOptions.STATE_DISCONNECTED;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private FatBle fatBle;
    private volatile boolean mScanning;
    /**
     * Address passed to the last GATT connect.
     */
    private String mDeviceAddress;
    /**
     * Joins notifications into 100000c5 frames.
     */
    private final CommandFactory commandFactory = new CommandFactory();
    private OnServiceDisplayStatus statusListener;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public interface OnServiceDisplayStatus {
        /**
         * "result-status-connect" or "result-status-disconnect".
         */
        void OnStatus(String status);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        scanLeDevice(false);
        if (fatBle != null) {
            fatBle.disconnect();
            fatBle.loadClose();
            BleBaseBluetooth.getBaseBleOptions().close();
        }
        super.onDestroy();
    }

    /**
     * Gets the adapter and sets up the GATT options. False when the device has no Bluetooth.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        fatBle = BleBaseBluetooth.getInstance(FatBle.class, this);
        BleBaseBluetooth.getBaseBleOptions().setHandler(mHandler);
        return true;
    }

    /**
     * Gets the state changes and the received hex text from the BaseBleOptions, on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseBleOptions.STATE_CONNECTED:
                    mConnectionState = BaseBleOptions.STATE_CONNECTED;
                    BroadCast.Update(BluetoothLeService.this, BroadCast.ACTION_GATT_CONNECTED);
                    BroadCast.Update(BluetoothLeService.this, BroadCast.ACTION_GATT_SERVICES_DISCOVERED);
                    EventBus.getDefault().post(new ConnectEvet());
                    displayStatus();
                    break;
                case BaseBleOptions.STATE_DISCONNECTED:
                    // Also sent when an attempt fails before the link was ready, so the screens
                    // listening for it scan or connect again.
                    mConnectionState = BaseBleOptions.STATE_DISCONNECTED;
                    BroadCast.Update(BluetoothLeService.this, BroadCast.ACTION_GATT_DISCONNECTED);
                    displayStatus();
                    break;
                case BaseBleOptions.RECEIVE_DATA:
                    receiveData((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands on one notification, given as "10-A5-..." hex text.
     */
    private void receiveData(String text) {
        byte[] value = HexUtil.hexStringToBytes(text.replace("-", ""));
        if (value == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BleUUIDInfo.CHARACTERISTIC_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        BroadCast.Update(this, BroadCast.ACTION_DATA_AVAILABLE, characteristic);

        // Text that does not start with the 100000c5 head is dropped by the factory.
        try {
            commandFactory.receiveValue(value);
        } catch (Exception e) {
            Log.e(TAG, "receiveValue: " + text, e);
        }
        List<Command> commands = new ArrayList<>(commandFactory.getCommands());
        commandFactory.clear();
        for (Command command : commands) {
            FatCloudEvent event = new FatCloudEvent();
            event.obj = command;
            EventBus.getDefault().post(event);
        }
    }

    private void displayStatus() {
        if (statusListener != null) {
            statusListener.OnStatus(isConnect() ? "result-status-connect" : "result-status-disconnect");
        }
    }

    /**
     * Reports the current status to the listener at once, and every change after it.
     */
    public void setOnServiceDisplayStatus(OnServiceDisplayStatus listener) {
        statusListener = listener;
        displayStatus();
    }

    /**
     * Scales that are read from their advertisements only.
     */
    private static boolean isBroadcastScale(int deviceType) {
        return deviceType == 1 || deviceType == 9;
    }

    /**
     * Starts or stops the scan for the default device. A scan goes on until it is stopped or the
     * default device, if it is a scale to connect to, has been seen.
     */
    public void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            if (!mScanning && MyApp.mDevice != null && MyApp.mDevice.getDeviceAddress() != null) {
                mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Keeps a link to the default device and scans when there is none. A link to another device
     * (the default one was switched) is dropped; the disconnect broadcast then starts the scan.
     */
    public void keepScaleAndScan() {
        if (mConnectionState == BaseBleOptions.STATE_CONNECTED) {
            if (MyApp.mDevice == null || !mDeviceAddress.equalsIgnoreCase(MyApp.mDevice.getDeviceAddress())) {
                disconnect();
            }
        } else {
            scanLeDevice(true);
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleDevice bleDevice = MyApp.mDevice;
            if (bleDevice == null || !device.getAddress().equalsIgnoreCase(bleDevice.getDeviceAddress())) {
                return;
            }
            switch (bleDevice.getDeviceType()) {
                case 1:
                    // Bytes 11 to 18 of the record hold a weight frame FF-AA-kg-kg-lb-lb-type-check.
                    if (scanRecord != null && scanRecord.length > 18
                            && scanRecord[11] == (byte) 0xFF && scanRecord[12] == (byte) 0xAA) {
                        BroadCast.Update(BluetoothLeService.this, BroadCast.ACTION_DATA_AVAILABLE, scanRecord);
                    }
                    break;
                case 9:
                    BroadCastDataBean dataBean = decodeBroadCast(scanRecord);
                    if (dataBean != null) {
                        BroadCastEvent event = new BroadCastEvent();
                        event.obj = dataBean;
                        EventBus.getDefault().post(event);
                    }
                    break;
                default:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connect(device.getAddress());
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Reads the manufacturer data of an advertising fat scale: 2 company identifier bytes, then
     * division, weight (2 bytes), impedance (2 bytes), a byte whose high nibble is 0xA when the
     * weight is stable and whose low nibble is the unit, and a check byte, the low 8 bits of the
     * sum of the six bytes before it. Null when the data is missing or the check fails.
     */
    private static BroadCastDataBean decodeBroadCast(byte[] scanRecord) {
        byte[] manu = ScannerServiceParser.decodeManufacturer(scanRecord);
        if (manu == null || manu.length < 9) {
            return null;
        }
        int check = 0;
        for (int i = 2; i < 8; i++) {
            check += manu[i];
        }
        if ((byte) check != manu[8]) {
            return null;
        }
        BroadCastDataBean dataBean = new BroadCastDataBean();
        dataBean.setDivision(manu[2] & 0xFF);
        dataBean.setWeight((manu[3] & 0xFF) << 8 | (manu[4] & 0xFF));
        dataBean.setZuKang((manu[5] & 0xFF) << 8 | (manu[6] & 0xFF));
        dataBean.setStable((manu[7] & 0xF0) == 0xA0);
        dataBean.setUnit(manu[7] & 0x0F);
        return dataBean;
    }

    /**
     * Connects to the scale at address. For the default device of a scale that only advertises,
     * this starts the scan instead.
     */
    public boolean connect(final String address) {
        if (fatBle == null || address == null) {
            return false;
        }
        if (MyApp.mDevice != null && address.equalsIgnoreCase(MyApp.mDevice.getDeviceAddress())
                && isBroadcastScale(MyApp.mDevice.getDeviceType())) {
            scanLeDevice(true);
            return true;
        }
        scanLeDevice(false);
        mDeviceAddress = address;
        return fatBle.connect(address);
    }

    /**
     * Drops the link. ACTION_GATT_DISCONNECTED follows when the GATT reports it.
     */
    public void disconnect() {
        if (fatBle != null) {
            fatBle.disconnect();
        }
    }

    public boolean isConnect() {
        return mConnectionState == BaseBleOptions.STATE_CONNECTED;
    }

    public int ismConnect() {
        return mConnectionState;
    }

    /**
     * Sends value through the send queue of the link. The bytes are copied at once, so the
     * caller may change the array afterwards.
     */
    public void addWriteChar(byte[] value) {
        BaseBleOptions options = BleBaseBluetooth.getBaseBleOptions();
        if (options == null || value == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : value) {
            builder.append(String.format(Locale.ENGLISH, "%02X", b)).append("-");
        }
        options.addSendData(builder.toString());
    }

    /**
     * Same as addWriteChar.
     */
    public void WriteChar(byte[] value) {
        addWriteChar(value);
    }

    /**
     * Sends both history requests, SynchronizeHis and then SynchronizeHis2.
     */
    public void WriteChar2() {
        addWriteChar(BluetoothBuffer.SynchronizeHis);
        addWriteChar(BluetoothBuffer.SynchronizeHis2);
    }

    /**
     * Sends the user profile to a 100000c5 scale, function 0381. Data: pin (2 bytes, the 4 hex
     * digits as given), age, sex (0 man, 1 woman), height in cm, lifeMode, weight in kg (2 bytes)
     * and the unit in the scale's numbering (0 kg, 2 lb, 3 st; the app's 0 kg, 1 lb, 2 st).
     */
    public void AddUserInfo(String pin, int sex, int height, int age, int lifeMode, int unit, int weight) {
        int scaleUnit = unit == 0 ? 0 : unit + 1;
        String data = pin + toHex(age) + toHex(sex) + toHex(height) + toHex(lifeMode)
                + String.format(Locale.ENGLISH, "%04x", weight & 0xFFFF) + toHex(scaleUnit);
        addWriteChar(HexUtil.hexStringToBytes(CommandFactory.buildCommand("0381", data)));
    }

    /**
     * Asks a 100000c5 scale for the stored results of the user with this pin, function 0382. The
     * scale answers with 0382 frames whose flag is not "00", and ends with flag "ff".
     */
    public void sysHistoryData(String pin) {
        addWriteChar(HexUtil.hexStringToBytes(CommandFactory.buildCommand("0382", pin)));
    }

    private static String toHex(int value) {
        return String.format(Locale.ENGLISH, "%02x", value & 0xFF);
    }
}
