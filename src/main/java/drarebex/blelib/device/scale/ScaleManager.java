/*
 * A process-wide singleton that sits between the app and four scale protocol helpers. After init,
 * listeners are registered on every helper. connect records a BleDevice and routes it to the one
 * helper that matches its protocol type. Weight JSON from the BLE cloud and broadcast helpers is
 * parsed into a WeightBean, while connection booleans from all four helpers become a 0/2 state.
 * All of these go out to the shared OnScaleListener list. connect must run before addUser,
 * disconnect, sycHistoryData, queryAllUser, deleteUser or resetScale, since each of them switches
 * on the stored device's protocol type.
 */
package drarebex.blelib.device.scale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.BleDevice;
import drarebex.blelib.model.BleFatData;
import drarebex.blelib.model.WeightBean;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;

@Keep
public class ScaleManager {


    private Context context;
    /**
     * Set only by init. getInstance returns null until init has been called.
     */
    @Keep
    private static ScaleManager mScaleManager;

    /**
     * Null until connect is called. Every per-protocol method and handleWeightData reads its
     * protocol type.
     */
    private BleDevice device;
    private BleScan bleScan;
    private WeightBean.DataType weightDataType;

    /**
     * Shared by every helper callback. Each event is delivered by iterating this list in
     * registration order.
     */
    private List<OnScaleListener> listeners = new ArrayList<>();


    /**
     * Each helper is initialised before any listener is attached to it, so the callbacks below are
     * registered on ready instances.
     */
    private ScaleManager(Context context) {
        this.context = context;
        BleCloudProtocolUtils.getInstance().init(context);
        BroadCastCloudProtocolUtils.getInstance().init(context);
        BleFatProtocolUtils.getInstance().init(context);
        QiHooProtocolUtils.getInstance(context);
        setupStateCallbacks(context);
        setupCommandCallbacks(context);
        setupDataCallbacks(context);
    }

    /**
     * Bound to the main looper and used only to delay the broadcast connect. The posted Runnable
     * therefore runs on the main thread, whatever thread connect was called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void setupCommandCallbacks(Context context) {
        // The same BleCloud source also feeds the data listener in setupDataCallbacks. Every BLE
        // JSON message reaches onCommandReply, and all but history and user query replies also
        // reach handleWeightData.
        BleCloudProtocolUtils.getInstance().addDisplayDataListener(new BleCloudProtocolUtils.OnDisplayDATA() {  // 协议命令回调
            @Override
            public void OnDATA(JSONObject json) {
                String type = json.getString("Type");//命令类别
                CommandType commandType = null;
                // Matching uses contains on the key, so any Type that is a substring of a key also
                // matches, such as "8" against "81". A Type found in no key, such as "85", leaves
                // commandType null, and listeners receive null.
                if ((CommandType.DATA_SYSC.key).contains(type)) {
                    commandType = CommandType.DATA_SYSC;
                } else if ((CommandType.WEIGHT_FINISH.key).contains(type)) {
                    commandType = CommandType.WEIGHT_FINISH;
                } else if ((CommandType.USER_QUERY_ALL.key).contains(type)) {
                    commandType = CommandType.USER_QUERY_ALL;
                }
                for (OnScaleListener listener : listeners) {
                    listener.onCommandReply(commandType, json.toJSONString());
                }
            }
        });
    }


    private void setupDataCallbacks(Context context) {
        //回调数据
        BleCloudProtocolUtils.getInstance().addDisplayDataListener(new BleCloudProtocolUtils.OnDisplayDATA() {// 蓝牙协议数据回调
            @Override
            public void OnDATA(JSONObject json) {
                String type = json.getString("Type");
                // Unlike the command listener's substring match, this is an exact comparison, so
                // only Types exactly "81" or "87" are held back from handleWeightData.
                if (CommandType.DATA_SYSC.key.equals(type) || CommandType.USER_QUERY_ALL.key.equals(type)) {
                    return;
                }
                handleWeightData(json);
            }
        });

        BroadCastCloudProtocolUtils.getInstance().addDisplayDataListener(new BroadCastCloudProtocolUtils.OnDisplayDATA() {// 广播协议数据回调
            @Override
            public void OnDATA(JSONObject json) {
                handleWeightData(json);
            }
        });
        BleFatProtocolUtils.getInstance().setDisplayDataListener(new BleFatProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(BleFatData object) {

            }
        });
        QiHooProtocolUtils.getInstance(context).setDisplayDataListener(new QiHooProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(String macAddress, String jsonObject) {

            }
        });
    }

    private void handleWeightData(JSONObject json) {
        //解析数据
        Boolean ifStable = json.getBoolean("IfStable");//是否是稳定数据
        // A missing IfStable field counts as unstable, which later keeps the broadcast path from
        // assigning a data type.
        if (ifStable == null) ifStable = false;
        int weight = json.getInteger("Weight") == null ? 0 : json.getInteger("Weight");//公斤 重量  : kg
        int weightLB = json.getInteger("lbWeight") == null ? 0 : json.getInteger("lbWeight");//磅
        // A missing or empty field becomes 0. A non-numeric string makes Integer.valueOf throw
        // NumberFormatException, which leaves this method before any listener is told.
        int unit = TextUtils.isEmpty(json.getString("Unit")) ? 0 : Integer.valueOf(json.getString("Unit"));//单位
        int division = TextUtils.isEmpty(json.getString("division")) ? 0 : Integer.valueOf(json.getString("division"));//分度
        int ZuKang = TextUtils.isEmpty(json.getString("ZuKang")) ? 0 : Integer.valueOf(json.getString("ZuKang"));//阻抗值
        WeightBean weightBean = new WeightBean(weight, unit, division, weightLB, ZuKang, ifStable);
        // Only BLE_DEFAULT and BROAD_DEFAULT reach listeners. BLE_DEFAULT passes the raw values on
        // unchanged.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                for (OnScaleListener listener : listeners) {
                    listener.onWeighting(weightBean, json);
                }
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                break;
            case BROAD_DEFAULT:
                // Broadcast values are rescaled: a raw Weight of 652 gives 652 / 10.0F = 65.2, and
                // a division of 2 becomes 1.
                weightBean.setDivision(weightBean.getDivision() - 1);
                weightBean.setWeightKG(weightBean.getWeightKG() / 10.0F);
                if (ifStable) {
                    weightBean.setDataType(WeightBean.DataType.SSDataTypeWeigh);
                }
                // This runs after the stable check and overwrites its result, so a stable reading
                // with positive impedance, such as ZuKang 500, ends as TestFat rather than Weigh.
                // Unstable readings never have their data type set here.
                if (ZuKang > 0 && ifStable) {
                    weightBean.setDataType(WeightBean.DataType.SSDataTypeTestFat);
                }
                for (OnScaleListener listener : listeners) {
                    listener.onWeighting(weightBean, json);
                }
                break;
        }

    }

    private void setupStateCallbacks(Context context) {
        BleCloudProtocolUtils.getInstance().addConnectStateListener(new BleCloudProtocolUtils.OnConnectState() {// 协议连接状态回调
            @Override
            public void OnState(boolean state) {
                notifyScaleState(state);
            }
        });
        BleFatProtocolUtils.getInstance().addConnectStateListener(new BleFatProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean status) {
                notifyScaleState(status);
            }
        });

        BroadCastCloudProtocolUtils.getInstance().addConnectStateListener(new BroadCastCloudProtocolUtils.OnConnectState() {// 广播连接状态回调
            @Override
            public void OnState(boolean state) {
                notifyScaleState(state);
            }
        });
        QiHooProtocolUtils.getInstance(context).addConnectStateListener(new QiHooProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean state) {
                notifyScaleState(state);
            }
        });
    }

    /**
     * All four helpers feed this one mapping, so a listener cannot tell which protocol reported
     * the change.
     */
    private void notifyScaleState(boolean state) {// 通知连接状态
        int connectState = 0;
        if (state) {
            // true becomes 2 and false becomes 0, the same value isConnected compares against.
            connectState = 2;
        }
        for (OnScaleListener listener : listeners) {
            listener.onScaleState(connectState);
        }
    }

    @Keep
    public static void init(Context context) {
        // Only the first call creates the instance. Later calls, even with a different Context,
        // are ignored and the first context is kept.
        if (mScaleManager == null) {
            mScaleManager = new ScaleManager(context);
        }
    }

    @Keep
    public static ScaleManager getInstance() {
        return mScaleManager;
    }

    @Keep
    public BleScan getBleScan(SSBleScanCallback callback) {
        // One BleScan is shared: the first call creates it, and later calls only pass their
        // callback to setScanCallback on that same object.
        if (bleScan == null) {
            bleScan = BleScan.newInstance(callback);
        } else {
            bleScan.setScanCallback(callback);
        }
        return bleScan;
    }


    /**
     * Replaces the cached scanner that getBleScan reuses. Passing null makes the next getBleScan
     * build a new one.
     */
    public void setBleScan(BleScan bleScan) {
        this.bleScan = bleScan;
    }

    @Keep
    public void addUser(String userID, int sexIndex, int high, int age, int athleteIndex, int bodyTypeIndex, int activeIndex) {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().sendBodyFatTest(userID, sexIndex, high, age, athleteIndex, bodyTypeIndex, activeIndex);
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                // The old protocol needs a numeric user ID: "12" becomes 12, while a non-numeric
                // ID makes Integer.valueOf throw NumberFormatException. The helper also takes its
                // arguments in a different order: height, age, sex, id.
                BleFatProtocolUtils.getInstance().sendBodyTest(high, age, sexIndex, Integer.valueOf(userID));
                break;
            case BROAD_DEFAULT:
                break;
        }
    }

    @Keep
    public void connect(BleDevice device) {
        // The device is stored before the null-type check, so a device with no protocol type still
        // replaces the current one for later calls.
        this.device = device;
        // A final copy so the delayed Runnable can capture the device.
        final BleDevice bleDevice = device;
        if (device.getProtocolType() == null) return;

        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().connectBluetoothDevice(device.getBluetoothDevice(), device.getModelID());
                break;
            case BLE_QiHoo:
                QiHooProtocolUtils.getInstance(context).connect(device.getBluetoothDevice().getAddress());
                break;
            case BLE_OLD:
                BleFatProtocolUtils.getInstance().connect(device.getBluetoothDevice().getAddress());
                break;
            case BROAD_DEFAULT:
                // The broadcast connect runs one second later on the main looper. Nothing in this
                // class removes the posted Runnable, so it still fires if disconnect or another
                // connect happens within that second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BroadCastCloudProtocolUtils.getInstance().connect(bleDevice.getBluetoothDevice().getAddress());
                    }
                }, 1000L);
                break;
        }
    }

    private boolean isSpecialModel(BleDevice bleDevice) {
        return "8001".equals(bleDevice.getModelID());
    }

    @Keep
    public void disconnect() {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().startScan();//触发蓝牙断开
                break;
            case BLE_QiHoo:
                QiHooProtocolUtils.getInstance(context).startMeasuring();
                break;
            case BLE_OLD:
                BleFatProtocolUtils.getInstance().startMeasuring();
                break;
            case BROAD_DEFAULT:
                BroadCastCloudProtocolUtils.getInstance().disconnect();//广播断开
                break;
        }
    }

    public boolean isConnected() {
        // Only the BLE cloud and broadcast helpers are consulted. A QiHoo or old-protocol
        // connection does not make this return true.
        return (BleCloudProtocolUtils.getInstance().getConnectState() == 2 || BroadCastCloudProtocolUtils.getInstance().getConnectState() == 2);
    }

    @Keep
    public void sycHistoryData(String id, boolean type) {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                // For BLE_DEFAULT, type selects the helper call: true calls syncHistoryData(id),
                // and false calls syncHistory(id).
                if (type) { //同步具体数据
                    BleCloudProtocolUtils.getInstance().syncHistoryData(id);
                } else { // 同步用户id
                    BleCloudProtocolUtils.getInstance().syncHistory(id);
                }
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                if (type) {
                    // Both branches make the same call, and id must parse as an int, or
                    // NumberFormatException is thrown.
                    BleFatProtocolUtils.getInstance().sendDataSync(Integer.valueOf(id));
                } else {
                    BleFatProtocolUtils.getInstance().sendDataSync(Integer.valueOf(id));
                }
                break;
            case BROAD_DEFAULT:
                break;
        }
    }

    @Keep
    public void queryAllUser() {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().requestHistory();
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                break;
            case BROAD_DEFAULT:
                break;
        }
    }

    @Keep
    public void deleteUser(String userID) {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().deleteUser(userID);
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                break;
            case BROAD_DEFAULT:
                break;
        }
    }

    @Keep
    public void resetScale() {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                BleCloudProtocolUtils.getInstance().reset();
                break;
            case BLE_QiHoo:
                break;
            case BLE_OLD:
                BleCloudProtocolUtils.getInstance().reset();
                break;
            case BROAD_DEFAULT:
                break;
        }
    }


    @Keep
    public <T> void addOnScaleListener(OnScaleListener<T> listener) {
        // Duplicates are allowed. A listener added twice receives every event twice, and one
        // removeOnScaleListener call removes only one of the copies.
        listeners.add(listener);
    }

    @Keep
    public <T> void removeOnScaleListener(OnScaleListener<T> listener) {
        listeners.remove(listener);
    }

    @Keep
    public interface OnScaleListener<T> {


        /**
         * 返回称重数据
         */
        @Keep
        void onWeighting(WeightBean weightBean, T object);


        /**
         * 返回命令回复数据
         */
        @Keep
        void onCommandReply(CommandType commandType, String data);

        /**
         * 返回体脂秤的连接状态
         */
        @Keep
        void onScaleState(int status);
    }

    @Keep
    public enum CommandType {
        @Keep DATA_SYSC(1, "81"),
        @Keep USER_QUERY_ALL(2, "87"),
        @Keep WEIGHT_FINISH(3, "82"),

        ;

        @Keep
        public String key;
        @Keep
        public int id;

        CommandType(int i, String key) {
            this.key = key;
            this.id = i;
        }
    }

}
