/*
 * Drives a QiHooBluetooth scale link through a singleton that builds its own link and registers
 * callbacks during construction. Outgoing commands are assembled as byte arrays: two fixed leading
 * bytes, a byte equal to the full frame length, per-command bytes and payload, then a two-byte CRC
 * from crc16, all handed to sendFrame. Incoming events arrive three ways. Dash-separated status
 * strings fan out to the connection and user-info listeners. Typed data goes to one display
 * listener and is also broadcast as an Intent. Raw records go to one raw-data listener. release
 * drops the link and the singleton, so a later getInstance starts over.
 */
package drarebex.blelib.device.scale.qihoo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.QiHooUserInfo;
import drarebex.blelib.utils.BleLog;
import drarebex.blelib.utils.ByteUtils;

public class QiHooProtocolUtils {
    public static int protocolVersion = 0;

    /**
     * Cleared by release. The callbacks registered in init look the object up through getInstance
     * on every event instead of holding a reference to it.
     */
    private static QiHooProtocolUtils instance;

    /**
     * The context is used only when this call constructs the object. Later calls ignore it and
     * return the existing instance.
     */
    public static synchronized QiHooProtocolUtils getInstance(Context context) {
        if (instance == null) {
            instance = new QiHooProtocolUtils(context);
        }
        return instance;
    }

    /**
     * Set to null by release. connect, disconnect, the measuring calls and getDeviceState check
     * it, while the frame-building commands use it directly and so need a live link.
     */
    QiHooBluetooth bluetooth;
    ArrayList<OnConnectState> connectStateListeners;
    OnDisplayDATA displayDataListener;
    ArrayList<OnUserInfoListener> userInfoListeners;
    OnUserListListener userListListener;
    OnRawDataListener rawDataListener;

    /**
     * Package-private, so outside code goes through getInstance. Because construction runs init,
     * callbacks are live as soon as getInstance returns.
     */
    QiHooProtocolUtils(final Context context) {
        bluetooth = new QiHooBluetooth();
        connectStateListeners = new ArrayList<>();
        displayDataListener = null;
        userInfoListeners = new ArrayList<>();
        userListListener = null;
        rawDataListener = null;
        init(context);
    }

    /**
     * The anonymous listeners capture this context and use it both to reach the singleton and to
     * send broadcasts.
     */
    public void init(final Context context) {
        bluetooth.init(context);
        bluetooth.setStatusListener(new QiHooBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                BleLog.e("status:" + status);
                // The second field must be "status" and the third names the event: for example,
                // "a-status-UserInfoDel" leads to OnUserInfo(2). A string with no dash throws on
                // s[1], and "a-status" throws on s[2].
                String s[] = status.split("-");
                if (s[1].equals("status")) {
                    switch (s[2]) {
                        case "disconnect":   //连接断开
                            // Read from this object: after release() getInstance(context) would
                            // build a new one.
                            if (QiHooProtocolUtils.this.connectStateListeners.size() > 0) {
                                for (OnConnectState onConnectState : QiHooProtocolUtils.this.connectStateListeners) {
                                    onConnectState.OnState(false);
                                }
                            }
                            break;
                        case "connect":  //连接成功
                            if (QiHooProtocolUtils.getInstance(context).connectStateListeners.size() > 0) {
                                for (OnConnectState onConnectState : QiHooProtocolUtils.getInstance(context).connectStateListeners) {
                                    onConnectState.OnState(true);
                                }
                            }
                            break;
                        // User-info events map to integer codes: UserInfoNew is 0, UserInfoEdit 1,
                        // UserInfoDel 2 and UserInfoFull 3.
                        case "UserInfoNew":
                            if (QiHooProtocolUtils.getInstance(context).userInfoListeners.size() > 0) {
                                for (OnUserInfoListener onUserInfo : QiHooProtocolUtils.getInstance(context).userInfoListeners) {
                                    onUserInfo.OnUserInfo(0);
                                }
                            }
                            break;

                        case "UserInfoEdit":
                            if (QiHooProtocolUtils.getInstance(context).userInfoListeners.size() > 0) {
                                for (OnUserInfoListener onUserInfo : QiHooProtocolUtils.getInstance(context).userInfoListeners) {
                                    onUserInfo.OnUserInfo(1);
                                }
                            }
                            break;
                        case "UserInfoDel":
                            if (QiHooProtocolUtils.getInstance(context).userInfoListeners.size() > 0) {
                                for (OnUserInfoListener onUserInfo : QiHooProtocolUtils.getInstance(context).userInfoListeners) {
                                    onUserInfo.OnUserInfo(2);
                                }
                            }
                            break;
                        case "UserInfoFull":
                            if (QiHooProtocolUtils.getInstance(context).userInfoListeners.size() > 0) {
                                for (OnUserInfoListener onUserInfo : QiHooProtocolUtils.getInstance(context).userInfoListeners) {
                                    onUserInfo.OnUserInfo(3);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // The display listener is fetched from the current singleton at each event, so data goes
        // to whichever listener that instance holds.
        bluetooth.setDataListener(new QiHooBluetooth.OnServiceDisplayData() {
            @Override
            public void OnDATA(String type, String bleData) {
                if (QiHooProtocolUtils.getInstance(context).displayDataListener != null) {
                    QiHooProtocolUtils.getInstance(context).displayDataListener.OnDATA(type, bleData);
                }
                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA_DATA_TYPE", type);
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", bleData);
                // bluetooth here is the enclosing object's field. The broadcast is sent whether or
                // not a display listener exists, but it stops once this object has been released.
                if (bluetooth != null) {
                    context.sendBroadcast(intent);
                }
            }
        });


        // Raw records go only to the single raw-data listener; no broadcast is sent for them.
        bluetooth.setRecordListener(new QiHooBluetooth.OnServiceDisplayRecord() {
            @Override
            public void OnRecord(String type, String bleData) {
                if (QiHooProtocolUtils.getInstance(context).rawDataListener != null) {
                    QiHooProtocolUtils.getInstance(context).rawDataListener.OnRawData(type, bleData);
                }
            }
        });
    }

    /**
     * Runs startMeasuring and then stopMeasuring on the link before dropping it and clearing the
     * singleton. Afterwards the guarded methods return false or 0.
     */
    public void release(Context context) {
        bluetooth.startMeasuring();
        bluetooth.stopMeasuring();
        bluetooth = null;
        instance = null;
    }

    public int getDeviceState() {
        if (bluetooth == null)
            return 0;
        else
            return bluetooth.getDeviceState();
    }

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
     * The frame has eight bytes plus two CRC bytes, ten in all, which matches its third byte. The
     * date string fills bytes 6 and 7 from its first two and last two characters, each read as
     * hex: "1A2B" gives 0x1A and 0x2B. A string shorter than two characters, or without hex digits
     * at both ends, makes substring or parseInt throw. userno keeps only its low 8 bits.
     */
    public void syncUserInfo(int userno, String date) {
        byte[] frameHead = new byte[]{(byte) 0xa5, (byte) 0x5a, 10, 3, 0x01, (byte) userno, 00, 00};
        String str1 = date.substring(0, 2);
        String str2 = date.substring(date.length() - 2, date.length());
        int data1 = Integer.parseInt(str1, 16);
        int data2 = Integer.parseInt(str2, 16);
        frameHead[6] = (byte) data1;
        frameHead[7] = (byte) data2;

        byte[] dataToSend = ByteUtils.concat(frameHead, crcOf(frameHead));
        bluetooth.sendFrame(dataToSend);
        BleLog.e("syncUserInfo===" + userno);
    }

    /**
     * Builds the same frame as syncUserInfo, except that the fifth byte is 0x02 instead of 0x01.
     */
    public void editUserInfo(int userno, String date) {
        byte[] frameHead = new byte[]{(byte) 0xa5, (byte) 0x5a, 10, 3, 0x02, (byte) userno, 00, 00};
        String str1 = date.substring(0, 2);
        String str2 = date.substring(date.length() - 2, date.length());
        int data1 = Integer.parseInt(str1, 16);
        int data2 = Integer.parseInt(str2, 16);
        frameHead[6] = (byte) data1;
        frameHead[7] = (byte) data2;

        byte[] dataToSend = ByteUtils.concat(frameHead, crcOf(frameHead));
        bluetooth.sendFrame(dataToSend);
    }

    /**
     * Eleven bytes plus the CRC make 13. Each int is cast to a byte, so values above 255 wrap: a
     * height of 300 is sent as 44.
     */
    public void syncUserProfile(int userno, int age, int sex, int height, int stride, int bmrvalue) {
        byte[] frameHead = new byte[]{(byte) 0xa5, (byte) 0x5a, 13, 03, 01, (byte) userno, (byte) age, (byte) sex, (byte) height, (byte) stride, (byte) bmrvalue};
        byte[] dataToSend = ByteUtils.concat(frameHead, crcOf(frameHead));
        bluetooth.sendFrame(dataToSend);
        BleLog.e("syncUserInfo===" + userno);
    }

    /**
     * Each number is converted to its decimal text and passed through ByteUtils.stringToBytes. The
     * pieces are appended in argument order after the five leading bytes, and the CRC covers the
     * whole assembled array.
     */
    public void syncUserProfileData(int userno, int day, int month, int year, int hour, int min) {
        byte[] frameHeadServenbyteunknown = new byte[]{(byte) 0xa5, (byte) 0x5a, 13, 03, 03};

        byte[] servenb0 = ByteUtils.stringToBytes(userno + "");
        byte[] servenb1 = ByteUtils.stringToBytes(day + "");
        byte[] servenb2 = ByteUtils.stringToBytes(month + "");
        byte[] servenb3 = ByteUtils.stringToBytes(year + "");
        byte[] servenb4 = ByteUtils.stringToBytes(hour + "");
        byte[] servenb5 = ByteUtils.stringToBytes(min + "");

        byte[] dataToSend = ByteUtils.concat(frameHeadServenbyteunknown, servenb0);
        dataToSend = ByteUtils.concat(dataToSend, servenb1);
        dataToSend = ByteUtils.concat(dataToSend, servenb2);
        dataToSend = ByteUtils.concat(dataToSend, servenb3);
        dataToSend = ByteUtils.concat(dataToSend, servenb4);
        dataToSend = ByteUtils.concat(dataToSend, servenb5);

        dataToSend = ByteUtils.concat(dataToSend, crcOf(dataToSend));
        bluetooth.sendFrame(dataToSend);
    }


    /**
     * Six bytes plus the CRC give the 8 in the third byte, and unittype contributes only its low
     * byte. setMeasureMode and setDeviceSetting build frames of the same shape.
     */
    public void setWeightUnit(int unittype) {
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) 8, (byte) 0x03, (byte) 0x04, (byte) unittype};
        bluetooth.sendFrame(ByteUtils.concat(frameHead, crcOf(frameHead)));
    }

    public void setMeasureMode(int mode) {
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) 8, (byte) 0x03, (byte) 0x05, (byte) mode};
        bluetooth.sendFrame(ByteUtils.concat(frameHead, crcOf(frameHead)));
    }

    /**
     * With no payload, five bytes plus the CRC give 7.
     */
    public void requestDeviceInfo() {
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) 7, (byte) 0x03, (byte) 0x06};
        bluetooth.sendFrame(ByteUtils.concat(frameHead, crcOf(frameHead)));
    }

    public void setDeviceSetting(int mode) {
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) 8, (byte) 0x03, (byte) 0x07, (byte) mode};
        bluetooth.sendFrame(ByteUtils.concat(frameHead, crcOf(frameHead)));
    }

    public void requestDeviceStatus() {
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) 7, (byte) 0x03, (byte) 0x08};
        bluetooth.sendFrame(ByteUtils.concat(frameHead, crcOf(frameHead)));
    }

    /**
     * Refreshes the shared static randomKey first. The frame then holds 6 leading bytes at indexes
     * 0 to 5 and the 16 key bytes at 6 to 21, 22 bytes in all, plus a 2-byte CRC for the 24 in the
     * third byte. The key stays in randomKey until the next call replaces it.
     */
    public void sendSessionKey(byte[] publickey) {
        generateRandomKey();
        byte[] frameHead = new byte[]{(byte) 0xa5, 0x5a, (byte) (24), (byte) 0x03, (byte) 0x00, (byte) 0x00};

        byte[] tmp = frameHead;
        byte[] dataKey = randomKey;
        frameHead = new byte[tmp.length + dataKey.length];
        for (int i = 0; i < tmp.length; i++) {
            frameHead[i] = tmp[i];
        }

        for (int i = 0; i < dataKey.length; i++) {
            frameHead[i + tmp.length] = dataKey[i];
        }

        byte[] dataToSend = ByteUtils.concat(frameHead, crcOf(frameHead));
        bluetooth.sendFrame(dataToSend);
    }


    /**
     * Formats the crc16 register as hex text and converts four of its digits back to bytes with
     * ByteUtils.hexToBytes. "%04X " pads to at least four digits and trim removes the trailing
     * space. A register of 0x1ABCD prints as "1ABCD" and keeps "ABCD".
     */
    private byte[] crcOf(byte[] buffer) {
        String CRC;
        byte[] dataCRC;
        int ChecksumCcitt;
        int len = buffer.length;
        ChecksumCcitt = crc16(buffer, len);
        String CCITTStr = String.format("%04X ", ChecksumCcitt).trim();
        Log.e("info===crc16", CCITTStr);
        // only the low 16 bits of the register are sent
        CRC = CCITTStr.substring(CCITTStr.length() - 4, CCITTStr.length());

        BleLog.e("crc:" + CRC);
        dataCRC = ByteUtils.hexToBytes(CRC);

        return dataCRC;
    }

    /**
     * Static counterpart of crcOf for callers without an instance. It logs only the final CRC
     * text.
     */
    public static byte[] getCrc(byte[] buffer) {
        String CRC;
        byte[] dataCRC;
        int ChecksumCcitt;
        ChecksumCcitt = crc16(buffer, buffer.length);
        String CCITTStr = String.format("%04X ", ChecksumCcitt).trim();
        CRC = CCITTStr.substring(CCITTStr.length() - 4, CCITTStr.length());

        BleLog.e("crc:" + CRC);
        dataCRC = ByteUtils.hexToBytes(CRC);

        return dataCRC;
    }

    /**
     * Requires len to be at least 2 and no larger than bytes.length. After seeding, each later
     * byte is fed in most significant bit first. The register shifts left, the message bit enters
     * at bit 0, and 0x1021 is XORed in when bit 15 was set. The register is never masked, so bits
     * above 16 accumulate, but shifting only moves them upward, so they never affect the low 16
     * bits that callers keep.
     */
    public static int crc16(byte[] bytes, int len) {
        // the first two bytes seed the register
        int CRC = bytes[0] << 8 ^ bytes[1];
        // 多项式校验值
        int POLYNOMIAL = 0x00001021;
        for (char i = 2; i < len; i++) {
            byte temp = bytes[i];
            for (char j = 8; j > 0; j--) {
                // Bit 15 is tested before the shift because it is the bit about to leave the
                // 16-bit window.
                if ((CRC & 0x8000) == 0x8000) {
                    if ((temp & 0x80) == 0x80) {
                        CRC = (CRC << 1 | 1) ^ POLYNOMIAL;
                    } else {
                        CRC = CRC << 1 ^ POLYNOMIAL;
                    }
                } else if ((temp & 0x80) == 0x80) {
                    CRC = CRC << 1 | 1;
                } else {
                    CRC = CRC << 1;
                }
                // temp is a signed byte, but after shifting and narrowing back, the next message
                // bit still sits at 0x80 for the following test.
                temp <<= 1;
            }
        }
        return CRC;
    }


    public void addConnectStateListener(OnConnectState onConnectState) {
        // Adds the listener, then rebuilds the list through a LinkedHashSet, which drops repeats
        // and keeps first-insertion order. Adding a listener that is already present leaves the
        // list unchanged. Repeats are judged by the listener's own equals.
        Set set = new LinkedHashSet<>(); //不重复,不排序
        connectStateListeners.add(onConnectState);
        set.addAll(connectStateListeners); //把去掉重的结果保存给set
        connectStateListeners.clear();
        connectStateListeners.addAll(set); //再把去掉重后的数据保存给List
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


    /**
     * Unlike addConnectStateListener, there is no duplicate check, so a listener added twice is
     * called twice for each user-info event.
     */
    public void addUserInfoListener(OnUserInfoListener onUserInfoListener) {
        userInfoListeners.add(onUserInfoListener);
    }

    public void removeUserInfoListener(OnUserInfoListener onUserInfoListener) {
        userInfoListeners.remove(onUserInfoListener);
    }

    public void clearUserInfoListeners() {
        userInfoListeners.clear();
    }

    public void setUserListListener(OnUserListListener onUserListListener) {
        userListListener = onUserListListener;
    }

    public void setRawDataListener(OnRawDataListener onRawDataListener) {
        rawDataListener = onRawDataListener;
    }

    /**
     * Shared by all instances and overwritten by every generateRandomKey call. sendSessionKey
     * reads it right after refreshing it.
     */
    public static byte[] randomKey = new byte[16];

    /**
     * Fills all 16 bytes from SecureRandom, then replaces a zero in the first or second byte with
     * a fixed nonzero value, so those two bytes are never 0.
     */
    public static void generateRandomKey() {
        SecureRandom r = new SecureRandom();
        r.nextBytes(randomKey);
        if (randomKey[0] == 0)
            randomKey[0] = 0x5A;
        if (randomKey[1] == 0)
            randomKey[1] = 0x5B;
    }


    public int getRecordCount() {
        return 0;
    }

    public int getPendingCount() {
        return 0;
    }

    public interface OnConnectState {
        void OnState(boolean state);
    }

    public interface OnDisplayDATA {
        void OnDATA(String type, String bleData);
    }

    public interface OnUserInfoListener {
        void OnUserInfo(int type);
    }

    public interface OnUserListListener {
        void OnUserList(ArrayList<QiHooUserInfo> userInfoArrayList, boolean isEnd);
    }

    public interface OnBleDataListener {
        void OnBleData(QiHooBleData bleData);
    }

    public interface OnRawDataListener {
        void OnRawData(String type, String bleData);
    }
}
