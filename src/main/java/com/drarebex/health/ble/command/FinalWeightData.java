/*
 * Parses the data field of a final-weight command into a measurement record at fixed hex
 * positions: a flag byte, a user pin kept as text, seven two-byte readings and a four-byte time,
 * plus an optional division and heart rate. All parsing happens in initField, which the
 * BaseCommandData constructor calls.
 */
package com.drarebex.health.ble.command;

/**
 * 0x82
 *
 */
public class FinalWeightData extends BaseCommandData {
    String flag; //低电量：01，正常：00
    String pin;  //用户pin
    int fat;//体脂率
    int zuKang;//阻抗
    int moisture;//含水量
    int muscles;//肌肉率
    int bone;//骨量
    int bmr;//基础代谢
    int kgWeight;//kg体重

    Integer division;//分度
    Integer heartRate;//心率
    long time;//测量时间
    /**
     * Assigned after super returns, so it is still null while initField runs; only toString reads
     * it.
     */
    String dataCode;

    FinalWeightData(Command.CommandType commandType, String dataStr) {
        super(commandType, dataStr);
        this.dataCode = dataStr;
    }

    @Override
    void initField() {

        flag = getStringValue(0, 2);
        pin = getStringValue(2, 6);
        // Each two-byte reading is four hex characters, so "0294" gives 660.
        kgWeight = getHexValue(6, 10);
        fat = getHexValue(10, 14);
        zuKang = getHexValue(14, 18);
        moisture = getHexValue(18, 22);
        muscles = getHexValue(22, 26);
        bone = getHexValue(26, 30);
        bmr = getHexValue(30, 34);
        // Eight hex characters can exceed the int range, so time is parsed as a long; "ffffffff"
        // gives 4294967295.
        time = Long.valueOf(getStringValue(34, 42), 16);
        // Division and heart rate each come from a single hex character; data shorter than 44
        // characters leaves both null, and their getters then return -1.
        if (getDataStr() != null && getDataStr().length() >= 44) {
            division = Integer.valueOf(getStringValue(42, 43), 16);
            // A division above 2 is stored as -1, which getDivision passes on.
            if (division > 2 || division < 0) {

                division = -1;
            }
            heartRate = Integer.valueOf(getStringValue(43, 44), 16);

        }

    }

    public String getFlag() {
        return flag;
    }

    public String getPin() {
        return pin;
    }

    public int getFat() {
        return fat;
    }

    public int getZuKang() {

        return zuKang;
    }

    public int getMoisture() {
        return moisture;
    }

    public int getMuscles() {
        return muscles;
    }

    public int getBone() {
        return bone;
    }

    public int getBmr() {
        return bmr;
    }

    public int getKgWeight() {
        return kgWeight;
    }

    public void setKgWeight(int kgWeight) {
        this.kgWeight = kgWeight;
    }

    public int getHeartRate() {
        if (heartRate == null)
            return -1;
        return heartRate;
    }

    public long getTime() {
        return time;
    }

    public int getDivision() {
        if (division == null)
            return -1;
        return division;
    }


    @Override
    public String toString() {
        return "FinalWeightData{" +
                "flag='" + flag + '\'' +
                ", pin='" + pin + '\'' +
                ", fat=" + fat +
                ", zuKang=" + zuKang +
                ", moisture=" + moisture +
                ", muscles=" + muscles +
                ", bone=" + bone +
                ", bmr=" + bmr +
                ", kgWeight=" + kgWeight +
                ", division=" + division +
                ", heartRate=" + heartRate +
                ", time=" + time +
                ", dataCode='" + dataCode + '\'' +
                '}';
    }
}
