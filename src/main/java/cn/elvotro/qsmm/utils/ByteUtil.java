/*
 * Turns a byte array into lowercase hex, two characters per byte with the high nibble first.
 */
package cn.elvotro.qsmm.utils;

/**
 * 字节工具类
 */
public class ByteUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // 字节数组转十六进制字符串（小写）
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits of negative bytes: for (byte) 0xa5, b >>
            // 4 is -6, the mask leaves 10 and the low nibble is 5, giving "a5".
            sb.append(HEX[(b >> 4) & 0x0f]);
            sb.append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
