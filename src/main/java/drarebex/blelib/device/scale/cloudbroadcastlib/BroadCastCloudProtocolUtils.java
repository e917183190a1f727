/*
 * Singleton front end for BroadCastCloudViseBluetooth that passes its status strings and parsed
 * readings on to listener lists, and the readings also to a package-limited broadcast. The
 * connection object is created with the instance, but init must run to initialize it and register
 * the two callbacks before connect can succeed. release disconnects and discards both the
 * connection object and the singleton, so a later getInstance builds a new pair that needs init
 * again.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class BroadCastCloudProtocolUtils {

    private static BroadCastCloudProtocolUtils sInstance;
    public synchronized static BroadCastCloudProtocolUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BroadCastCloudProtocolUtils();
        }
        return sInstance;
    }

    /**
     * Created together with the instance, so it is non-null until release even if init never ran;
     * in that case connect returns false because the adapter is unset.
     */
    BroadCastCloudViseBluetooth bluetooth = new BroadCastCloudViseBluetooth();
    ArrayList<OnConnectState> connectStateListeners = new ArrayList<>();
    public void init(final Context mContext) {
        bluetooth.initialize(mContext);
        bluetooth.setOnServiceDisplayStatus(new BroadCastCloudViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // Status strings have the form result-status-connect or result-status-disconnect;
                // the third dash-separated field selects the event and any other value is ignored.
                String[] statusArr = status.split("-");
                if (statusArr[1].equals("status")) {
                    switch (statusArr[2]) {
                        case "disconnect":
                            // Disconnect reads listeners from this object. Connect reads them through
                            // getInstance(), which after release() returns a new instance if needed.
                            if (BroadCastCloudProtocolUtils.this.connectStateListeners.size() > 0) {
                                for (OnConnectState connectState : BroadCastCloudProtocolUtils.this.connectStateListeners) {
                                    connectState.OnState(false);
                                }
                            }
                            break;
                        case "connect":
                            if (BroadCastCloudProtocolUtils.getInstance().connectStateListeners.size() > 0) {
                                for (OnConnectState connectState : BroadCastCloudProtocolUtils.getInstance().connectStateListeners) {
                                    connectState.OnState(true);
                                }
                            }
                            break;
                    }
                }
            }
        });
        // Readings go to the listeners and then to a broadcast limited to this app's package, with
        // the JSON object attached as a Serializable extra rather than as text. After release
        // bluetooth is null, so the broadcast is skipped but the listeners still run.
        bluetooth.setOnServiceDisplayDATA(new BroadCastCloudViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(JSONObject object) {
                for (OnDisplayDATA displayDATA:displayDataListeners){
                    displayDATA.OnDATA(object);
                }
                Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", (Serializable) object);

                if (bluetooth != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }
    public interface OnConnectState {
        void OnState(boolean connectState);
    }
    ArrayList<OnDisplayDATA> displayDataListeners = new ArrayList<>();
    public interface OnDisplayDATA {
        void OnDATA(JSONObject data);
    }
    /**
     * The disconnect message is handled later on the handler's thread, so the disconnect callback
     * still reaches this instance's listeners after the singleton is cleared.
     */
    public void release(Context context) {
        if (bluetooth != null) {
            bluetooth.disconnect();
        }
        bluetooth = null;
        sInstance = null;
    }

    public int getConnectState() {
        if (bluetooth == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return bluetooth.getConnectionState();
    }

    public boolean connect(final String address) {
        if (bluetooth == null) {
            return false;
        }

        return bluetooth.connect(address);

    }

    public boolean disconnect() {
        if (bluetooth == null) {
            return false;
        }
        bluetooth.disconnect();
        return true;
    }

    /**
     * Does the same as disconnect: it stops scanning and reports the disconnected state.
     */
    public boolean close() {
        if (bluetooth == null) {
            return false;
        }
        bluetooth.disconnect();
        return true;
    }

    /**
     * Duplicates are allowed and each copy is called, and remove drops one copy; the lists are
     * iterated during dispatch, so callbacks must not change them.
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

}
