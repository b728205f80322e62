/*
 * Turns byte data into uppercase hex text, two digits per byte with no separators, from an array,
 * a list of bytes or a single byte.
 */
package com.rt250.bt4demo.util;

import java.util.List;

public class ConvertUtil {

    /**
     * Null or empty input yields an empty string; {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String byteToString(byte[]value){
        StringBuilder builder = new StringBuilder();
        if(!isEmpty(value)){
            for(int i = 0; i < value.length; i++){
                builder.append(String.format("%02X", value[i]));
            }
        }
        return builder.toString();
    }

    public static String byteToString(List<Byte> value){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < value.size(); i++){
            builder.append(String.format("%02X", value.get(i)));
        }
        return builder.toString();
    }

    public static boolean isEmpty(byte[] value){
        return value == null || value.length == 0;
    }

    /**
     * Converts only the first length bytes, so length must not exceed b.length. Masking with 0xFF
     * keeps negative bytes positive, so -1 becomes "ff", and a lone digit is padded, so 0x05
     * becomes "05", before uppercasing.
     */
    public static String byte2HexStr(byte []b, int length) {
        String stmp="";
        String  result = "";
        for (int n=0;n<length;n++)
        {
            stmp=(Integer.toHexString(b[n] & 0xFF));
            result += ((stmp.length()==1)? "0"+stmp : stmp);
        }
        return result.toUpperCase();
    }

    public static String byte2HexStr(byte b) {
        String stmp=Integer.toHexString(b & 0xFF);
        return ((stmp.length()==1)? "0"+stmp : stmp).toUpperCase();
    }

}
