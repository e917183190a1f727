/*
 * Drives a Bluetooth LE body-fat scale over GATT: connect or connectFromCompactAddress opens the
 * link, and the GATT callback discovers one of two services and enables notifications; only after
 * that does the object count as connected. The queue methods build each command as a
 * dash-separated hex string in a synchronized list. A 200 ms timer keeps rewriting the head of
 * that list until an acknowledging notification removes it. Each notification is turned into a hex
 * string and posted to dataHandler, which parses packets into the shared measureData record and
 * either hands finished readings to the data listener or buffers history records until the
 * end-of-transfer packet.
 */
package drarebex.blelib.device.scale.fatblelib;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import drarebex.blelib.device.scale.ScaleCommands;
import drarebex.blelib.model.BleFatData;
import drarebex.blelib.model.BleFatData.DataType;
import drarebex.blelib.model.ScaleUserInfo;
import drarebex.blelib.utils.Logger;

/**
 * Holds the state for one scale link: the GATT handle, the two characteristics found during
 * discovery, the outgoing command queue, the record being assembled and the two listeners that
 * receive results.
 */
public class BleFatViseBluetooth {

    private final static String TAG = "BleConnectService";

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    /**
     * Goes to CONNECTING in connect, to CONNECTED only once notifications are enabled in
     * onServicesDiscovered, and back to DISCONNECTED from disconnect, close or the callback; the
     * timer sends nothing unless it is CONNECTED, and connect refuses unless it is DISCONNECTED.
     */
    private int connectionState = STATE_DISCONNECTED;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;

    public final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final UUID writeCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public final UUID notifyCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Looked up only when the service in serviceUuid is not offered by the device.
     */
    public final UUID altServiceUuid = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public final UUID altWriteCharUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /**
     * Has the same UUID as altWriteCharUuid, so on the alternative service one characteristic is
     * used both for writes and for notifications.
     */
    public final UUID altNotifyCharUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    private String deviceAddress;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private Context context;

    /**
     * Static, so every instance shares this single timer, and startTimer on any instance replaces
     * whatever timer was running.
     */
    public static Timer timer;


    /**
     * Setting the field to null after cancel lets startTimer and repeated calls tell that no timer
     * is active.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels any earlier timer first, so only one resend loop runs; the first tick runs
     * immediately, with later ticks every 200 ms.
     */
    public void startTimer() {
        cancelTimer();
        timer = new Timer();

        timer.schedule(
                new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            Logger.info(TAG, "mSendDataList.size()：" + mSendDataList.size() + " mWriteCharacteristic:" + writeCharacteristic + " mConnectionState:"
                                    + connectionState);
                            // The characteristic is only set after discovery and the state only
                            // becomes CONNECTED after notifications are enabled, so commands
                            // queued earlier simply wait here.
                            if (mSendDataList.size() > 0 && writeCharacteristic != null && connectionState == STATE_CONNECTED) {
                                
                                // The head is read but not removed; the same command is written
                                // again on every tick until dataHandler sees the matching
                                // acknowledgement and removes it.
                                String command = mSendDataList.get(0);

                                // The stored string ends in a dash, and split drops that trailing
                                // empty piece, so values holds exactly one entry per byte.
                                String[] values = command.split("-");

                                byte[] dataValues = new byte[values.length];

                                for (int i = 0; i < values.length; i++)
                                    dataValues[i] = Integer.valueOf(values[i], 16).byteValue();

                                writeCharacteristic.setValue(dataValues);

                                // Only queues the write with the GATT stack; its boolean result is
                                // not checked, since the next tick retries anyway.
                                writeCharacteristic(writeCharacteristic);
                            }
                        } catch (Exception e) {

                        }
                    }

                }, 0, 200);
    }

    /**
     * Called after weight packets and the date packet; emits measureData to the data listener once
     * the fields its current type needs are all set, then resets it for the next reading.
     */
    private void notifyDataIfReady() {
        switch (measureData.getDataType().getValue())
        {
            // A record with no type yet is switched to the fat-test type and nothing is emitted on
            // this call.
            case -1:
                measureData.setDataType(DataType.DatatypeTestFat);
                return;

            // Type 0 needs just the two weight words; both start at -1, so the -1 checks mean that
            // packet has not arrived yet.
            case 0:// only weigh data
                if (measureData.getWeight() == -1)
                    return;
                if (measureData.getWeightAux() == -1)
                    return;

                if (dataListener != null)
                    dataListener.OnDATA(measureData);

                measureData.reset();
                break;

            // Type 1 is held back until the weight and all five fat values have arrived from the
            // B0, C0 and D0 packets; whichever packet arrives last does not itself trigger
            // emission unless it is a weight or date packet.
            case 1:// only fat data
                if (measureData.getWeight() == -1)
                    return;
                if (measureData.getWeightAux() == -1)
                    return;
                BleFatData allData = new BleFatData();//存下体重数据
                allData.setWeight(measureData.getWeight());
                allData.setWeightAux(measureData.getWeightAux());
                allData.setRealTime(measureData.isRealTime());
                if (measureData.getFatFirst() == -1)
                    return;
                if (measureData.getFatSecond() == -1)
                    return;
                if (measureData.getFatThird() == -1)
                    return;
                if (measureData.getFatFourth() == -1)
                    return;
                if (measureData.getFatFifth() == -1)
                    return;

                if (dataListener != null)
                    dataListener.OnDATA(measureData);

                measureData.reset();
                break;

            default:
                break;
        }
    }

    /**
     * Runs while history is being transferred; copies measureData into historyData only when the
     * type is history and every history field, the record id and the date are set.
     */
    private void saveHistoryData() {
        if (measureData.getDataType().getValue() != 2) // only history data can be saved
            return;
        if (measureData.getRecordId() == -1)
            return;
        if (measureData.getDate() == null)
            return;
        if (measureData.getHistoryWeight() == -1)
            return;
        if (measureData.getHistoryWeightAux() == -1)
            return;
        if (measureData.getHistoryFatFirst() == -1)
            return;
        if (measureData.getHistoryFatSecond() == -1)
            return;
        if (measureData.getHistoryFatThird() == -1)
            return;
        if (measureData.getHistoryFatFourth() == -1)
            return;
        if (measureData.getHistoryFatFifth() == -1)
            return;
        // Keyed by record id, so a record the scale sends twice is stored only once and the first
        // copy wins.
        if (historyData.get(measureData.getRecordId()) == null) {
            BleFatData history = new BleFatData(measureData);
            historyData.put(measureData.getRecordId(), history);
        }

        // Reset runs after a store and also after a duplicate, clearing the record for the next
        // one.
        measureData.reset();
    }

    /**
     * Hands each buffered history record to the data listener in HashMap iteration order, which
     * does not follow record ids, and then empties the buffer.
     */
    private void flushHistoryData() {
        Iterator iter = historyData.keySet().iterator();
        while (iter.hasNext()) {
            BleFatData historyData = this.historyData.get(iter.next());

            if (dataListener != null)
                dataListener.OnDATA(historyData);
        }

        historyData.clear();
    }

    // ble write command
    private List<String> mSendDataList = Collections.synchronizedList(new ArrayList<String>());
    // measure data save
    private ArrayList<ScaleUserInfo> dataItems = new ArrayList<ScaleUserInfo>();
    /**
     * Buffers history records between the start-of-transfer acknowledgement and the F0 packet that
     * ends the transfer.
     */
    private HashMap<Integer, BleFatData> historyData = new HashMap<Integer, BleFatData>();
    /**
     * The single record that all packet handlers fill in; its type value picks the branch: -1 none
     * yet, 0 weight only, 1 fat test, 2 history.
     */
    BleFatData measureData = new BleFatData();

    /**
     * Builds the date command and appends it to the send queue; the timer sends it once connected,
     * repeating until the scale acknowledges it.
     */
    public void queueDateCommand(int iYear, int iMonth, int iDay) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at zero, so the one-based month is shifted by one before the day
        // of year is computed.
        calendar.set(iYear, iMonth - 1, iDay);
        byte[] temp = ScaleCommands.DATE_COMMAND;
        // Keeps the last two digits of the year; the hex round trip leaves that number unchanged,
        // so 24 is sent as the byte 0x18.
        temp[2] = Long.valueOf(
                Long.toHexString(Long.valueOf(String.valueOf(calendar.get(Calendar.YEAR)).substring(2)))
                , 16).byteValue();// year
        // Pads the hex day of year to four digits so it can be split into a high and a low byte:
        // day 45 gives "2d", padded to "002d", so temp[3] is 0x00 and temp[4] is 0x2D.
        String strdayofyear = Long.toHexString((long) (calendar.get(Calendar.DAY_OF_YEAR)));
        if (strdayofyear.length() == 1)
            strdayofyear = "000" + strdayofyear;
        else if (strdayofyear.length() == 2)
            strdayofyear = "00" + strdayofyear;
        else if (strdayofyear.length() == 3)
            strdayofyear = "0" + strdayofyear;
        temp[3] = Long.valueOf(strdayofyear.substring(0, 2), 16).byteValue();// dayofyear
        temp[4] = Long.valueOf(strdayofyear.substring(2, 4), 16).byteValue();// dayofyear

        // Check Sum
        byte sum = 0;
        // Adds bytes from index 1 up to the third-last byte, letting the byte wrap on overflow,
        // and stores the sum in the second-last slot; e.g. bytes 0x30, 0x18, 0x00, 0x2D and 0x00
        // sum to 0x75.
        for (int i = 1; i < temp.length - 2; i++)
            sum += temp[i];
        temp[temp.length - 2] = sum;

        // Turns each byte into two upper-case hex digits followed by a dash, the same format the
        // timer splits and dataHandler compares against, so acknowledgements can match index 1 of
        // this string.
        StringBuilder sb = new StringBuilder(temp.length);
        for (byte b : temp)
            sb.append(String.format("%02X ", b).trim() + "-");

        mSendDataList.add(sb.toString());
    }

    /**
     * Same layout, checksum and queueing as the date command, with hour, minute and second placed
     * in bytes 2 to 4.
     */
    public void queueTimeCommand(int iHour, int iMinute, int iSecond) {
        byte[] temp = ScaleCommands.TIME_COMMAND;
        // Converting to hex and parsing it back gives the original value, so e.g. an hour of 13 is
        // sent as the byte 0x0D.
        temp[2] = Long.valueOf(Long.toHexString((long) iHour), 16).byteValue();// hour
        temp[3] = Long.valueOf(Long.toHexString((long) iMinute), 16).byteValue();// Minute
        temp[4] = Long.valueOf(Long.toHexString((long) iSecond), 16).byteValue();// Second

        // Check Sum
        byte sum = 0;
        for (int i = 1; i < temp.length - 2; i++)
            sum += temp[i];
        temp[temp.length - 2] = sum;

        StringBuilder sb = new StringBuilder(temp.length);
        for (byte b : temp)
            sb.append(String.format("%02X ", b).trim() + "-");

        mSendDataList.add(sb.toString());
    }

    /**
     * Records the user id in measureData and queues the user-id command, which is resent by the
     * timer like the others.
     */
    public void queueIdCommand(int id) {
        //Save ID
        measureData.setUserId(id);

        byte[] temp = ScaleCommands.USER_ID_COMMAND;
        temp[2] = Long.valueOf(Long.toHexString((long) id), 16).byteValue();// ID

        // Check Sum
        byte sum = 0;
        for (int i = 1; i < temp.length - 2; i++)
            sum += temp[i];
        temp[temp.length - 2] = sum;

        StringBuilder sb = new StringBuilder(temp.length);
        for (byte b : temp)
            sb.append(String.format("%02X ", b).trim() + "-");

        mSendDataList.add(sb.toString());
    }

    /**
     * Sends the user-id command at once instead of queueing it, so there is no resend;
     * writeCharacteristic must already be set by service discovery, or the setValue call fails.
     */
    public void writeIdCommand(int id) {
        //Save ID
        measureData.setUserId(id);

        byte[] temp = ScaleCommands.USER_ID_COMMAND;
        temp[2] = Long.valueOf(Long.toHexString((long) id), 16).byteValue();// ID

        // Check Sum
        byte sum = 0;
        for (int i = 1; i < temp.length - 2; i++)
            sum += temp[i];
        temp[temp.length - 2] = sum;

        writeCharacteristic.setValue(temp);
        writeCharacteristic(writeCharacteristic);
    }

    /**
     * Queues the measurement command carrying the user's id, gender, age and height, and stores
     * the id in measureData.
     */
    public void queueMeasureCommand(int userHeight, int userAge, int userGender, int userId) {
        measureData.setUserId(userId);

        byte[] temp = ScaleCommands.MEASURE_COMMAND;
        // Gender sets the high nibble: id 3 with gender 1 gives 3 + 8 * 16 = 131, sent as 0x83,
        // while gender 0 leaves 0x03.
        temp[2] = Long.valueOf(Long.toHexString((long) (userId + (userGender == 0 ? 0 : 8) * 16)), 16).byteValue();// Id + Gender
        temp[3] = Long.valueOf(Long.toHexString((long) userAge), 16).byteValue();// UserAge
        temp[4] = Long.valueOf(Long.toHexString((long) userHeight), 16).byteValue();// UserHeight

        // Check Sum
        byte sum = 0;
        for (int i = 1; i < temp.length - 2; i++)
            sum += temp[i];
        temp[temp.length - 2] = sum;

        StringBuilder sb = new StringBuilder(temp.length);
        for (byte b : temp)
            sb.append(String.format("%02X ", b).trim() + "-");

        mSendDataList.add(sb.toString());
    }

    /**
     * Runs each notification posted by onCharacteristicChanged, parsing one packet at a time into
     * measureData; it and the timer are the only readers of the command queue's head.
     */
    Handler dataHandler = new Handler() {

        public void handleMessage(Message msg) {
            String recieveData = (String) msg.obj;
            String values[] = recieveData.split("-");
            // Drops both the leading byte and the last byte, so for an eight-byte packet
            // dataValues holds bytes 1 to 6 and dataValues[5] is the sixth byte of the packet.
            String dataValues[] = new String[values.length - 2];
            // Packets whose first byte is not FF are ignored.
            if (!values[0].equals("FF"))
                return;

            // Shifts the remaining bytes down so dataValues[0] is the second packet byte, which
            // must be A5 for any parsing below to run.
            System.arraycopy(values, 1, dataValues, 0, dataValues.length);

            if (dataValues[0].equals("A5")) {
                // acknowledge the pending command that the scale answered
                if (mSendDataList.size() > 0) {
                    // An acknowledgement only clears the queue head when its code matches index 1
                    // of that command, so a late or stray reply cannot drop a different command.
                    String waitForCompleteCommand = mSendDataList.get(0);
                    String valueWaitForCompleteCommand[] = waitForCompleteCommand.split("-");

                    switch (dataValues[1]) {
                        case "30":
                            if (valueWaitForCompleteCommand[1].equals("30")) {
                                mSendDataList.remove(waitForCompleteCommand);
                                if (statusListener != null)
                                    statusListener.OnStatus("result-status-date");
                            }
                            break;

                        case "31":
                            if (valueWaitForCompleteCommand[1].equals("31")) {
                                mSendDataList.remove(waitForCompleteCommand);
                                if (statusListener != null)
                                    statusListener.OnStatus("result-status-time");
                            }
                            break;

                        case "10":
                            if (valueWaitForCompleteCommand[1].equals("10")) {
                                mSendDataList.remove(waitForCompleteCommand);
                                if (statusListener != null)
                                    statusListener.OnStatus("result-status-fatTest");
                            }
                            break;

                        default:
                            break;
                    }
                }

                // Checked in a second step, after the first may already have removed the head, so
                // one packet can acknowledge at most one command in each step.
                if (mSendDataList.size() > 0) {// dataCommun
                    String waitForCompleteCommand = mSendDataList.get(0);
                    String valueWaitForCompleteCommand[] = waitForCompleteCommand.split("-");

                    switch (dataValues[1]) {
                        case "20":
                            if (valueWaitForCompleteCommand[1].equals("20")) {
                                mSendDataList.remove(waitForCompleteCommand);

                                // Acknowledging the data-transfer command moves measureData into
                                // history mode, so the weight and fat packets that follow fill the
                                // history fields.
                                measureData.setDataType(DataType.DataTypeHistory);
                                if (statusListener != null)
                                    statusListener.OnStatus("result-status-dataCommun");
                            }
                            break;
                        default:
                            break;
                    }
                }

                // The sixth packet byte selects the packet kind; the weight and fat kinds carry
                // two 16-bit values in bytes 1 to 4.
                switch (dataValues[5]) {
                    case "BE":
                        if (statusListener != null)
                            statusListener.OnStatus("result-status-fatTestError");
                        break;
                    case "AA":// real time data
                    case "A0":
                        // Both words are read big-endian from two hex pairs: "01" and "F4" give
                        // 0x01F4, which is 500.
                        int iWeighLow = Integer.valueOf(dataValues[1] + dataValues[2], 16).intValue();
                        int iWeighHigh = Integer.valueOf(dataValues[3] + dataValues[4], 16).intValue();
                        // A0 marks a reading that is not real time, and AA marks a real-time one.
                        if (dataValues[5].equals("A0"))
                        {
                            measureData.setRealTime(false);
                        } else
                        {
                            measureData.setRealTime(true);
                        }
                        // A weight packet arriving with no type set starts a plain weight record.
                        if (measureData.getDataType().getValue() == -1)// first, weigh data
                        {
                            measureData.setDataType(DataType.DataTypeWeigh);
                        }

                        switch (measureData.getDataType().getValue())
                        {
                            case 0:
                            case 1:
                                measureData.setWeight(iWeighLow);
                                measureData.setWeightAux(iWeighHigh);
                                break;
                            case 2:// history data
                                measureData.setHistoryWeight(iWeighLow);
                                measureData.setHistoryWeightAux(iWeighHigh);
                                break;
                            // Any other type leaves the method at once, skipping both the emission
                            // check and the history check at the end.
                            default:
                                return;
                        }
                        notifyDataIfReady();
                        break;
                    case "B0":
                        // Reads two values from bytes 1 to 4, using the same byte order as the
                        // weight packet.
                        iWeighLow = Integer.valueOf(dataValues[1] + dataValues[2], 16).intValue();
                        iWeighHigh = Integer.valueOf(dataValues[3] + dataValues[4], 16).intValue();

                        // A fat packet arriving during a plain weight record upgrades it to a fat
                        // test, so notifyDataIfReady then waits for all five fat values.
                        if (measureData.getDataType().getValue() == 0)
                        {
                            measureData.setDataType(DataType.DatatypeTestFat);
                        }

                        switch (measureData.getDataType().getValue()) {
                            case 1:
                                measureData.setFatFirst(iWeighLow);
                                measureData.setFatSecond(iWeighHigh);
                                break;
                            case 2:// history data
                                measureData.setHistoryFatFirst(iWeighLow);
                                measureData.setHistoryFatSecond(iWeighHigh);
                                break;
                            default:
                                return;
                        }
                        break;
                    case "C0":

                        iWeighLow = Integer.valueOf(dataValues[1] + dataValues[2], 16).intValue();
                        // Unlike the other words, this one is read with its bytes swapped: bytes
                        // "10" and "02" give 0x0210, which is 528.
                        iWeighHigh = Integer.valueOf(dataValues[4] + dataValues[3], 16).intValue();
                        switch (measureData.getDataType().getValue()) {
                            case 1:
                                measureData.setFatThird(iWeighLow);
                                measureData.setFatFourth(iWeighHigh);
                                break;
                            case 2:// history data
                                measureData.setHistoryFatThird(iWeighLow);
                                measureData.setHistoryFatFourth(iWeighHigh);
                                break;
                            default:
                                return;
                        }
                        break;
                    case "D0":
                        iWeighLow = Integer.valueOf(dataValues[1] + dataValues[2], 16).intValue();
                        switch (measureData.getDataType().getValue()) {
                            case 1:
                                measureData.setFatFifth(iWeighLow);
                                break;
                            case 2:// history data
                                measureData.setHistoryFatFifth(iWeighLow);
                                break;
                            default:
                                return;
                        }
                        break;
                    case "E1":

                        // Keeps byte 4 as a marker; the end of the handler compares it with the
                        // one from the E2 packet to decide when a history record is complete.
                        iWeighLow = Integer.valueOf(dataValues[4], 16).intValue();

                        e1Value = iWeighLow;

                        break;
                    case "E2":
                        // Byte 1 is the year minus 2000, and bytes 2 and 3 form a big-endian day
                        // of year.
                        int ID = Integer.valueOf(dataValues[1], 16).intValue();
                        int iDayOfYear = Integer.valueOf(dataValues[2] + dataValues[3], 16).intValue();

                        Calendar curDate = Calendar.getInstance();

                        curDate.set(Calendar.YEAR, ID + 2000);
                        curDate.set(Calendar.DAY_OF_YEAR, iDayOfYear);
                        curDate.set(Calendar.MONTH, Calendar.JANUARY);

                        curDate.set(curDate.MINUTE, 0);
                        curDate.set(curDate.SECOND, 0);

                        // Formats the result as year-month-day with two-digit month and day, the
                        // form that is stored as the record's date.
                        String time = curDate.get(Calendar.YEAR) + "-"
                                + String.format("%02d", curDate.get(Calendar.MONTH) + 1) + "-"
                                + String.format("%02d", curDate.get(Calendar.DAY_OF_MONTH));
                        measureData.setDate(time);
                        notifyDataIfReady();

                        // The second marker, compared with e1Value at the end of the handler.
                        iWeighLow = Integer.valueOf(dataValues[4], 16).intValue();

                        e2Value = iWeighLow;
                        break;
                    case "E0":
                        iWeighLow = Integer.valueOf(dataValues[4], 16).intValue();

                        // Byte 4 becomes the record id under which saveHistoryData stores the
                        // record.
                        measureData.setRecordId(iWeighLow);
                        break;
                    case "F0":
                        // Byte 1 is stored as the record id, and the transfer ends when it equals
                        // byte 2.
                        int iPersonID = Integer.valueOf(dataValues[1], 16).intValue();
                        measureData.setRecordId(iPersonID);
                        int dataCommunIndex = Integer.valueOf(dataValues[2], 16).intValue();

                        // Flushing emits every buffered history record, and the type is then set
                        // to none so further packets do not fill history fields.
                        if (iPersonID == dataCommunIndex)// end of data transfer
                        {
                            flushHistoryData();

                            if (statusListener != null)
                                statusListener.OnStatus("result-status-dataCommunEnd");

                            measureData.setDataType(DataType.DataTypeNone);
                        }

                        break;
                    default:
                        break;
                }
            }

            // Runs for every FF packet; it saves a history record only when its date is set and
            // every history field is above zero.
            if (measureData.getDate() != null && measureData.getHistoryWeight() > 0 && measureData.getHistoryFatFirst() > 0 && measureData.getHistoryFatSecond() > 0
                    && measureData.getHistoryFatFourth() > 0 && measureData.getHistoryFatThird() > 0 && measureData.getHistoryFatFifth() > 0)
            {
                // Equal markers mean the E1 and E2 values agree, so the record is saved and both
                // markers are set to different values, which cannot match until both packets
                // arrive again.
                if (e1Value == e2Value) {
                    saveHistoryData();
                    measureData.reset();
                    e1Value = -1;
                    e2Value = -2;
                } else {
                    // A complete record whose markers differ is discarded.
                    measureData.reset();
                }
            } else {
                // With the record incomplete, matching markers still clear it and re-arm the
                // markers.
                if (e1Value == e2Value) {
                    measureData.reset();
                    e1Value = -1;
                    e2Value = -2;
                }
            }
        }

    };

    /**
     * Both start at 0 and are set from byte 4 of the E1 and E2 packets, with -1 and -2 used as
     * differing reset values.
     */
    int e1Value;
    int e2Value;

    /**
     * Turns a connection state number into a status string for the status listener; CONNECTING has
     * no case, so it reports nothing.
     */
    Handler statusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_CONNECTED:
                    if (statusListener != null) {
                        statusListener.OnStatus("result-status-connect");
                    }
                    break;
                case STATE_DISCONNECTED:
                    if (statusListener != null)
                        statusListener.OnStatus("result-status-disconnect");
                    break;
            }
        }
    };


    /**
     * Receives GATT events from the Bluetooth stack; it updates the connection fields and passes
     * incoming packets on to dataHandler.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.error(TAG, "status: " + status + " newState: " + newState);
            // Any non-success status is treated as a failed link and goes to the else branch,
            // whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The timer starts here but sends nothing until the state becomes CONNECTED
                    // after notifications are enabled.
                    startTimer();

                    Logger.info(TAG, "Connected to GATT server.");
                    Logger.info(TAG, "Attempting to start service discovery:" + bluetoothGatt.discoverServices());
                    mSendDataList.clear();
                    // Returns without posting a status, so listeners hear "connect" only once
                    // notifications are enabled in onServicesDiscovered.
                    return;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Sets the state first, so disconnect and close below run with the link
                    // already marked down; close then releases the GATT handle.
                    cancelTimer();

                    connectionState = STATE_DISCONNECTED;
                    measureData.setDataType(DataType.DataTypeNone);
                    BleFatViseBluetooth.this.disconnect();
                    BleFatViseBluetooth.this.close();

                    Logger.info(TAG, "Disconnected from GATT server.");
                    mSendDataList.clear();
                }
            } else {
                // On failure only close runs, which releases the handle and clears the
                // characteristics.
                Logger.debug(TAG, "onConnectionStateChange received: " + status);
                cancelTimer();
                connectionState = STATE_DISCONNECTED;
                measureData.setDataType(DataType.DataTypeNone);
                BleFatViseBluetooth.this.close();
            }

            Logger.info(TAG, "mConnHandler:mConnectionState" + connectionState);
            // Posts the state reached above, which is DISCONNECTED on every path that gets here.
            statusHandler.sendEmptyMessage(connectionState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt != null) {
                    BleFatViseBluetooth.this.bluetoothGatt = gatt;
                } else {
                    BleFatViseBluetooth.this.disconnect();
                    return;
                }
                // Prefers the primary service and uses the alternative only if the primary is
                // missing; if neither exists, the link is dropped.
                BluetoothGattService primaryService = gatt.getService(serviceUuid);
                BluetoothGattService secondService = gatt.getService(altServiceUuid);

                if (primaryService != null) {
                    BleFatViseBluetooth.this.notifyCharacteristic = gatt.getService(serviceUuid).getCharacteristic(notifyCharUuid);
                    BleFatViseBluetooth.this.writeCharacteristic = gatt.getService(serviceUuid).getCharacteristic(writeCharUuid);
                } else if (secondService != null) {
                    BleFatViseBluetooth.this.notifyCharacteristic = gatt.getService(altServiceUuid).getCharacteristic(altNotifyCharUuid);
                    BleFatViseBluetooth.this.writeCharacteristic = gatt.getService(altServiceUuid).getCharacteristic(altWriteCharUuid);
                } else {
                    BleFatViseBluetooth.this.disconnect();
                    return;
                }
                // Both characteristics must exist; otherwise the link is disconnected and the
                // state stays short of CONNECTED.
                if (notifyCharacteristic == null || writeCharacteristic == null) {
                    BleFatViseBluetooth.this.disconnect();
                } else {
                    // The retry loop runs on its own thread so the GATT callback is not held up by
                    // its sleeps.
                    Thread enableThread = new Thread() {
                        @Override
                        public void run() {
                            int max = 20;
                            boolean success = false;

                            // Tries up to 20 times, 50 ms apart, about one second in all, stopping
                            // at the first descriptor write the stack accepts.
                            while (!success && max > 0) {
                                success = enableNotification(notifyCharacteristic, true);
                                max--;
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only here does the state become CONNECTED, which opens the timer's
                            // send path and reports "connect" to the listener.
                            if (success) {
                                connectionState = STATE_CONNECTED;
                                statusHandler.sendEmptyMessage(connectionState);
                            } else {
                                BleFatViseBluetooth.this.disconnect();
                            }
                        }
                    };
                    enableThread.start();
                }

            } else {
                BleFatViseBluetooth.this.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.info(TAG, "onCharacteristicChanged：" + characteristic.getValue());
            // Each byte becomes two hex digits plus a dash, e.g. bytes FF and A5 give "FF-A5-",
            // the format dataHandler splits.
            byte[] dataValues = characteristic.getValue();

            if (dataValues != null) {
                final StringBuffer stringBuffer = new StringBuffer(dataValues.length);
                for (byte byteChar : dataValues)
                    stringBuffer.append(String.format("%02X", byteChar).trim() + "-");

                Logger.info(TAG, "原始收到的数据" + stringBuffer.toString());

                // Strings shorter than 8 characters, i.e. packets of one or two bytes, are dropped
                // before reaching the handler.
                if (stringBuffer.length() < 8)
                    return;

                // Parsing is handed to dataHandler so it runs on the handler's thread instead of
                // the Bluetooth callback thread.
                Message msg = new Message();
                msg.obj = stringBuffer.toString();
                dataHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Receives the status strings produced by this class, such as command acknowledgements,
     * transfer end and connect or disconnect.
     */
    public interface OnServiceDisplayStatus {
        void OnStatus(String status);
    }

    /**
     * Receives each finished live reading and each buffered history record.
     */
    public interface OnServiceDisplayDATA {
        void OnDATA(BleFatData data);
    }

    OnServiceDisplayStatus statusListener = null;
    OnServiceDisplayDATA dataListener = null;

    /**
     * Must run before connect; it fetches the adapter from the system Bluetooth service and
     * returns false if either lookup gives null.
     */
    public boolean initialize(Context mContext) {
        context = mContext;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.error(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.error(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Accepts only when initialized, fully disconnected and given a non-null address; success
     * means the attempt started, not that the link is up.
     */
    public synchronized boolean connect(final String address) {

        if (address == null) {
            return false;
        }

        if (bluetoothAdapter == null || address == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (connectionState != STATE_DISCONNECTED)
            return false;

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.warn(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Uses no auto-connect, so the stack tries this device directly instead of waiting for it
        // to appear.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        Logger.debug(TAG, "Trying to create a new connection.");

        deviceAddress = address;
        connectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * Same as connect, but first builds a colon-separated address from the last twelve characters
     * of the input.
     */
    public synchronized boolean connectFromCompactAddress(final String compactAddress) {
        if (compactAddress == null) {
            return false;
        }

        // Any prefix before the last twelve characters is ignored: "AABBCCDDEEFF" becomes
        // "AA:BB:CC:DD:EE:FF", and a shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        String address = compactAddress.substring(compactAddress.length() - 12, compactAddress.length() - 10)
                + ":"
                + compactAddress.substring(compactAddress.length() - 10, compactAddress.length() - 8)
                + ":"
                + compactAddress.substring(compactAddress.length() - 8, compactAddress.length() - 6)
                + ":"
                + compactAddress.substring(compactAddress.length() - 6, compactAddress.length() - 4)
                + ":"
                + compactAddress.substring(compactAddress.length() - 4, compactAddress.length() - 2)
                + ":"
                + compactAddress.substring(compactAddress.length() - 2, compactAddress.length());

        if (bluetoothAdapter == null || address == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (connectionState != STATE_DISCONNECTED)
            return false;

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.warn(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        Logger.debug(TAG, "Trying to create a new connection.");

        deviceAddress = address;
        connectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * Disables notifications and drops both characteristics, but keeps the GATT handle; close is
     * what releases it.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized");
            return;
        }
        enableNotification(notifyCharacteristic, false);
        notifyCharacteristic = null;
        writeCharacteristic = null;
        bluetoothGatt.disconnect();
        connectionState = STATE_DISCONNECTED;
    }


    /**
     * Like disconnect, but also closes and nulls the GATT handle, so a later connect has to create
     * a new one.
     */
    public void close() {

        Logger.info(TAG, "执行close mBluetoothGatt");

        if (bluetoothGatt == null) {

            return;

        }

        enableNotification(notifyCharacteristic, false);
        notifyCharacteristic = null;
        writeCharacteristic = null;
        bluetoothGatt.close();
        bluetoothGatt = null;
        connectionState = STATE_DISCONNECTED;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Turns the local notification flag on or off and writes the client configuration descriptor;
     * it returns false when anything is missing or fails.
     */
    public boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {


        try {
            if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
                Logger.warn(TAG, "BluetoothAdapter not initialized");
                return false;
            }

            bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

            // This is the standard Client Characteristic Configuration descriptor, which the
            // device reads to decide whether to send notifications.
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

            if (clientConfig == null) {
                return false;
            }

            if (enabled) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            Logger.warn(TAG, "enabled:" + enabled);
            // The result only says whether the write was queued, which is what the retry loop in
            // onServicesDiscovered checks.
            return bluetoothGatt.writeDescriptor(clientConfig);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whether the GATT stack accepted the write; exceptions are turned into false.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {

        try {
            if (bluetoothGatt == null && characteristic != null) {
                return false;
            }

            return bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            return false;
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Returns null before a connection or after close.
     */
    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getServices();
    }



    /**
     * Either listener may be null; every call site checks before invoking it.
     */
    public void setStatusListener(OnServiceDisplayStatus tener) {
        statusListener = tener;
    }

    public void setDataListener(OnServiceDisplayDATA tener) {
        dataListener = tener;
    }

}
