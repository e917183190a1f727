/*
 * Derives a set of body-composition figures for one reading from a ZuKang string, a weight string
 * and a UserInfo supplying sex, age, height and the isDc flag. The constructor runs the static
 * Count methods in dependency order: fat and moisture come from ZuKang and weight, muscle from
 * moisture, protein, bone and body score from fat, AMR from BMR, and visceral fat and body age
 * from weight and height. Results are kept in fields behind getters and setters.
 * getNewMetricalData reruns the same chain on this instance with an overridden fat. Most static
 * helpers take numbers as decimal strings and return 0 when a required input is zero.
 */
package com.drarebex.health.relative;

import android.util.Log;

import com.drarebex.health.entity.UserInfo;

import java.math.BigDecimal;

/**
 * 核心算法
 */
public class NewCountMetricalData {
    /**
     * Raw ZuKang string kept so getNewMetricalData can recompute moisture and visceral fat without
     * it being passed again.
     */
    private String ZuKang;
    private float fat;
    private float moisture;
    private float muscle;
    private float protein;
    private float bone;
    private int bmr;
    private int amr;
    private int visceralFat;
    private int bodyAge;
    private int bodyScore;
    /**
     * This reading's weight in kg, set by the constructor and read by getNewMetricalData.
     */
    public  String WeightKG;

    /**
     * Compared against UserInfo.getSex(); some methods treat any other value as the female case,
     * while others leave the result at 0.
     */
    public final static int Female = 1;// 女
    public final static int Male = 2;// 男

    /**
     * Assignment order matters: muscle reads the moisture field, protein, bone and bodyScore read
     * fat, and amr reads bmr, so each must be set before its user. Computed floats are handed on
     * as strings via + "", which the helpers parse back with Float.valueOf.
     */
    public NewCountMetricalData(UserInfo userInfo, String Zukang, String weight,
                                String time, String energy, String bulk, String heat, String proportion, String voltage,
                                String version, String mac) {
        this.ZuKang = Zukang;
        WeightKG = weight;
        this.fat = CountFat(Zukang, weight, userInfo);
        this.moisture = CountMoisture(Zukang, weight, userInfo);
        this.muscle = CountMuscle(moisture, weight, userInfo);
        this.protein = CountProtein(moisture + "", muscle + "", fat + "");
        this.bone = CountBone(fat + "", userInfo);
        this.bmr = UserInfo.ScaleBMRWithGender(userInfo.getSex(),
                Float.valueOf(weight), userInfo.getCountHeight().getCmHeight(), userInfo.getAge());
        this.amr = UserInfo.ScaleAMRWithGender(userInfo.getSex(), bmr);
        this.visceralFat = CountVisceralFat(Zukang, weight, userInfo);
        this.bodyAge = CountBodyAge(weight, userInfo);
        this.bodyScore = CountBodyScore(fat + "", userInfo);
    }

    /**
     * 体脂
     */
    public static float CountFat(String zukang, String weightStr, UserInfo userInfo) {
        int gender = userInfo.getSex();
        int age = userInfo.getAge();
        float weight = (Float.valueOf(weightStr) / 1.0f);
        // Height arrives in cm and becomes metres, so weight / (height * height) below is the BMI
        // term; e.g. 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86.
        float height = (Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100.0f);
        float fat = 0;
        // When the guard fails, 0 is returned unclamped; past it, ages under 10 and sexes other
        // than Female or Male keep fat at 0, which the clamp below raises to 4.
        if (zukang != null && weightStr != null
                && Float.valueOf(zukang).floatValue() != 0
                && Float.valueOf(weightStr).floatValue() != 0 && height != 0) {
            float zukangflo = Float.valueOf(zukang).floatValue();
            Log.v("aaaa","mDeviceisDc>>>zukangStr"+zukang);
            Log.v("aaaa","mDeviceisDc>>>"+userInfo.isDc());
            // isDc users take CountFatDC's result directly; it applies its own limits, so the
            // clamp below is not reached for them.
            if (userInfo.isDc()) {
                return CountFatDC(zukang, weightStr, userInfo);
            } else {
                switch (gender) {
                    case Female:
                        if (age >= 10 && age < 16) {
                            // Each formula rounds half up to one decimal through a BigDecimal
                            // built from the double, so the rounding acts on the exact binary
                            // value.
                            fat = new BigDecimal((-556421.0f / zukangflo)
                                    / (weight / (height * height)) + (17387.0f / zukangflo) + 44.19)
                                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        } else if (age >= 16) {
                            fat = new BigDecimal((-570021.0f / zukangflo)
                                    / (weight / (height * height)) + (17987.0f / zukangflo) + (0.0267 )
                                    * age + 43.02).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        }
                        break;
                    case Male:
                        if (age >= 10 && age < 16) {
                            fat = new BigDecimal((-506791.0f / zukangflo)
                                    / (weight / (height * height)) + 12009.0f / zukangflo - 1.121 * age + 63.25)
                                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                        } else if (age >= 16) {
                            fat = new BigDecimal((-503791.0f / zukangflo)
                                    / (weight / (height * height)) + 11409.0f / zukangflo + 0.0676 * age + 37.657)
                                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        }
                        break;
                }

            }
            // Clamp to 4..75: e.g. 3.2 becomes 4 and 80.4 becomes 75.
            if (fat < 4) {
                fat = 4;
            } else if (fat > 75) {
                fat = 75;
            }
        }
        return fat;
    }


    /**
     * Fat formula for isDc users, using height in metres for the guard and in centimetres
     * (msHeight) in the formula. Readings under 50 return 3.9 and over 3000 return 75.1 directly,
     * just outside the 4..75 clamp that computed results get; readings above 375 up to 3000 are
     * capped at 375 first.
     */
    public static float CountFatDC(String zukang, String weightStr, UserInfo userInfo) {
        int gender = userInfo.getSex();
        int age = userInfo.getAge();
        float weight = (Float.valueOf(weightStr) / 1.0f);
        float height = (Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100.0f);
        float fat = 0;
        if (zukang != null && weightStr != null
                && Float.valueOf(zukang).floatValue() != 0
                && Float.valueOf(weightStr).floatValue() != 0 && height != 0) {
            float zukangflo = Float.valueOf(zukang).floatValue();
            float msHeight = Float.valueOf(userInfo.getCountHeight().getCmHeight());
            if (zukang != null && weightStr != null
                    && Float.valueOf(zukang).floatValue() != 0
                    && Float.valueOf(weightStr).floatValue() != 0 && msHeight != 0) {
                if (zukangflo < 50) {
                    return 3.9f;
                }

                // Example: 500 becomes 375, 3000 is still capped, 3001 returns 75.1.
                if (zukangflo <= 3000 && zukangflo > 375) {
                    zukangflo = 375;
                } else if (zukangflo > 3000) {
                    return 75.1f;
                }
                switch (gender) {
                    case Female:
                        float weight1 = weight;
                        fat = new BigDecimal((64500000/(11554-(((zukangflo+4750+Math.abs(30 - age))*8.4*weight1*10)/(msHeight*msHeight))) - 5800)/10.0).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case Male:
                        float weight2 = (float) weight;
                        // Male weight above 64 counts only half its excess: 80 kg becomes (80 −
                        // 64) / 2 + 64 = 72 in the formula.
                        if (weight2 > 64) {
                            weight2 = ((weight2 - 64) / 2 + 64);
                        }
                        fat = new BigDecimal((63700000/(11554-(((zukangflo+4750+Math.abs(30 - age))*8.4*weight2*10)/(msHeight*msHeight))) - 5800)/10.0).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    // Other sex values leave fat at 0, which the clamp turns into 4.
                    default:
                        break;
                }
                if (fat < 4) {
                    fat = 4;
                } else if (fat > 75) {
                    fat = 75;
                }
            }
        }
        return fat;
    }

    /**
     * True when the two values differ by at most 3 either way, e.g. now 70 and old 67.5 differ by
     * 2.5.
     */
    public static boolean checkDeviation(int now , float old){
        return (Math.abs(now - old) <= 3);
    }

    /**
     * @return 水分
     */
    public static float CountMoisture(String zukang, String weight, UserInfo userInfo) {
        // isDc users skip the formula below; their moisture follows from DC fat alone.
        if (userInfo.isDc()) {
            return CountMoistureDC(zukang, weight, userInfo);
        }
        float moisture = 0;
        if (zukang != null && weight != null
                && Float.valueOf(zukang).floatValue() != 0
                && Float.valueOf(weight).floatValue() != 0) {
            float zukangflo = Float.valueOf(zukang).floatValue();
            float weightflo = Float.valueOf(weight).floatValue();
            int gender = userInfo.getSex();
            double height = Float.valueOf(
                    userInfo.getCountHeight().getCmHeight()) / 100.0f;
            // Non-DC moisture combines ZuKang, weight and height in metres per sex, rounded to one
            // decimal; an unknown sex leaves 0 and no clamp is applied.
            switch (gender) {
                case Female:
                    moisture = new BigDecimal((556707.0f / zukangflo + 444.93)
                            / weightflo + 3752.4 * height * height / zukangflo
                            - 10276.0f / zukangflo + 24.305).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
                case Male:
                    moisture = new BigDecimal((696819.0f / zukangflo + 299.43)
                            / weightflo + 3705.3 * height * height / zukangflo
                            - 10770.0f / zukangflo + 29.61).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
                default:
                    break;
            }

        }
        return moisture;
    }

    public static float CountMoistureDC(String zukang, String weight, UserInfo userInfo) {
        // Example: a DC fat of 20 gives (100 − 20) × 11 / 16 = 55.0; a DC fat of 0 gives 68.75,
        // rounded to 68.8.
        float moisture = ((100 - CountFatDC(zukang, weight, userInfo)) * 11) / 16;
        moisture = new BigDecimal(moisture).setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        return moisture;
    }


    /**
     * @return 蛋白质
     */
    public static float CountProtein(String moisture, String muscle, String fat) {
        float protein = 0;
        if (fat != null && Float.valueOf(fat).floatValue() != 0) {
            float fatflo = Float.valueOf(fat).floatValue();
            // Example: fat 20 gives 80 × 3 / 16 = 15.0; a fat of "0" skips the formula and returns
            // 0.
            protein = new BigDecimal(((100 - fatflo) * 3) / 16).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return protein;
    }

    /**
     * @return 骨骼肌率
     */
    public static float CountMuscle(float moisture, String weight, UserInfo userInfo) {
        int gender = userInfo.getSex();
        int age = userInfo.getAge();
        // Height stays in centimetres here, unlike the metre heights used by the other formulas.
        float height = (float) (Float.valueOf(userInfo.getCountHeight().getCmHeight()));
        float muscle = 0;
        if (weight != null && Float.valueOf(weight).floatValue() != 0) {
            float weightflo = (Float.valueOf(weight).floatValue());

            switch (gender) {
                case Female:
                    // Example: moisture 55, age 30, weight 60, height 160 gives 55 × (0.78 −
                    // 0.0289 − 0.04) = 39.11, rounded to 39.1; the result scales with the moisture
                    // passed in, so moisture 0 yields 0.
                    muscle = new BigDecimal(moisture * (0.78 - 0.0578 * age / weightflo - 0.00025 * height))
                            .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case Male:
                    muscle = new BigDecimal(moisture * (0.85 - 0.0578 * age / weightflo - 0.00038 * height))
                            .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                default:
                    break;
            }
        }

        return muscle;
    }

    /**
     * Muscle from fat alone: fat 20 gives 80 × 0.939 = 75.1 for Female and 80 × 0.948 = 75.8 for
     * Male; other sex values give 0.
     */
    public static float CountMuscleNewPolo(String fat, UserInfo userInfo) {
        float muscle = 0;
        if (fat != null && Float.valueOf(fat).floatValue() != 0) {
            float fatflo = Float.valueOf(fat).floatValue();
            int gender = userInfo.getSex();
            switch (gender) {
                case Female:
                    muscle = new BigDecimal((100 - fatflo) * 0.939).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case Male:
                    muscle = new BigDecimal((100 - fatflo) * 0.948).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                default:
                    break;
            }
        }
        return muscle;
    }

    /**
     * @param fat      体脂
     * @param userInfo 用户信息
     * @return 骨量
     */
    public static float CountBone(String fat, UserInfo userInfo) {
        float bone = 0;
        if (fat != null && Float.valueOf(fat).floatValue() != 0) {
            float fatflo = Float.valueOf(fat).floatValue();
            int gender = userInfo.getSex();
            switch (gender) {
                case Female:
                    // Example: fat 20 gives 80 × 0.061 = 4.88 → 4.9 for Female and 80 × 0.052 =
                    // 4.16 → 4.2 for Male; other sex values leave 0.
                    bone = new BigDecimal((100 - fatflo) * 0.061).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case Male:
                    bone = new BigDecimal((100 - fatflo) * 0.052).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                default:
                    break;
            }
        }
        return bone;
    }

    public static float CountBmi( String weight,
                                  UserInfo userInfo) {
        float height = Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100.0f;
        float bmi = 0;
        if (weight != null
                && Float.valueOf(weight).floatValue() != 0
                && height != 0) {
            float weightflo = Float.valueOf(weight).floatValue();
            // Example: 70 kg at 175 cm gives 70 / 3.0625 = 22.857, logged, then rounded to 22.9.
            bmi = weightflo / (height * height);
            Log.e("bmi", "weight:" + weightflo + " height:" + height + " bmi:" + bmi);
            bmi = new BigDecimal(bmi).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
        }
        return bmi;
    }

    /**
     * 计算骨肌率
     */
    public static float CountBoneMuscle(String moisture,
                                        String weight, String muscle, String certification, UserInfo userInfo) {

        float boneMuscle = 0;
        if (muscle != null && weight != null
                && Float.valueOf(muscle).floatValue() != 0
                && Float.valueOf(weight).floatValue() != 0) {
            float muscleflo = Float.valueOf(muscle).floatValue();
            float weightflo = Float.valueOf(weight).floatValue();
            int gender = userInfo.getSex();
            switch (gender) {
                case Female:
                    // Example: muscle 40, weight 60 gives (34.28 − 0.36) × 0.6 = 20.352 → 20.4 for
                    // Female, and 40 × 0.895 × 0.6 = 21.48 → 21.5 for Male.
                    boneMuscle = new BigDecimal((muscleflo * 0.857 - 0.36) * weightflo / 100.0)
                            .setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
                case Male:
                    boneMuscle = new BigDecimal(muscleflo * 0.895 * weightflo / 100.0)
                            .setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
                default:
                    break;
            }
        }
        return boneMuscle;
    }

    /**
     * @return 皮下脂肪
     */
    public static float CountSubFat(String boneMuscle, String weight,
                                    String fat, UserInfo userInfo) {

        float subFat = 0;
        if (weight != null && fat != null
                && Float.valueOf(weight).floatValue() != 0
                && Float.valueOf(fat).floatValue() != 0) {
            float weightflo = Float.valueOf(weight).floatValue();
            float fatflo = Float.valueOf(fat).floatValue();
            int gender = userInfo.getSex();
            switch (gender) {
                // Female shares its branch with default, so any sex other than Male uses this
                // formula; e.g. fat 20, weight 60 gives (17.52 + 1.66) × 0.6 = 11.508 → 11.5.
                case Female:
                default:
                    subFat = new BigDecimal((fatflo * 0.876 + 1.66) * weightflo / 100.0)
                            .setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
                case Male:
                    subFat = new BigDecimal(fatflo * 0.898 * weightflo / 100.0)
                            .setScale(1, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    break;
            }
        }
        return subFat;
    }


    /**
     * 身型
     */
    public static int CountBodyScore(String fat, UserInfo userInfo) {
        int score = 0;
        if (fat != null && Float.valueOf(fat).floatValue() != 0) {
            float fatflor = Float.valueOf(fat).floatValue();
            int gender = userInfo.getSex();
            // Any sex other than Female takes the else branch. Score rises with fat up to a peak
            // (24.4 Female, 17.3 Male) and falls past it; the (int) cast truncates. Example
            // Female: fat 20 gives 87.94 → 87, fat 30 gives 144.1 − 56.58 = 87.52 → 87.
            if (gender == Female) {
                if (fatflor <= 24.4) {
                    score = (int) (2.257f * fatflor + 42.8f);
                } else {
                    score = (int) (144.1f - 1.886f * fatflor);
                }
                // Bounds the score to 0..100, e.g. Female fat 80 gives 144.1 − 150.88 = −6.78,
                // cast to −6, then raised to 0.
                if (score > 100) {
                    score = 100;
                }
                if (score < 0) {
                    score = 0;
                }


            } else {
                if (fatflor <= 17.3) {
                    score = (int) (3.2f * fatflor + 45.6f);
                } else {
                    score = (int) (150.2f - 2.859f * fatflor);
                }
                if (score > 100) {
                    score = 100;
                }
                if (score < 0) {
                    score = 0;
                }
            }
        }
        return score;
    }

    public static int CountVisceralFat(String zukang, String weight, UserInfo userInfo) {
        int visceralFat = 0;
        if (zukang != null && weight != null
                && Float.valueOf(zukang).floatValue() != 0
                && Float.valueOf(weight).floatValue() != 0) {
            float zukangflo = Float.valueOf(zukang).floatValue();
            float weightflo = Float.valueOf(weight).floatValue();
            int gender = userInfo.getSex();
            // Height goes from centimetres to metres before entering the squared term.
            float height = (float) (new BigDecimal(userInfo.getCountHeight().getCmHeight()).floatValue()) / 100.0f;
            int age = (int) (userInfo.getAge());
            // Any sex other than Male uses the second formula; both round half up to a whole
            // number.
            if (gender == Male) {
                visceralFat = new BigDecimal((77.216 / zukangflo + 0.0678)
                        * weightflo + (-5489.0f / zukangflo + 2.8) * height
                        * height + (6096.3 / zukangflo) + 0.1668 * age - 1.22)
                        .setScale(0, BigDecimal.ROUND_HALF_UP)
                        .intValue();
            } else {
                visceralFat = new BigDecimal((71.920 / zukangflo + 0.0876)
                        * weightflo + (-1261.7 / zukangflo - 2.88) * height
                        * height + (-1545.6 / zukangflo) + 0.0680 * age + 5.90)
                        .setScale(0, BigDecimal.ROUND_HALF_UP)
                        .intValue();
            }
            // A result of 0 or below becomes 1, so a reading that passes the guard never reports
            // 0; only a rejected input returns 0.
            if (visceralFat <= 0) {
                visceralFat = 1;
            }
        }
        return visceralFat;

    }

    public static int CountBodyAge
            (String weight, UserInfo userInfo) {
        float height = Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100.0f;
        float bmi = 0;
        int bodyage = 0;
        if (weight != null
                && Float.valueOf(weight).floatValue() != 0
                && height != 0) {
            float weightflo = Float.valueOf(weight).floatValue();
            bmi = weightflo / (height * height);
            int age = (int) (userInfo.getAge());

            // Body age exceeds age when BMI is above 21.5 and falls below it otherwise; the cast
            // truncates toward zero. Example: age 40, BMI 25 gives 40 × (1 + 0.00313 × 40 × 3.5) =
            // 57.53 → 57, then capped below to 50.
            bodyage=(int) (age * (1 + 0.00313 * age * (bmi - 21.5)));
            // Keeps body age within 10 years of actual age in either direction.
            if (bodyage - age > 10){
                bodyage =  age + 10;
            }else if (bodyage - age < -10) {
                bodyage =  age - 10;
            }
        }
        return bodyage;
    }

    /**
     * 获取值在此范围等级
     */
    public static int GetRangeLevel(float value, float[] range) {
        // Treats range as ascending bounds and returns the 1-based index of the interval holding
        // value: each interval includes its lower bound and excludes its upper, except the last,
        // which includes both. Example {0, 18.5, 25, 30}: 22 → 2, 30 → 3, 31 or −1 → −1; arrays
        // with fewer than two entries return −1.
        if (range.length > 1) {
            for (int i = 1; i < range.length; i++) {
                if (!((value >= range[i - 1])
                        && (value < range[i] || (i == range.length - 1 && value == range[i]))))
                    continue;
                return i;
            }
        }
        return -1;
    }

    public String getWeightKG() {
        return WeightKG;
    }

    /**
     * Changes the weight that a later getNewMetricalData call reads; stored results are not
     * recomputed.
     */
    public void setWeightKG(String weightKG) {
        WeightKG = weightKG;
    }

    public float getFat() {
        return this.fat;
    }

    /**
     * Setters only store a value; dependent fields such as muscle, bone or bodyScore are not
     * recomputed, which getNewMetricalData does for a new fat.
     */
    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getMoisture() {
        return this.moisture;
    }

    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public float getMuscle() {
        return this.muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getProtein() {
        return this.protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public float getBone() {
        return this.bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public int getBmr() {
        return this.bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public int getAmr() {
        return this.amr;
    }

    public void setAmr(int amr) {
        this.amr = amr;
    }

    public int getVisceralFat() {
        return this.visceralFat;
    }

    public void setVisceralFat(int visceralFat) {
        this.visceralFat = visceralFat;
    }

    public int getBodyAge() {
        return this.bodyAge;
    }

    public void setBodyAge(int age) {
        this.bodyAge = age;
    }

    public int getBodyScore() {
        return this.bodyScore;
    }

    public void setBodyScore(int score) {
        this.bodyScore = score;
    }

    /**
     * Recomputes the dependent values after overriding fat, using the stored ZuKang and this
     * reading's weight. It mutates and returns this instance rather than a new one. For DC
     * users, moisture still comes from CountFatDC and ignores the given fat.
     */
    public NewCountMetricalData getNewMetricalData(float fat, UserInfo userInfo) {
        NewCountMetricalData data;
        // fat is assigned first so protein, bone and body score below use the override; data
        // merely aliases this.
        this.fat = fat;
        this.moisture = CountMoisture(ZuKang, WeightKG, userInfo);
        this.muscle = CountMuscle(this.moisture, WeightKG, userInfo);
        this.protein = CountProtein(this.moisture + "", this.muscle + "", fat
                + "");
        this.bone = CountBone(fat + "", userInfo);
        this.bmr = UserInfo.ScaleBMRWithGender(userInfo.getSex(),
                Float.valueOf(WeightKG), userInfo.getCountHeight().getCmHeight(), userInfo.getAge());
        this.amr = UserInfo.ScaleAMRWithGender(userInfo.getSex(), bmr);
        this.visceralFat = CountVisceralFat(ZuKang, WeightKG, userInfo);
        this.bodyAge = CountBodyAge(WeightKG, userInfo);
        this.bodyScore = CountBodyScore(this.fat + "", userInfo);
        data = this;
        return data;
    }
}
