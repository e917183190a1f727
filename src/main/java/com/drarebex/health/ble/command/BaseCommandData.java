/*
 * Wraps the hex data field of a parsed command. getInstance picks a parser subclass by command
 * type, the constructor stores the string and then calls initField, and subclasses override
 * initField to read fixed positions through getStringValue and getHexValue.
 */
package com.drarebex.health.ble.command;

/**
 * data中数据的保存(根据命令的类型需要实现不同方法)
 */

public class BaseCommandData {
    String dataStr;
    Command.CommandType commandType;
    String type;

    BaseCommandData(Command.CommandType commandType, String dataStr) {

        this.dataStr = dataStr;
        this.commandType = commandType;
        // This runs before the subclass constructor body, so fields a subclass assigns in its own
        // constructor are still unset while initField runs.
        initField();
    }

    /**
     * Types 80, 82 and 87 get their own parser; 81, 83 and undefined types fall through to a plain
     * instance whose initField does nothing.
     */
    public static BaseCommandData getInstance(Command.CommandType commandType, String dataStr) {
        switch (commandType) {
            case COMMAND_TYPE_81_USER_SYC:

                break;
            case COMMAND_TYPE_80_TEMP_WEIGHT:
                return new TempWeightData(commandType, dataStr);
            case COMMAND_TYPE_82_FINAL_WEIGHT:
                return new FinalWeightData(commandType, dataStr);
            case COMMAND_TYPE_83_TIME_SYC:

                break;
            case COMMAND_TYPE_87_QUERY_ALL_USER:
                return new UserInfoData(commandType, dataStr);

        }
        return new BaseCommandData(commandType, dataStr);
    }

    void initField() {

    }

    /**
     * Indexes count hex characters, end exclusive; "01f4" over 0..4 gives 500.
     */
    int getHexValue(int start, int end) {
        String s = getStringValue(start, end);
        return Integer.valueOf(s, 16);
    }

    String getStringValue(int start, int end) {
        if (dataStr == null)
            return null;
        return dataStr.substring(start, end);
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }
}
