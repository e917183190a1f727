package com.drarebex.health.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of user_record: one measurement. dataType is the device type it came from. Percentages,
 * lbm, visceral fat and the component weights are kept as the scale sends them, in tenths (a fat
 * percent of 235 is 23.5 %). name, sex, birthDate and countHeight are a copy of the user at the
 * time of the measurement. weight stays null until a reading is set.
 */
public class UserRecord implements Serializable {

    private int id;
    private int userId;
    private Date signDate;
    private int dataType;
    private CountWeight weight;
    private float bmi;
    private float fatPercent;
    private int bmr;
    private int amr;
    private float lbm;
    private float visceral;
    private float proteinPercent;
    private float moisturePercent;
    private float musclePercent;
    private float bonePercent;
    private float proteinWeight;
    private float moistureWeight;
    private float muscleWeight;
    private float boneWeight;
    private int heartRate;
    private int bodyAge;
    private String u_id;
    private int healthGrade;
    private String name;
    private int sex;
    private Date birthDate;
    private CountHeight countHeight = new CountHeight();

    /**
     * Whether all values of a measurement from this record's device type have arrived, so it can
     * be shown and saved. Every type needs the weight. Fat scales (types 2, 3, 8 and 9) also need
     * fat, moisture, muscle and bone percent and BMR; body-composition scales (type 4) need fat
     * percent, moisture, muscle and bone weight and BMR. Protein, visceral fat, body age, health
     * grade and heart rate are optional. Weight-only scales (1, 5, 6 and any other type) need
     * only the weight.
     */
    public boolean isScaleFull() {
        if (weight == null) {
            return false;
        }
        switch (dataType) {
            case 2:
            case 3:
            case 8:
            case 9:
                return fatPercent > 0 && moisturePercent > 0 && musclePercent > 0
                        && bonePercent > 0 && bmr > 0;
            case 4:
                return fatPercent > 0 && moistureWeight > 0 && muscleWeight > 0
                        && boneWeight > 0 && bmr > 0;
            default:
                return true;
        }
    }

    /**
     * Age in whole years at the time of the measurement (today if it has no sign date), 0 without
     * a birth date.
     */
    public int getAge() {
        return UserInfo.ageAt(birthDate, signDate == null ? new Date() : signDate);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public CountWeight getWeight() {
        return weight;
    }

    public void setWeight(CountWeight weight) {
        this.weight = weight;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getFatPercent() {
        return fatPercent;
    }

    public void setFatPercent(float fatPercent) {
        this.fatPercent = fatPercent;
    }

    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public int getAmr() {
        return amr;
    }

    public void setAmr(int amr) {
        this.amr = amr;
    }

    public float getLbm() {
        return lbm;
    }

    public void setLbm(float lbm) {
        this.lbm = lbm;
    }

    public float getVisceral() {
        return visceral;
    }

    public void setVisceral(float visceral) {
        this.visceral = visceral;
    }

    public float getProteinPercent() {
        return proteinPercent;
    }

    public void setProteinPercent(float proteinPercent) {
        this.proteinPercent = proteinPercent;
    }

    public float getMoisturePercent() {
        return moisturePercent;
    }

    public void setMoisturePercent(float moisturePercent) {
        this.moisturePercent = moisturePercent;
    }

    public float getMusclePercent() {
        return musclePercent;
    }

    public void setMusclePercent(float musclePercent) {
        this.musclePercent = musclePercent;
    }

    public float getBonePercent() {
        return bonePercent;
    }

    public void setBonePercent(float bonePercent) {
        this.bonePercent = bonePercent;
    }

    public float getProteinWeight() {
        return proteinWeight;
    }

    public void setProteinWeight(float proteinWeight) {
        this.proteinWeight = proteinWeight;
    }

    public float getMoistureWeight() {
        return moistureWeight;
    }

    public void setMoistureWeight(float moistureWeight) {
        this.moistureWeight = moistureWeight;
    }

    public float getMuscleWeight() {
        return muscleWeight;
    }

    public void setMuscleWeight(float muscleWeight) {
        this.muscleWeight = muscleWeight;
    }

    public float getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(float boneWeight) {
        this.boneWeight = boneWeight;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public int getHealthGrade() {
        return healthGrade;
    }

    public void setHealthGrade(int healthGrade) {
        this.healthGrade = healthGrade;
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

    public CountHeight getCountHeight() {
        return countHeight;
    }

    public void setCountHeight(CountHeight countHeight) {
        this.countHeight = countHeight;
    }
}
