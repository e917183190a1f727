/*
 * Converts scale readings (weight and impedance strings) and a UserInfo's sex, age and centimetre
 * height into body-composition figures using fixed regression formulas. Every method is static and
 * keeps no state. Most methods return 0 when a required input is null or zero. Otherwise they
 * round half up, usually to one decimal. Strings that are not numbers throw NumberFormatException.
 * Some outputs feed other methods: a fat figure is the input to CountBodyScore and
 * CountVisceralFat. GetRangeLevel places any result into ascending bands. Sex 1 picks the male
 * coefficients and sex 2 the female ones.
 */
package com.drarebex.health.relative;

import android.util.Log;

import com.drarebex.health.entity.UserInfo;

import java.math.BigDecimal;

public class CountMetricalData {

    /**
     * Scores an integer HRV string on a 100-point scale, losing one point for every 3 units below
     * 200. Integer division truncates, so "170" gives 100 - 30/3 = 90 and "199" still gives 100.
     * Nothing clamps the result, so "230" gives 110. A decimal string such as "170.5" makes
     * Integer.valueOf throw.
     */
    public static String CountScoreByHRV(String hrv) {
        int standardScore = 100;
        int CurrentVlue = Integer.valueOf(hrv);
        int pointPerGroup = (200 - 140) / 20;

        int currentScore = standardScore - (200 - CurrentVlue) / pointPerGroup;

        return String.valueOf(currentScore);

    }

    /**
     * 脂肪
     *
     * @param weight
     * @param impedance
     * @param userInfo
     * @return
     */
    public static float CountFat(String weight, String impedance, UserInfo userInfo) {
        float weightFloat;
        float impedanceFloat;
        int sex;//1 man 2 woman
        int age;
        // Height is read before the guard, so userInfo and its height must be non-null even when
        // weight is missing. Centimetres are converted to metres here.
        float height = Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        // Each string is parsed once for the check and again below. A zero weight, impedance or
        // height returns 0 before any division by them.
        if (weight != null && impedance != null && Float.parseFloat(weight) != 0
                && Float.parseFloat(impedance) != 0 && height != (float) 0) {
            weightFloat = Float.parseFloat(weight);
            impedanceFloat = Float.parseFloat(impedance);
            sex = userInfo.getSex();
            age = userInfo.getAge();
        } else {
            return 0f;
        }
        // Impedance is divided by height squared before entering the formula. Ages of 10 or below,
        // and sex values other than 1 and 2, reach the final return 0.
        switch (sex) {
            case 1://male
                if (age > 10 && age < 16) {
                    // The float-and-double expression is passed to BigDecimal as a double.
                    // setScale then rounds its exact binary value half up to one decimal.
                    return (new BigDecimal(-556421f / weightFloat / (impedanceFloat / (height * height)) + 17387f / weightFloat + 44.19)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                } else if (age >= 16) {
                    return (new BigDecimal(-570021f / weightFloat / (impedanceFloat / (height * height)) + 17987f / weightFloat + age * (0.0267) + 43.02)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                break;
            case 2://female
                if (age > 10 && age < 16) {
                    return (new BigDecimal(-506791f / weightFloat / (impedanceFloat / (height * height)) + 12009f / weightFloat - age * (1.121) + 63.25)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                } else if (age >= 16) {
                    return (new BigDecimal(-503791f / weightFloat / (impedanceFloat / (height * height)) + 11409f / weightFloat + age * (0.0676) + 37.657)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                break;
        }
        return 0f;
    }

    /**
     * 水分
     *
     * @param weight
     * @param impedance
     * @param userInfo
     * @return
     */
    public static float CountMoisture(String weight, String impedance, UserInfo userInfo) {
        float weightFloat;
        float impedanceFloat;
        int sex;//1 man 2 woman
        float height;
        // Unlike CountFat, this method has no height check. Height only appears as a product here,
        // so zero height does not cause a division by zero.
        if (weight != null && impedance != null && Float.parseFloat(weight) != 0
                && Float.parseFloat(impedance) != 0) {
            weightFloat = Float.parseFloat(weight);
            impedanceFloat = Float.parseFloat(impedance);
            sex = userInfo.getSex();
            // Height is read only after the guard passes. userInfo is therefore not touched when
            // weight or impedance is missing.
            height = Float.valueOf(userInfo.getCountHeight().getCmHeight())/100;
        } else {
            return 0f;
        }
        switch (sex) {
            case 1://male
                return (new BigDecimal((556707f / weightFloat + 444.93) / impedanceFloat + 3752.4 * height * height / (weightFloat) - 10276f / (weightFloat) + 24.305)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            case 2://female
                return (new BigDecimal((696819f / weightFloat + 299.43) / impedanceFloat + 3705.3 * height * height / (weightFloat) - 10770f / (weightFloat) + 29.61)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return 0f;
    }


    /**
     * 肌肉质量
     *
     * @param weight
     * @return
     */
    public static float CountMuscle(String weight, UserInfo userInfo) {
        float weightFloat;
        int sex;//1 man 2 women
        if (weight != null && Float.parseFloat(weight) != 0) {
            weightFloat = Float.parseFloat(weight);
            sex = userInfo.getSex();
        } else {
            return 0f;
        }

        // The input is subtracted from 100, so it acts as a percentage rather than a mass. For sex
        // 1, input 20 gives 0.939 × 80 = 75.12, rounded to 75.1. Other sex values return 0.
        switch (sex) {
            case 1:
                return (new BigDecimal(0.939 * (100f - weightFloat))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                return (new BigDecimal(0.948 * (100f - weightFloat))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return 0f;
    }

    /**
     * 骨量
     *
     * @param weight
     * @return
     */
    public static float CountBone(String weight, UserInfo userInfo) {
        float weightFloat;
        int sex;//1 man 2 women
        if (weight != null && Float.parseFloat(weight) != 0) {
            weightFloat = Float.parseFloat(weight);
            sex = userInfo.getSex();
        } else {
            return 0f;
        }
        // As in CountMuscle, the input is taken from 100. For sex 1, 20 gives 0.061 × 80 = 4.88,
        // which rounds to 4.9.
        switch (sex) {
            case 1:
                return (new BigDecimal(0.061 * (100 - weightFloat))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                return (new BigDecimal(0.052 * (100 - weightFloat))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return 0f;
    }

    /**
     * bmi
     *
     * @param weight
     * @param userInfo
     * @return
     */
    public static float CountBmi(String weight, UserInfo userInfo) {
        float height = Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        float weightFloat;
        // For 70 kg at 175 cm: 70 / 1.75² = 70 / 3.0625 = 22.857, rounded to 22.9.
        if (weight != null && Float.parseFloat(weight) != 0 && height != (float) 0) {
            weightFloat = Float.parseFloat(weight);
        } else {
            return 0f;
        }
        float boby = weightFloat / (height * height);
        // Logs at error level on every call that passes the guard.
        Log.e("bmi", "weight:" + weightFloat + " height:" + height + " bmi:" + boby);
        return (new BigDecimal(boby)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 蛋白质
     *
     * @param boneWeight
     * @param dryWeight
     * @return
     */
    public static float CountProtein(String boneWeight, String dryWeight) {
        float dryWeightFloat;
        float boneWeightFloat;
        if (dryWeight != null && boneWeight != null && Float.parseFloat(dryWeight) != 0
                && Float.parseFloat(boneWeight) != 0) {
            dryWeightFloat = Float.parseFloat(dryWeight);
            boneWeightFloat = Float.parseFloat(boneWeight);
        } else {
            return 0f;
        }
        // If the second argument exceeds the first, the difference is negative and is returned as
        // is.
        return (new BigDecimal(dryWeightFloat - boneWeightFloat)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 骨骼肌率
     *
     * @param boneWeight
     * @param weight
     * @param muscleWeight
     * @return
     */
    public static float CountBoneMuscle(String boneWeight, String weight, String muscleWeight, String gender,  UserInfo userInfo) {
        float weightFloat, muscleWeightFloat;
        int sex;
        // Only muscleWeight and weight are checked and used. For sex 1 with muscle 40 and weight
        // 70: (34.28 - 0.36) × 70 / 100 = 23.744, which rounds to 23.7.
        if (muscleWeight != null && weight != null && Float.parseFloat(muscleWeight) != 0
                && Float.parseFloat(weight) != 0) {
            muscleWeightFloat = Float.parseFloat(muscleWeight);
            weightFloat = Float.parseFloat(weight);
            sex = userInfo.getSex();
        } else {
            return 0f;
        }
        switch (sex) {
            case 1:
                return (new BigDecimal((0.857 * muscleWeightFloat - 0.360) * weightFloat / 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                return (new BigDecimal((0.895 * muscleWeightFloat * weightFloat / 100))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return 0f;
    }

    /**
     * 皮下脂肪
     *
     * @param boneWeight
     * @param weight
     * @param boneFat
     * @return
     */
    public static float CountSubFat(String boneWeight, String weight, String boneFat, UserInfo userInfo) {
        float weightFloat, boneFatFloat;
        int sex;
        if (weight != null && boneFat != null && Float.parseFloat(weight) != 0
                && Float.parseFloat(boneFat) != 0) {
            weightFloat = Float.parseFloat(weight);
            boneFatFloat = Float.parseFloat(boneFat);
            sex = userInfo.getSex();
        } else {
            return 0f;
        }
        // Any sex other than 2 falls to default and gets the first formula. Because default
        // returns, no statement after the switch is needed. Example: input 20 and weight 70 give
        // (17.52 + 1.66) × 0.7 = 13.426, rounded to 13.4.
        switch (sex) {
            default:
                return (new BigDecimal((0.876 * boneFatFloat + 1.66) * weightFloat / 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                return (new BigDecimal((0.898 * boneFatFloat * weightFloat / 100))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
    }

    /**
     * 身材评分
     *
     * @return
     */
    public static int CountBodyScore(String fat, UserInfo userInfo) {
        float fatFloat;
        int sex;//1 man 2 women
        if (fat != null && Float.parseFloat(fat) != 0) {
            fatFloat = Float.parseFloat(fat);
            sex = userInfo.getSex();
        } else {
            return 0;
        }
        float score;
        // Any sex other than 1 uses the second pair of lines. Each pair rises with fat up to a
        // breakpoint and falls after it. At the male breakpoint of 24.4, the rising line gives
        // about 97.9 and the falling one about 98.1.
        if (sex==1) {//男
            if (fatFloat <= 24.4) {
                score = (2.257f * fatFloat + 42.8f);
            } else {
                score = 144.1f - (1.886f * fatFloat);
            }
        } else {//女
            if (fatFloat <= 17.3) {
                score = (3.2f * fatFloat + 45.6f);
            } else {
                score = 150.2f - (2.859f * fatFloat);
            }
        }

        // The score is clamped to 0–100 and then truncated, not rounded. A female fat of 17.3
        // gives 100.96, which is capped at 100. A male fat of 20 gives 87.94, which becomes 87.
        if(score>100f){
            score=100f;
        }
        if(score<0f){
            score=0f;
        }
        return (int) score;
    }

    /**
     * 内脂
     *
     * @return
     */
    public static int CountVisceralFat(String fat, String weight, UserInfo userInfo) {
        float fatFloat;
        float weightFloat;
        int sex;//1 man 2 women
        float height;
        int age;
        if (fat != null && weight != null && Float.parseFloat(fat) != 0 && Float.parseFloat(weight) != 0) {
            fatFloat = Float.parseFloat(fat);
            weightFloat = Float.parseFloat(weight);
            sex = userInfo.getSex();
            // Here the height passes through the BigDecimal constructor, whereas the other methods
            // use Float.valueOf.
            height = new BigDecimal(userInfo.getCountHeight().getCmHeight()).floatValue()/100;
        } else {
            return 0;
        }
        age = userInfo.getAge();

        int visceralFat;
        // Only sex 2 selects the first formula; every other value uses the second. Both divide by
        // fat, which the guard keeps non-zero. Both round to a whole number.
        if (sex==2) {

            visceralFat = new BigDecimal(
                    (77.216 / fatFloat + 0.0678) * weightFloat
                            + (-5489f / fatFloat + 2.8) * height * height
                            + 6096.3/fatFloat
                            + age * 0.1668
                            - 1.22).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        } else {
            visceralFat = new BigDecimal(
                    (71.92 / fatFloat + 0.0876 )*weightFloat
                            + (-1261.7/fatFloat - 2.88) * height * height
                            -1545.6/fatFloat + age * 0.068
                            + 5.9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // Any non-positive result becomes 1. A successful call therefore gives at least 1, and 0
        // means the guard rejected the inputs.
        return visceralFat > 0 ? visceralFat : 1;

    }

    public static int CountBodyAge(String bmi, UserInfo userInfo) {
        float bmiFloat;
        float ageInt;
        float height = Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        // Returns 0 for a missing or zero input, or for a zero height.
        if (bmi == null || Float.parseFloat(bmi) == 0 || height == (float) 0) {
            return 0;
        }
        bmiFloat = Float.parseFloat(bmi);
        ageInt = userInfo.getAge();
        // The input is divided by height squared, just as weight is in CountBmi. The age is then
        // scaled by how far that ratio is from 21.5. For age 30, input 70 and 1.75 m: 70 / 3.0625
        // = 22.857, the factor is 1 + 0.0939 × 1.357 = 1.127, giving 33.8, which truncates to 33.
        double newBodyAge = ageInt * (0.00313 * ageInt * (bmiFloat / (height * height) - 21.5) + 1);
        int bodyAge = (int) newBodyAge;
        int dvalue = bodyAge - (int) ageInt;
        // keep the body age within 10 years of the real age
        if(dvalue>10){
            return (int) ageInt+10;
        }
        if(dvalue<-10){
            return (int) ageInt-10;
        }

        return bodyAge;
    }

    /**
     * 判断当前值是在哪个范围区间内
     *
     * @param value
     * @param range
     * @return
     */
    public static int GetRangeLevel(float value, float[] range) {

        // A range with fewer than two boundaries has no band and returns -1. A null range throws
        // when its length is read.
        if (range.length > 1) {
            for (int i = 1; i < range.length; i++) {
                // Lower bounds are inclusive, upper bounds exclusive except the last, and range must
                // be ascending: with {0, 18.5, 24, 28}, 22 returns 2, exactly 24 returns 3, and
                // anything outside returns -1.
                if (value >= range[i - 1] && (value < range[i] || (i == range.length - 1 && value == range[i]))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
