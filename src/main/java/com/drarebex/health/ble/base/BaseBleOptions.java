/*
 * Wraps one Android BLE GATT connection and turns it into a queue of hex-text commands out and a
 * stream of hex-text messages in. connect() opens a GATT with a shared callback. When the link
 * comes up, the callback starts two timers and discovers services, then picks the notify and write
 * characteristics of one of two known services. A worker thread then enables indications and only
 * after that reports STATE_CONNECTED to the handler. TimerOne writes queued commands every 500 ms,
 * while TimerTwo passes received notifications to mHandler every 40 ms, and loadClose() stops
 * both.
 */
package com.drarebex.health.ble.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarebex.health.ble.BleUUIDInfo;
import com.drarebex.health.utils.BleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙的封装类，里面是蓝牙所有操作的服务
 * <p>
 * 以及蓝牙开始、错误、读写回调等，子类必须实现 {@link #taskLooperClose()}
 */

public abstract class BaseBleOptions {
    //stop thread；
    public static Timer TimerOne;
    /**
     * TimerOne drains mSendDataList and TimerTwo drains charDataList; being static, they are
     * shared by every instance, created by taskLooperStart() and cancelled by loadClose().
     */
    public static Timer TimerTwo;
    private static final String TAG = "BaseBleOptions";

    //  BluetoothGatt
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * what of the Message TimerTwo hands to mHandler; the STATE_ values above are the what of the
     * state messages.
     */
    public static final int RECEIVE_DATA = 3;
    /**
     * Gets the state messages and the received hex text; set by the owner of these options.
     */
    private Handler mHandler;
    //  mBluetoothAdapter
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect(), replaced with the callback's GATT in onServicesDiscovered and nulled by
     * close(); a null value makes disconnect(), close() and setCharacteristicNotification() return
     * early.
     */
    BluetoothGatt mBluetoothGatt;
    //  Callback
    private BluetoothGattCallback mGattCallback;
    //  蓝牙连接状态
    public int mConnectionState = STATE_DISCONNECTED;
    //  上下文
    Context mContext;
    /**
     * 蓝牙设备地址
     */
    private String mBluetoothDeviceAddress;
    /**
     * notifyCharacteristic
     */
    private BluetoothGattCharacteristic mNOTIFYCharacteristic;
    /**
     * writeCharacteristic
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * 发送指令缓冲区
     * <p>
     * 因为BLE是低功耗蓝牙，发送指令不能过于频繁，所以指令先放在缓冲区，等待定时发送
     */
    private List<String> mSendDataList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 接收区
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Filled on the GATT callback thread and drained by TimerTwo, so producer and consumer run on
     * different threads, hence the synchronized list.
     */
    private List<String> charDataList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * stop thread，methods
     **/
    public abstract void taskLooperClose();

    /**
     * getAdapter() returns null on hardware without Bluetooth, which connect() checks before using
     * the adapter.
     */
    public BaseBleOptions(Context mContext) {
        this.mContext = mContext;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * True only means an attempt was started; the outcome reaches mHandler later as a
     * STATE_CONNECTED or STATE_DISCONNECTED message.
     */
    public boolean connect(final String address) {
        if (address == null) {
            return false;
        }
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Only a fully disconnected instance may connect, so a call while CONNECTING or CONNECTED
        // is refused.
        if (mConnectionState != STATE_DISCONNECTED) {
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address instead of
        // returning null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        /**
         * We want to directly connect to the device, so we are setting the autoConnect
         * parameter to false.
         */
        if (mGattCallback == null) {
            // The callback is built once and reused by every later connection of this instance.
            initGatt();
        }

        // A GATT left by a disconnect whose callback has not arrived yet is released here.
        loadClose();
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        // CONNECTED is set only after indications are enabled in onServicesDiscovered, which keeps
        // TimerOne from writing until then.
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    private void initGatt() {
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e(TAG, "status: " + status + " newState: " + newState);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Timers start on link-up, before discovery; TimerOne stays idle until the
                        // state is CONNECTED and a write characteristic exists.
                        taskLooperStart();

                        Log.i(TAG, "Connected to GATT server.");
                        // Attempts to discover services after successful connection.
                        Log.i(TAG,
                                "Attempting to start service discovery:"
                                        + mBluetoothGatt.discoverServices());
                        // Commands queued before or during connecting are dropped, so each session
                        // starts with an empty send queue.
                        mSendDataList.clear();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        loadClose();
                        mConnectionState = STATE_DISCONNECTED;
                        disconnect();
                        close();
                        sendState(STATE_DISCONNECTED);
                        Log.i(TAG, "Disconnected from GATT server.");
                        mSendDataList.clear();
                    }
                } else {
                    // Any non-success status is handled as a lost link: timers stop, the GATT is
                    // released and the handler is told DISCONNECTED.
                    Log.d(TAG, "onConnectionStateChange received: " + status);
                    loadClose();
                    mConnectionState = STATE_DISCONNECTED;
                    close();
                    sendState(STATE_DISCONNECTED);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt mBluetoothGatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS && mBluetoothGatt != null) {
                    // The parameter shadows the field, so the field is refreshed from it
                    // explicitly.
                    BaseBleOptions.this.mBluetoothGatt = mBluetoothGatt;
                    BluetoothGattService drarebexService = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID);
                    BluetoothGattService wristbandService = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID2);

                    // SERVICE_UUID wins when both services exist; when neither does, the link is
                    // dropped.
                    if (drarebexService != null) {
                        mNOTIFYCharacteristic = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID).getCharacteristic(BleUUIDInfo.CHARACTERISTIC_NOTIFY_UUID);
                        mWriteCharacteristic = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID).getCharacteristic(BleUUIDInfo.CHARACTERISTIC_WRITE_UUID);
                    } else if (wristbandService != null) {
                        mNOTIFYCharacteristic = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID2).getCharacteristic(BleUUIDInfo.CHARACTERISTIC_NOTIFY_UUID2);
                        mWriteCharacteristic = mBluetoothGatt.getService(BleUUIDInfo.SERVICE_UUID2).getCharacteristic(BleUUIDInfo.CHARACTERISTIC_WRITE_UUID2);
                    } else {
                        disconnect();
                        return;
                    }

                    if (mNOTIFYCharacteristic != null && mWriteCharacteristic != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Runs on its own thread so the sleeps don't block the GATT
                                // callback; it tries up to 20 times, 50 ms apart (about one
                                // second), until the descriptor write is accepted, and drops the
                                // link if it never is.
                                boolean enable = false;
                                int delay = 20;
                                while (!enable && delay > 0) {
                                    enable = setCharacteristicNotification(mNOTIFYCharacteristic, true);
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    delay--;
                                }
                                if (enable) {
                                    mConnectionState = STATE_CONNECTED;
                                    sendState(STATE_CONNECTED);
                                } else {
                                    disconnect();
                                }
                            }
                        }.start();
                    } else {
                        disconnect();
                    }
                } else {
                    disconnect();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                    characteristic) {
                final byte[] data = characteristic.getValue();
                if (data != null) {
                    StringBuffer buffer = new StringBuffer(data.length);
                    for (byte byteChar : data) {
                        // Each byte becomes two uppercase hex digits plus a dash, e.g. {0x0A,
                        // (byte) 0xFF} gives "0A-FF-"; %X on a byte yields its unsigned value.
                        buffer.append(String.format(Locale.ENGLISH, "%02X", byteChar).trim() + "-");
                    }
                    // A notification with a null value is skipped and never reaches the handler.
                    charDataList.add(buffer.toString());
                    BleLog.e(TAG, "原始数据：" + buffer.toString());
                }
            }
        };
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Clearing the characteristics stops TimerOne from writing at once, even though the
        // disconnect itself is only confirmed later by onConnectionStateChange.
        setCharacteristicNotification(mNOTIFYCharacteristic, false);
        mNOTIFYCharacteristic = null;
        mWriteCharacteristic = null;
        mBluetoothGatt.disconnect();

        // The state is reset right away, so connect() may be called again before the callback
        // arrives; connect() then closes the old GATT first.
        mConnectionState = STATE_DISCONNECTED;
    }

    public void taskLooperStart() {
        TimerOne = new Timer();
        TimerTwo = new Timer();

        TimerOne.schedule(new TimerTask() {
            @Override
            public void run() {
                    /* 集中发送区*/
                try {
                    Log.i(TAG, "mSendDataList.size()：" + mSendDataList.size() + " mWriteCharacteristic:" + mWriteCharacteristic + " mConnectionState:" + mConnectionState);
                    // Commands go out only while connected with a write characteristic, one per
                    // 500 ms tick; any exception below leaves the queue unchanged, so the same
                    // head is tried on the next tick.
                    if (mSendDataList.size() > 0 && mWriteCharacteristic != null && mConnectionState == STATE_CONNECTED) {

                        // split drops trailing empty strings, so "FE-10-" gives ["FE", "10"] and
                        // then the bytes {(byte) 0xFE, 0x10}.
                        String[] str = mSendDataList.get(0).split("-");
                        byte[] value = getBytes(str);

                        mWriteCharacteristic.setValue(value);

                        boolean flag = writeCharacteristic(mWriteCharacteristic);
                        // A written command leaves the queue; a failed write is tried again.
                        if (flag) {
                            mSendDataList.remove(0);
                        }

                        final StringBuilder stringBuilder = new StringBuilder();
                        for (byte byteChar : value) {
                            stringBuilder.append(String.format(Locale.ENGLISH, "%02X ", byteChar).trim() + "-");
                        }
                        Log.i(TAG, "发送对象：" + mWriteCharacteristic + " 命令：" + stringBuilder.toString() + " 结果:" + flag);
                    }
                } catch (Exception e) {

                }
            }
        }, 0L, 500L);


        TimerTwo.schedule(new TimerTask() {
            @Override
            public void run() {
                // At most one entry is handed over per 40 ms tick; with no handler set the entry
                // is still removed and lost.
                if (charDataList.size() > 0) {
                    Message message = new Message();
                    message.what = RECEIVE_DATA;
                    message.obj = charDataList.get(0);
                    charDataList.remove(0);
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                }
            }

        }, 0L, 40L);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Sets the local flag, then writes the standard Client Characteristic Configuration
        // descriptor (0x2902); enabling writes the indication value, not the notification value.
        // It returns writeDescriptor's result, or false for a missing GATT, characteristic or
        // descriptor, or on any exception.
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return false;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor == null) {
                return false;
            }
            if (enabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            Log.w(TAG, "enabled:" + enabled);
            return mBluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The caller must set the value beforehand; a null GATT yields false either through the check
     * or through the caught NullPointerException.
     */
    boolean writeCharacteristic(BluetoothGattCharacteristic mWriteCharacteristic) {
        try {
            if (mBluetoothGatt == null && mWriteCharacteristic != null) {
                return false;
            }
            return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Releases the GATT so the next connect() builds a new one; it changes neither
     * mConnectionState nor the timers, and does nothing when no GATT is open.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        setCharacteristicNotification(mNOTIFYCharacteristic, false);
        mNOTIFYCharacteristic = null;
        mWriteCharacteristic = null;

        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts an empty message whose what is the given state.
     */
    private void sendState(int state) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(state);
        }
    }

    /**
     * Puts a command, '-'-separated hex bytes such as "FE-10-", at the end of the send queue.
     */
    public void addSendData(String command) {
        // The queue is unbounded, but it is cleared on every connect and disconnect event.
        mSendDataList.add(command);
    }

    /**
     * 停止发送和接收定时器
     */
    public void loadClose() {
        // A cancelled Timer can't be rescheduled, so the fields are nulled and taskLooperStart()
        // creates fresh ones.
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }
        if (TimerTwo != null) {
            TimerTwo.cancel();
            TimerTwo = null;
        }
    }

    /**
     * 16进制转byte数组
     */

    byte[] getBytes(String[] str) {
        byte[] value = new byte[str.length];
        for (int i = 0; i < str.length; i++) {
            // Each element is parsed as base-16 and then narrowed, e.g. "FE" gives 254, which
            // becomes (byte) -2; an empty or non-hex element throws NumberFormatException.
            value[i] = (byte) Integer.parseInt(str[i], 16);
        }
        return value;
    }
}
