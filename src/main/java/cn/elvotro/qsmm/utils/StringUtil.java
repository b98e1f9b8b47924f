/*
 * Treats null and the zero-length string as empty; whitespace counts as content.
 */
package cn.elvotro.qsmm.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
