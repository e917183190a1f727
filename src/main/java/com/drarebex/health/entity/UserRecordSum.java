/*
 * Holds one group's totals as plain fields that are stored as given; nothing is summed or averaged
 * here.
 */
package com.drarebex.health.entity;

import java.util.Date;

/**
 * Sums of user_record values over a group of records (countNum of them), as read by
 * User_RecordSumDAOImpl.
 */
public class UserRecordSum {

    /**
     * The divisor for a mean: kgweightSum 210 with countNum 3 gives 70 kg, while a countNum of 0
     * makes a float division give Infinity or NaN.
     */
    private int countNum;
    /**
     * signhour and signmonth hold whatever group key the reader fills; nothing here ties them to
     * signDate.
     */
    private int signhour;
    private int signmonth;
    private int userId;
    private Date signDate;
    /**
     * Kilogram and pound totals are both kept, so either unit can be averaged without converting.
     */
    private float kgweightSum;
    private float lbweightSum;
    private float bmiSum;
    /**
     * Percent totals are sums of the stored values: if those are in tenths, as UserRecord
     * describes, fatPercentSum 470 over countNum 2 is 23.5 %.
     */
    private float fatPercentSum;
    /**
     * An int, like UserRecord.bmr, so it totals whole kcal.
     */
    private int bmrSum;
    private float lbmSum;
    private float visceralSum;
    private float proteinPercentSum;
    private float moisturePercentSum;
    private float musclePercentSum;
    private float bonePercentSum;
    private float proteinWeightSum;
    private float moistureWeightSum;
    private float muscleWeightSum;
    private float boneWeightSum;

    /**
     * The setters take each value as it comes, with no range or zero check.
     */
    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public void setSignhour(int signhour) {
        this.signhour = signhour;
    }

    public void setSignmonth(int signmonth) {
        this.signmonth = signmonth;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public void setKgweightSum(float kgweightSum) {
        this.kgweightSum = kgweightSum;
    }

    public void setLbweightSum(float lbweightSum) {
        this.lbweightSum = lbweightSum;
    }

    public void setBmiSum(float bmiSum) {
        this.bmiSum = bmiSum;
    }

    public void setFatPercentSum(float fatPercentSum) {
        this.fatPercentSum = fatPercentSum;
    }

    public void setBmrSum(int bmrSum) {
        this.bmrSum = bmrSum;
    }

    public void setLbmSum(float lbmSum) {
        this.lbmSum = lbmSum;
    }

    public void setVisceralSum(float visceralSum) {
        this.visceralSum = visceralSum;
    }

    public void setProteinPercentSum(float proteinPercentSum) {
        this.proteinPercentSum = proteinPercentSum;
    }

    public void setMoisturePercentSum(float moisturePercentSum) {
        this.moisturePercentSum = moisturePercentSum;
    }

    public void setMusclePercentSum(float musclePercentSum) {
        this.musclePercentSum = musclePercentSum;
    }

    public void setBonePercentSum(float bonePercentSum) {
        this.bonePercentSum = bonePercentSum;
    }

    public void setProteinWeightSum(float proteinWeightSum) {
        this.proteinWeightSum = proteinWeightSum;
    }

    public void setMoistureWeightSum(float moistureWeightSum) {
        this.moistureWeightSum = moistureWeightSum;
    }

    public void setMuscleWeightSum(float muscleWeightSum) {
        this.muscleWeightSum = muscleWeightSum;
    }

    public void setBoneWeightSum(float boneWeightSum) {
        this.boneWeightSum = boneWeightSum;
    }
}
