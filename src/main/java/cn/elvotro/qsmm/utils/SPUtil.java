/*
 * Wraps one private SharedPreferences file for the app with typed getters and setters, Java
 * serialization stored as Base64 text for whole objects, and clear. Every call fetches the
 * preferences from App.APP_CONTEXT, so that context must be set before any method runs.
 */
package cn.elvotro.qsmm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.elvotro.qsmm.app.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences工具类，方法均为静态，getInstance()返回单例
 */
public class SPUtil {

    private static final String SP_NAME = "qsmm";
    private static SPUtil instance;

    private SPUtil() {
    }

    public static SPUtil getInstance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    // 每次从当前的App取（系统本身已缓存），不在静态字段里留住旧Context的实例
    private static SharedPreferences getSp() {
        return App.APP_CONTEXT.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return getSp().getString(key, def);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getSp().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    // 对象序列化后以Base64文本保存
    public static void saveObject(String key, Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            // Base64 turns the serialized bytes into text that a string preference can hold; on
            // any exception the error is logged and the old value stays.
            setString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.i(LogUtil.ExceptionToString(e));
        }
    }

    // 没有保存过返回null
    public static Object readObject(String key) {
        String str = getString(key, null);
        // A missing key returns null before decoding; a value that fails to decode or deserialize,
        // such as one saved from an incompatible class, also yields null.
        if (str == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            LogUtil.i(LogUtil.ExceptionToString(e));
            return null;
        }
    }

    public static void clear() {
        // Removes every key in the file, including the saved user and token.
        getSp().edit().clear().apply();
    }
}
