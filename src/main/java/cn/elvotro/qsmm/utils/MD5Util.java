/*
 * Computes MD5 digests as hexadecimal strings for text, raw bytes or a whole file. The text form
 * encodes as UTF-8 and passes the bytes to the byte form, which uppercases its result. The file
 * form maps the file into memory and hashes it in one update. Each method returns an empty string
 * instead of throwing when hashing fails.
 */
package cn.elvotro.qsmm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {

    //MD5加密，32位大写
    public static String getMD5Str(String str) {
        // Null or empty input returns "" before any hashing, so it never yields the digest of zero
        // bytes.
        if (str == null || str.length() == 0) {
            return "";
        }
        String result = null;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            result = getMD5Str(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result == null ? "" : result;
    }

    //MD5加密，32位大写
    public static String getMD5Str(byte[] bytes) {
        String result = "";
        MessageDigest messageDigest = null;
        try {
            // Any exception from here on is caught below, leaving result as "" so toUpperCase
            // still has a string to work on.
            messageDigest = MessageDigest.getInstance("MD5");
            if (null == messageDigest)
                return "";
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] byteArray = messageDigest.digest();
            result = ByteUtil.toHexString(byteArray).toString();
        } catch (Exception e) {
        }
        return result.toUpperCase();
    }

    //    文件的md5
    public static String getFileMD5String(File file) {
        String s = "";
        FileInputStream inputstream = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            if (instance == null) {
                return s;
            } else {
                instance.reset();
                inputstream = new FileInputStream(file);
                FileChannel ch = inputstream.getChannel();
                // The whole file, from offset 0 to file.length(), is mapped read-only and digested
                // in a single update.
                MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
                instance.update(byteBuffer);
                s = ByteUtil.toHexString(instance.digest())
                        .toString();
                return s;
            }
        } catch (Exception exception) {
        } finally {
            // Runs whether hashing succeeded or not; a failure to close is only printed.
            if (inputstream != null)
                try {
                    inputstream.close();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
        }
        return s;
    }

}
