/*
 * Receives body-scale frames from three protocol helpers (a broadcast cloud parser, a BLE cloud
 * connection and a QiHoo connection) and turns them into DrarebexBleData or QiHooBleData objects
 * handed to the callback registered for that family. The shared instance from getInstance wires
 * everything once in init: listeners on all three helpers, plus a receiver for a custom data
 * action and adapter state changes. JSON frames from the cloud helpers carry a live weight, a
 * final body-composition result or a heart rate. Hex-string QiHoo frames are cut into fixed
 * character fields, and final QiHoo results are computed locally with CouStru. Fields such as
 * unit, stableWeight, stableLbWeight, finalLocked, state, resultSent and timeSynced carry
 * information from one frame to the next, and the UserInfo given to either callback setter feeds
 * the BMI math, the body-composition math and the profile sent to the scale.
 */
package drarebex.blelib.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.branoro.mwellness.bluetoothcommunicationsdk.weight.CouStru;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.joda.time.DateTime;

import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.DrarebexBleData;
import drarebex.blelib.model.UserInfo;
import drarebex.blelib.utils.BodyData;
import drarebex.blelib.utils.ByteUtils;
import drarebex.blelib.utils.FormatUtils;
import drarebex.blelib.utils.WeightConverter;
import drarebex.blelib.utils.ToastUtils;

/**
 * One shared object that turns frames from the broadcast, BLE cloud and QiHoo helpers into
 * DrarebexBleData and QiHooBleData callbacks. Nothing arrives until init has run.
 */
public class BleScale {

    private static final String TAG = "BleScale";
    /**
     * Created lazily by getInstance and then reused, so every caller shares the listeners, flags
     * and callbacks below.
     */
    private static BleScale instance;
    /**
     * Set from each cloud live frame, forced true by isStableWeight after enough equal readings,
     * and cleared on unstable frames and on an accepted "00" result.
     */
    private boolean stable;
    /**
     * Unit code parsed from the "Unit" string of the latest cloud live frame; it stays null until
     * the first such frame, and the result path reads it to decide whether the kept pound reading
     * replaces the kilogram weight.
     */
    private Integer unit;
    boolean busy;
    /**
     * stableCount and lastWeight track runs of identical readings for isStableWeight; countdown is
     * the number of one-second ticks left for timeoutRunnable and is put back to 8 before each new
     * run.
     */
    int stableCount, lastWeight, countdown = 8;
    private Context context;
    /**
     * Bound to the main looper, so timeoutRunnable always runs on the UI thread whatever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private UserInfo userInfo;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * 0 means the user profile still has to be pushed; a cloud live frame calls sendUserInfo while
     * it is 0 and then sets 5, and a BLE cloud disconnect puts it back to 0.
     */
    private int state = 0;
    /**
     * Raw integer readings from the last stable cloud live frame, with -1 meaning "none kept";
     * stableLbWeight is what the result path uses to rebuild the kilogram weight for pound units.
     */
    private int stableWeight, stableLbWeight;
    private ScaleListener listener;
    private String division = "-1";
    private boolean needConnect = true;
    /**
     * Becomes true when a "00" result is accepted, and an unstable live frame sets it back to
     * false.
     */
    private boolean waitingResult = false;
    /**
     * Set by an accepted "00" result and cleared by every live frame; together with stableWeight
     * it stops the same final weight being reported twice in a row.
     */
    private boolean finalLocked = false;  // 标记当前最终值是否被锁定
    private String pendingPin = null;  // 保存等待的 PIN
    private String lastPin;
    /**
     * Makes the QiHoo FC handler send the phone clock only once; an FE frame clears it so the next
     * FC sends the clock again.
     */
    private boolean timeSynced;
    /**
     * Allows one QiHoo final result per measurement; FC sets it after emitting, and the next FD
     * live frame clears it.
     */
    private boolean resultSent;
    private boolean sysSent;
    private int unitFlag;
    private boolean qihooConnected;
    private GetDrarebexBleData drarebexCallback;
    private GetQihooBleData qihooCallback;
    /**
     * Guards init so that repeated calls never register the helper listeners or the receiver a
     * second time.
     */
    private boolean initialized;

    public BleScale() {
    }

    /**
     * Synchronized so that two threads calling this before any instance exists still end up with
     * one shared object.
     */
    public static synchronized BleScale getInstance() {
        if (instance == null) {
            instance = new BleScale();
        }
        return instance;
    }

    /**
     * Only the first call adds listeners and registers the receiver; later calls only refresh the
     * application context.
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's context stops this long-lived
        // singleton from holding a short-lived component, and it is refreshed even when init has
        // already run.
        this.context = context.getApplicationContext();
        if (initialized) return;
        initialized = true;
        // Runs only after context is set, because the BLE cloud and QiHoo helpers are obtained
        // with it inside setupListeners.
        setupListeners();
    }

    /**
     * Connects every frame source to this object: the broadcast listeners, the BLE cloud init and
     * connect listener, the receiver, then the cloud data listener and the two QiHoo listeners;
     * init guarantees it runs once.
     */
    private void setupListeners() {
        BroadCastCloudProtocolUtils.getInstance().addDisplayDataListener(createBroadcastDataListener());
        // A broadcast disconnect only raises needConnect; a connect report changes nothing here.
        BroadCastCloudProtocolUtils.getInstance().addConnectStateListener(new BroadCastCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean b) {
                if (!b) {
                    needConnect = true;
                }
            }
        });
        // init(context) returns the helper, so the connect listener is added to the same
        // initialised instance; on connect the profile is sent at once and again three seconds
        // later, and on disconnect state goes back to 0 so the next live frame resends it.
        BleCloudProtocolUtils.getInstance().init(context).addConnectStateListener(new BleCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean b) {
                Log.e("info", b + "");
                if (b) {
                    // The no-argument Handler binds to the looper of the thread delivering this
                    // callback, so that thread needs a looper for the delayed resend to be
                    // scheduled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUserInfo();
                        }
                    }, 3000);
                    sendUserInfo();
                } else {
                    state = 0;
                    needConnect = true;
                }
            }
        });
        // The permission, which the app declares and holds, keeps other apps' ACTION_DATA out.
        context.registerReceiver(bluetoothReceiver, createIntentFilter(),
                context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        // Flagged once at setup, the same as after each disconnect reported by the broadcast, BLE
        // cloud or QiHoo helpers.
        needConnect = true;
        // The cloud data listener is an instance field built during construction, so it already
        // exists when it is registered here.
        registerCloudListener();
        registerQiHooConnectListener();
        registerQiHooDataListener();
    }

    private final int scanDuration = 4000;


    /**
     * 判断是否是稳定体重
     */
    private boolean isStableWeight(boolean ifStable, Integer Weight) {
        if (lastWeight == Weight && Weight != 0) {
            stableCount++;
        } else {
            stableCount = 0;
            lastWeight = Weight;
        }
        if (stableCount > 4) {
            stable = true;
            ifStable = true;
        }
        return ifStable;
    }

    /**
     * Each broadcast JSON frame produces a tempWeight callback; a stable frame with a positive
     * ZuKang value also produces a finalWeight built from BodyData.
     */
    private BroadCastCloudProtocolUtils.OnDisplayDATA createBroadcastDataListener() {
        return new BroadCastCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                Log.e("BCinfo===", jsonObject.toString());
                boolean ifStable = (boolean) jsonObject.get("IfStable");
                // The raw "Weight" is divided by ten before any conversion, so a raw 6530 becomes
                // 653.0 here.
                Float Weight = (float) jsonObject.get("Weight") / 10;
                Integer tempUnit = (Integer) jsonObject.get("unit");
                // "Division" arrives as a string and is lowered by one before use, so "3" becomes
                // "2"; that adjusted value picks the formatting in WeightConverter.
                String division = Integer.valueOf((String) jsonObject.get("Division")) - 1 + "";
                Integer Zukang = (Integer) jsonObject.get("ZuKang");
                // l is the formatted kilogram weight multiplied by the constant; it is used only
                // for the pound field when the adjusted division is "2".
                float l = Float.valueOf(WeightConverter.formatKgWeight(Integer.valueOf(division), Weight)) * 22.046227f;

                // Locale.ENGLISH keeps a dot as the decimal separator in the BMI string whatever
                // the device locale is.
                String BMI = String.format(Locale.ENGLISH, "%.1f", BodyData.calculateBmi(String.valueOf(WeightConverter.formatKgWeight(Integer.valueOf(division), Weight)), userInfo));

                if (drarebexCallback != null) {
                    DrarebexBleData drarebexBleData = new DrarebexBleData();
                    drarebexBleData.msg = "tempWeight";
                    drarebexBleData.tempWeight.tempStatus = ifStable;
                    drarebexBleData.tempWeight.tempUnit = tempUnit + "";
                    // With division "2" the pound field comes from l; otherwise it is the already
                    // scaled Weight divided by ten again with a one-decimal pattern, so 653.0
                    // gives 65.3.
                    if (division.equals("2")) {
                        drarebexBleData.tempWeight.tempLbWeight = WeightConverter.formatLbWeight(Integer.valueOf(division), 1.0f * l) + "";
                    } else {
                        drarebexBleData.tempWeight.tempLbWeight = FormatUtils.format("%.1f", Weight / 10) + "";
                    }
                    drarebexBleData.tempWeight.tempKgWeight = WeightConverter.formatKgWeight(Integer.valueOf(division), Weight) + "";
                    drarebexBleData.tempWeight.tempDivision = division + "";
                    drarebexBleData.tempWeight.tempBMI = BMI;
                    drarebexCallback.onReciveBleData(drarebexBleData);
                }

                if (ifStable) {
                    // A stable frame whose ZuKang is zero or negative yields no final result, only
                    // the tempWeight above.
                    if (Zukang > 0) {
                        Float Weight1 = (float) jsonObject.get("Weight") / 10;
                        Integer unit = (Integer) jsonObject.get("unit");
                        String division1 = Integer.valueOf((String) jsonObject.get("Division")) - 1 + "";
                        String kgWeight1 = new BigDecimal(Weight1 / 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        String weightKG = WeightConverter.formatKgWeight(Integer.valueOf(division1), Weight1) + "";

                        // For unit 2 with any other division the kilogram weight is rebuilt:
                        // Weight1 divided by ten to one decimal, times 0.4535924, so 1500.0 gives
                        // "150.0" and then about 68.039.
                        if (unit.equals(2) && !division1.equals("2")) {
                            float weight_kg = Float.valueOf(FormatUtils.format("%.1f", Weight1 / 10));
                            weightKG = weight_kg * 0.4535924f + "";
                        }
                        // ZuKang is passed whole as BodyData's third argument, the same position
                        // the cloud result path fills from its ZuKang field.
                        String weightStr = new BigDecimal(Zukang).toString();
                        BodyData bodyData = new BodyData(userInfo, "", weightStr, weightKG, null, null, null, null, null, null, null, null, null, null);
                        long MeasureTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        if (drarebexCallback != null) {
                            DrarebexBleData drarebexBleData1 = new DrarebexBleData();
                            // This final payload leaves finalUnit and finalBMI unset, whereas the
                            // cloud result path fills both.
                            drarebexBleData1.msg = "finalWeight";
                            drarebexBleData1.finalWeight.finalStatus = true;
                            drarebexBleData1.finalWeight.finalKgWeight = bodyData.getWeight() + "";
                            drarebexBleData1.finalWeight.finalFat = bodyData.getFat() + "";
                            drarebexBleData1.finalWeight.finalSubFat = bodyData.getSubFat() + "";
                            drarebexBleData1.finalWeight.finalImpedance = bodyData.getImpedance() + "";
                            drarebexBleData1.finalWeight.finalMoisture = bodyData.getMoisture() + "";
                            drarebexBleData1.finalWeight.finalMuscles = bodyData.getMuscle() + "";
                            drarebexBleData1.finalWeight.finalMusclesWeight = bodyData.getMuscleWeight() + "";
                            drarebexBleData1.finalWeight.finalBone = bodyData.getBone() + "";
                            drarebexBleData1.finalWeight.finalBMR = bodyData.getBmr() + "";
                            drarebexBleData1.finalWeight.finalHearRate = bodyData.getHeartRate() + "";
                            drarebexBleData1.finalWeight.finalDivision = division1 + "";
                            drarebexBleData1.finalWeight.finalVisceralFat = bodyData.getVisceralFat();
                            drarebexBleData1.finalWeight.finalPhysicalAge = bodyData.getPhysicalAge();
                            drarebexBleData1.finalWeight.finalBoneWeight = bodyData.getBoneWeight();
                            drarebexBleData1.finalWeight.finalProtein = bodyData.getProtein();
                            drarebexBleData1.finalWeight.finalAMR = bodyData.getAmr();
                            drarebexBleData1.finalWeight.finalBodyScore = bodyData.getBodyScore();
                            drarebexBleData1.finalWeight.finalBodyType = bodyData.getBodyType();
                            drarebexCallback.onReciveBleData(drarebexBleData1);
                        }
                    }
                }
            }
        };
    }

    private void registerCloudListener() {
        BleCloudProtocolUtils.getInstance().addDisplayDataListener(cloudDataListener);
    }

    /**
     * Reposts itself every 1000 ms while countdown is above zero, so from 8 it ticks 7 down to 0
     * over about eight seconds and then stops reposting; removeCallbacks is the only way to end a
     * run early.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                countdown--;
                Log.e("outTimer", countdown + "");
                handler.postDelayed(this, 1000);
            } else {
                if (!waitingResult && pendingPin != null) {
                    //未等到result
                }
            }
        }
    };
    /**
     * Dispatches on "Type": "80" carries a live weight with stability and unit, "82" a result
     * selected by its "Sys" code, and "88" a heart rate in hex.
     */
    BleCloudProtocolUtils.OnDisplayDATA cloudDataListener = new BleCloudProtocolUtils.OnDisplayDATA() {
        @Override
        public void OnDATA(JSONObject jsonObject) {
            String Type = jsonObject.getString("Type");
            switch (Type) {
                case "80":
                    // Every live frame unlocks the final value, so a later result carrying the
                    // same weight is accepted again.
                    finalLocked = false;
                    boolean ifStable = (boolean) jsonObject.get("IfStable");
                    Integer Weight = (Integer) jsonObject.get("Weight");
                    Integer lbWeight = (Integer) jsonObject.get("lbWeight");
                    unit = Integer.valueOf((String) jsonObject.get("Unit"));
                    String division = (String) jsonObject.get("division");
                    stable = ifStable;
                    // A stable frame keeps its readings for the result path; an unstable one drops
                    // them, ends any wait for a result and stops the countdown.
                    if (ifStable) {                                 //更新稳定值
                        stableWeight = Weight;
                        stableLbWeight = lbWeight;
                    } else {                                        //未稳定，清空准备去用下一个值
                        stableWeight = -1;
                        stableLbWeight = -1;
                        waitingResult = false;
                        stable = false;
                        handler.removeCallbacks(timeoutRunnable);
                    }
                    if (drarebexCallback != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "tempWeight";
                        drarebexBleData.tempWeight.tempStatus = ifStable;
                        drarebexBleData.tempWeight.tempUnit = unit + "";
                        // Both weights here are raw integers from the frame with no division by
                        // ten, unlike the broadcast path; WeightConverter applies the frame's own
                        // division value.
                        drarebexBleData.tempWeight.tempLbWeight = WeightConverter.formatLbWeight(Integer.valueOf(division), 1.0f * lbWeight) + "";
                        drarebexBleData.tempWeight.tempKgWeight = WeightConverter.formatKgWeight(Integer.valueOf(division), Weight) + "";
                        drarebexBleData.tempWeight.tempDivision = division + "";
                        String BMI = String.format(Locale.ENGLISH, "%.1f", BodyData.calculateBmi(String.valueOf(WeightConverter.formatKgWeight(Integer.valueOf(division), Weight)), userInfo));
                        drarebexBleData.tempWeight.tempBMI = BMI;
                        drarebexCallback.onReciveBleData(drarebexBleData);
                    }

                    // Computed after the callback, so the counter's verdict affects only the state
                    // handling below and never the tempStatus already delivered.
                    boolean B = isStableWeight(ifStable, Weight);

                    // Only state 0 triggers a profile send; since the frame then normally ends
                    // with state 5, the profile goes out on the first live frame after each BLE
                    // cloud disconnect.
                    switch (state) {
                        case 0: {
                            sendUserInfo();
                            break;
                        }
                    }

                    if (B) {

                        if (!TextUtils.isEmpty(pendingPin)) {
                            if (waitingResult) {
                                handler.removeCallbacks(timeoutRunnable);
                                return;
                            }

                            state = 5;
                            stableWeight = -1;
                            countdown = 8;
                            handler.removeCallbacks(timeoutRunnable);
                            handler.post(timeoutRunnable);
                            return;
                        }
                    }
                    // stableWeight ends each live frame at -1; the duplicate check in the result
                    // path compares against the value it stores itself, while stableLbWeight does
                    // carry over.
                    state = 5;
                    stableWeight = -1;
                    break;
                // "Sys" "FF" reports a failed final weight with no data; any other code is parsed
                // as a full result.
                case "82":
                    String Sys = jsonObject.getString("Sys");
                    String Pin = jsonObject.getString("Pin");

                    switch (Sys) {
                        case "FF":
                            if (drarebexCallback != null) {
                                DrarebexBleData drarebexBleData = new DrarebexBleData();
                                drarebexBleData.msg = "finalWeight";
                                drarebexBleData.finalWeight.finalStatus = false;
                                drarebexCallback.onReciveBleData(drarebexBleData);
                            }
                            break;
                        default:
                            Integer Weight1 = (Integer) jsonObject.get("Weight");
                            Integer Fat = (Integer) jsonObject.get("Fat");
                            Integer water = (Integer) jsonObject.get("ZuKang");
                            Integer Moisture = (Integer) jsonObject.get("Moisture");
                            Integer Muscles = (Integer) jsonObject.get("Muscles");
                            Integer BoneMass = (Integer) jsonObject.get("Bone");
                            Integer BMR = (Integer) jsonObject.get("BMR");
                            Long UTCTimer = (Long) jsonObject.get("DateTime");
                            Integer heartRate = (Integer) jsonObject.get("heartRate");
                            Integer divisionValue = (Integer) jsonObject.get("division");

                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // Seconds are counted from local midnight of the parsed start date
                                // to now; a frame whose DateTime exceeds that count is dropped. If
                                // parsing fails the exception is only printed and the check is
                                // skipped.
                                long tinstamp = sdf.parse("2010-01-01").getTime();
                                long interval = (System.currentTimeMillis() - tinstamp) / 1000;
                                if (interval < UTCTimer) {
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Any result that passes the time check stops the countdown and clears
                            // both pins before its values are used.
                            countdown = 8;
                            pendingPin = null;
                            lastPin = null;
                            handler.removeCallbacks(timeoutRunnable);
                            // For "00" results the lock drops a repeat: two results with Weight
                            // 653 and no live frame between them report only once, while a live
                            // frame in between clears finalLocked and lets the second through.
                            if (Sys.equals("00")) {
                                //加一个数据锁，一个最终值谁也拿不走
                                if (stableWeight == Weight1 && finalLocked) {
                                    return;
                                }
                                stableWeight = Weight1;
                                finalLocked = true;
                                waitingResult = true;
                                stable = false;
                            }
                            Log.e("GetWeight======", Weight1 + "");
                            String WeightKG = "-1";
                            // With a real division value WeightConverter formats the weight; with
                            // -1 it is the raw value divided by ten and rounded half-up, so 653
                            // becomes "65.3".
                            if (!divisionValue.equals(-1)) {

                                WeightKG = WeightConverter.formatKgWeight(divisionValue, Weight1) + "";
                            } else {

                                WeightKG = new BigDecimal(Weight1 / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                            }

                            Log.e("WeightKG======", WeightKG + "");
                            // Whatever the division, a pound unit (2 or 3) with a kept stable
                            // pound reading replaces the weight: 1440 × 0.4535924 / 10 gives about
                            // 65.317.
                            if (!divisionValue.equals(-1)) {

                                if (unit != null && (unit == 2 || unit == 3)) {
                                    if (stableLbWeight != -1) {
                                        WeightKG = stableLbWeight * 0.4535924f / 10 + "";
                                    }
                                }

                            } else {

                                if (unit != null && (unit == 2 || unit == 3)) {
                                    if (stableLbWeight != -1) {
                                        WeightKG = stableLbWeight * 0.4535924f / 10 + "";
                                    }
                                }
                            }
                            // Fat outside 40 to 600 raw, that is 4.0 to 60.0 after dividing by
                            // ten, drops the whole frame with no callback.
                            if (Fat < 40 || Fat > 600) {
                                return;
                            }
                            // Raw tenths become one-decimal strings with half-up rounding, so 235
                            // becomes "23.5"; water, moisture, muscle, bone and BMR follow the
                            // same scheme or stay whole numbers.
                            String BodyFat = new BigDecimal(Fat / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString(); // 脂肪

                            String WaterKG = new BigDecimal(water).toString();

                            String Moisturee = new BigDecimal(Moisture / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();    // 水分
                            String MusclePercent = new BigDecimal(Muscles / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();  // 肌肉
                            String BMM = new BigDecimal(BoneMass / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();          // 骨量
                            String BMR1 = String.valueOf(BMR);           //基础代谢率
                            if (Moisturee == null && Moisture > 0) {
                                Moisturee = new BigDecimal(Moisture / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString(); // 水分
                            }
                            if (MusclePercent == null && Muscles > 0) {
                                MusclePercent = new BigDecimal(Muscles / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString(); // 肌肉
                            }
                            if (BMM == null && BoneMass > 0) {
                                BMM = new BigDecimal(BoneMass / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString(); // 骨量
                            }
                            if (BMR1 == null && BMR > 0) {
                                BMR1 = new BigDecimal(BMR).setScale(0, BigDecimal.ROUND_HALF_UP).toString();  // 基础代谢率
                            }

                            if (BodyFat == null && Fat > 0) {
                                BodyFat = new BigDecimal(Fat / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).toString(); // 脂肪
                            }
                            // A -1 division or heart rate is passed to BodyData as null rather
                            // than as the string "-1".
                            String divisionStr = null;
                            if (!divisionValue.equals(-1)) {
                                divisionStr = String.valueOf(divisionValue);
                            }
                            String heartRateStr = null;
                            if (!heartRate.equals(-1)) {
                                heartRateStr = String.valueOf(heartRate);
                            }

                            BodyData bodyData = new BodyData(userInfo, "", WaterKG, WeightKG, null, BodyFat, Moisturee, MusclePercent, BMM, BMR1, null, null, divisionStr, heartRateStr);
                            long MeasureTime = 0;
                            if (Sys.equals("00")) {
                                MeasureTime = Calendar.getInstance().getTimeInMillis() / 1000;
                            } else {
                                MeasureTime = Calendar.getInstance().getTimeInMillis() / 1000;
                                UTCTimer.longValue();
                            }

                            if (drarebexCallback != null) {
                                DrarebexBleData drarebexBleData1 = new DrarebexBleData();
                                drarebexBleData1.msg = "finalWeight";
                                // finalUnit is always "00" on this path, whatever unit the live
                                // frames reported.
                                drarebexBleData1.finalWeight.finalUnit = "00";
                                drarebexBleData1.finalWeight.finalStatus = true;
                                drarebexBleData1.finalWeight.finalKgWeight = bodyData.getWeight() + "";
                                drarebexBleData1.finalWeight.finalBMI = bodyData.getBmi() + "";
                                // Fat below 5 is reported as "5", the same floor
                                // sendQiHooFinalData applies.
                                drarebexBleData1.finalWeight.finalFat = Float.valueOf(bodyData.getFat()) < 5 ? "5" : bodyData.getFat() + "";
                                drarebexBleData1.finalWeight.finalSubFat = bodyData.getSubFat() + "";
                                drarebexBleData1.finalWeight.finalImpedance = bodyData.getImpedance() + "";
                                drarebexBleData1.finalWeight.finalMoisture = bodyData.getMoisture() + "";
                                drarebexBleData1.finalWeight.finalMuscles = bodyData.getMuscle() + "";
                                drarebexBleData1.finalWeight.finalMusclesWeight = bodyData.getMuscleWeight() + "";
                                drarebexBleData1.finalWeight.finalBone = bodyData.getBone() + "";
                                drarebexBleData1.finalWeight.finalBMR = bodyData.getBmr() + "";
                                // The frame's own DateTime value goes out as the time, and the Sys
                                // code goes out in finalRow.
                                drarebexBleData1.finalWeight.finalDataTime = UTCTimer + "";
                                drarebexBleData1.finalWeight.finalHearRate = bodyData.getHeartRate() + "";
                                drarebexBleData1.finalWeight.finalDivision = divisionValue + "";
                                drarebexBleData1.finalWeight.finalRow = Sys;
                                drarebexBleData1.finalWeight.finalVisceralFat = bodyData.getVisceralFat();
                                drarebexBleData1.finalWeight.finalPhysicalAge = bodyData.getPhysicalAge();
                                drarebexBleData1.finalWeight.finalBoneWeight = bodyData.getBoneWeight();
                                drarebexBleData1.finalWeight.finalProtein = bodyData.getProtein();
                                drarebexBleData1.finalWeight.finalAMR = bodyData.getAmr();
                                drarebexBleData1.finalWeight.finalBodyScore = bodyData.getBodyScore();
                                drarebexBleData1.finalWeight.finalBodyType = bodyData.getBodyType();
                                drarebexCallback.onReciveBleData(drarebexBleData1);
                            }
                            break;
                    }
                    break;
                // Only the heart rate is filled; the hex string is parsed base 16, so "4B" gives
                // 75.
                case "88":
                    if (drarebexCallback != null) {
                        DrarebexBleData drarebexBleData1 = new DrarebexBleData();
                        drarebexBleData1.msg = "finalWeight";
                        drarebexBleData1.finalWeight.finalStatus = true;
                        Integer heartRate = Integer.valueOf(jsonObject.getString("heartRate"), 16);
                        drarebexBleData1.finalWeight.finalHearRate = heartRate + "";
                        drarebexCallback.onReciveBleData(drarebexBleData1);
                    }
                    break;
            }
        }
    };


    /**
     * Sends the profile only with a user set, the BLE cloud state at 2 and a non-null pin. Sex 2
     * is sent as 0 and everything else as 1, height is rounded half-up to an integer, and the
     * weight string is multiplied by ten and truncated, so "70.25" becomes 702.
     */
    public void sendUserInfo() {
        if (userInfo == null) return;
        if (BleCloudProtocolUtils.getInstance().getConnectState() == 2) {
            if (userInfo.getPin() != null) {
                Log.i("SendUserInfo", "同步指令已发送");
                BleCloudProtocolUtils.getInstance().sendBodyFatTest(userInfo.pin,
                        userInfo.getSex() == 2 ? 0 : 1,
                        new BigDecimal(userInfo.getHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        userInfo.getAge(), userInfo.getActivity(), userInfo.getUnit(), (int) (Float.valueOf(userInfo.getWeightNoNull()) * 10));
            }
        }

    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;

            }
        }
    };

    /**
     * Matches the custom data action and Bluetooth adapter state changes; setupListeners registers
     * the receiver with this filter and a package-scoped permission.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.drarebex.ble.sdk.ACTION_DATA");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Shifts the instant by the difference between the two zones' offsets at that instant, so
     * daylight saving time at d is taken into account: for local UTC+8 and target UTC the result
     * is eight hours earlier; a null date gives null.
     */
    public Date convertTimeZone(Date d, TimeZone localTimeZone, TimeZone targetTimeZone) {
        Date ret = null;

        if (d != null) {
            // 两个时区与UTC标准时间所差毫秒数之差
            int timeZoneOffset = localTimeZone.getOffset(d.getTime()) - targetTimeZone.getOffset(d.getTime());
            ret = new Date(d.getTime() - timeZoneOffset);
        }
        return ret;
    }

    /**
     * Public, yet it needs context from init; setupListeners calls it once.
     */
    public void registerQiHooConnectListener() {
        QiHooProtocolUtils.getInstance(context).addConnectStateListener(qihooConnectListener);
    }

    public Timer heartTimer, pollTimer;
    /**
     * On connect the session key goes first and the user pin is synced only when a user is set; on
     * disconnect only the two flags change.
     */
    QiHooProtocolUtils.OnConnectState qihooConnectListener = new QiHooProtocolUtils.OnConnectState() {
        @Override
        public void OnState(boolean b) {
            if (b) {
                QiHooProtocolUtils.getInstance(context).sendSessionKey(QiHooProtocolUtils.randomKey);
                if (userInfo != null) {
                    QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                }
            } else {
                qihooConnected = false;
                needConnect = true;
            }
        }
    };


    /**
     * Frames arrive as a type code plus a hex string, and each substring range is a character
     * range, two characters per byte.
     */
    private void registerQiHooDataListener() {
        QiHooProtocolUtils.getInstance(context).setDisplayDataListener(new QiHooProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(String Type, String data) {
                Log.e("info===bledata", data);
                QiHooBleData qiHooBleData;
                switch (Type) {
                    // The first byte is the sync status and the next four characters the pin;
                    // status "04" triggers a fresh user sync, and data needs at least six
                    // characters.
                    case "FE":
                        qihooConnected = false;
                        timeSynced = false;
                        qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysUserInfo";
                        if (data.substring(0, 2).equals("00")) {

                        } else if (data.substring(0, 2).equals("01")) {

                        } else if (data.substring(0, 2).equals("02")) {

                        } else if (data.substring(0, 2).equals("03")) {

                        } else if (data.substring(0, 2).equals("04")) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                        }
                        qiHooBleData.sysUserInfo.sysUser = data.substring(0, 2);
                        qiHooBleData.sysUserInfo.pin = data.substring(2, 6);
                        if (qihooCallback != null) {
                            qihooCallback.onReciveBleData(qiHooBleData);
                        }
                        break;
                    // If a result was already emitted, the user is synced again before the flags
                    // are cleared. Weight is characters 4 to 8 in hex, times ten and then divided
                    // by 100, so "0290" (656) gives 65.6; "01" in characters 2 to 4 marks the
                    // reading stable.
                    case "FD":
                        if (resultSent || sysSent) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                        }
                        resultSent = false;
                        sysSent = false;
                        qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "tempWeight";
                        qiHooBleData.tempWeight.tempUnit = data.substring(0, 2);
                        qiHooBleData.tempWeight.tempKgWeight = Integer.parseInt(data.substring(4, 8), 16) * 10f / 100 + "";
                        if (data.substring(2, 4).equals("01")) {
                            qiHooBleData.tempWeight.tempStatus = true;
                        } else {
                            qiHooBleData.tempWeight.tempStatus = false;
                        }
                        if (qihooCallback != null) {
                            qihooCallback.onReciveBleData(qiHooBleData);
                        }
                        break;
                    // The first FC after a connect pushes the phone clock, with the year taken
                    // relative to 2000 and the month moved from Calendar's zero-based value to
                    // 1..12, and then syncs the user.
                    case "FC":
                        Log.e("info====本次测量结果:", Type + "data:" + data);
                        if (!timeSynced) {
                            //同步用户测量日期
                            timeSynced = true;
                            Calendar calendar = Calendar.getInstance();
                            int year, month, day, hour, minute, second;
                            year = calendar.get(Calendar.YEAR) - 2000;
                            month = calendar.get(Calendar.MONTH) + 1;
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            hour = calendar.get(Calendar.HOUR_OF_DAY);
                            minute = calendar.get(Calendar.MINUTE);
                            second = calendar.get(Calendar.SECOND);
                            QiHooProtocolUtils.getInstance(context).syncUserProfileData(year, month, day, hour, minute, second);
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                        }
                        // Kept multiplied by ten and later divided by 100 in the call, so "0290"
                        // becomes 6560 here and 65.6 kg in the result; a zero weight emits
                        // nothing.
                        float weightValue = Integer.parseInt(data.substring(4, 8), 16) * 10;
                        if (weightValue > 0) {
                            // A frame with FFFF in the impedance field, or FF in either of the
                            // first two bytes, ends here with a failed finalWeight callback.
                            if (data.substring(8, 12).equals("FFFF") || data.substring(0, 2).equals("FF") || data.substring(2, 4).equals("FF")) {
                                qiHooBleData = new QiHooBleData();
                                qiHooBleData.msg = "finalWeight";
                                qiHooBleData.finalWeight.finalStatus = false;
                                if (qihooCallback != null) {
                                    qihooCallback.onReciveBleData(qiHooBleData);
                                }
                                return;
                            }
                            // resultSent turns repeated FC frames for one measurement into a
                            // single result until the next FD clears it; a failed frame above
                            // never sets it.
                            if (!resultSent) {
                                resultSent = true;
                                String dateString = new DateTime().toString("yyyy/MM/dd HH:mm:ss");
                                float impedanceValue = Integer.parseInt(data.substring(8, 12), 16);
                                sendQiHooFinalData(impedanceValue, weightValue / 100, dateString, false, data.substring(0, 2));
                            }
                        }
                        break;
                    // "FF" in the first byte is reported as a sysHistoryData callback with nothing
                    // else set, and processing of that frame ends there.
                    case "FB":
                        if (data.substring(0, 2).equals("FF")) {
                            qiHooBleData = new QiHooBleData();
                            qiHooBleData.msg = "sysHistoryData";
                            if (qihooCallback != null) {
                                qihooCallback.onReciveBleData(qiHooBleData);
                            }
                            return;
                        }

                        // Only 24-character records are parsed; each one sends editUserInfo for
                        // the pin, reads weight from characters 6 to 10 and impedance from 10 to
                        // 14, and takes the year from the phone because the record has no year
                        // field.
                        if (data.length() == 24) {
                            QiHooProtocolUtils.getInstance(context).editUserInfo(1, userInfo.pin);
                            weightValue = Integer.parseInt(data.substring(6, 10), 16) * 10;
                            if (weightValue > 0) {
                                String year = new DateTime().toString("yyyy");
                                float impedanceValue = Integer.parseInt(data.substring(10, 14), 16);
                                String month = readHexField(data, 14, 16);
                                String day = readHexField(data, 16, 18);
                                String hour = readHexField(data, 18, 20);
                                String minute = readHexField(data, 20, 22);
                                String second = readHexField(data, 22, 24);
                                String dateString = year + "/"
                                        + month + "/"
                                        + day + " "
                                        + hour + ":"
                                        + minute + ":"
                                        + second;
                                sendQiHooFinalData(impedanceValue, weightValue / 100, dateString, true, "0");
                            }
                        }

                        break;
                    // Only the "01" status is reported; any other value gives no callback.
                    case "FA":
                        qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysTime";
                        if (data.substring(0, 2).equals("01")) {
                            qiHooBleData.sysTime.sysTimeSuccess = true;
                            if (qihooCallback != null) {
                                qihooCallback.onReciveBleData(qiHooBleData);
                            }

                        }
                        break;
                    case "F9":
                        break;
                    case "F8":
                        break;
                    case "F7":
                        break;
                    // The user count always goes out; "FF" in characters 2 to 4 ends the query,
                    // and while userQueryPending stays true the pin in characters 4 to 8 is synced
                    // and a device setting sent.
                    case "F6":
                        qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "queryUser";
                        qiHooBleData.queryUser.userCount = data.substring(0, 2);
                        if (qihooCallback != null) {
                            qihooCallback.onReciveBleData(qiHooBleData);
                        }
                        if (data.substring(2, 4).equals("FF")) {
                            userQueryPending = false;
                        }
                        if (userQueryPending) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(2, data.substring(4, 8));
                            QiHooProtocolUtils.getInstance(context).setDeviceSetting(1);
                        }
                        break;
                    case "F5":
                        break;
                    // Reports success in otherData and shows a toast containing the payload.
                    case "FF":
                        qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "otherData";
                        qiHooBleData.otherData.secretData = "success";
                        ToastUtils.show(context, "终于收到03FF" + data.toString());
                        if (qihooCallback != null) {
                            qihooCallback.onReciveBleData(qiHooBleData);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Applies convertHex twice to the substring and prefixes one "0" when the result is shorter
     * than two characters, so a single-character result "5" becomes "05".
     */
    private String readHexField(String data, int startIndex, int endIndex) {
        return ByteUtils.convertHex(ByteUtils.convertHex(data.substring(startIndex, endIndex))).length() < 2 ? 0 + ByteUtils.convertHex(ByteUtils.convertHex(data.substring(startIndex, endIndex))) : ByteUtils.convertHex(ByteUtils.convertHex(data.substring(startIndex, endIndex)));
    }

    /**
     * Static and public, so it is set from outside this object and shared by every BleScale.
     */
    public static boolean userQueryPending;

    /**
     * Needs userInfo for age, height and sex. Most metrics are rounded to one decimal as round(x ×
     * 10) / 10, so 23.46 becomes 23.5, while BMR, AMR, protein, body score and body type are
     * rounded to whole numbers. BMI uses height in centimetres: 65.6 kg at 170 cm gives 65.6 /
     * 2.89 ≈ 22.698, which becomes 22.7.
     */
    private void sendQiHooFinalData(float ImpedanceValue, float weight, String dateString, boolean have_history, String unitString) {
        QiHooBleData qiHooBleData = new QiHooBleData();
        // History records are sent as sysHistoryData with haveHisData true, live results as
        // finalWeight; the same finalWeight fields are filled either way.
        if (have_history) {
            qiHooBleData.msg = "sysHistoryData";
            qiHooBleData.sysHistoryData.haveHisData = true;
        } else {
            qiHooBleData.msg = "finalWeight";
        }

        qiHooBleData.finalWeight.finalStatus = true;
        qiHooBleData.finalWeight.finalDataTime = dateString;
        qiHooBleData.finalWeight.finalUnit = unitString;
        qiHooBleData.finalWeight.finalKgWeight = weight + "";
        qiHooBleData.finalWeight.finalImpedance = ImpedanceValue + "";
        int age = userInfo.getAge();
        int height = userInfo.getHeight();
        int sex = userInfo.sex;

        float fat = Math.round(CouStru.CountGetFat(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        // Any computed fat below 5 is raised to 5 before it is reported.
        if (fat < 5) fat = 5;
        qiHooBleData.finalWeight.finalFatRate = fat + "";

        float bmi = Math.round(weight / ((height / 100f) * (height / 100f)) * 10) / 10f;
        qiHooBleData.finalWeight.finalBMI = bmi + "";

        float count_moisture = Math.round(CouStru.CountGetMoisture(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalMoisture = count_moisture + "";

        float count_muscle = Math.round(CouStru.CountGetMuscle(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalMuscles = count_muscle + "";
        // The percentage is applied to the weight without rounding.
        qiHooBleData.finalWeight.finalMusclesWeight = (count_muscle * weight / 100) + "";

        float count_bone = Math.round(CouStru.CountGetBoneMass(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalBone = count_bone + "";
        // The bone value is reported unchanged as both bone and bone weight.
        qiHooBleData.finalWeight.finalBoneWeight = count_bone + "";

        float count_bmr = Math.round(CouStru.CountGetBMR(ImpedanceValue, weight, height, age, sex));
        qiHooBleData.finalWeight.finalBMR = count_bmr + "";


        float count_subfat = Math.round(CouStru.CountGetSubFat(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalSubFat = count_subfat + "";

        float count_skeletal_muscle = Math.round(CouStru.CountGetSkeletalMuscle(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalSkeletalMuscle = count_skeletal_muscle + "";

        float count_visceral_fat = Math.round(CouStru.CountGetVisceralFat(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalVisceralFat = count_visceral_fat + "";

        float count_body_age = Math.round(CouStru.CountGetBodyAge(ImpedanceValue, weight, height, age, sex) * 10) / 10f;
        qiHooBleData.finalWeight.finalPhysicalAge = count_body_age + "";
        float count_amr = Math.round(CouStru.CountGetAMR(ImpedanceValue, weight, height, age, sex, 2));
        qiHooBleData.finalWeight.finalAMR = count_amr + "";

        float count_protein = Math.round(CouStru.CountGetProtein(ImpedanceValue, weight, height, age, sex));
        qiHooBleData.finalWeight.finalProtein = count_protein + "";

        float count_bodyscore = Math.round(CouStru.CountGetBodyScore(ImpedanceValue, weight, height, age, sex));
        qiHooBleData.finalWeight.finalBodyScore = count_bodyscore + "";

        float count_bodyType = Math.round(CouStru.CountGetBodyType(ImpedanceValue, weight, height, age, sex));
        qiHooBleData.finalWeight.finalBodyType = count_bodyType + "";
        if (qihooCallback != null) {
            qihooCallback.onReciveBleData(qiHooBleData);
        }
    }

    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Both setters overwrite the one shared userInfo, so whichever runs last decides the profile
     * used by both families.
     */
    public void setOnGetDrarebexBleData(GetDrarebexBleData drarebexCallback, UserInfo userInfo) {
        this.userInfo = userInfo;
        this.drarebexCallback = drarebexCallback;
    }

    public void setOnGetQihooBleData(GetQihooBleData qihooCallback, UserInfo userInfo) {
        this.qihooCallback = qihooCallback;
        this.userInfo = userInfo;
    }

    public interface GetDrarebexBleData {
        void onReciveBleData(DrarebexBleData drarebexBleData);
    }

    public interface GetQihooBleData {
        void onReciveBleData(QiHooBleData qiHooBleData);
    }

    public interface ScaleListener {
        void onResult(String key, String data, int lb);

        void onStateChanged(boolean isStable);

        void onReady();

    }
}
