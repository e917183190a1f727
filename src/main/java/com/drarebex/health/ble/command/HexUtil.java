/*
 * Static conversions between hex text, byte arrays, integers and character codes, used by the
 * command parsing and logging code. Hex text from bytesToHexString and toHexString is lowercase,
 * while algorismToHEXString returns uppercase; hexStringToBytes and hexStringToAlgorism accept
 * either case by uppercasing first.
 */
package com.drarebex.health.ble.command;

import java.io.UnsupportedEncodingException;

public class HexUtil {

   /**
    * 将十进制转换为16进制
    */
    public static String algorismToHEXString(int algorism) {
        String result = "";
        result = Integer.toHexString(algorism);

        // Pads to an even number of digits so the text splits into whole bytes: 10 gives "0A", 256
        // gives "0100".
        if (result.length() % 2 == 1) {
            result = "0" + result;
        }

        return result.toUpperCase();

    }

    /**
     * 16进制数字字符串转成十进制
     * @param hex 16进制字符串
     */
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks from the last digit and weights each by a power of 16; letters map by subtracting
        // 55, so 'F' is 15 and "1F" gives 31.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     * 16进制字符串转换成字节数组
     * @param hex 16进制表示的字符串
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || "".equals(hex)) {
            return null;
        }
        hex = hex.toUpperCase();
        // Each pair of characters becomes one byte, with the high digit shifted left 4; an odd
        // final character is ignored, and "C5" gives (byte) 0xC5, which is -59.
        int bytes = hex.length() / 2;
        byte[] byteArray = new byte[bytes];
        char[] hexChar = hex.toCharArray();
        for (int i = 0; i < bytes; i++) {
            int pos = i * 2;
            byteArray[i] = (byte) (charToByte(hexChar[pos]) << 4 | charToByte(hexChar[pos + 1]));
        }
        return byteArray;
    }

    public static byte charToByte(char c) {
        // Returns the digit's position in the uppercase table, so lowercase input must be
        // uppercased first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    //将字符串转为ascii
    public static int[] string2ASCII(String s) {
        if (s == null || "".equals(s)) {
            return null;
        }
        char[] chars = s.toCharArray();//将字符串转为字符数组
        int[] ascii = new int[chars.length];//新建整型数组接受返回值

        for (int i = 0; i < chars.length; i++) {
            ascii[i] = chars[i];//遍历字符数组得到相应的ascii值存入ascii

        }
        return ascii;
    }

    public static int binaryToAlgorism(String binary) {

        int max = binary.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = binary.charAt(i - 1);
            int algorism = c - '0';
            // Each '0' or '1' is weighted by a power of two counted from the right, so "101" gives
            // 5.
            result += Math.pow(2, max - i) * algorism;
        }
        return result;
    }

    /**
     *
     * 将汉字转换为utf-8编码
     */
    public static byte[] hz2utf(String s)
    {
        try {
            return s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    /**
     * byte数组合并
     * @param byte_1
     * @param byte_2
     * @return
     */
    public static byte[] arraycat(byte[] byte_1,byte[] byte_2){
        // Null arrays count as empty; when both are empty the result is null rather than an empty
        // array.
        int a=(byte_1!=null?byte_1.length:0)+(byte_2!=null?byte_2.length:0);
        byte[] byte_3 = (a > 0 ? new byte[a] : null);
        if(byte_1!=null&&byte_1.length>0){
            System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        }
        if(byte_2!=null&&byte_2.length>0){
            System.arraycopy(byte_2, 0, byte_3, byte_1 != null ? byte_1.length : 0, byte_2.length);
        }
        return byte_3;
    }

    //byte[] 转16进制字符串
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if (((bytes == null) || (bytes.length <= 0)))
            return null;

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF keeps negative bytes in 00..ff, and single digits get a leading
            // zero, so {0x10, 0x0a} gives "100a"; null or empty input returns null.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }

        return builder.toString();
    }



    //十进制字节转2位十六进制
    public static String toHexString(byte b) {

        int value = 0;

        value = b & 255;

        // 转成十六进制

        String strHex = Integer.toHexString(value);
         if(strHex.length()==1){
             strHex ="0"+strHex;
         }

        return strHex;

    }


    public static int getHexValue(String hex){
        String value;
        // Parses each two-character pair as decimal, not hex, and sums them: "1234" gives 12 + 34
        // = 46. Pairs containing a to f throw NumberFormatException.
        int result=0,length=hex.length(),index=0;
        while (index<length){
            value=hex.substring(index,index+2);
            result= result+Integer.valueOf(value);
            index=index+2;
        }
        return result;
    }
}
