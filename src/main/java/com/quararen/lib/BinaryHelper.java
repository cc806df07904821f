/*
 * Static, stateless conversions between an int and a 4-byte little-endian array, and between byte
 * arrays and hexadecimal text.
 */
package com.quararen.lib;

public class BinaryHelper
{
    public BinaryHelper() 
    {
    }
    //int到byte
    public static byte[] int2byte(int res)
    {
        // Little-endian order: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] targets = new byte[4];  
        targets[0] = (byte) (res & 0xff);// 最低位  
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位  
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位  
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。  
        return targets;  
    }  
    //byte到int
    public static int byte2int(byte[] res)
    {
        // Reads the same layout back and needs at least four bytes. Each mask stops sign
        // extension: res[1] = (byte)0x80 contributes 0x8000, not 0xFFFF8000.
        return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示安位或  
                | ((res[2] << 24) >>> 8) | (res[3] << 24);  
    }

    public static byte[] HexStr2bytes(String hexStr) 
        {//将16进制字符串转化为byte数组
        // An odd length drops the last character, so "1A2" gives {0x1A}. Any character outside
        // 0-9, a-f or A-F makes the whole result null.
        int count = hexStr.length() / 2;
        byte[] ret = new byte[count];
        for(int i = 0;i < count; i++)
            {
            String byte_str = hexStr.substring(2 * i, 2 * i + 1) + hexStr.substring(2 * i + 1, 2 * i + 2);
            byte[] tmp = byte_str.getBytes();
            if((tmp[0] >= '0' && tmp[0] <= '9') || (tmp[0] >= 'a' && tmp[0] <= 'f') || (tmp[0] >= 'A' && tmp[0] <= 'F')) ;
            else 
                {
                    ret = null;
                    break;
                }
            if((tmp[1] >= '0' && tmp[1] <= '9') || (tmp[1] >= 'a' && tmp[1] <= 'f') || (tmp[1] >= 'A' && tmp[1] <= 'F')) ; 
            else 
                {
                    ret = null;
                    break;
                }
            ret[i] = (byte) (Integer.parseInt(byte_str, 16) & 0xff);
            }
        return ret;
        }
    /**
     * Writes the first len bytes as two uppercase digits each: {0x0A, (byte)0xFF} with len 2 gives
     * "0AFF". A len larger than the array throws.
     */
    public static String byte2HexStr(byte[] bytes,int len)
        {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < len; i++) 
            {
            String stmp = Integer.toHexString(bytes[i] & 0xff);
            sb.append(((stmp.length() == 1) ? "0" + stmp : "" + stmp));
            }
        return sb.toString().toUpperCase().trim();
        }
}
