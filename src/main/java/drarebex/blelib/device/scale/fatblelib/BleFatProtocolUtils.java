/*
 * Wraps a BleFatViseBluetooth link to a body-fat scale in a process-wide singleton and turns the
 * link's text status messages and decoded measurements into typed callbacks. init registers two
 * callbacks on the link. Status strings are parsed and fanned out to the connection-state or
 * command-status listeners, and measurement objects go to the single display listener. Commands
 * for user parameters, settings, body tests and history sync pass straight to the link. release
 * tears the link down and clears the singleton, after which the null-guarded methods report false
 * or 0.
 */
package drarebex.blelib.device.scale.fatblelib;

import android.content.Context;

import java.util.ArrayList;

import drarebex.blelib.model.BleFatData;
import drarebex.blelib.utils.Logger;

public class BleFatProtocolUtils {

    /**
     * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
     * a fresh object with a new link and empty listener lists, and that object needs init again.
     */
    private static BleFatProtocolUtils instance;

    /**
     * Synchronized so that concurrent first calls share one object. It does not call init, so no
     * events reach listeners until init(context) runs on the returned object.
     */
    public static synchronized BleFatProtocolUtils getInstance() {
        if (instance == null) {
            instance = new BleFatProtocolUtils();
        }
        return instance;
    }

    /**
     * Set to null only by release. The connect, disconnect, measuring and state methods test this
     * field to detect a released object.
     */
    BleFatViseBluetooth bluetooth;
    ArrayList<OnConnectState> connectStateListeners;
    OnDisplayDATA displayDataListener;
    /**
     * Each entry gets a CommunStatus for every recognised command-related status string.
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    ArrayList<OnSendDataCommun> commandListeners;

    /**
     * The callbacks set up in init read their listener lists from getInstance(), except disconnect,
     * which reads this object's. Listeners added to a separately constructed instance get only
     * its disconnects.
     */
    public BleFatProtocolUtils() {
        bluetooth = new BleFatViseBluetooth();
        connectStateListeners = new ArrayList<>();
        displayDataListener = null;
        commandListeners = new ArrayList<>();
    }

    /**
     * Must run before any status or data event can reach a listener, because the link's callbacks
     * are only registered here.
     */
    public void init(Context context) {
        bluetooth.init(context);
        bluetooth.setStatusListener(new BleFatViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // Status strings are split on dashes. The first field is ignored, the second must
                // be "status" and the third selects the event: for example, "x-status-connect"
                // gives s[2] = "connect". A string with no dash throws on s[1], and "x-status"
                // throws on s[2].
                String s[] = status.split("-");
                if (s[1].equals("status")) {
                    switch (s[2]) {
                        case "disconnect":   //连接断开
                            if (BleFatProtocolUtils.this.connectStateListeners.size() > 0) {
                                for (OnConnectState onConnectState : BleFatProtocolUtils.this.connectStateListeners) {
                                    onConnectState.OnState(false);
                                }
                            }
                            break;
                        case "connect":  //连接成功
                            if (BleFatProtocolUtils.getInstance().connectStateListeners.size() > 0) {
                                for (OnConnectState onConnectState : BleFatProtocolUtils.getInstance().connectStateListeners) {
                                    onConnectState.OnState(true);
                                }
                            }
                            break;
                        case "dataCommun":  //同步数据通信成功
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.DataSyncCommunSuc);
                                }
                            }
                            break;
                        case "dataCommunEnd":  //同步数据完成
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.DataSyncFinish);
                                }
                            }
                            break;
                        case "fatTest":    //脂肪测试通信完成
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.BodyTestCommunSuc);
                                }
                            }
                            break;
                        case "fatTestError":   //脂肪测试终止
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.BodyTestError);
                                }
                            }
                            break;
                        case "date":   //同步日期成功
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.DateCommunSuc);
                                }
                            }
                            break;
                        case "time":   //同步时间成功
                            if (BleFatProtocolUtils.getInstance().commandListeners.size() > 0) {
                                for (OnSendDataCommun onConnectState : BleFatProtocolUtils.getInstance().commandListeners) {
                                    onConnectState.OnCommandStatus(CommunStatus.TimeCommunSuc);
                                }
                            }
                            break;
                        // Unrecognised event words are dropped without notifying anyone.
                        default:
                            break;
                    }
                }
            }
        });
        bluetooth.setDataListener(new BleFatViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(BleFatData data) {
                // Only one data listener is held, so while it is null the measurement is
                // discarded.
                if (BleFatProtocolUtils.getInstance().displayDataListener != null) {
                    BleFatProtocolUtils.getInstance().displayDataListener.OnDATA(data);
                }
            }
        });
    }

    /**
     * Runs startMeasuring and then stopMeasuring on the link before dropping it. Afterwards the
     * guarded methods return false or 0, and getInstance creates a new object that must be
     * initialised again.
     */
    public void release(Context context) {
        bluetooth.startMeasuring();
        bluetooth.stopMeasuring();
        bluetooth = null;
        instance = null;
    }

    /**
     * Returns 0 once the object has been released; otherwise it returns the link's own state
     * value.
     */
    public int getDeviceState() {
        if (bluetooth == null)
            return 0;
        else
            return bluetooth.getDeviceState();
    }

    /**
     * True from construction until release, even before init has run. It reports that a link
     * object exists, not that callbacks are wired.
     */
    public boolean isInitialized() {
        if (bluetooth == null)
            return false;
        else
            return true;
    }

    public boolean connect(String address) {
        if (bluetooth == null)
            return false;
        else
            return bluetooth.connect(address);
    }

    public boolean disconnect(String address) {

        if (bluetooth == null)
            return false;
        else
            return bluetooth.disconnect(address);
    }

    /**
     * Returns true whenever a link exists. The result does not say whether the scale accepted the
     * request.
     */
    public boolean startMeasuring() {
        if (bluetooth == null)
            return false;
        else {
            bluetooth.startMeasuring();
            return true;
        }
    }

    public boolean stopMeasuring() {
        if (bluetooth == null)
            return false;
        else {
            bluetooth.stopMeasuring();
            return true;
        }
    }

    /**
     * Unlike the connect and measuring methods, this has no null check, so it needs a link that
     * has not been released.
     */
    public void sendUserParams(int peopleNo, int gender, int height) {
        bluetooth.sendUserParams(peopleNo, gender, height);
    }

    public void sendUserSettings(int byageGroup, int unit, int timeFormat) {
        bluetooth.sendUserSettings(byageGroup, unit, timeFormat);
    }


    /**
     * Any exception from the link, including a NullPointerException after release, is logged and
     * swallowed, so the caller gets no signal that the command failed.
     */
    public void sendBodyTest(int peopleNo, int year, int month, int day) {
        try {
            bluetooth.sendBodyTest(peopleNo, year, month, day);
        } catch (Exception ex) {
            Logger.e("BleSDK", "发送脂肪测试命令出错");
        }
    }

    /**
     * Uses the same log-and-swallow handling as sendBodyTest.
     */
    public void sendDataSync(int peopleno) {
        try {
            bluetooth.sendDataSync(peopleno);
        } catch (Exception ex) {
            Logger.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * There is no duplicate check. ArrayList.remove below removes only the first matching entry.
     */
    public void addConnectStateListener(OnConnectState onConnectState) {
        connectStateListeners.add(onConnectState);
    }

    public void removeConnectStateListener(OnConnectState onConnectState) {
        connectStateListeners.remove(onConnectState);
    }

    public void clearConnectStateListeners() {
        connectStateListeners.clear();
    }

    public void setDisplayDataListener(OnDisplayDATA onDisplayDATA) {
        displayDataListener = onDisplayDATA;
    }

    public void addCommandListener(OnSendDataCommun onSendDataCommun) {
        commandListeners.add(onSendDataCommun);
    }

    public void removeCommandListener(OnSendDataCommun onSendDataCommun) {
        commandListeners.remove(onSendDataCommun);
    }

    public void clearCommandListeners() {
        commandListeners.clear();
    }

    public interface OnConnectState {
        void OnState(boolean state);
    }

    public interface OnDisplayDATA {
        void OnDATA(BleFatData bleData);
    }

    public interface OnSendDataCommun {
        void OnCommandStatus(CommunStatus bleData);
    }

    /**
     * Each value is produced by exactly one status word in init: fatTest, fatTestError,
     * dataCommun, dataCommunEnd, date and time, in that order.
     */
    public enum CommunStatus {
        BodyTestCommunSuc, BodyTestError,
        DataSyncCommunSuc, DataSyncFinish,
        DateCommunSuc, TimeCommunSuc,
    }
}
