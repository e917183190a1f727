package com.drarebex.health.entity;

import com.drarebex.health.application.MyApp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * A row of user_info. A new UserInfo has id -1 (not stored yet, also the "add user" entry of the
 * user lists), sex 0 (not chosen: 1 is female, 2 male), no birth date, unit type 0 (metric, 1 is
 * imperial), life mode 0 (not chosen) and zero height and target weight.
 */
public class UserInfo implements Serializable {

    private int id = -1;
    private String headIcon;
    private String name;
    private int sex;
    private Date birthDate;
    private CountHeight countHeight = new CountHeight();
    private CountWeight targetWeight = new CountWeight();
    private float currentWeight;
    private int unitType;
    private int lifeMode;
    private Date dueDate;
    private String u_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Age in whole years today, 0 without a birth date.
     */
    public int getAge() {
        return ageAt(birthDate, new Date());
    }

    public CountHeight getCountHeight() {
        return countHeight;
    }

    public void setCountHeight(CountHeight countHeight) {
        this.countHeight = countHeight;
    }

    public CountWeight getTargetWeight() {
        return targetWeight;
    }

    public void setTargetWeight(CountWeight targetWeight) {
        this.targetWeight = targetWeight;
    }

    /**
     * Last saved weight in kg.
     */
    public float getCurrentWeight() {
        return currentWeight;
    }

    public void setCurrentWeight(float currentWeight) {
        this.currentWeight = currentWeight;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public int getLifeMode() {
        return lifeMode;
    }

    public void setLifeMode(int lifeMode) {
        this.lifeMode = lifeMode;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    /**
     * Whether the body-fat formulas for DC scales apply: true unless the selected device says
     * otherwise (see BleDevice.isDc).
     */
    public boolean isDc() {
        return MyApp.mDevice == null || MyApp.mDevice.isDc();
    }

    /**
     * BMI from a weight in tenths of a kilogram and the cm height: kg / (m * m), unrounded (the
     * callers round). 700 (70.0 kg) at 175 cm gives 22.857... A zero height gives 0.
     */
    public BigDecimal CountBmi(float weight) {
        int cm = countHeight == null ? 0 : countHeight.getCmHeight();
        if (cm == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal kg = new BigDecimal(Float.toString(weight)).divide(BigDecimal.TEN);
        BigDecimal m = new BigDecimal(cm).divide(new BigDecimal(100));
        return kg.divide(m.multiply(m), 10, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Basal metabolic rate in kcal by the Mifflin-St Jeor equation, rounded half up:
     * 10 * kg + 6.25 * cm - 5 * age, plus 5 for a man (sex 2) or minus 161 for a woman (sex 1).
     * 70 kg, 175 cm, 30 years gives 1649 for a man and 1483 for a woman. Any other sex, or a zero
     * weight or height, gives 0.
     */
    public static int ScaleBMRWithGender(int sex, float weight, int height, int age) {
        if ((sex != 1 && sex != 2) || weight <= 0 || height <= 0) {
            return 0;
        }
        double bmr = 10 * weight + 6.25 * height - 5 * age + (sex == 2 ? 5 : -161);
        return new BigDecimal(bmr).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Active metabolic rate: BMR times the factor for the current user's life mode and the given
     * sex (1 female, otherwise male), rounded half up, the same table the body-composition
     * screens use: mode 2 is 1.35 / 1.4, mode 3 1.45 / 1.5, mode 4 1.7 / 1.85, mode 5 2 / 2.1
     * (female / male), any other mode (or no current user) 1.15. BMR 1500, mode 3, sex 1 gives
     * 2175.
     */
    public static int ScaleAMRWithGender(int sex, int bmr) {
        int lifeMode = MyApp.mUser == null ? 0 : MyApp.mUser.getLifeMode();
        double factor;
        switch (lifeMode) {
            case 2:
                factor = sex == 1 ? 1.35 : 1.4;
                break;
            case 3:
                factor = sex == 1 ? 1.45 : 1.5;
                break;
            case 4:
                factor = sex == 1 ? 1.7 : 1.85;
                break;
            case 5:
                factor = sex == 1 ? 2 : 2.1;
                break;
            default:
                factor = 1.15;
                break;
        }
        return new BigDecimal(bmr * factor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Whole years from birth to at: a birthday not yet reached in at's year does not count.
     */
    static int ageAt(Date birth, Date at) {
        if (birth == null || at == null) {
            return 0;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar a = Calendar.getInstance();
        a.setTime(at);
        int age = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
