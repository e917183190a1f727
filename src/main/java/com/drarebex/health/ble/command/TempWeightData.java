/*
 * Parses the live-weight data field: two-byte kg and lb readings, a shared byte for division and
 * unit, and a stability flag byte.
 */
package com.drarebex.health.ble.command;

/**
 * 0x80
 * 数据域：kg体重(2字节)、lb体重(2字节)、分度、单位、稳定标志
 */
public class TempWeightData extends BaseCommandData {
    int kgWeight;
    int lbWeight;
    int unit;
    int division;
    boolean stable; //是否稳定

    TempWeightData(Command.CommandType commandType, String dataStr) {
        super(commandType, dataStr);
    }

    @Override
    void initField() {
        kgWeight = Integer.valueOf(getStringValue(0, 4), 16);
        lbWeight = Integer.valueOf(getStringValue(4, 8), 16);
        // Division is the high hex digit of the fifth byte and unit the low one, so "12" gives
        // division 1 and unit 2.
        division = Integer.valueOf(getStringValue(8, 9), 16);
        unit = Integer.valueOf(getStringValue(9, 10), 16);
        String c = getStringValue(10, 12);
        // Only lowercase "aa" means stable, which matches the lowercase hex that bytesToHexString
        // produces.
        if ("aa".equals(c)) {
            stable = true;
        } else {
            stable = false;
        }
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    //以千克为单位的体重
    public int getKgWeight() {
        return kgWeight;
    }

    //以磅为单位的体重
    public int getLbWeight() {
        return lbWeight;
    }

    //0千克 1斤 2磅 3英石
    public int getUnit() {
        return unit;
    }

    public int getDivision() {
        return division;
    }
}
