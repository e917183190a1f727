/*
 * Reassembles 8-byte packets from received chunks. Bytes are appended as hex to the shared buffer,
 * each complete ffa5 packet that passes verify joins the shared command list unless it repeats the
 * last one, and a failed check empties the buffer.
 */
package com.drarebex.health.command;

import java.util.List;

public class FatCommandFactory implements ICommandFactory {
    String lastCommand;

    @Override
    public void receiveValue(byte[] data) {
        String value = HexUtil.bytesToHexString(data);
        sb.append(value);
        //头码 ffa5，校验码为数据码与功能码各字节数值之和的低 8 位
        while (sb.length() >= 16 && "ffa5".equals(sb.substring(0, 4).toLowerCase())) {
            String packet = sb.substring(0, 16);
            if (verify()) {
                if (!packet.equals(lastCommand)) {
                    FatCommand command = new FatCommand(packet);
                    commands.add(command);
                }
                lastCommand = packet;
                sb.delete(0, 16);
            } else {//校验失败清除缓存，从头开始校验
                sb.setLength(0);
            }
        }
        // Keeps leftovers only while they could still start a header, such as "ff" or "ffa".
        if (!"ffa5".startsWith(sb.substring(0, Math.min(4, sb.length())).toLowerCase())) {
            sb.setLength(0);
        }
    }

    @Override
    public List<BaseCommand> getCommands() {
        return commands;
    }

    boolean verify() {
        String data = sb.substring(4, 14);
        int checkNum = Integer.parseInt(sb.substring(14, 16), 16);
        int total = 0;
        for (int i = 0; i < data.length(); i = i + 2) {
            total += Integer.parseInt(data.substring(i, i + 2), 16);
        }
        // Casting to byte compares the low 8 bits: ffa501020304050f sums 1+2+3+4+5 = 15 = 0x0f and
        // passes.
        boolean b = (byte) checkNum == (byte) total;
        return b;
    }
}
