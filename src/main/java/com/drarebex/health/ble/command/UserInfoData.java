/*
 * Parses one user record from the query-all-users reply: two one-byte counts, a user pin kept as
 * hex text, one-byte age, sex, height and activity, and a two-byte weight, all read in initField.
 */
package com.drarebex.health.ble.command;

/**
 * 0x87
 */
public class UserInfoData extends BaseCommandData {

    int total;//待上传用户数
    int num;//上传测量数
    String pin; //用户索引

    int weight;//体重

    int age;//年龄
    int height;//身高
    int activity;//活动量
    int sex;//性别

    UserInfoData(Command.CommandType commandType, String dataStr) {
        super(commandType, dataStr);
    }

    @Override
    void initField() {
        total = getHexValue(0, 2);
        num = getHexValue(2, 4);
        pin = getStringValue(4, 8);
        age = getHexValue(8, 10);
        sex = getHexValue(10, 12);
        height = getHexValue(12, 14);
        activity = getHexValue(14, 16);
        // Weight is the only two-byte field here, so "0258" gives 600; data shorter than 20
        // characters makes the substring throw.
        weight = getHexValue(16, 20);
    }

    public int getTotal() {
        return total;
    }

    public int getNum() {
        return num;
    }

    public String getPin() {
        return pin;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getActivity() {
        return activity;
    }

    public int getSex() {
        return sex;
    }
}
