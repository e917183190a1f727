package com.drarebex.health.service;

/**
 * Command frames written to the scales of the "FF A5" protocol (device types 2 to 6). Each frame
 * is 8 bytes: byte 0 is 0xFE, the head of frames from the app (the scale's own frames start with
 * 0xFF), byte 1 the command, bytes 2 to 6 its fields and byte 7 the check byte, the low 8 bits of
 * the sum of bytes 1 to 6. The scale acknowledges a command with FF-A5-command-...
 * <p>
 * Callers fill the fields and the check byte in place before sending, so each array keeps the
 * values last written to it. The service copies a frame into its send queue when it is sent.
 */
public class BluetoothBuffer {

    /**
     * User profile for the fat scales (types 2 and 3), command 0x10: byte 2 is 0x80 for a woman
     * plus the user number (0 to 15), byte 3 the age, byte 4 the height in cm, bytes 5 and 6 the
     * value ft * 120 + in, high byte first.
     */
    public static byte[] sendFatBuffer = {(byte) 0xFE, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * User profile for the body composition scale (type 4), laid out as sendFatBuffer except that
     * bytes 5 and 6 are never filled and stay 0.
     */
    public static byte[] sendBodyBuffer = {(byte) 0xFE, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * History request, command 0x20: byte 2 is the user number (1 to 12), byte 7 the sum of bytes
     * 1 and 2. The scale answers FF-A5-20-00-00-00-00-20, then the stored records, then F0.
     */
    public static byte[] SynchronizeHis = {(byte) 0xFE, 0x20, 0x01, 0x00, 0x00, 0x00, 0x00, 0x21};

    /**
     * History request of the second form, command 0x21, laid out as SynchronizeHis. The scale
     * answers FF-A5-21-00-00-00-00-21 before its records.
     */
    public static byte[] SynchronizeHis2 = {(byte) 0xFE, 0x21, 0x01, 0x00, 0x00, 0x00, 0x00, 0x22};

    /**
     * Starts the heart rate test (type 3), command 0x51. The scale then sends FF-51-rate-...
     * frames, the rate in bpm.
     */
    public static byte[] sendTestInputHeartBuffer = {(byte) 0xFE, 0x51, 0x00, 0x00, 0x00, 0x00, 0x00, 0x51};

    /**
     * Ends the heart rate test, command 0x52.
     */
    public static byte[] sendTestOutputHeartBuffer = {(byte) 0xFE, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00, 0x52};

    /**
     * Alarm setting, command 0x32: byte 2 the hour, byte 3 the minute, byte 4 the tune, byte 5 the
     * days (bit 0 Sunday to bit 6 Saturday), byte 6 the alarm type. Its check byte is the low 8
     * bits of the sum of bytes 0 to 6. The scale acknowledges it with FF-A5-32-...
     */
    public static byte[] sendTimeAlarmBuffer = {(byte) 0xFE, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
}
