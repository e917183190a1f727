package com.drarebex.health;

import java.util.Arrays;

/**
 * Reads the advertising data of a scan record. The record is a run of AD structures, each a
 * length byte (counting the type byte and the data) followed by a type byte and the data; a
 * length of 0 ends the significant part.
 */
public class ScannerServiceParser {

    /**
     * AD type of the manufacturer specific data.
     */
    private static final int MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * Returns the data of the first manufacturer specific structure, starting with its two
     * company identifier bytes, or null when the record has none. A structure running past the
     * end of the record is cut at the end.
     */
    public static byte[] decodeManufacturer(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        while (index < scanRecord.length - 1) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == MANUFACTURER_SPECIFIC_DATA) {
                int end = Math.min(index + 1 + length, scanRecord.length);
                return Arrays.copyOfRange(scanRecord, index + 2, end);
            }
            index += length + 1;
        }
        return null;
    }
}
