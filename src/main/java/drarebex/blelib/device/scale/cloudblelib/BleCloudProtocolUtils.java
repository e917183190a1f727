/*
 * Wraps a BleCloudViseBluetooth object behind a process-wide singleton and passes its callbacks on
 * to four listener lists. init must run first. It builds the underlying object and registers three
 * callbacks. The first turns dash-separated status strings into connect-state and user-info
 * events. The second forwards measurement JSON and the third forwards user lists, and both of
 * these also re-send their data as broadcasts limited to the app's own package. The connection and
 * command methods delegate to the underlying object and return false or only log when it is
 * missing. release disconnects and discards the singleton, so the next getInstance yields an
 * uninitialized instance with empty listener lists.
 */
package drarebex.blelib.device.scale.cloudblelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import drarebex.blelib.model.CloudUserInfo;
import drarebex.blelib.utils.Logger;

public class BleCloudProtocolUtils {

    /**
     * Shared instance that getInstance creates lazily and release clears, so a getInstance after
     * release returns a fresh object that needs init again.
     */
    private static BleCloudProtocolUtils sInstance;
    public synchronized static BleCloudProtocolUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BleCloudProtocolUtils();
        }
        return sInstance;
    }

    /**
     * Underlying connection object, null until init runs and null again after release; each method
     * below either checks it or relies on its catch block when it is null.
     */
    BleCloudViseBluetooth bluetooth;
    /**
     * Set by connectDevice and connectBluetoothDevice from their second argument before the
     * adapter check, so it changes even when the connect call returns false.
     */
    public String address = "";
    /**
     * The listener lists are plain ArrayLists walked with for-each during dispatch, so a listener
     * must not add or remove listeners from inside its callback, or the loop throws
     * ConcurrentModificationException.
     */
    ArrayList<OnConnectState> connectStateListeners = new ArrayList<>();
    public BleCloudProtocolUtils init(Context mContext) {
        // The same context is captured by the data callbacks below and used to send their
        // broadcasts.
        bluetooth = BleCloudViseBluetooth.getInstance(BleCloudProtocolUtils.this);
        bluetooth.initialize(mContext);
        bluetooth.setOnServiceDisplayStatus(new BleCloudViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // Status strings are split on '-'. The second field must be status, the third
                // picks the event and the fourth is the payload of user-info events. For example
                // x-status-UserInfoEdit-abc calls OnListener(1, "abc"), and a payload that itself
                // contains '-' arrives cut at its first dash.
                String[] statusArr = status.split("-");
                if (statusArr[1].equals("status")) {
                    switch (statusArr[2]) {
                        case "disconnect":
                            if (connectStateListeners.size() > 0) {
                                for (OnConnectState connectState : connectStateListeners) {
                                    connectState.OnState(false);
                                }
                            }
                            break;
                        case "connect":
                            if (connectStateListeners.size() > 0) {
                                for (OnConnectState connectState : connectStateListeners) {
                                    connectState.OnState(true);
                                }
                            }
                            break;
                        // The four user-info events map to state codes 0 for UserInfoNew, 1 for
                        // UserInfoEdit, 2 for UserInfoDel and 3 for UserInfoFull; any other third
                        // field is ignored.
                        case "UserInfoNew":
                            if (userInfoListeners.size() > 0) {
                                for (OnUserInfoStatus connectState : userInfoListeners) {
                                    connectState.OnListener(0,statusArr[3]);
                                }
                            }
                            break;
                        case "UserInfoEdit":
                            if (userInfoListeners.size() > 0) {
                                for (OnUserInfoStatus connectState : userInfoListeners) {
                                    connectState.OnListener(1,statusArr[3]);
                                }
                            }
                            break;
                        case "UserInfoDel":
                            if (userInfoListeners.size() > 0) {
                                for (OnUserInfoStatus connectState : userInfoListeners) {
                                    connectState.OnListener(2,statusArr[3]);
                                }
                            }
                            break;
                        case "UserInfoFull":
                            if (userInfoListeners.size() > 0) {
                                for (OnUserInfoStatus connectState : userInfoListeners) {
                                    connectState.OnListener(3,statusArr[3]);
                                }
                            }
                            break;
                    }
                }
            }
        });
        // Measurement data goes first to the registered listeners and then, as JSON text, to a
        // broadcast limited to the app's own package.
        bluetooth.setOnServiceDisplayDATA(new BleCloudViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(com.alibaba.fastjson.JSONObject object) {
                for (OnDisplayDATA displayDATA:displayDataListeners){
                    displayDATA.OnDATA(object);
                }
                Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", object.toString());

                // bluetooth is read when the callback fires, so after release the listeners still
                // run but no broadcast is sent.
                if (bluetooth != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });
        // User lists are forwarded the same way; the broadcast carries the list as parcelables
        // together with the isEnd flag under EXTRA_STATUS.
        bluetooth.setOnAllUserInfoDATA(new BleCloudViseBluetooth.OnAllUserInfoDATA() {
            @Override
            public void OnUsers(ArrayList<CloudUserInfo> users, boolean isEnd) {
                for (OnAllUsers listener:allUsersListeners){
                    listener.OnShow(users, isEnd);
                }
                Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_USERS_DATA");
                intent.setPackage(mContext.getPackageName());
                intent.putParcelableArrayListExtra("cn.drarebex.ble.sdk.EXTRA_DATA", users);
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", isEnd);
                if (bluetooth != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });
        return this;
    }
    public interface OnAllUsers {
        void OnShow(ArrayList<CloudUserInfo> data, boolean isEnd);
    }
    public interface OnConnectState {
        void OnState(boolean connectState);
    }
    ArrayList<OnDisplayDATA> displayDataListeners = new ArrayList<>();
    public interface OnDisplayDATA {
        void OnDATA(JSONObject data);
    }
    ArrayList<OnUserInfoStatus> userInfoListeners = new ArrayList<>();
    public interface OnUserInfoStatus {
        void OnListener(int state,String userInfo);
    }
    ArrayList<OnAllUsers> allUsersListeners = new ArrayList<>();
    /**
     * Disconnects, then drops both the connection object and the singleton; listeners registered
     * on this instance are not carried over to the next getInstance.
     */
    public void release() {
        if (bluetooth != null) {
            bluetooth.disconnect();
        }
        bluetooth = null;
        sInstance = null;
    }

    /**
     * Returns BluetoothProfile.STATE_DISCONNECTED (0) before init or after release, otherwise
     * whatever the connection object reports.
     */
    public int getConnectState() {
        if (bluetooth == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return bluetooth.getConnectionState();
    }

    /**
     * True only between init and release; it checks the field, not whether the adapter or a
     * connection is ready.
     */
    public boolean isInitialized() {
        if (bluetooth == null) {
            return false;
        } else {
            return true;
        }

    }

    public boolean connect(final String address) {
        if (bluetooth == null) {
            return false;
        }

        return bluetooth.connect(address);
    }

    /**
     * Connects to the first argument but stores the second in address. Returns false without
     * trying when Bluetooth is off or init has not run.
     */
    public boolean connectDevice(final String address,String address1) {
        this.address=address1;
        boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (enable) {
            if (bluetooth == null) {
                return false;
            }
            return bluetooth.connectDevice(address);
        } else {
            return false;
        }

    }

    /**
     * Like connectDevice, but hands the connection object a BluetoothDevice; address is again
     * stored before any check.
     */
    public boolean connectBluetoothDevice(final BluetoothDevice device,String address) {
        this.address=address;
        boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (enable) {
            if (bluetooth == null) {
                return false;
            }
            return bluetooth.connect(device);
        } else {
            return false;
        }

    }

    /**
     * Calls connectDevice on the connection object with no adapter check and no address update,
     * whereas connect calls its connect method.
     */
    public boolean connectTo(final String address) {
        if (bluetooth == null) {
            return false;
        }
        return bluetooth.connectDevice(address);
    }

    /**
     * Returns true once the scan is requested; it does not report whether scanning actually
     * started.
     */
    public boolean startScan() {
        if (bluetooth == null) {
            return false;
        }

        bluetooth.startScan();
        return true;
    }

    public boolean disconnect() {
        Log.e("info", "mBleCloudConnect=" + (bluetooth == null));
        if (bluetooth == null) {
            return false;
        }
        bluetooth.disconnect();
        return true;
    }

    /**
     * 发送脂肪测试命令
     */
    public void sendBodyFatTest(String username, int height,int age,int sex,int athleteMode,int singleMuscleKG,int unit){
        // Before init or after release bluetooth is null, and the resulting NullPointerException,
        // like any failure of the call, is caught and only logged, so the command is dropped. The
        // other command methods below follow the same pattern.
        try{
            bluetooth.sendBodyFatTest(username,height,age,sex,athleteMode,singleMuscleKG,unit);
        }catch (Exception ex){
            Logger.e("BleSDK", "发送脂肪测试命令出错");
        }
    }

    /**
     * 发送删除用户
     */
    public void deleteUser(String username){
        try{
            bluetooth.deleteUser(username);
        }catch (Exception ex){
            Logger.e("BleSDK", "发送删除用户命令出错");
        }
    }

    /**
     * 发送同步历史记录命令
     */
    public void syncHistory(String userName){
        try{
            bluetooth.syncHistory(userName);
        }catch (Exception ex){
            Logger.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * 发送同步历史记录命令
     */
    public void syncHistoryData(String userName){
        try{
            bluetooth.syncHistoryData(userName);
        }catch (Exception ex){
            Logger.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * 发送同步历史记录命令
     */
    public void requestHistory(){
        try{
            bluetooth.requestHistory();
        }catch (Exception ex){
            Logger.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**发送重置命令
     */
    public boolean reset(){
        // Returns the connection object's result, or false when the call throws, including when
        // init has not run.
        try{
            return bluetooth.reset();
        }catch (Exception ex){
            Logger.e("BleSDK", "发送重置命令出错");
        }
        return false;
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice per event, and remove takes
     * out only the first copy.
     */
    public void addConnectStateListener(OnConnectState connectState) {
        connectStateListeners.add(connectState);
    }

    public void removeConnectStateListener(OnConnectState connectState) {
        connectStateListeners.remove(connectState);
    }

    public void clearConnectStateListeners() {
        connectStateListeners.clear();
    }

    public void addDisplayDataListener(OnDisplayDATA displayDATA) {
        displayDataListeners.add(displayDATA);
    }

    public void removeDisplayDataListener(OnDisplayDATA displayDATA) { displayDataListeners.remove(displayDATA); }

    public void clearDisplayDataListeners() {
        displayDataListeners.clear();
    }

    public void addUserInfoListener(OnUserInfoStatus userInfoStatus) {
        userInfoListeners.add(userInfoStatus);
    }

    public void removeUserInfoListener(OnUserInfoStatus userInfoStatus) { userInfoListeners.remove(userInfoStatus); }

    public void clearUserInfoListeners() {
        userInfoListeners.clear();
    }

    public void addAllUsersListener(OnAllUsers allUsers) {
        allUsersListeners.add(allUsers);
    }

    public void removeAllUsersListener(OnAllUsers allUsers) { allUsersListeners.remove(allUsers); }

    public void clearAllUsersListeners() {
        allUsersListeners.clear();
    }

    /**
     * Gives callers the connection object for calls not wrapped here; it is null before init and
     * after release.
     */
    public BleCloudViseBluetooth getBluetooth() {
        return bluetooth;
    }
}
