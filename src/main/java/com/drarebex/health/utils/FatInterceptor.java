/*
 * Decides how to adjust a new scale reading's body-fat value against the last stored record for
 * the current user and device. getInstance keeps one shared instance, puts in the new reading,
 * user and context, and then runs process straight away, so getResult and getEndMetricalData
 * reflect only the latest call. process passes the reading through unchanged unless the last
 * record has a usable fat, the same sex and height, and a weight within 2 kg. In that case the fat
 * is either copied from the last record or moved a fifth of the way toward the new value.
 */
package com.drarebex.health.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.NewCountMetricalData;

public class FatInterceptor {
    /**
     * Outcome codes for getResult, one for each branch of process.
     */
    public static final int END_NO_LAST_DATA = 1;
    public static final int END_WHETHER_NEW_USER = 2;
    public static final int END_SAME_WEIGHT = 3;
    public static final int END_NEW_FAT = 4;
    public static final int END_USER_INFO_MODIFY = 5;
    public static UserInfo mUser = new UserInfo();
    NewCountMetricalData endMetricalData;
    static FatInterceptor fatInterceptor = null;
    int result = -1;

    /**
     * Because the instance is shared, an earlier caller's getResult and getEndMetricalData change
     * as soon as another reading is processed through here.
     */
    public static FatInterceptor getInstance(Context context, UserInfo userVo, NewCountMetricalData nCmd) {
        if (fatInterceptor == null) {
            fatInterceptor = new FatInterceptor(nCmd, context, userVo);
        } else {
            fatInterceptor.currMetricalData = nCmd;
            fatInterceptor.userVo = userVo;
            fatInterceptor.context = context;
        }

        fatInterceptor.process();
        return fatInterceptor;
    }

    NewCountMetricalData currMetricalData;
    Context context;
    UserInfo userVo;
    Float CurKg;

    public int getResult() {
        return result;
    }

    public NewCountMetricalData getEndMetricalData() {
        return endMetricalData;
    }

    private FatInterceptor(NewCountMetricalData newCountMetricalData, Context context, UserInfo userVo) {
        this.currMetricalData = newCountMetricalData;
        this.context = context;
        this.userVo = userVo;
    }


    private UserRecord queryLastData(Context context, int userId, int deviceType) {
        UserRecord result = DAOFactory.getUserRecordDAOInstance().getLastScaleRecord(context, deviceType, userId);
        return result;
    }


    /**
     * Uses an inclusive 2 kg window: 70.0 against a last 71.8 kg is in range, while 72.5 is not. A
     * value that does not parse counts as out of range, which process treats as
     * END_WHETHER_NEW_USER.
     */
    private boolean whetherInRange(@NonNull NewCountMetricalData currMetricalData, @NonNull UserRecord last) {
        try {
            Float curWeight = Float.valueOf(currMetricalData.getWeightKG());
            Float lastWeight = Float.valueOf(last.getWeight().getKgWeight());
            return Math.abs(curWeight - lastWeight) <= 2;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Stored fat is in tenths of a percent, so 250 means 25.0 %. The result moves a fifth of the
     * way from the last fat to the new one and is rounded to one decimal: last 25.0 and new 30.0
     * give (30 - 25) / 5 + 25 = 26.0. If the current fat does not parse, 0 is returned.
     */
    private float testFat(@NonNull NewCountMetricalData currMetricalData, @NonNull UserRecord last) {
        try {
            Float curFat = Float.valueOf(currMetricalData.getFat());
            Float lastFat = Float.valueOf(last.getFatPercent() / 10f);
            float result = (curFat - lastFat) / 5 + lastFat;

            return Math.round(result * 10) / 10f;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Float.valueOf(0);
    }

    /**
     * Compares with exact float equality; this is only reached once the weights are already known
     * to be within 2 kg.
     */
    private boolean checkWeight(@NonNull NewCountMetricalData currMetricalData, @NonNull UserRecord last) {
        try {
            Float curWeight = Float.valueOf(currMetricalData.getWeightKG());
            Float lastWeight = Float.valueOf(last.getWeight().getKgWeight());
            return curWeight.floatValue() == lastWeight.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void process() {
        // The last record is looked up with MyApp's current user and device, not with the userVo
        // argument, which is only handed on to getNewMetricalData.
        UserRecord last = queryLastData(context,MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());

        // 无之前数据: a record without a fat inside 4-75 % (a weight alone, or a reading saved out of
        // range) gives no fat to smooth from either.
        if (last == null || last.getFatPercent() <= 40 || last.getFatPercent() >= 750) {
            result = END_NO_LAST_DATA;
            this.endMetricalData = currMetricalData;
            return;
        }
        // A change in sex or height stops smoothing and passes the reading through unchanged.
        if (last.getSex() != MyApp.mUser.getSex() || last.getCountHeight().getCmHeight() != MyApp.mUser.getCountHeight().getCmHeight()) {
            result = END_USER_INFO_MODIFY;
            this.endMetricalData = currMetricalData;
            return;
        }

        if (whetherInRange(currMetricalData, last)) {
            if (checkWeight(currMetricalData, last)) {
                result = END_SAME_WEIGHT;
                // The last fat is converted from tenths to a percent before it is applied to the
                // reading.
                this.endMetricalData = currMetricalData.getNewMetricalData(last.getFatPercent() / 10f,userVo);
            } else {
                float fat = testFat(currMetricalData, last);
                this.endMetricalData = currMetricalData.getNewMetricalData(fat,userVo);
                result = END_NEW_FAT;
            }

        } else {
            result = END_WHETHER_NEW_USER;
            this.endMetricalData = currMetricalData;
        }
    }


}
