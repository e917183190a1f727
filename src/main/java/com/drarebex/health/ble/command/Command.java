/*
 * Parses one received frame, given as a hex string, into head, length, function code, data and
 * check byte, then derives a command type from the function code and a parsed data object from the
 * data field. The constructor works in a fixed order: slice the fields, set the type, then build
 * commandData from that type. CommandFactory calls verify, which recomputes the check byte over
 * the stored string, before it keeps a command.
 */
package com.drarebex.health.ble.command;

import android.text.TextUtils;
import android.util.Log;

/**
 * 保存命令的值
 * <p>
 * 将命令封装成一个对象，在其内部对命令其他属性做了校验和获取
 */
public class Command {
    private static final String TAG = "Command";

    /**
     * 每条命令的长度（字节），长度=l*2
     */
    int length;
    /**
     * 命令头
     */
    String headCode;
    /**
     * 功能代码
     */
    String funCode;
    /**
     * 数据字段
     */
    String dataCode;
    /**
     * 校验字段
     */
    String checkCode;
    /**
     * 命令的类型
     */
    CommandType commandType;

    BaseCommandData commandData;


    public Command(String comStr) {
        // An empty or null string leaves every field at its default, so commandType and
        // commandData stay null.
        if (TextUtils.isEmpty(comStr))
            return;
        this.comStr = comStr;
        headCode = comStr.substring(0, 8);
        // The byte at characters 8..10 is the frame length in bytes; "14" means 20 bytes, so
        // length is 40 hex characters.
        length = Integer.valueOf(comStr.substring(8, 10), 16) * 2;
        funCode = comStr.substring(10, 14);
        try {
            // Data runs from after the function code to just before the check byte; if the string
            // is shorter than length, this throws, the frame is logged and dataCode stays null.
            dataCode = comStr.substring(14, length - 2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, toString());
        }

        // A string shorter than length also makes this substring throw, and that exception leaves
        // the constructor.
        checkCode = comStr.substring(length - 2, length);

        setCommandType();
        // Must follow setCommandType, because getInstance picks the parser from commandType.
        setCommandData();

    }

    void setCommandData() {

        commandData = BaseCommandData.getInstance(commandType, dataCode);
    }

    /**
     * 通过功能码来设定当前的命令类型
     */
    private void setCommandType() {
        // Only function codes 0380 to 0383 and 0387 map to a type; anything else becomes
        // COMMAND_TYPE_UNDEFINITION.
        switch (funCode) {
            case "0380": {
                commandType = CommandType.COMMAND_TYPE_80_TEMP_WEIGHT;
                break;
            }
            case "0381": {
                commandType = CommandType.COMMAND_TYPE_81_USER_SYC;
                break;
            }
            case "0382": {
                commandType = CommandType.COMMAND_TYPE_82_FINAL_WEIGHT;
                break;
            }
            case "0383": {
                commandType = CommandType.COMMAND_TYPE_83_TIME_SYC;
                break;
            }
            case "0387": {
                commandType = CommandType.COMMAND_TYPE_87_QUERY_ALL_USER;
                break;
            }
            default:
                commandType = CommandType.COMMAND_TYPE_UNDEFINITION;
                break;
        }


    }

    @Override
    public String toString() {
        return "Command{" +
                "length=" + length +
                ", headCode='" + headCode + '\'' +
                ", funCode='" + funCode + '\'' +
                ", dataStr='" + dataCode + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", comStr='" + comStr + '\'' +
                '}';
    }

    String comStr;

    /**
     * The whole frame as received, in lowercase hex without separators.
     */
    public String getComStr() {
        return comStr;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public String getHeadCode() {
        return headCode;
    }

    public void setHeadCode(String headCode) {
        this.headCode = headCode;
    }

    public String getFunCode() {
        return funCode;
    }

    public void setFunCode(String funCode) {
        this.funCode = funCode;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * 命令的类型
     */
    public enum CommandType {
        COMMAND_TYPE_80_TEMP_WEIGHT, COMMAND_TYPE_81_USER_SYC,
        COMMAND_TYPE_82_FINAL_WEIGHT, COMMAND_TYPE_83_TIME_SYC,
        COMMAND_TYPE_87_QUERY_ALL_USER, //FUNCODE 0387
        COMMAND_TYPE_UNDEFINITION
    }


    /**
     * Sums every byte from the length byte at index 8 up to, but not including, the check byte, so
     * the header is left out; bytes 0a, 03, 80 sum to 0x8d, so checkCode must be "8d". On a
     * command built from an empty string the loop is skipped and parsing the null checkCode throws
     * NumberFormatException.
     */
    public boolean verify() {
        boolean state = false;
        int sum = 0;
        int i = 8;
        while (i < length - 2) {
            String one = comStr.substring(i, i + 2);
            int value = Integer.parseInt(one, 16);
            sum += value;
            i = i + 2;
        }
        // Casting both sides to byte compares only the low 8 bits, so a sum of 0x18d still matches
        // "8d".
        if ((byte) sum == (byte) Integer.parseInt(checkCode, 16)) {
            state = true;
        }
        return state;

    }

    public BaseCommandData getCommandData() {
        return commandData;
    }
}
