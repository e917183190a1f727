/*
 * Plain holder of one heart-rate reading: the four-argument constructor fills every field but id,
 * and the setters change any field, id included.
 */
package com.drarebex.health.entity;

/**
 * A row of heart_rate_record. signDate and signTime are kept as the stored text.
 */
public class HeartRecord {

    /**
     * Stays 0 from either constructor until setId gives it a value.
     */
    private int id;
    private int user_id;
    private String signDate;
    private String signTime;
    private int heartRate;

    public HeartRecord() {
    }

    /**
     * Stores the arguments as given, with no checks, so null date or time strings and any
     * heart-rate value are kept as they come.
     */
    public HeartRecord(int user_id, String signDate, String signTime, int heartRate) {
        this.user_id = user_id;
        this.signDate = signDate;
        this.signTime = signTime;
        this.heartRate = heartRate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
