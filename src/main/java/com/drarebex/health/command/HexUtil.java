/*
 * Static helpers for converting between hex text, bytes, decimal and binary numbers, and character
 * codes; none keep state.
 */
package com.drarebex.health.command;

import java.io.UnsupportedEncodingException;

public class HexUtil {
    /**
     * 10进制算法转换成十六进制并自补充为偶数个字符
     */
    public static String algorismToHEXString(int value) {
        String result = "";
        result = Integer.toHexString(value);
        // Odd-length output gets a leading zero so it spans whole bytes: 10 gives "a", then "0A";
        // 255 gives "FF".
        if (result.length() % 2 == 1) {
            result = "0" + result;

        }
        return result.toUpperCase();
    }

    /**
     * 十六进制转换成十进制算法
     */
    public static int hexStringToAlgorism(String valueString) {
        valueString = valueString.toUpperCase();
        int temp;
        int sum = 0;
        // Walks from the last character, weighting each digit by 16 to the power of its distance
        // from the end: "1F" gives 15 + 1*16 = 31.
        for (int i = valueString.length(); i > 0; i--) {
            char c = valueString.charAt(i - 1);
            if (c >= '0' && c <= '9') {
                temp = c - 48;
            } else {
                temp = c - 65 + 10;
            }
            sum = (int) (sum + temp * Math.pow(16, valueString.length() - i));
        }
        return sum;
    }

    /**
     * 十六进制字符串转换为 byte[]，每2个字符为一个字节
     */
    public static byte[] hexStringToBytes(String src) {
        if (src == null || src.equals("")) {
            return null;
        }
        src = src.toUpperCase();
        // Length is halved with truncation, so an odd trailing character is ignored.
        byte[] byteArray = new byte[src.length() / 2];
        char[] cArray = src.toCharArray();

        for (int s = 0; s < byteArray.length; s++) {
            byteArray[s] = (byte) ((charToByte(cArray[s * 2]) << 4 | charToByte(cArray[s * 2 + 1])));
        }
        return byteArray;
    }

    public static byte charToByte(char c) {
        // indexOf returns -1 for any character outside the table, which becomes (byte) -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字符转化为ASCII
     */
    public static int[] string2ASCII(String value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        char[] chars = value.toCharArray();
        int[] ascii = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Stores each UTF-16 char value, so "Ab" gives {65, 98}.
            ascii[i] = (int) chars[i];
        }
        return ascii;
    }

    /**
     * 二进制转换成十进制算法
     */
    public static int binaryToAlgorism(String binarySource) {
        int temp;
        int sum = 0;
        for (int i = binarySource.length(); i > 0; i--) {
            char c = binarySource.charAt(i - 1);
            temp = c - 48;
            // Each character minus '0' is its bit value: "101" gives 1 + 0*2 + 1*4 = 5.
            sum = (int) (sum + temp * Math.pow(2, binarySource.length() - i));
        }
        return sum;
    }


    public static byte[] hz2utf(String DefineStr) {
        byte[] x = null;
        try {
            x = DefineStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Returns null only if the UTF-8 charset is reported unsupported.
            return null;
        }
        return x;

    }

    public static byte[] arraycat(byte[] b1, byte[] b2)     //数组的合并
    {
        // A null array counts as empty; when both are empty the result is null rather than an
        // empty array.
        int j1 = b1 != null ? b1.length : 0;
        int j2 = b2 != null ? b2.length : 0;
        int k = j1 + j2;
        byte[] curarr = k <= 0 ? null : new byte[k];
        if (j1 > 0) {
            System.arraycopy(b1, 0, curarr, 0, j1);
        }
        if (j2 > 0) {
            System.arraycopy(b2, 0, curarr, j1, j2);
        }
        return curarr;

    }

    /**
     * byte[] 转换为 字符串
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so (byte) 0xA5 becomes 165 and prints as
            // "a5"; single digits get a leading 0 and letters stay lowercase.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String toHexString(byte b) {//转为2个字符，不足补0
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }

    /**
     * 按每2个字符解析为十进制数并求和
     */
    public static int getHexValue(String dataCode) {
        int result = 0;
        for (int i = 0; i < dataCode.length(); i = i + 2) {
            String data = dataCode.substring(i, i + 2);
            // Each pair is parsed as a decimal number: "1020" gives 10 + 20 = 30; an odd length
            // throws StringIndexOutOfBoundsException.
            result = result + Integer.valueOf(data);
        }
        return result;
    }
}
