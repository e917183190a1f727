package com.drarebex.health.ble.command;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令工厂，用于解析从设备回调的byte[],最终解析成Command对象
 */

public class CommandFactory {
    StringBuffer sb = new StringBuffer();
    int length = -1;
    Command currentCommand;
    String lastCommand;

    volatile List<Command> commands = new ArrayList<>();


    /**
     * 组装命令请求
     * @param funCode 功能码
     * @param data 数据域
     * @return 完整的命令字符串
     */
    public static String buildCommand(String funCode, String data) {
        StringBuffer sb = new StringBuffer();
        sb.append("100000c5");
        // The fixed part is 8 bytes (16 hex chars): header 4, length 1, function code 2, check 1.
        // Data "0102" gives (4 + 16) / 2 = 10, sent as "0a". funCode must be 4 hex chars and data
        // of even length.
        int size = (data.length() + 16) / 2;
        String dataLen = Integer.toHexString(size);
        if (dataLen.length() == 1) {
            dataLen = "0" + dataLen;
        }

        String action = dataLen + funCode + data;

        // The check byte is the low 8 bits of the byte sum of action, as Command.verify checks it.
        int i = 0;
        for (byte b : HexUtil.hexStringToBytes(action)) {
            i += b;
        }
        String check = HexUtil.toHexString((byte) i);

        sb.append(dataLen);
        sb.append(funCode);
        sb.append(data);
        sb.append(check);
        return sb.toString();
    }

    /**
     * 接受后开始解析组装Command存起来
     * @param bytes 蓝牙回调的byte
     */
    public synchronized void receiveValue(byte[] bytes) {
        // One frame may arrive over several notifications, so hex text is accumulated here until
        // the declared length is reached.
        String value = HexUtil.bytesToHexString(bytes);
        sb.append(value);
        Log.e("receiveValue=====", sb.toString());
        // A buffer of 10 chars or fewer, or one not starting with the header, is discarded. The
        // first notification of a frame must therefore carry more than the header and length byte.
        if (sb.length() > 10 && "100000c5".equals(sb.substring(0, 8).toLowerCase())) {
            length = Integer.valueOf(sb.toString().substring(8, 10), 16) * 2;
            if (sb.length() == length) {

                // An exact repeat of the previous frame is skipped. Frames failing verify are
                // dropped without notice.
                if (!sb.toString().equals(lastCommand)) {
                    Command command = new Command(sb.toString());
                    if (command.verify()) {
                        addCommand(command);
                    }
                }


                // Remembered even when rejected, so repeats of a bad frame are skipped as well.
                lastCommand = sb.toString();
                length = -1;
                sb.setLength(0);


            } else if (sb.length() > length && showNumber(sb.toString(), "100000c5") == 1) {

                // Text after a single complete frame is thrown away together with it.
                if (!sb.substring(0, length).equals(lastCommand)) {
                    Command command = new Command(sb.substring(0, length));
                    if (command.verify()) {
                        addCommand(command);
                    }
                }


                lastCommand = sb.substring(0, length);
                sb.setLength(0);
                length = 0;
            } else if (showNumber(sb.toString(), "100000c5") > 1) {
                // More than one header: a complete frame at its start is handled and the text after
                // it is kept for the next fragment, otherwise the whole buffer is discarded. A
                // shorter buffer with one header is kept for the next fragment.
                if (sb.length() > length) {
                    String frame = sb.substring(0, length);
                    // Cut first, so a frame that makes Command throw does not stay at the head.
                    sb.delete(0, length);
                    if (!frame.equals(lastCommand)) {
                        Command command = new Command(frame);
                        if (command.verify()) {
                            addCommand(command);
                        }
                    }
                    lastCommand = frame;
                } else {
                    sb.setLength(0);
                }
                length = 0;
            }
        } else {
            sb.setLength(0);
            length = 0;
        }

    }


    void addCommand(Command command) {
        if (commands == null) {
            commands = new ArrayList<>();
        }
        commands.add(command);
    }


    /**
     * Counts non-overlapping matches with text lowercased, so subText must be lowercase.
     */
    public int showNumber(String text, String subText) {
        int index = 0;
        int count = 0;
        while (true) {
            index = text.toLowerCase().indexOf(subText, index);

            if (index == -1)
                break;
            index = index + subText.length();
            count++;

        }
        return count;
    }

    /**
     * Returns the live list receiveValue appends to, not a copy. After clear() it is null until
     * the next frame creates a new one.
     */
    public List<Command> getCommands() {
        if (commands == null)
            return new ArrayList<>();
        return commands;
    }

    public Command getCommand() {

        return currentCommand;
    }

    public void clear() {
        if (commands != null) {
            commands.clear();
            commands = null;
        }
    }

}
