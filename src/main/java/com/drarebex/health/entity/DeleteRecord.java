package com.drarebex.health.entity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of delete_record: a record the user deleted, kept so that a later history sync does not
 * bring it back.
 */
public class DeleteRecord {

    private int id;
    private int userId;
    private Date signDate;
    private int dataType;
    private String u_id;
    private CountWeight weight;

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

    /**
     * Takes the stored text, in the form "yyyy-MM-dd HH:mm:ss".
     */
    public void setSignDate(String signDate) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        this.signDate = df.parse(signDate);
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public CountWeight getWeight() {
        return weight;
    }

    public void setWeight(CountWeight weight) {
        this.weight = weight;
    }
}
