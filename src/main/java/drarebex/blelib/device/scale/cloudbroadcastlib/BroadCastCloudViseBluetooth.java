/*
 * Treats a scale's advertising packets as a connection. connect records a target address, starts a
 * scan and reports connected at once. Each scan result from that address refills a countdown and,
 * if its payload passes a checksum, is parsed into a JSON reading. A one-second Timer decrements
 * the countdown and calls disconnect when it runs out, which stops scanning, clears the target and
 * reports disconnected. Status strings reach the status listener through stateHandler, and
 * readings reach the data listener on the main thread through dataHandler.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;
import drarebex.blelib.utils.Logger;

/**
 * 蓝牙服务类
 */
public class BroadCastCloudViseBluetooth {
    private final static String TAG = BroadCastCloudViseBluetooth.class.getSimpleName();
    /**
     * 连接断开
     */
    public final static int STATE_DISCONNECTED = 0;
    /**
     * 连接中
     */
    public final static int STATE_CONNECTING = 1;
    /**
     * 连接成功
     */
    public final static int STATE_CONNECTED = 2;
    /**
     * 每秒倒计时,超时未收到广播则断开
     */
    public static Timer timer;
    /**
     * Both timers are static, so they are shared by every instance, and stopScan on any instance
     * cancels whichever ones were last started.
     */
    public static Timer timeoutTimer;

    BleScan bleScan;

    ExecutorService executor;
    int statusCode;
    /**
     * BluetoothManager
     */
    private BluetoothManager bluetoothManager;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address whose advertisements are accepted; while it is null no scan result is processed, and
     * disconnect resets it to null.
     */
    private String targetAddress;

    public boolean initialize(Context mContext) {

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // The scan object is rebuilt on every initialize; its callback compares addresses
        // case-insensitively.
        bleScan = BleScan.newInstance(new SSBleScanCallback() {
            @Override
            public void onScanResult(BleDevice bleDevice) {
                if (targetAddress == null) return;
                if (targetAddress.equalsIgnoreCase(bleDevice.getBluetoothDevice().getAddress())) {
                    // Any advertisement from the target refills the countdown, whether or not its
                    // payload is valid, so the session lasts as long as the scale keeps
                    // advertising.
                    synchronized (countdownLock) {
                        countdown = 5;
                    }
                    // The payload is the second entry of getManuData() as hex text, two characters
                    // per byte. Characters 0-1 hold division, 2-5 Weight, 6-9 ZuKang, 10 stability
                    // ('A' means stable), 11 unit, and the last two the checksum.
                    String msg = bleDevice.getManuData()[1];
                    Logger.i(TAG, msg);
                    if (msg.length() >= 14) {
                        // 校验和:除最后一个字节外所有字节之和
                        byte check_byte = 0;
                        // The byte sum wraps modulo 256 and is compared with the last byte cast to
                        // byte. For 0101F40000A197 the bytes 01+01+F4+00+00+A1 total 407, which
                        // wraps to 0x97 and matches the final 97.
                        for (int i = 0; i < msg.length() - 2; i += 2) {
                            check_byte += Integer.valueOf(msg.substring(i, i + 2), 16);
                        }
                        if (check_byte == (byte) Integer.parseInt(msg.substring(msg.length() - 2, msg.length()), 16)) {
                            // For that example this yields division "1", Weight 500.0, ZuKang 0,
                            // IfStable true and unit 1; division is stored as a string, and Weight
                            // as a float with no scaling.
                            JSONObject broadObject = new JSONObject();
                            broadObject.put("division", Integer.valueOf(msg.substring(0, 2), 16) + "");
                            broadObject.put("Weight", Integer.valueOf(msg.substring(2, 6), 16) * 1.0f);
                            broadObject.put("ZuKang", Integer.valueOf(msg.substring(6, 10), 16));
                            broadObject.put("IfStable", msg.substring(10, 11).equals("A"));
                            broadObject.put("unit", Integer.valueOf(msg.substring(11, 12), 16));
                            // Sent through dataHandler so that the data listener receives the
                            // reading on the main thread.
                            Message msgS = new Message();
                            msgS.obj = broadObject;
                            dataHandler.sendMessage(msgS);
                        }
                    }
                }
            }
        }).setSleepTime(1).setScanTime(30);
        bleScan.setBroad(true);
        return true;
    }

    String name = "";
    /**
     * Reports connected as soon as scanning starts, before any advertisement from the address has
     * been seen, and leaves it to the countdown to disconnect if none arrives. Returns false when
     * initialize has not set an adapter.
     */
    public synchronized boolean connect(String address) {

        if (address == null) {
            return false;
        }
        if (bluetoothAdapter == null || address == null) {
            Logger.d(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Target and countdown are set before startScan because the timer's first tick runs
        // immediately and must see the full countdown.
        targetAddress = address;
        synchronized (countdownLock) {
            countdown = 5;
        }
        startScan();
        connectionState = STATE_CONNECTED;
        stateHandler.sendEmptyMessage(connectionState);
        return true;
    }
    public void startScan() {
        // Stopping first cancels any earlier timers and scan, so repeated calls never leave two
        // countdown timers running.
        stopScan();
        timer = new Timer();
        timeoutTimer = new Timer();
        if (bleScan != null) {
            bleScan.scanStartDevice();
        }

        // Traced from 5: the ticks at 0 through 5 seconds bring the countdown to -1, and the tick
        // at 6 seconds finds it below zero and disconnects. So about six seconds without a
        // matching advertisement end the session.
        timer.schedule(
                new TimerTask() {
                    public void run() {
                        boolean expired;
                        synchronized (countdownLock) {
                            // The expiry test is made under the lock, but disconnect runs outside
                            // it on the timer thread, and disconnect cancels this same timer.
                            expired = countdown < 0;
                            countdown--;
                        }
                        if (expired) {
                            disconnect();
                        }
                    }
                }, 0, 1000);
    }
    public void stopScan() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (bleScan != null) {
            bleScan.scanStopDevice();
        }
    }
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this object, and messages sent from the timer thread are handled there. Only the
     * connected and disconnected codes produce a status string.
     */
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_DISCONNECTED:
                    if (statusListener != null) {
                        statusListener.OnStatus("result-status-disconnect");
                    }
                    break;
                case STATE_CONNECTED:
                    if (statusListener != null) {
                        statusListener.OnStatus("result-status-connect");
                    }
                    break;
            }
        }
    };
    /**
     * Each call sends another disconnected status, even when the state is already disconnected.
     */
    public void disconnect() {
        Logger.i(TAG, "执行close mBluetoothGatt");
        stopScan();
        targetAddress = null;
        connectionState = STATE_DISCONNECTED;
        stateHandler.sendEmptyMessage(connectionState);
    }
    private int connectionState = STATE_DISCONNECTED;
    public int getConnectionState() {
        return connectionState;
    }
    OnServiceDisplayStatus statusListener = null;
    public interface OnServiceDisplayStatus {
        void OnStatus(String status);
    }
    public void setOnServiceDisplayStatus(OnServiceDisplayStatus listener) {
        statusListener = listener;
    }
    OnServiceDisplayDATA dataListener = null;
    public interface OnServiceDisplayDATA {
        void OnDATA(JSONObject data);
    }
    public void setOnServiceDisplayDATA(OnServiceDisplayDATA listener) {
        dataListener = listener;
    }
    private long timeoutMillis = 10 * 1000;
    final Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (dataListener != null) {
                dataListener.OnDATA((JSONObject) msg.obj);
            }
        }
    };
    /**
     * Guards countdown, which connect and the scan callback refill and the timer thread
     * decrements.
     */
    private final Object countdownLock = new Object();
    private int countdown = 0;
}
