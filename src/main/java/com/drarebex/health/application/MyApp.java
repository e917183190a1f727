/*
 * Holds app-wide state in static fields and formats weights for display. onCreate starts a
 * background copy of bundled images. It then reads the chart flags, the weight and distance units,
 * and the stored user and device ids from the "sp" preferences, loads the matching UserInfo and
 * BleDevice through the DAOs, and binds BluetoothLeService. The service connection stores the
 * bound service in a static field and rebinds when the service drops. The static formatters read
 * selectWeightUnit, division and mUser, so their output depends on onCreate having run first.
 */
package com.drarebex.health.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.service.BluetoothLeService;
import com.testin.agent.TestinAgent;
import com.util.File.ImageFromAssetsFile;
import com.util.Unit.TransFormUnit;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyApp extends Application {

    /**
     * Starts as an empty UserInfo but is replaced in onCreate, and is set to null when no default
     * user id is stored.
     */
    public static UserInfo mUser = new UserInfo();

    public static BleDevice mDevice;

    public static float temp_weight= -100;

    /**
     * The chart flags are loaded from preferences in onCreate with true as the default, except
     * fatWeiCurve, proteinCurve and uviCurve, which onCreate always forces back to false.
     */
    public static boolean weightCurve;
    public static boolean fatCurve;
    public static boolean fatWeiCurve = false;
    public static boolean boneCurve;
    public static boolean proteinCurve = false;
    public static boolean amrCurve;
    public static boolean bmiCurve;
    public static boolean bmrCurve;
    public static boolean uviCurve = false;
    public static boolean moistureCurve;
    public static boolean muscleCurve;
    public static boolean heartCurve;

    public static boolean IsopExpand ;
    /**
     * 0 selects kg, 1 lb and 2 stone plus pounds, and any other value falls back to kg in every
     * formatter here; it is loaded from the "SelectWeightUnit" preference.
     */
    public static int selectWeightUnit = 0;

    public static int selectDistanceUnit =0;


    /**
     * Set only by mServiceConnection, so it is null before the first bind completes and again
     * after a disconnect.
     */
    public static BluetoothLeService mBluetoothLeService;
    public static boolean IsSyncing = false;

    public static boolean isMeasure_noSync = false ;
    public static boolean NoSync = false;

    public static boolean IsNewApp = false ;

    public static int division = 0; // 秤端显示精度，0：0.1，1：0.01

    /**
     * Fixed English-locale patterns keep digits and separators the same whatever the device locale
     * is.
     */
    public static final DateFormat defaultDF_FR = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    public static final DateFormat defaultDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final DateFormat defaultDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat month = new SimpleDateFormat("MM", Locale.ENGLISH);
    public static final DateFormat time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final DateFormat time2 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat timeHour = new SimpleDateFormat("yyyy-MM-dd HH", Locale.ENGLISH);
    public static final DateFormat date = new SimpleDateFormat("dd-MM", Locale.ENGLISH);
    public static final DateFormat year = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);

    public static boolean IsForeignVersion = true;


    public static void setmUser(UserInfo user) {
        mUser =  user;
    }

    public static void setmDevice(BleDevice device) {
        mDevice = device;
    }


    /**
     * Returns the record's stored pound or kilogram value as is, with no conversion; both units 1
     * and 2 use the pound figure.
     */
    public static float RecordUnitKgLb(UserRecord record) {
        switch (selectWeightUnit) {
            case 1:
            case 2:
                return record.getWeight().getLbWeight();
            case 0:
            default:
                return record.getWeight().getKgWeight();
        }
    }

    /**
     * Takes a kilogram value and converts it only for the lb and st units, returning kg input
     * unchanged otherwise.
     */
    public static float NormalUnitKgLb(float w) {
        switch (selectWeightUnit) {
            case 1:
            case 2:
                return TransFormUnit.kgTolb(w);
            case 0:
            default:
                return w;
        }
    }

    public static String getUnitData(float weight, boolean hasSpace) {
        // Scales to tenths and truncates toward zero, dropping the sign: 72.38 gives 723.8, then
        // 723, so 72.3 is shown; -5.26 shows as 5.2.
        float kgWeight = new BigDecimal(weight*10).abs().intValue();

        switch (selectWeightUnit) {
            case 1:
                return  TransFormUnit.kgTolb(kgWeight/10) + (hasSpace ? " lb": "lb");
            case 2:
                String []showst =  TransFormUnit.kgTostlb(kgWeight/10);
                return showst[0] + (hasSpace ? " st": "st")+ showst[1] +  (hasSpace ? " lb": "lb");
            case 0:
            default:
                // Going back through BigDecimal with scale 1 strips float noise from kgWeight/10,
                // so 723/10 prints as 72.3 and the result is "72.3 kg" or "72.3kg".
                return  new BigDecimal((float) kgWeight/10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                        + (hasSpace ? " kg": "kg");
        }
    }


    public static String getUnitData(CountWeight countWeight, boolean hasSpace) {
        switch (selectWeightUnit) {
            case 1:
                return countWeight.getLbWeight() + (hasSpace? " lb": "lb");
            case 2:
                String []showst =  TransFormUnit.lbTostlb(countWeight.getLbWeight());
                // Unlike the other branches, the stone format always puts spaces before the units,
                // whatever hasSpace says.
                return showst[0] + " st" + showst[1] + " lb";
            case 0:
            default:
                if (division == 0) {
                    return countWeight.getKgWeight() + (hasSpace? " kg": "kg");
                } else {
                    // With 0.01 precision the value is padded to two decimals with a dot
                    // separator, so 72.5 prints as "72.50 kg".
                    DecimalFormat df = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.ENGLISH));
                    return df.format(countWeight.getKgWeight()) + (hasSpace? " kg": "kg");
                }
        }
    }




    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName paramComponentName,
                                       IBinder paramIBinder) {
            // The binder is cast to BluetoothLeService.LocalBinder, so the service must be bound
            // in-process; a failed initialize is only logged, and the service stays stored.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) paramIBinder).getService();
            if (!mBluetoothLeService.initialize())
                Log.e("BluetoothLeService", "mBluetoothLeService init Error");
        }

        @Override
        public void onServiceDisconnected(ComponentName paramComponentName) {
            // Clears the static reference so callers see no service, then binds again with
            // BIND_AUTO_CREATE so the service is recreated.
            mBluetoothLeService = null;
            Intent localIntent = new Intent(MyApp.this,
                    BluetoothLeService.class);
            MyApp.this.bindService(localIntent, mServiceConnection,
                    BIND_AUTO_CREATE);
        }
    };

    /**
     * Both DAO fields are initialized when the instance is created, before onCreate uses them.
     */
    User_InfoDAO userInfoDAO = DAOFactory
            .getUserInfoDAOInstance();

    Ble_DeviceDAO bleDeviceDAO = DAOFactory
            .getBleDeviceDAOInstance();

    @Override
    public void onCreate() {
        super.onCreate();

        TestinAgent.init(this,"YOUR_TESTIN_APP_KEY","Google Play");

        // Runs on its own thread, so the image copy can still be in progress while the rest of
        // onCreate and the first activity run.
        ImgCopy();

        userInfoDAO.queryAll(this);

        if (IsNewApp) {
            Log.i("long", "IsNewApp=true" );
        } else {
            Log.i("long", "IsNewApp=false" );
        }

        // An id of -1 means no value is stored.
        SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
        int userID = sp.getInt("DefaultUserid", -1);
        int selectID = sp.getInt("SelectUser", -1);
        int deviceID = sp.getInt("DefaultDeviceid", -1);
        weightCurve = sp.getBoolean("WeightCurve", true);
        fatCurve = sp.getBoolean("FatCurve", true);
        fatWeiCurve = sp.getBoolean("FatWeiCurve", true);
        boneCurve = sp.getBoolean("BoneCurve", true);
        proteinCurve = sp.getBoolean("ProteinCurve", true);
        moistureCurve = sp.getBoolean("MoistureCurve",true);
        muscleCurve = sp.getBoolean("MuscleCurve", true);
        uviCurve = sp.getBoolean("UviCurve", true);
        bmiCurve = sp.getBoolean("BmiCurve", true);
        bmrCurve = sp.getBoolean("BmrCurve", true);
        amrCurve = sp.getBoolean("AmrCurve", true);
        heartCurve = sp.getBoolean("HeartCurve", true);

        fatWeiCurve = false;
        proteinCurve = false;
        uviCurve = false;

        selectWeightUnit = sp.getInt("SelectWeightUnit", 0);
        selectDistanceUnit = sp.getInt("SelectDisntanceUnit", 0);

        // A stored selected user wins over the default user, but only when a default user id
        // exists; with no default id, mUser becomes null even if a selection is stored.
        if (userID != -1) {
            if (selectID != -1) {
                mUser = userInfoDAO.queryById(this, selectID);
            } else {
                mUser = userInfoDAO.queryById(this, userID);
            }
        } else {
            mUser = null;
        }
        if (deviceID != -1) {
            mDevice = bleDeviceDAO.queryById(this, deviceID);
        } else {
            mDevice = null;
        }
        // Binding comes last, after mUser and mDevice are loaded; the connection callback fills
        // mBluetoothLeService later.
        Intent localIntent = new Intent(this, BluetoothLeService.class);
        bindService(localIntent, mServiceConnection,
                BIND_AUTO_CREATE);
    }

    /**
     * 在后台线程中处理assets文件夹下的图片
     */
    private void ImgCopy() {

        new Thread(){
            @Override
            public void run() {
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_baby.png"
                );
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_female.png"
                );
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_gravida.png"
                );
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_male.png"
                );
                ImageFromAssetsFile.getImageFromAssetsFile(MyApp.this, "img_normal.png"
                );

            };
        }.start();
    }

    /**
     * The division parameter hides the static field, so the caller chooses the precision; mUser
     * must be non-null, because every branch reads its target weight.
     */
    public static String getTargetDiffWeight(BigDecimal showKg, BigDecimal showLb, int division) {
        switch (selectWeightUnit) {
            case 1:
                float showlb = mUser.getTargetWeight().getLbWeight();
                float lss = showLb.floatValue() - showlb;
                // Shows the absolute gap rounded to one decimal, for example 160.4 lb now against
                // a 150.0 lb target gives "10.4 lb".
                return new BigDecimal(lss).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " lb";
            case 2:
                float diff = mUser.getTargetWeight().getLbWeight();
                float now = showLb.floatValue();
                // The stone target is turned into pounds at 14 lb per stone and subtracted from
                // the current pounds.
                float dfk = now - mUser.getTargetWeight().getStWeight() * 14 - mUser.getTargetWeight().getStlbWeight();
                // The cast binds to dfk before the division, so this is integer division: 200.5 lb
                // against 13 st 2 lb (184) gives dfk 16.5, then 16 / 14 = 1, and the result is "1
                // st 2.5 lb".
                int kss = (int) dfk / 14;
                // Both parts take abs, so a gap of -16.5 gives kss -1 and remainder -2.5, and the
                // text is again "1 st 2.5 lb".
                return Math.abs(kss) + " st " + new BigDecimal(dfk - kss * 14).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " lb";
            case 0: // default: kg
            default:
                // The scale follows the precision, so one decimal for 0.1 and two decimals for
                // 0.01.
                if (division == 0) {
                    float showkg = mUser.getTargetWeight().getKgWeight();
                    float ks = showKg.floatValue() - showkg;
                    return new BigDecimal(ks).abs().setScale(1, BigDecimal.ROUND_HALF_UP) + " kg";
                } else {
                    float showkg = mUser.getTargetWeight().getKgWeight();
                    float ks = showKg.floatValue() - showkg;
                    return new BigDecimal(ks).abs().setScale(2, BigDecimal.ROUND_HALF_UP) + " kg";
                }
        }
    }

    /**
     * Returns null when no user is loaded; otherwise the target weight is printed with no space
     * before the unit.
     */
    public static String getTargetUnitData() {

        if (mUser == null) {
            return null;
        }
        switch (selectWeightUnit) {
            case 1:
                return mUser.getTargetWeight().getLbWeight() + "lb";
            case 2:
                return mUser.getTargetWeight().getStWeight() + "st" + mUser.getTargetWeight().getStlbWeight() + "lb";
            case 0:
            default:
                if (division == 0) {
                    return mUser.getTargetWeight().getKgWeight() + "kg";
                } else {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                    return df.format(mUser.getTargetWeight().getKgWeight()) + "kg";
                }
        }
    }
}
